/*
 * Shows one message to a parent or a teacher. initData reads the user's role, labels the screen to
 * match and draws the TeacherMessage passed from the list. loadDetailData then fetches the full
 * record on a worker thread with the teacher or the parent call, and the main-thread Handler
 * stores it in detailMessage and redraws. showMessage fills each field from the record it is given
 * and falls back to the list copy field by field, so teacherMessage must be set before any redraw.
 * The student-count line opens the read-status screen only once detailMessage exists.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.TeacherMessage;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.js.JSNoticeMsgStudentCountActivity;

/**
 * 消息详情。家长从"我的消息"进入：显示老师、类型、时间和正文(取详情时服务器记为已读)；
 * 老师从"作业通知"进入：显示班级，并可查看接收学生的已读情况(JSNoticeMsgStudentCountActivity
 * 用详情答复的原文inputStr列出学生)。列表传来的TeacherMessage先显示，详情到达后补全正文。
 */
public class TeacherMsgDetailActivity extends AbstractDetailActivity {

	private Handler handler;

	private TextView msgTitleValue;// 主题
	private TextView teacherNameLabel;// "老师"或"班级"
	private TextView teacherNameValue;
	private TextView msgTypeValue;// 类型
	private TextView msgTimeValue;// 时间
	private TextView studentCount;// 已读/接收学生数(老师)
	private WebView contentValue;// 正文

	/**
	 * Set once in initData and never replaced; every field that showMessage draws falls back to
	 * it.
	 */
	private TeacherMessage teacherMessage;// 列表传入
	/**
	 * Stays null until a fetch succeeds; the student-count click listener checks it before opening
	 * anything.
	 */
	private TeacherMessage detailMessage;// 服务器返回的详情
	/**
	 * Set in initData before the worker thread starts, and read there to choose which server call
	 * to make.
	 */
	private boolean isTeacher = false;

	@Override
	protected int getContentViewId() {
		return R.layout.teacher_to_stu_msg_detail;
	}

	@Override
	protected int getListVewTitleId() {
		return R.string.title_wdxx_detail;
	}

	@Override
	protected void initView() {
		msgTitleValue = (TextView) findViewById(R.id.msg_title_value);
		teacherNameLabel = (TextView) findViewById(R.id.teacher_name);
		teacherNameValue = (TextView) findViewById(R.id.teacher_name_value);
		msgTypeValue = (TextView) findViewById(R.id.msg_type_value);
		msgTimeValue = (TextView) findViewById(R.id.msg_time_value);
		studentCount = (TextView) findViewById(R.id.student_count);
		contentValue = (WebView) findViewById(R.id.content_value);
		contentValue.getSettings().setDefaultTextEncodingName("utf-8");
		studentCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 学生名单在详情答复里，详情未到时不打开
				if (detailMessage != null) {
					UIHelper.showActivity(TeacherMsgDetailActivity.this,
							JSNoticeMsgStudentCountActivity.class, detailMessage);
				}
			}
		});
	}

	@Override
	protected void initData() {
		teacherMessage = (TeacherMessage) getIntent().getSerializableExtra("TeacherMessage");
		// A null user counts as a parent; StringUtils.isJSClient decides from the role string.
		isTeacher = user != null && StringUtils.isJSClient(user.getcUserRole());
		if (isTeacher) {
			teacherNameLabel.setText("班级：");
			studentCount.setVisibility(View.VISIBLE);
			// The read and total counts come from the list item only; showMessage never touches
			// studentCount, so this line keeps the list's figures after the detail arrives.
			studentCount.setText("已读 " + teacherMessage.getIsReadCount() + "/"
					+ teacherMessage.getStudentCount());
		} else {
			teacherNameLabel.setText("老师：");
			studentCount.setVisibility(View.GONE);
		}
		// On this first call m is the list copy itself, so every pick returns the list's own
		// values.
		showMessage(teacherMessage);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void loadDetailData() {
		mProgressbar.setVisibility(ProgressBar.VISIBLE);
		// Created on the main thread so handleMessage may update views; the progress bar is hidden
		// on every outcome.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mProgressbar.setVisibility(ProgressBar.GONE);
				if (msg.what == 1) {
					detailMessage = (TeacherMessage) msg.obj;
					showMessage(detailMessage);
				} else if (msg.what == -100) {
					// 登录过期：登录成功的广播到达后重新加载
					isGet = true;
				} else {
					UIHelper.ToastError(TeacherMsgDetailActivity.this, msg.obj);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					TeacherMessage message;
					if (isTeacher) {
						// The teacher call sends only the message id; the parent call also sends
						// the student id held on the message.
						message = appContext.getTeacherNoticeMessage(teacherMessage.getcId());
					} else {
						message = appContext.getTeacherMessageDetail(teacherMessage.getcId(),
								teacherMessage.getTeacherMessagecStudentId());
					}
					Result res = message.getResult();
					if (res != null && res.OK()) {
						msg.what = 1;
						msg.obj = message;
					} else if (res != null) {
						msg.what = res.getErrorCode();
						msg.obj = res.getErrorMessage();
					} else {
						// what stays 0 here, so the handler shows load_error as a toast.
						msg.obj = getString(R.string.load_error);
					}
				} catch (AppException e) {
					e.printStackTrace();
					// -1 with the AppException as obj; the handler passes it to ToastError like an
					// error string.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示消息；详情里为空的项保留列表带来的值
	 */
	private void showMessage(TeacherMessage m) {
		// Example: a detail subject of "" with a list subject of "Homework" shows "Homework"; a
		// non-empty detail subject replaces it.
		msgTitleValue.setText(pick(m.getSubject(), teacherMessage.getSubject()));
		if (isTeacher) {
			teacherNameValue.setText(pick(m.getClassName(), teacherMessage.getClassName()));
		} else {
			teacherNameValue.setText(pick(m.getTeacherName(), teacherMessage.getTeacherName()));
		}
		msgTypeValue.setText(pick(m.getType(), teacherMessage.getType()));
		msgTimeValue.setText(pick(m.getCreateTime(), teacherMessage.getCreateTime()));
		// A null body leaves the WebView as it is, so a detail without content keeps whatever the
		// list copy loaded.
		if (m.getContent() != null) {
			contentValue.loadDataWithBaseURL(URLs.getInstance().URL_IMAGE_HOST, m.getContent(),
					"text/html", "utf-8", null);
		}
	}

	/**
	 * Returns fallback when value is empty according to StringUtils.isEmpty; the fallback itself
	 * is returned unchecked.
	 */
	private static String pick(String value, String fallback) {
		return StringUtils.isEmpty(value) ? fallback : value;
	}
}
