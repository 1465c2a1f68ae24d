/*
 * VideoView whose measured size can be forced from outside. Both setters store a dimension and
 * request a new layout; onMeasure uses the stored pair only when both are positive and otherwise
 * defers to VideoView's own measuring. Setting either one back to 0 restores the default sizing.
 */
package com.dalrotia.jiaxt.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 播放网络视频流的VideoView：可由页面指定显示宽高(横屏时铺满屏幕)，
 * 未指定时按VideoView自身规则根据视频尺寸测量。
 */
public class StreamVideoView extends VideoView {

	private int mVideoWidth;
	private int mVideoHeight;

	public StreamVideoView(Context context) {
		super(context);
	}

	public StreamVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StreamVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both must be positive: width 1080 with height 0 still uses VideoView's measuring, and
		// when both are set the parent's specs are ignored.
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// 页面指定了尺寸，直接按指定尺寸显示
			setMeasuredDimension(mVideoWidth, mVideoHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setmVideoWidth(int mVideoWidth) {
		this.mVideoWidth = mVideoWidth;
		// The new size applies on the next layout pass.
		requestLayout();
	}

	public void setmVideoHeight(int mVideoHeight) {
		this.mVideoHeight = mVideoHeight;
		requestLayout();
	}
}
