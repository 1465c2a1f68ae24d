/*
 * Shows a paged, pull-to-refresh list of course evaluations through the hooks of
 * AbstractListActivity. getListViewControl binds the adapter, footer and views from the
 * gl_course_evaluate_main layout and turns the date display off. getBaseListBean fetches each page
 * through appContext. setLvBeanRecordItemCln opens GLCourseEvaluateDetailActivity for a tapped
 * evaluation and hides that row's flag view.
 */
package com.dalrotia.jiaxt.app.ui.gl;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.gl.ListViewGLCourseEvaluateAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.CourseEvaluate;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

public class GLCourseEvaluateListActivity extends AbstractListActivity{

	@Override
	protected void getListViewControl(){
	  // The adapter renders the inherited lvBeanRecordData list with the
	  // gl_course_evaluate_listitem row layout.
	  lvBeanRecordAdapter = new ListViewGLCourseEvaluateAdapter(this, lvBeanRecordData, 
	          R.layout.gl_course_evaluate_listitem);
	  // The footer has no parent layout; its "more" label and progress bar are found inside it.
	  lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
	  lvBeanRecord_foot_more = (TextView)lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
	  lvBeanRecord_foot_progress = (ProgressBar)lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
	  
	  txv_beanRecord_date_range=(TextView) findViewById(R.id.frame_course_evaluate_date_range);
	  lvBeanRecord = (PullToRefreshListView)findViewById(R.id.frame_listview_course_evaluate);
	  frame_beanRecord_date_range_btn=(Button) findViewById(R.id.frame_course_evaluate_date_range_btn);
	  
	  isShowDate=false;
	}
	
	@Override
	protected int getContentViewId(){
		return R.layout.gl_course_evaluate_main;
	}
	
	@Override
	protected int getListVewTitleId(){
		return R.string.title_lspj;
	}

  @Override
  protected BaseListBean getBaseListBean(int catalog, int pageIndex, boolean isRefresh, Date startDate, Date endDate) throws AppException {
    // catalog is ignored, and both dates are sent as strings from StringUtils.DateToString.
    return appContext.getCourseEvaluateList(pageIndex, isRefresh, StringUtils.DateToString(startDate), StringUtils.DateToString(endDate));
  }

  @Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Position 0 and the footer view are skipped, so only the other rows open a detail
				// screen.
				if ((position != 0) && (view != lvBeanRecord_footer)) {
					CourseEvaluate courseEvaluate  ;
					// The CourseEvaluate must be stored as a tag: on the row itself when the row
					// is a TextView, otherwise on its course_evaluate_list_teacherName child.
					if (view instanceof TextView) {
						courseEvaluate = (CourseEvaluate) view.getTag();  
					} else {
						TextView tx = (TextView) view.findViewById(R.id.course_evaluate_list_teacherName);
						courseEvaluate = (CourseEvaluate) tx.getTag();
					}
					
					// A row without a tagged evaluation is ignored.
					if (courseEvaluate != null) {
						UIHelper.showActivity(GLCourseEvaluateListActivity.this, GLCourseEvaluateDetailActivity.class, courseEvaluate);
						// After the detail screen opens, the row's flag view is hidden.
						view.findViewById(R.id.course_evaluate_news_listitem_flag).setVisibility(View.GONE);
					}
				}
			}
		});
	}

}
