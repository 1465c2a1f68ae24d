/*
 * Shows a paged, pull-to-refresh list of course evaluations and opens the detail screen for a
 * tapped row. It fills in the AbstractListActivity overrides: which layout and title to use, which
 * views and adapter make up the list, how one page is fetched and what a row tap does. Pages come
 * from appContext.getCourseEvaluateList with the date range turned into strings, and each row's
 * CourseEvaluate travels as a view tag.
 */
package com.dalrotia.jiaxt.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewCourseEvaluateAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.CourseEvaluate;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

public class CourseEvaluateListActivity extends AbstractListActivity {
	@Override
	protected void getListViewControl() {
		lvBeanRecordAdapter = new ListViewCourseEvaluateAdapter(this, lvBeanRecordData, R.layout.course_evaluate_listitem);
		lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_news_date_range);
		lvBeanRecord = (PullToRefreshListView) findViewById(R.id.main_listview);
		frame_beanRecord_date_range_btn = (Button) findViewById(R.id.frame_date_range_btn);
		// No date range is shown for this list, unlike the course list, which sets this to true.
		isShowDate = false;
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.list_main;
	}
	
	@Override
	protected int getListVewTitleId() {
		return R.string.title_lspj;
	}
	
	@Override
	protected BaseListBean getBaseListBean(int catalog, int pageIndex, boolean isRefresh, Date startDate, Date endDate) throws AppException {
		// catalog is not used; pageIndex and isRefresh pass straight through, and both dates are
		// formatted with StringUtils.DateToString.
		return appContext.getCourseEvaluateList(pageIndex, isRefresh,StringUtils.DateToString(startDate),StringUtils.DateToString(endDate));
	}
	@Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击头部、底部栏无效
				try {
					if (position == 0 || view == lvBeanRecord_footer) return;
					CourseEvaluate course = null ;
					// The bean comes from a tag, either on the clicked view when it is a TextView
					// or on the teacher-name TextView inside the row; a row with neither gives
					// null and nothing opens.
					if (view instanceof TextView) {
						course = (CourseEvaluate) view.getTag();
					} else {
						TextView tv = ((TextView) view.findViewById(R.id.course_evaluate_list_teacherName));
						if(tv!=null)
							course = (CourseEvaluate) tv.getTag();
					}
					if(course!=null){	
						UIHelper.showActivity(CourseEvaluateListActivity.this, CourseEvaluateDetailActivity.class, course);
						// The flag image is hidden only after the detail screen is requested, and
						// only when the row layout has one.
						ImageView flag = ((ImageView) view.findViewById(R.id.course_evaluate_news_listitem_flag));
						if(flag!=null){
							flag.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
