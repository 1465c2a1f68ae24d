/*
 * Shows one course. initData fills six text views from the Course passed in the intent under the
 * key Course and keeps its id and course-student id. loadDetailData then fetches the detail for
 * those ids on a worker thread. The result reaches a Handler on the UI thread, which refills the
 * same views through initCourseMessage.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.Result;

public class CourseDetailActivity extends AbstractDetailActivity{

	private Handler handler;

	private TextView courseClassValue;

	private TextView teacherNameValue;

	private TextView classPlaceValue;

	private TextView courseTypeValue;

	private TextView classTimeValue;

	private TextView contentValue;

	/**
	 * Both ids stay 0 until initData reads them from the intent; the fetch uses whatever values
	 * they hold when it runs.
	 */
	private int _id = 0;
	
	private int _courseStudentId = 0;

	protected int getListVewTitleId(){
		return R.string.course_detail_title;
	}

	protected int getContentViewId(){
		return R.layout.course_detail_info_main;
	}
	
	@Override
	protected void initView() {

		courseClassValue = (TextView) findViewById(R.id.course_class_value);

		teacherNameValue = (TextView) findViewById(R.id.teacher_name_value);

		classPlaceValue = (TextView) findViewById(R.id.class_place_value);

		courseTypeValue = (TextView) findViewById(R.id.course_type_value);

		classTimeValue = (TextView) findViewById(R.id.course_time_value);

		contentValue = (TextView) findViewById(R.id.course_content_value);

	}

	@Override
	protected void initData() {
		Course course = (Course) getIntent().getSerializableExtra("Course");
		_id = course.getcId();
		_courseStudentId = course.getCourseStudentId();
		courseClassValue.setText(course.getClassName());

		teacherNameValue.setText(course.getTeacherName());

		classPlaceValue.setText(course.getClassRoom());

		courseTypeValue.setText(course.getClassStatus());

		// Date and time are joined with no separator; e.g. date Mon and time 9:00 show as Mon9:00.
		classTimeValue.setText(course.getClassDate()+""+course.getClassDateTime());

		contentValue.setText(course.getClassContent());

	}

	@Override
	@SuppressLint("HandlerLeak")
	protected void loadDetailData() {
		mProgressbar.setVisibility(ProgressBar.VISIBLE);
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try{
					
					if(msg.what == 1){
						Course course = (Course) msg.obj;
						initCourseMessage(course);
						mProgressbar.setVisibility(ProgressBar.GONE);
					}else if(msg.what == -100){
						// Login expired: only sets isGet, and the views keep the intent's data.
						isGet = true;
					}else if(msg.what == -1){
						((AppException) msg.obj).makeToast(CourseDetailActivity.this);
					}
				}catch(Exception e){
					((AppException) msg.obj).makeToast(CourseDetailActivity.this);
				}
				// Progress is hidden after every message, whichever branch ran.
				mProgressbar.setVisibility(ProgressBar.GONE);
			}


		};
		new Thread(){

			@Override
			public void run() {
				// If the fetch throws, msg is sent untouched with what 0, which matches no branch,
				// so only the progress bar is hidden.
				Message msg = new Message();
				Result res = new Result();
				try {
					Course course=appContext.getCourseDetailInfo(_id,_courseStudentId);
					res=course.getResult();
					if(res.OK()){
						msg.what = 1;
						msg.obj = course;
					}else{
						// A failing Result sends its error code as what, so -100 reaches the
						// login-expired branch.
						msg.what = res.getErrorCode();
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);  
			}

		}.start();
	}

	private void initCourseMessage(Course course) {
		courseClassValue.setText(course.getClassName());

		teacherNameValue.setText(course.getTeacherName());

		classPlaceValue.setText(course.getClassRoom());

		courseTypeValue.setText(course.getClassStatus());

		// Date and time, as initData shows them.
		classTimeValue.setText(course.getClassDate()+""+course.getClassDateTime());

		contentValue.setText(course.getClassContent());
		
	}
}
