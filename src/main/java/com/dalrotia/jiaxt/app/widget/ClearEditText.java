/*
 * EditText whose right compound drawable acts as a clear button. init takes the icon from the
 * layout or supplies a default and hides it; focus and text changes then show it only while the
 * field is focused and not empty, and a touch released over the icon's column empties the text.
 * setClearIconVisible swaps only the right drawable and keeps the left, top and bottom ones. A
 * static shake animation is also offered for flagging bad input.
 */
package com.dalrotia.jiaxt.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.dalrotia.jiaxt.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容。
 * 图标取布局里的drawableRight，没有时用delete_selector。
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;// 清除按钮图标
	/**
	 * Kept from onFocusChanged so that onTextChanged shows the icon only in the focused field.
	 */
	private boolean hasFoucs;// 是否有焦点

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// 保持EditText自身的样式
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of getCompoundDrawables is the right drawable, in the order left, top, right,
		// bottom.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
		}
		// setCompoundDrawables draws a drawable inside its bounds, so they are set once here to
		// the icon's intrinsic size; without them the icon would draw with empty bounds.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		// Starts hidden; the drawable stays in mClearDrawable so it can be put back later.
		setClearIconVisible(false);
	}

	/**
	 * 抬起的位置落在右侧图标范围内时清空内容
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The test uses the drawable currently shown, so touches do nothing while the icon is
		// hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon column runs from the text area's right edge to the inner right padding.
			// Example: width 300, total right padding 60, right padding 10, so an x between 240
			// and 290 clears.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				// setText triggers onTextChanged, which hides the icon again because the text is
				// now empty while focused.
				setText("");
			}
		}
		// The event still reaches EditText, so focus and cursor handling happen as usual.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		hasFoucs = focused;
		// Losing focus always hides the icon; gaining it shows the icon only when there is text.
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 构造过程中TextView也会回调这里，此时图标尚未准备好
		if (hasFoucs) {
			setClearIconVisible(text.length() > 0);
		}
	}

	/**
	 * 显示或隐藏右侧的清除图标
	 */
	protected void setClearIconVisible(boolean visible) {
		// Returns early until init has set the icon.
		if (mClearDrawable == null)
			return;
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], right, d[3]);
	}

	/**
	 * 晃动输入框，提示输入有误
	 */
	public void setShakeAnimation() {
		startAnimation(shakeAnimation(5));
	}

	/**
	 * 左右晃动动画
	 * @param counts 1秒钟内晃动的次数
	 */
	public static Animation shakeAnimation(int counts) {
		// Moves 0 to 10 px along x; CycleInterpolator(counts) turns this into counts full swings
		// between -10 and 10 px within the 1000 ms, so 5 gives five shakes a second.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}
}
