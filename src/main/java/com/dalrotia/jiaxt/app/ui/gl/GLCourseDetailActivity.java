/*
 * Shows one course's details. initData fills the text views straight away from the Course passed
 * in the "Course" intent extra. loadDetailData then fetches the full record on a background thread
 * and repaints the same views when its Handler receives the result. initView must have run before
 * initData, which writes to the views it looks up. initData must have run before loadDetailData,
 * which sends the two ids that initData stores.
 */
package com.dalrotia.jiaxt.app.ui.gl;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractDetailActivity;

public class GLCourseDetailActivity extends AbstractDetailActivity {
	/**
	 * Created in loadDetailData; the worker thread posts its single result Message here.
	 */
	private Handler handler;
	
	private TextView courseClassValue;
	private TextView teacherNameValue;
	private TextView classPlaceValue;
  private TextView courseTypeValue;
  private TextView classTimeValue;
  private TextView contentValue;
  
  /**
   * Both ids stay 0 until initData copies them from the passed Course, and loadDetailData sends
   * them to getCourseDetailInfo.
   */
  private int _id = 0;
  private int _courseStudentId = 0;
  
  @Override
	protected int getContentViewId() {
		return R.layout.gl_course_detail_info_main;
	}

	@Override
	protected int getListVewTitleId() {
		return R.string.course_detail_title;
	}
	
	@Override
	protected void initView() {
    this.courseClassValue = (TextView) findViewById(R.id.course_class_value);
    this.teacherNameValue = (TextView) findViewById(R.id.teacher_name_value);
    this.classPlaceValue = (TextView) findViewById(R.id.class_place_value);
    this.courseTypeValue= (TextView) findViewById(R.id.course_type_value);
    this.classTimeValue = (TextView) findViewById(R.id.course_time_value);
    this.contentValue = (TextView) findViewById(R.id.course_content_value);
	}

	@Override
	protected void initData() {
	  // The caller must put a Course under "Course"; without it course is null and the next line
	  // throws a NullPointerException.
	  Course course = (Course) this.getIntent().getSerializableExtra("Course");
	  _id = course.getcId();
	  _courseStudentId = course.getCourseStudentId();
	  this.courseClassValue.setText(course.getClassName());
	  this.teacherNameValue.setText(course.getTeacherName());
	  this.classPlaceValue.setText(course.getClassRoom());
	  this.courseTypeValue.setText(course.getClassStatus());
	  // Here date and time are joined into one string, as initCourseMessage does after the load.
	  this.classTimeValue.setText(course.getClassDate() + course.getClassDateTime());
	  this.contentValue.setText(course.getClassContent());
	}
	
	@Override
  @SuppressLint("HandlerLeak")
	protected void loadDetailData() {
		mProgressbar.setVisibility(View.VISIBLE);
		// The no-argument Handler binds to the Looper of the thread calling loadDetailData, so
		// handleMessage touches the views on that thread and not on the worker.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				try {
					// Message codes: 1 means the Course is in obj, -100 only sets isGet, and -1
					// carries an AppException, or the server's error text, to show as a toast. Any
					// other server error code only hides the progress bar.
					if (msg.what == 1) {
						Course course = (Course)msg.obj;
						initCourseMessage(course);
						mProgressbar.setVisibility(View.GONE);
					} else if(msg.what == -100){
						isGet = true;
					}  else if(msg.what == -1){
						UIHelper.ToastError(GLCourseDetailActivity.this, msg.obj);
					}
				} catch (Exception e) {
					// Failures while handling, such as a cast of obj to the wrong type, become a
					// toast instead of crashing.
					AppException.run(e).makeToast(GLCourseDetailActivity.this);
				}
				// Runs after every branch and after the catch, so the bar is hidden whatever code
				// arrives.
				mProgressbar.setVisibility(View.GONE);
			}
		};
		// The network call runs off the calling thread, and its only output is the Message sent to
		// handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				Result res = new Result();
				try {
					// A null Course or a failing call ends in the catch, which sends -1 with the
					// wrapped AppException.
					Course course = appContext.getCourseDetailInfo(_id, _courseStudentId);
					res = course.getResult();
					if (res.OK()) {
						msg.what = 1;
						msg.obj = course;
					} else {
						// The server's own error code becomes what, so -100 and any other code
						// reach the handler unchanged.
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
		}
		.start();
	}
	
  /**
   * Applies the same field-to-view mapping as initData, this time to the freshly loaded Course.
   */
  private void initCourseMessage(Course course) {
    this.courseClassValue.setText(course.getClassName());
    this.teacherNameValue.setText(course.getTeacherName());
    this.classPlaceValue.setText(course.getClassRoom());
    this.courseTypeValue.setText(course.getClassStatus());
    this.classTimeValue.setText(course.getClassDate() + course.getClassDateTime());
    this.contentValue.setText(course.getClassContent());

  }
}
