/*
 * A course student list screen, built by filling in the hooks of AbstractListActivity.
 * getBaseListBean loads one page of students for course _cId, with the start and end dates first
 * turned into strings. getListViewControl builds the adapter and the footer, binds the layout's
 * list, date label and date button, and hides the date control. The item click handler reads the
 * tapped row's StudentInfo from a view tag, opens CourseWeeklyList with it, and then hides the
 * row's flag image.
 */
package com.dalrotia.jiaxt.app.ui.xg;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.xg.XGListViewStudentListAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.ui.CourseWeeklyList;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

public class XGCourseStudentListActivity extends AbstractListActivity  {
	private final static int SHOW_CONTENT = 100;
	private ProgressDialog mProgress;
	private int _cId = 0;
	
	@Override
	protected BaseListBean getBaseListBean(int catalog, int pageIndex,
			boolean isRefresh, Date startDate, Date endDate) throws AppException {
		// Both Date bounds go through StringUtils.DateToString before the request, so appContext
		// gets strings and never Date objects.
		return appContext.getCourseStudentList(catalog, pageIndex, isRefresh,
				StringUtils.DateToString(startDate), StringUtils.DateToString(endDate), _cId);
	}

	@Override
	protected int  getContentViewId(){
		 return R.layout.xg_stu_list_main;
	}
	
	@Override
	protected int getListVewTitleId(){
		return R.string.title_xslb;
	}
	/**
	 * 获取listview控件
	 */
	@SuppressLint({ "HandlerLeak", "InflateParams" })
	@Override
	protected void getListViewControl() {

		// Any exception while building the controls is printed and swallowed, so the method
		// returns normally even if some fields were left unset.
		try {
			// The adapter wraps the same lvBeanRecordData list the base class fills and draws each
			// row with xg_stu_item.
			lvBeanRecordAdapter = new XGListViewStudentListAdapter(this,
					lvBeanRecordData, R.layout.xg_stu_item);

			// The footer is inflated without a parent; the click handler compares against this
			// exact instance to ignore footer taps.
			lvBeanRecord_footer = getLayoutInflater().inflate(
					R.layout.listview_footer, null);

			lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer
					.findViewById(R.id.listview_foot_more);
			lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer
					.findViewById(R.id.listview_foot_progress);

			txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_date_range);
			lvBeanRecord = (PullToRefreshListView) findViewById(R.id.frame_listview_stu_list);
			
			
			frame_beanRecord_date_range_btn = (Button)findViewById(R.id.frame_date_range_btn);
			//默认不显示时间控件
			isShowDate = false;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 列表项点击事件
	 */
	@Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 and the footer view are never student rows, so taps on them do
				// nothing.
				if (position == 0 || view == lvBeanRecord_footer) {
					return;
				}

				StudentInfo sInfo = null;
				// A row that is itself a TextView carries its StudentInfo in its own tag; a normal
				// row keeps it on the stu_listitem_name child.
				if (view instanceof TextView) {
					// 无网络、无数据的时候显示
					sInfo = (StudentInfo) view.getTag();
				} else {
					TextView txv_name = (TextView) view
							.findViewById(R.id.stu_listitem_name);
					sInfo = (StudentInfo) txv_name.getTag();
					
				}
				// 点击跳转到详细信息界面
				if (sInfo != null) {
					// Nothing happens unless a StudentInfo was found; otherwise the detail screen
					// opens and the row's news_listitem_flag image is set to GONE.
					UIHelper.showActivity(XGCourseStudentListActivity.this,
							CourseWeeklyList.class, sInfo);
					
					// 并且要去除红点
					((ImageView)view.findViewById(R.id.news_listitem_flag)).setVisibility(View.GONE);
				}

			}
		});

	}
}
