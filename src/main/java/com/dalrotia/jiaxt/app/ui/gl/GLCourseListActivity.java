/*
 * Shows a paged, pull-to-refresh list of courses through the hooks of AbstractListActivity. Unlike
 * the other lists here, it turns the date display on and fills the range spinner from the
 * dateRange1 array. onCreate adds a button that swaps this screen for GLCourseWeeklyList. Tapping
 * a course opens GLCourseDetailActivity. getBaseListBean fetches each page through appContext.
 */
package com.dalrotia.jiaxt.app.ui.gl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.gl.ListViewGLCourseAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

public class GLCourseListActivity extends AbstractListActivity{
	
	@Override
	protected void getListViewControl(){
	  // The adapter renders the inherited lvBeanRecordData list with the gl_course_listitem row
	  // layout.
	  lvBeanRecordAdapter = new ListViewGLCourseAdapter(this, lvBeanRecordData, 
          R.layout.gl_course_listitem);
	  lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
	  lvBeanRecord_foot_more = (TextView)lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
	  lvBeanRecord_foot_progress = (ProgressBar)lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
	  
	  txv_beanRecord_date_range=(TextView) findViewById(R.id.frame_course_date_range);
	  lvBeanRecord = (PullToRefreshListView)findViewById(R.id.frame_listview_course);
	  frame_beanRecord_date_range_btn=(Button) findViewById(R.id.frame_course_date_range_btn);
	  // The date range is shown here, and the spinner choices come from the dateRange1 string
	  // array.
	  isShowDate = true;
	  
	  setSpinnerItems(getResources().getStringArray(R.array.dateRange1));
	  
	}
	
	
	@Override
  protected void onCreate(Bundle savedInstanceState) {
		// The weekly button is looked up after super.onCreate, which must have set the content
		// view for findViewById to find it.
		super.onCreate(savedInstanceState);
		 Button btnFrame_btn_course = (Button)findViewById(R.id.frame_btn_course_weekly);
		
    btnFrame_btn_course.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts the weekly view with "LOGIN" set to true and finishes this screen.
				// GLCourseWeeklyList's list button does the reverse, so the two screens replace
				// each other rather than pile up on the back stack.
				Intent intent = new Intent(GLCourseListActivity.this,GLCourseWeeklyList.class);
	
				intent.putExtra("LOGIN", true);  
				startActivity(intent);	
				finish();
			}
    	
    });
	}

	@Override
	protected int getContentViewId(){
		return R.layout.gl_course_main;
	}
	
	@Override
	protected int getListVewTitleId(){
		return R.string.title_xskb;
	}

	@Override
	protected BaseListBean getBaseListBean(int catalog, int pageIndex, boolean isRefresh, Date startDate, Date endDate) throws AppException {
	  // catalog is ignored; the dates are sent as strings together with a fixed trailing 0.
	  return appContext.getCourseList(pageIndex, isRefresh, StringUtils.DateToString(startDate), StringUtils.DateToString(endDate), 0);
	}

	@Override
  protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Position 0 and the footer view are skipped, so only the other rows open a detail
				// screen.
				if ((position != 0) && (view != lvBeanRecord_footer)) {
					Course course  ;
					// The Course must be stored as a tag: on the row when it is a TextView,
					// otherwise on its course_listitem_teacherName child.
					if (view instanceof TextView) {
						course = (Course) view.getTag();  
					} else {
						TextView tx = (TextView) view.findViewById(R.id.course_listitem_teacherName);
						course = (Course) tx.getTag();
					}
					
					if (course != null) {
            // Passes the tapped Course to GLCourseDetailActivity, which shows its fields at once
            // and then reloads them.
            UIHelper.showActivity(GLCourseListActivity.this, GLCourseDetailActivity.class, course);
					}
				}
			}
		});
	}

}
