/*
 * Shows one week of lessons from Monday to Sunday, with one row per lesson and a placeholder row
 * for each day that has none, and steps backward or forward a week at a time. loadDetailData
 * builds the UI-thread handler and starts the first load. Each load runs
 * appContext.getCourseWeeklyList on a worker thread for startDate to endDate and the student id,
 * then posts the result to that handler, which rebuilds the shared list through toWeeklyList.
 * startDate and endDate hold the week: null means the current week, and the week buttons shift
 * them by seven days or clear them. Those buttons stay disabled while a load is in flight.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewCourseWeekAdapter;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.CourseList;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseWeeklyList extends AbstractDetailActivity implements
		View.OnClickListener {
	private ListView course_list_view;
	private Handler handler;
	/**
	 * Static, so every instance of this activity shares the same rows; the adapter is built on
	 * this list and redraws after initCourseList replaces its contents.
	 */
	private static ArrayList<Course> list = new ArrayList<Course>();
	private Date startDate;
	private Date endDate;
	private ListViewCourseWeekAdapter weekAdapter;
	private Button btnFrame_btn_course;
	private Button btnFrame_btn_course_last_week;
	private Button btnFrame_btn_course_this_week;
	private Button btnFrame_btn_course_next_week;
	private LinearLayout progressBarLayout;
	private StudentInfo student = null;
	/**
	 * Student id sent with each weekly request; it stays 0 when the intent carries no StudentInfo.
	 */
	private int _sId;
	
	@Override
	protected int getContentViewId() {
		return R.layout.course_weekly_list_main;
	}
	
	@Override
	protected int getListVewTitleId() {
	    return "4".equals(user.getcUserRole()) ? R.string.title_jskb : R.string.title_xskb;
	}
	@Override
	protected void initView() {
		student = (StudentInfo) this.getIntent().getSerializableExtra(
				"StudentInfo");
		if (student != null) {
			_sId = student.getcId();
		}
		btnFrame_btn_course = (Button) findViewById(R.id.frame_btn_course_new);
		btnFrame_btn_course_last_week = (Button) findViewById(R.id.frame_btn_course_last_week_new);
		btnFrame_btn_course_this_week = (Button) findViewById(R.id.frame_btn_course_this_week_new);
		btnFrame_btn_course_next_week = (Button) findViewById(R.id.frame_btn_course_next_week_new);

		course_list_view = (ListView) this.findViewById(R.id.course_list_view);
		weekAdapter = new ListViewCourseWeekAdapter(this, list,
				R.layout.course_week_list_item);
		course_list_view.setAdapter(weekAdapter);
		progressBarLayout = (LinearLayout) this
				.findViewById(R.id.progressBarLayout);
		btnFrame_btn_course.setOnClickListener(this);
		btnFrame_btn_course_last_week.setOnClickListener(this);
		btnFrame_btn_course_this_week.setOnClickListener(this);
		btnFrame_btn_course_next_week.setOnClickListener(this);
		btnFrame_btn_course.setTextSize(15);
		course_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Course course = null ;
				try {
					course = list.get(position);
				} catch (Exception e) {
				}
				// Placeholder rows for empty days have no class name, so only real lessons open
				// the detail screen and show the toast.
				if (course.getClassName() != null
						&& course.getClassName().length() >= 1) {
					UIHelper.showActivity(CourseWeeklyList.this,
							CourseDetailActivity.class, course);
					Toast.makeText(CourseWeeklyList.this, course.getClassName(), Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void loadDetailData() {
		progressBarLayout.setVisibility(View.VISIBLE);
		setBtnEnabled(false);

		// Created on the UI thread before the first load starts; every later load from the week
		// buttons posts to this same handler, so it must exist before any worker calls
		// sendMessage.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// The buttons are re-enabled for every kind of message, success or failure.
					setBtnEnabled(true);
					if (msg.what == 1) {
						CourseList courseList = (CourseList) msg.obj;
						initCourseList(courseList);
						progressBarLayout.setVisibility(View.GONE);
					} else if (msg.what == -100) {
						// An error code of -100 only sets isGet; any other code besides 1 and -1
						// shows nothing and just hides the progress bar.
						isGet = true;
					} else if (msg.what == -1) {
						((AppException) msg.obj).makeToast(CourseWeeklyList.this);
					}
				} catch (Exception e) {
					AppException.run(e).makeToast(CourseWeeklyList.this);
				}

				// This covers the error and exception paths, where the success branch has not
				// already hidden the bar.
				if (progressBarLayout.getVisibility() == View.VISIBLE) {
					progressBarLayout.setVisibility(View.GONE);
				}
			}
		};

		getLoadLvCourseWeeklyDataTread();
	}

	private void initCourseList(CourseList courseList) {
		// The list is cleared and refilled in place because the adapter holds this same list
		// object.
		list.clear();
		list.addAll(toWeeklyList(courseList.getBeanList()));
		weekAdapter.notifyDataSetChanged();

	}

	// 按一周七天排列课程，同一天的后续课程不再重复显示日期，无课的日期补一个空项
	private ArrayList<Course> toWeeklyList(List list) {
		ArrayList<Course> rows = new ArrayList<Course>();
		Course course;
		Date day;
		Course newCourse;
		int index;
		// For each of the seven days from startDate, lessons are matched by comparing classDate
		// with the formatted day; they keep their input order, and lessons dated outside the week
		// are dropped. Example: Monday has lessons A and B and Tuesday has none, so the rows are A
		// with Monday's date, B with its date set to "", then a new empty Course carrying
		// Tuesday's date, and so on to Sunday, which always gives at least seven rows.
		for (int i = 0; i < 7; i++) {
			newCourse = null;
			index = 0;
			day = StringUtils.dateCalculator(startDate, i);
			for (int j = 0; j < list.size(); j++) {
				course = (Course) list.get(j);
				if (course.getClassDate().equals(StringUtils.DateToString(day))) {
					newCourse = course;
					if (index > 0) {
						// This changes the Course bean itself, so any later reader of that lesson
						// sees an empty date.
						newCourse.setClassDate("");
					}
					rows.add(newCourse);
					index++;
				}
			}
			if (newCourse == null) {
				newCourse = new Course();
				newCourse.setClassDate(StringUtils.DateToString(day));
				rows.add(newCourse);
			}
		}
		return rows;
	}

	private void getLoadLvCourseWeeklyDataTread() {
		progressBarLayout.setVisibility(View.VISIBLE);
		weekAdapter.notifyDataSetChanged();
		new Thread() {
			public void run() {
				Message msg = new Message();
				Result res = new Result();
				try {
					// Both dates are null on the first load and after the this-week button; the
					// worker fills them in before the request.
					if (startDate == null || endDate == null) {
						startDate = StringUtils.getMondayZH();
						endDate = StringUtils.getSundayZH();
					}
					CourseList courseList = appContext.getCourseWeeklyList("", 0, true,
							StringUtils.DateToString(startDate),
							StringUtils.DateToString(endDate),_sId);
					msg.obj = courseList;
					res = courseList.getResult();
					if (res.OK()) {
						msg.what = 1;
					} else {
						// On a server-side failure the handler gets the error code as what and the
						// message string as obj.
						msg.what = res.getErrorCode();
						msg.obj = res.getErrorMessage();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// -1 tells the handler that obj is an AppException it can show as a toast.
					msg.what = -1;
					msg.obj = AppException.run(e);
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	@Override
	public void onClick(View v) {
		if (v == btnFrame_btn_course) {
			UIHelper.showActivity(this, CourseListActivity.class,student);
			finish();
		} else if (v == btnFrame_btn_course_last_week) {
			setBtnEnabled(false);					
			// Both ends move by seven days together, so the range stays one Monday-to-Sunday week.
			startDate = StringUtils.dateCalculator(startDate, -7);
			endDate = StringUtils.dateCalculator(endDate, -7);
			getLoadLvCourseWeeklyDataTread();
		} else if (v == btnFrame_btn_course_this_week) {
			setBtnEnabled(false);
			// Clearing both dates makes the worker fall back to this week's Monday and Sunday.
			startDate = null;
			endDate = null;
			getLoadLvCourseWeeklyDataTread();
		} else if (v == btnFrame_btn_course_next_week) {
			setBtnEnabled(false);
			startDate = StringUtils.dateCalculator(startDate, 7);
			endDate = StringUtils.dateCalculator(endDate, 7);
			getLoadLvCourseWeeklyDataTread();
		}
	}

	/**
	 * Only the three week buttons are toggled; the course-list button stays usable during a load.
	 */
	private void setBtnEnabled(boolean isEnabled) {
		btnFrame_btn_course_last_week.setEnabled(isEnabled);
		btnFrame_btn_course_this_week.setEnabled(isEnabled);
		btnFrame_btn_course_next_week.setEnabled(isEnabled);
	}

}
