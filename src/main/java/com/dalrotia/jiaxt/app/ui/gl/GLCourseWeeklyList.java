/*
 * Shows one week of courses as seven day slots, with buttons to step to the previous, current or
 * next week and one to switch back to the paged list. startDate and endDate hold the shown week,
 * and null means the current week, which the worker thread fills in from StringUtils. Each load
 * clears the shared list, disables the week buttons, fetches on a background thread and posts the
 * result to a Handler. The Handler expands the result through toWeeklyList into one row per
 * matching course, plus a placeholder row for each day without one.
 */
package com.dalrotia.jiaxt.app.ui.gl;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.dalrotia.jiaxt.app.adapter.gl.ListViewGLCourseWeekAdapter;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.CourseList;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractDetailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GLCourseWeeklyList extends AbstractDetailActivity implements View.OnClickListener{
	
	private Button btnFrame_btn_course;
	private Button btnFrame_btn_course_last_week;
	private Button btnFrame_btn_course_next_week;
	private Button btnFrame_btn_course_this_week;
	private ListViewGLCourseWeekAdapter weekAdapter;
	private ListView course_list_view;
	/**
	 * Static, so every instance of this screen shares it and it outlives the activity; each load
	 * clears it before refilling.
	 */
	private static ArrayList<Course> list=new ArrayList<Course>();
	private LinearLayout progressBarLayout;
	/**
	 * Both dates are null until the first load, and again after "this week" is tapped.
	 */
	private Date startDate;
	private Date endDate;
	private Handler handler;
	
	@Override
	protected int getContentViewId(){
		return R.layout.gl_course_weekly_list_main;
	}
	
	@Override
	protected int getListVewTitleId(){
		return R.string.title_xskb;
	}

	@Override
	protected void initView() {
		btnFrame_btn_course = (Button) findViewById(R.id.frame_btn_course_new);
		//上周课程课程表
		btnFrame_btn_course_last_week = (Button) findViewById(R.id.frame_btn_course_last_week_new);
		//本周课程课程表
		btnFrame_btn_course_this_week = (Button) findViewById(R.id.frame_btn_course_this_week_new);
		//下周课程课程表
		btnFrame_btn_course_next_week = (Button) findViewById(R.id.frame_btn_course_next_week_new);
		
		course_list_view=(ListView) findViewById(R.id.course_list_view);
		
		// The adapter wraps this same list object, so changes to list appear once
		// notifyDataSetChanged is called.
		weekAdapter=new ListViewGLCourseWeekAdapter(this, list, R.layout.gl_course_week_list_item);
		
		course_list_view.setAdapter(weekAdapter);
		
		progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);
		btnFrame_btn_course.setOnClickListener(this);
		btnFrame_btn_course_last_week.setOnClickListener(this);
		btnFrame_btn_course_this_week.setOnClickListener(this);
		btnFrame_btn_course_next_week.setOnClickListener(this);
		btnFrame_btn_course.setTextSize(15);

		course_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long id) {
						Course course = null;
						try{
						  course = list.get(position);
						}catch(Exception e){}
						
						// Placeholder day rows from toWeeklyList have no class name, so taps on
						// them do nothing.
						if(course.getClassName() == null || course.getClassName().length() < 1){
						  return;
						}
		        // Opens the detail screen for the course and also toasts its class name.
		        UIHelper.showActivity(GLCourseWeeklyList.this, GLCourseDetailActivity.class, course);
						Toast.makeText(GLCourseWeeklyList.this, course.getClassName(),    
						         Toast.LENGTH_LONG).show(); 

					}
						  
		});		
		
	}

	@Override
	@SuppressLint("HandlerLeak")
  protected void loadDetailData() {
    progressBarLayout.setVisibility(View.VISIBLE);
    // The no-argument Handler binds to the calling thread's Looper, so the list and buttons are
    // updated there and not on the worker.
    handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        try {
          // The week buttons are re-enabled on every reply, success or error, so a failed load
          // does not leave them locked.
          setBtnEnabled(true);
          // Same codes as the detail screen: 1 means the CourseList is in obj, -100 sets isGet,
          // and -1 carries an AppException or the server's error text.
          if (msg.what==1)
          {
            CourseList courseList = (CourseList)msg.obj;
            initCourseList(courseList);
            progressBarLayout.setVisibility(View.GONE);
          } 
          else if (msg.what == -100)
          {
            isGet=true;
          } 
          else if(msg.what == -1){
            UIHelper.ToastError(GLCourseWeeklyList.this, msg.obj);
          }
        } catch (Exception e) {
          AppException.run(e).makeToast(GLCourseWeeklyList.this);
        }
        // The progress layout is hidden after every branch, including the catch.
        if (progressBarLayout.getVisibility() == View.VISIBLE) {
          progressBarLayout.setVisibility(View.GONE);
        }
      }
    };
    getLoadLvCourseWeeklyDataTread();
  }
	
  
  /**
	 * 设置课表
	 */
  private void initCourseList(CourseList courseList) {
    // addAll appends, so this relies on getLoadLvCourseWeeklyDataTread having cleared the list
    // before the fetch.
    list.addAll(toWeeklyList(courseList.getBeanList()));
    weekAdapter.notifyDataSetChanged();
  }

  /**
   * 把数据转成周表
   * @param list getBeanList集合
   */
	private ArrayList<Course> toWeeklyList(List  list) {
    ArrayList<Course> weekList = new ArrayList<Course>();
    for (int i = 0; i < 7; i++) {
      // dateCalculator offsets startDate by i days, the same helper the week buttons call with -7
      // and 7.
      Date day = StringUtils.dateCalculator(startDate, i);
      Course dayCourse = null;
      int count = 0;
      for (int j=0; j<(list.size()); j++) {
        Course course = (Course)list.get(j);
        if (course.getClassDate().equals(StringUtils.DateToYYMMDD(day))) {
          course.setClassDate(StringUtils.DateToString(day));
          dayCourse = course;
          if (count>0) {
            dayCourse.setClassDate("");
          }
          weekList.add(dayCourse);
          count++;
        }
      }
      
      // A day with no course still gets a row: an empty Course carrying only the date.
      if(dayCourse == null){
        dayCourse = new Course();
        dayCourse.setClassDate(StringUtils.DateToString(day));
        weekList.add(dayCourse);
      }
    }
    
    return weekList;
  }
  
  /**
	 * 获取课表数据,线程
	 */
  private void getLoadLvCourseWeeklyDataTread() {
    // The list is cleared and redrawn before the fetch, so the old week disappears while loading.
    // The week buttons stay disabled until the handler replies.
    progressBarLayout.setVisibility(View.VISIBLE);
    setBtnEnabled(false);
    list.clear();
    weekAdapter.notifyDataSetChanged();
    new Thread(){
      public void run() {
        Message msg = new Message();
        Result res = new Result();
        try {
          // Null dates, whether from the first load or the "this week" button, are filled here on
          // the worker thread before the request uses them.
          if (startDate == null || endDate == null) {
            startDate = StringUtils.getMondayZH();
            endDate = StringUtils.getSundayZH();
          }
          CourseList courseList = appContext.getCourseWeeklyList("", 0, true, StringUtils.DateToString(startDate), StringUtils.DateToString(endDate),0);
          // obj first holds the CourseList and is replaced with the error text when the result is
          // not OK. A null CourseList or a failing call lands in the catch, which sends -1.
          msg.obj = courseList;
          res = courseList.getResult();
          if (res.OK()) {
            msg.what = 1;
          } else {
            msg.what = res.getErrorCode();
            msg.obj = res.getErrorMessage();
          }
        } catch (Exception e) {
          e.printStackTrace();
          msg.what = -1;
          msg.obj = AppException.run(e);
        }
        handler.sendMessage(msg);
      }
    }.start();
  }
	
	@Override
	public void onClick(View v) {
		// Switches back to the paged list without animation and finishes this screen, mirroring
		// the weekly button in GLCourseListActivity.
		if (v == btnFrame_btn_course) {
			Intent intent = new Intent(this,GLCourseListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("LOGIN", true);  
			startActivity(intent);	
			finish();
		} else if (v == btnFrame_btn_course_last_week) {
			setBtnEnabled(false);
			// Both ends of the range move by a whole week, so the seven-day window keeps its
			// length.
			startDate = StringUtils.dateCalculator(startDate, -7);
			endDate = StringUtils.dateCalculator(endDate, -7);
			getLoadLvCourseWeeklyDataTread();
		} else if (v == btnFrame_btn_course_this_week) {
			setBtnEnabled(false);
			// Clearing both dates makes the worker recompute the current week.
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
	 * Only the three week buttons are toggled; the list-switch button stays enabled while loading.
	 */
	private void setBtnEnabled(boolean isEnabled) {
	  btnFrame_btn_course_last_week.setEnabled(isEnabled);
	  btnFrame_btn_course_this_week.setEnabled(isEnabled);
	  btnFrame_btn_course_next_week.setEnabled(isEnabled);
	}
}
