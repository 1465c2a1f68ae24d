/*
 * ListView with a pull-down header. The header is measured before layout, added as a
 * non-selectable first row and hidden by a negative top padding equal to its height. onScroll and
 * onScrollStateChanged record the first visible row and the scroll state, and onTouchEvent uses
 * them to follow a drag from the top, moving between DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH
 * while it widens the header's padding. A release in RELEASE_TO_REFRESH, or clickRefresh, enters
 * REFRESHING and calls the listener, and the header stays open until onRefreshComplete.
 * changeHeaderViewByState is the one place that turns the state into arrow, spinner, text and
 * padding.
 */
package com.dalrotia.jiaxt.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;

/**
 * 下拉刷新列表：头部视图(pull_to_refresh_head)固定为第0行，平时隐藏在顶部之外。
 * 在第一行时下拉超过头部高度后松开，进入刷新状态并回调OnRefreshListener；
 * 数据加载完毕后由调用者执行onRefreshComplete收起头部。
 * 页面自己的滚动监听需把onScroll/onScrollStateChanged转发给本控件。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private final static int RELEASE_TO_REFRESH = 0;// 松开刷新
	private final static int PULL_TO_REFRESH = 1;// 下拉刷新
	private final static int REFRESHING = 2;// 正在刷新
	private final static int DONE = 3;// 完成(头部隐藏)

	// 手指移动距离与头部padding的比例
	private final static int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Set on DOWN, or on the first MOVE at the top, and cleared on UP or CANCEL, so each gesture
	 * measures from its own start point.
	 */
	private boolean isRecored;// 本次触摸是否已记录起点
	/**
	 * Set when entering RELEASE_TO_REFRESH, so that falling back to PULL_TO_REFRESH plays the
	 * reverse arrow turn; cleared once it has played or when the finger lifts.
	 */
	private boolean isBack;// 是否从松开刷新退回下拉刷新
	/**
	 * Measured once in init; it serves as the hidden padding and as the pull distance needed to
	 * arm a refresh.
	 */
	private int headContentHeight;
	private int startY;
	/**
	 * Comes only from onScroll and stays 0 until the first scroll callback.
	 */
	private int firstItemIndex;
	private int currentScrollState;
	private int state;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A top padding of minus the header height pushes the whole header above the list's top
		// edge.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		// 头部不可选中，点击不会产生onItemClick
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		// Turns the arrow 180 degrees about its centre in 250 ms; setFillAfter keeps the end angle
		// until clearAnimation is called.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// Starting in DONE hides the header and sets the pull label before anything is shown.
		state = DONE;
		changeHeaderViewByState();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 只有停在第一行且没有在惯性滑动时才开始记录下拉
			if (firstItemIndex == 0 && !isRecored && currentScrollState != SCROLL_STATE_FLING) {
				startY = (int) event.getY();
				isRecored = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release while REFRESHING changes nothing; the header stays open until
			// onRefreshComplete.
			if (state != REFRESHING) {
				if (state == PULL_TO_REFRESH) {
					// 下拉不够，收回
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that began lower in the list starts recording when the first row is reached,
			// so startY is where the top was reached.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// Example: startY 100, tempY 400 gives (400 - 100) / 3 = 100; with a header 80 px
				// high that arms RELEASE_TO_REFRESH and sets the top padding to 20.
				int pulled = (tempY - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// Keeps the list at position 0 while the header is being stretched.
					setSelection(0);
					if (pulled > 0 && pulled < headContentHeight) {
						// 往回推到头部完全显示以下
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					} else if (pulled <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					// The pull must reach the header's full height to arm a refresh.
					if (pulled >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (pulled <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == DONE && pulled > 0) {
					state = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// The padding follows the pull: 0 keeps the header hidden, a pull equal to the
					// height shows it exactly, and a larger pull opens a gap above it.
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				}
			}
			break;
		}
		// super still receives every event, so ordinary scrolling and item clicks keep working.
		return super.onTouchEvent(event);
	}

	// 根据当前状态更新头部视图
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			arrowImageView.clearAnimation();
			// clearAnimation first, so each rotation starts from its own from-angle.
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			arrowImageView.clearAnimation();
			// The reverse turn plays only after coming back from RELEASE_TO_REFRESH; coming from
			// DONE the arrow has not turned.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			// A padding of 0 shows the header at exactly its measured height while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/**
	 * 不经手势直接进入刷新状态(显示头部)并回调刷新
	 */
	public void clickRefresh() {
		// Scrolls to the top so the opened header is on screen.
		setSelection(0);
		state = REFRESHING;
		changeHeaderViewByState();
		onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 刷新完成：写入更新时间后收起头部
	 */
	public void onRefreshComplete(String update) {
		lastUpdatedTextView.setText(update);
		onRefreshComplete();
	}

	/**
	 * 刷新完成：收起头部
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	private void onRefresh() {
		// Without a listener the list stays in REFRESHING, header open, until onRefreshComplete is
		// called.
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	// 头部还未加入布局，先测量出它的高度
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0; only the measured height is used
		// afterwards.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed height in the layout params is measured exactly; otherwise the height is left
		// open so the header reports its content height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
