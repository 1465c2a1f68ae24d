/*
 * Base screen for paged lists: subclasses bind the views and adapter in getListViewControl and
 * supply rows through getBaseListBean, and this class drives the loading. Each load runs
 * getBaseListBean on a new thread and posts one Message to a Handler on the UI thread. The result
 * or error goes in what/obj, and the action goes in arg1: 1 first load, 2 pull-to-refresh, 3 next
 * page on scroll, 5 date-range search. The handler fills lvBeanRecordData, and the list's tag
 * holds the paging state that the scroll listener checks before asking for more. startDate and
 * endDate are written both by the worker thread and by the handler.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Notice;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.User;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractListActivity extends BannerActivity {

	protected AppContext appContext;// 全局Context
	protected User user = null;
	protected boolean isSetScrollListener = true;// 是否设置滚动
	protected boolean isVideo = false; //是否是视频
	protected PullToRefreshListView lvBeanRecord;// 记录列表
	protected ProgressBar lvBeanRecord_foot_progress;
	protected TextView lvBeanRecord_foot_more;
	public View lvBeanRecord_footer;
	protected BaseAdapter lvBeanRecordAdapter;
	/**
	 * Rows shown by the adapter; only the handler changes it, clearing it for actions 1, 2, 4 and
	 * 5 and appending to it for action 3.
	 */
	protected List lvBeanRecordData = new ArrayList();
	protected Handler lvBeanRecordHandler;
	/**
	 * Page last requested or returned; randerLvHandlerData overwrites it with the page index the
	 * server reports, and the scroll listener adds one before asking for the next page.
	 */
	protected int pageIndex = 0;
	/**
	 * Set by a -100 message; onBaseReceiver reloads after a login only while this is true.
	 */
	protected boolean isGet = false;//登录是否过期，登录后需重新加载
	protected TextView txv_beanRecord_date_range;// 时间选择区域
	protected Button frame_beanRecord_date_left_btn;
	protected Button frame_beanRecord_date_range_btn;
	protected Date startDate;
	protected Date endDate;
	/**
	 * Dates last taken from a selector's params; they outlive each load, so later loads with null
	 * params (refresh, paging) reuse the chosen range.
	 */
	protected Date startDateTemp;
	protected Date endDateTemp;

	/**
	 * Static, so one value is shared by every list screen in the process; when false the range
	 * label is always blanked.
	 */
	public static boolean isShowDate = true;

	private String[] spinnerItems = null;


	public void doSearchBefor() {
		lvBeanRecord.clickRefresh();
	}

	public String[] getSpinnerItems() {
		return spinnerItems;
	}

	public void setSpinnerItems(String[] spinnerItems) {
		this.spinnerItems = spinnerItems;
	}


	// 开启线程加载ListView数据
	private Thread getLoadLvBeanRecordDataTread(final int catalog,
			final int pageIndex, final Handler handler, final int action, final Map<String, Object> params) {
		// The thread is returned unstarted, so a caller may start it at once or hand it over, as
		// the date-range button does with the selector dialog.
		return new Thread() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					boolean isRefresh = false;
					// Actions 2 (pull refresh) and 3 (next page) pass isRefresh true to
					// getBaseListBean; actions 1 and 5 pass false.
					if (action == 2 || action == 3)
						isRefresh = true;
					try {
						// Dates are cleared first, then taken from the temp fields, which params
						// overwrites from its startDate and endDate keys when present, so a
						// missing key clears the saved range. Example: a range picked in the
						// selector sets the temps, and a later scroll load with null params reuses
						// that same range.
						startDate = null;
						endDate = null;
						if (null != params) {							
							startDateTemp = (Date) params.get("startDate");
							endDateTemp = (Date) params.get("endDate");
						}

						startDate = startDateTemp;
						endDate = endDateTemp;
						BaseListBean list = getBaseListBean(catalog, pageIndex, isRefresh, startDate, endDate);
						msg.obj = list;
						// If getResult returns null, what stays 0 and the handler's last branch
						// sets tag 4 and shows the load-error text; on a failing result what
						// carries the server's error code, so -100 reaches the login-expired
						// branch.
						Result res = list.getResult();
						if (res != null) {
							if (res.OK()) {
								msg.what = 1;
								msg.obj = list;
							} else {
								msg.what = res.getErrorCode();
								msg.obj = res.getErrorMessage();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception from the fetch, AppException or not, becomes what -1 with
						// the exception itself as obj.
						msg.what = -1;
						msg.obj = e;
					}
					// arg1 lets the handler decide whether to replace or append rows and how to
					// close the pull-refresh header; arg2 is always 1.
					msg.arg1 = action;// 告知handler当前action
					msg.arg2 = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	// 获取BaseListBean
	abstract protected BaseListBean getBaseListBean(int catalog,
			int pageIndex, boolean isRefresh, Date startDate, Date endDate) throws AppException;

	// 获取控件和处理点击事件
	abstract protected void getListViewControl();

	// 获取列表内的数据详情
	abstract protected void setLvBeanRecordItemCln();

	// 为listView设置Handler事件
	@SuppressLint("HandlerLeak")
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// A no-argument Handler binds to the looper of the thread creating it, which is the
		// onCreate path here, so every view update below runs on the UI thread.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						// Rows are merged into lvBeanRecordData before randerLvHandlerData
						// notifies the adapter, so the redraw includes the new page.
						handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
						BaseListBean nlist = (BaseListBean) msg.obj;
						randerLvHandlerData(lv, adapter, more, nlist);
						randerLvData(nlist);

					} else if (msg.what == -100) {
						System.out.println("LOGIN_EXPIRED=====>");
						// Remembers the expired login so a later LOGIN broadcast can trigger a
						// reload through message 200.
						isGet = true;
						more.setText(R.string.load_empty);
						UIHelper.login_expired(AbstractListActivity.this);
					} else if (msg.what == -1) {
						// 有异常--显示加载出错 & 弹出错误消息; the next scroll asks for the failed page again
						if (msg.arg1 == 3)
							pageIndex--;
						lv.setTag(Integer.valueOf(1));
						more.setText(R.string.load_error);
						((AppException) msg.obj).makeToast(AbstractListActivity.this);
					} else if (msg.what == -2) {
						more.setText(msg.obj.toString());
					} else if (msg.what == 2) {
						more.setText(msg.obj.toString());
					} else if (msg.what == 200) {
						// Sent by onBaseReceiver after a new login: reloads page 0 as a first
						// load, which replaces the rows.
						loadLvBeanRecordData(0, 0, lvBeanRecordHandler, 1);
						isGet = false;
					} else {

						// Unknown codes, including what 0 from a null Result, set tag 4, so
						// scrolling requests no more pages.
						lv.setTag(Integer.valueOf(4));

						more.setText(R.string.load_error);
					}
					// Progress is hidden for every message; only actions 2 and 4 also close the
					// pull-refresh header and jump to the top, and action 2 stamps the current
					// time into its label.
					progress.setVisibility(View.GONE);
					if (msg.arg1 == 2) {
						lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
								+ new Date().toLocaleString());
						lv.setSelection(0);
					} else if (msg.arg1 == 4) {
						lv.onRefreshComplete();
						lv.setSelection(0);
					}
				} catch (Exception e) {
					progress.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		};
	}

	// 异步加载数据
	private void loadLvBeanRecordData(final int catalog, final int pageIndex,
			Handler handler, final int action) {
		this.getLoadLvBeanRecordDataTread(catalog, pageIndex, handler, action,
				null).start();
	}

	/**
	 * Appends the page's beans, clearing first for actions that replace the list; action 3 takes
	 * the default branch and keeps the old rows. Always returns null.
	 */
	private Notice handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		Notice notice = null;
		BaseListBean nlist = (BaseListBean) obj;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
		case 5:
			lvBeanRecordData.clear();// 先清除原有数据
			break;

		default:
			break;
		}
		lvBeanRecordData.addAll(nlist.getBeanList());
		return notice;
	}



	// 初始化ListView视图
	private void initBeanRecordListView() {
		try {
			// 为ListView设置底部视图
			lvBeanRecord.addFooterView(lvBeanRecord_footer);
			lvBeanRecord.setAdapter(lvBeanRecordAdapter);
			setLvBeanRecordItemCln();
			// 设置滚动监听器
			lvBeanRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Both callbacks are forwarded to the widget's own handlers before the paging
					// check runs.
					lvBeanRecord.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					lvBeanRecord.onScrollStateChanged(view, scrollState);
					// 数据为空--不用继续下面代码了
					if (lvBeanRecordData.isEmpty())
						return;
					// 判断是否滚动到底部
					boolean scrollEnd = false;
					try { 
						// The bottom is reached when the footer is the last visible row; any
						// exception from this lookup leaves scrollEnd false.
						if (view.getPositionForView(lvBeanRecord_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}
					int lvDataState = StringUtils.toInt(lvBeanRecord.getTag());
					// Only tag 1 starts a load, and switching to tag 2 at once stops later scroll
					// events from requesting the same page again. Example: on page 0 with tag 1,
					// reaching the footer sets tag 2 and pageIndex 1, then requests page 1 with
					// action 3.
					if (scrollEnd && lvDataState == 1) {
						lvBeanRecord.setTag(Integer.valueOf(2));
						lvBeanRecord_foot_more.setText(R.string.load_ing);
						if (lvBeanRecord_foot_progress.getVisibility() == View.GONE) {
							lvBeanRecord_foot_progress.setVisibility(View.VISIBLE);
						}
						pageIndex++;// 加载下一页数据
						loadLvBeanRecordData(0, pageIndex, lvBeanRecordHandler,
								3);

					}
				}
			});

			// 为ListView设置下拉刷新响应
			lvBeanRecord.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					loadLvBeanRecordData(0, 0, lvBeanRecordHandler,
							2);
				}
			});

			// The date button may be absent from a subclass layout. A fresh empty map goes both to
			// the unstarted action-5 thread and to the selector dialog, so values the dialog puts
			// in it are read when the thread runs.
			if (frame_beanRecord_date_range_btn != null) {
				frame_beanRecord_date_range_btn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> params = new HashMap<String, Object>();
						Thread thread = getLoadLvBeanRecordDataTread(0, 0, lvBeanRecordHandler,
								5, params);
						UIHelper.showSelectorDialog(AbstractListActivity.this, thread,startDate,endDate,params,getSpinnerItems());
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onBaseReceiver(Intent intent) {
		super.onBaseReceiver(intent);

		// Reloads only when a login broadcast arrives after a -100 response has set isGet.
		if (intent.getBooleanExtra("LOGIN", false) && isGet==true) {
			lvBeanRecordHandler.sendEmptyMessage(200);
		}

		if ( intent.getAction().equals(ACTION_REFRESH)) {
			System.out.println("intent.getAction()====>"+intent.getAction());
			// Sets the field declared below, not the local flag used by the loader thread.
			isRefresh = true;
		}
	}

	protected boolean isRefresh = false;

	abstract protected int getContentViewId();

	/**
	 * getListViewControl must assign lvBeanRecord, the footer views and the adapter before
	 * initBeanRecordListView uses them.
	 */
	protected void initFrameListView() {
		getListViewControl();
		// 初始化ListView视图
		initBeanRecordListView();
		// 为listView加载数据
		initFrameListViewData();
	}

	
	abstract protected int getListVewTitleId();

	protected void initOtherLvData(){}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化属性
		initProperty();
 
		setContentView(getContentViewId());

		super.onCreate(savedInstanceState);
		
		super.setTextTitle(getListVewTitleId());

		this.appContext = (AppContext) getApplication();

		initFrameListView();
		
	
	}



	private void initProperty() {
		this.appContext = (AppContext) getApplication();

		this.user = appContext.getLoginInfo();
	}

	/**
	 * Hook called after each successful page with that page's list bean; does nothing here.
	 */
	protected void randerLvData(BaseListBean nlist) {}
	/***
	 * 加载列表数据
	 */
	private void initFrameListViewData() {
		// The handler must exist before the first load starts because the loader thread sends to
		// it; the initial load is skipped when rows are already present.
		try {
			// 初始化Handler事件
			lvBeanRecordHandler = this.getLvHandler(lvBeanRecord,
					lvBeanRecordAdapter, lvBeanRecord_foot_more,
					lvBeanRecord_foot_progress, AppContext.PAGE_SIZE);
			// 加载列表数据
			if (lvBeanRecordData.isEmpty()) {
				loadLvBeanRecordData(0, 0, lvBeanRecordHandler,
						1); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 为listview设置相关响应
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param nlist
	 */
	protected void randerLvHandlerData(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more, BaseListBean nlist) {
		// The server's page index replaces the local counter, so the next scroll asks for the page
		// after the one actually returned.
		pageIndex = nlist.getPageIndex();


		// 数据装载完毕,处理listview展现
		if (nlist.getTotalCount() == 0 && nlist.getBeanList().size() == 0) {
			// Tag values: 1 more to load, 2 loading, 3 all loaded, 4 empty or failed.
			lv.setTag(Integer.valueOf(4));
			more.setText(R.string.load_empty);
		} else if (nlist.getPageIndex() == nlist.getPageCount()
				|| nlist.getTotalCount() < nlist.getPageSize()) {
			// 数据装载完毕
			lv.setTag(Integer.valueOf(3));
			// All loaded when the last page came back or the total is below one page; example: a
			// total of 7 with page size 10 gives tag 3 even on the first page.
			adapter.notifyDataSetChanged();
			more.setText(R.string.load_full);
		} else if (nlist.getPageIndex() < nlist.getPageCount()) {
			// 还有数据可以加载，更新数据
			lv.setTag(Integer.valueOf(1));
			adapter.notifyDataSetChanged();
			more.setText(R.string.load_more);
		} else {
			// Reached when the page index is past the page count; the tag is left as it was, so
			// after a scroll load it stays 2 and no further pages are requested.
			more.setText(R.string.load_full);
		}
		//设置区间 ,从接口获取服务器区间	
		if (isShowDate){
			// The server's range replaces startDate and endDate, so the selector dialog opens with
			// it; a start of 1900-01-01 clears the label right after it is set.
			if ( nlist.getStartDate() != null && nlist.getEndDate() != null) {					
				startDate = StringUtils.toDateShortFormat(nlist.getStartDate());
				endDate = StringUtils.toDateShortFormat(nlist.getEndDate());
				txv_beanRecord_date_range.setText(getString(R.string.abstrac_tlist_time_start)+ StringUtils.DateToString(startDate)+getString(R.string.abstrac_tlist_time_to)+ StringUtils.DateToString(endDate));
				if (nlist.getStartDate().equals("1900-01-01")){
					txv_beanRecord_date_range.setText("");
				}

			} else {
				txv_beanRecord_date_range.setText("");
			}
		}else {
			txv_beanRecord_date_range.setText("");
		}

		adapter.notifyDataSetChanged();	

	}

}
