/*
 * Lists a student's or teacher's lessons page by page over a selectable date range, and links to
 * the weekly timetable. The StudentInfo intent extra supplies the id sent with every page request.
 * Pages come from appContext.getCourseList, and a row tap opens CourseDetailActivity with the
 * row's Course. The weekly button swaps this screen for CourseWeeklyList, which swaps back the
 * same way.
 */
package com.dalrotia.jiaxt.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewCourseAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

public class CourseListActivity extends AbstractListActivity {
	private StudentInfo student;
	/**
	 * Id of the student whose lessons are fetched, taken from StudentInfo.getcId(); it stays 0
	 * when no StudentInfo extra was passed.
	 */
	private int _sId;
	private TextView tv;
	@Override
	protected void getListViewControl() {
		lvBeanRecordAdapter = new ListViewCourseAdapter(this, lvBeanRecordData,R.layout.course_listitem);
		lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_course_date_range);
		lvBeanRecord = (PullToRefreshListView) findViewById(R.id.frame_listview_course);
		tv = (TextView) findViewById(R.id.course_listitem_teacherName);
		frame_beanRecord_date_range_btn = (Button) findViewById(R.id.frame_course_date_range_btn);
		// Unlike the evaluation list, this list shows a date range, with its choices taken from
		// the dateRange1 array.
		isShowDate = true;
		setSpinnerItems(getResources().getStringArray(R.array.dateRange1));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate starts the first load, whose thread asks for _sId's lessons.
		student=(StudentInfo) this.getIntent().getSerializableExtra("StudentInfo");
		if(student!=null){
			_sId=student.getcId();
		}
		super.onCreate(savedInstanceState);
		Button btnFrame_btn_course = (Button) findViewById(R.id.frame_btn_course_weekly);
		btnFrame_btn_course.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same StudentInfo is handed on so the weekly view queries the same student;
				// finish() keeps the two views from stacking on each other.
				UIHelper.showActivity(CourseListActivity.this,
						 CourseWeeklyList.class,student);
				finish();
			}

		});
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.course_main;
	}
	
	@Override
	protected int getListVewTitleId() {
		// A role of "4" picks title_jskb; any other role, including null, picks title_xskb.
		return "4".equals(user.getcUserRole()) ? R.string.title_jskb : R.string.title_xskb;
	}
	
	@Override
	protected BaseListBean getBaseListBean(int catalog, int pageIndex, boolean isRefresh, Date startDate, Date endDate) throws AppException {
		// catalog is ignored; the dates are sent as strings, and _sId is passed as the last
		// argument.
		return appContext.getCourseList(pageIndex, isRefresh, StringUtils.DateToString(startDate), StringUtils.DateToString(endDate),_sId);
	}
	@Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvBeanRecord_footer)
					return;
				// 点击ListView中项目
				Course course = null;
				// The Course is kept as a tag, either on the clicked TextView or on the
				// teacher-name TextView inside the row layout.
				if (view instanceof TextView) {
					course = (Course) view.getTag();
				} else {
					TextView tv = ((TextView) view.findViewById(R.id.course_listitem_teacherName));
					course =  (Course) tv.getTag();
				}
				if(course!=null){													
					UIHelper.showActivity(CourseListActivity.this, CourseDetailActivity.class, course);
				}
			}
		});

	}

}
