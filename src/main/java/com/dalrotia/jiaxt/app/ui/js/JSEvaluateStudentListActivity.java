/*
 * Lists the students of one course, pages them through the base list activity, and shows and edits
 * that course's content text above the list. The course id comes from the "Course" intent extra
 * and is sent with every page request. Tapping the non-empty content label posts SHOW_CONTENT to
 * the activity handler, which opens an edit dialog. Confirming non-empty text posts SEND_MSG, and
 * sendMsg then saves the text on a worker thread. A successful save reloads the list, and
 * randerLvData redraws the label from the fresh data. clickListener and sendMsg depend on _cId and
 * handler, both of which are assigned in getListViewControl.
 */
package com.dalrotia.jiaxt.app.ui.js;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.js.JSListViewStudentListAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.js.EvaluateStudentList;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.widget.CustomDialog;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

/**
 * 课程内容点评
 * 
 */
public class JSEvaluateStudentListActivity extends AbstractListActivity {
	private TextView frame_class_content = null;
	private static final int SHOW_CONTENT = 100;
	private static final int SEND_MSG = 101;
	private ProgressDialog mProgress;
	private int _cId;
	private String _content;
	private Handler handler;

	@Override
	protected BaseListBean getBaseListBean(int catalog, int pageIndex,
			boolean isRefresh, Date startDate, Date endDate)
			throws AppException {
		// Only the student list of course _cId is requested; the Date bounds are turned into
		// strings with StringUtils.DateToString before the call.
		return appContext.getEvaluateStudentList(catalog, pageIndex, isRefresh,
				StringUtils.DateToString(startDate),
				StringUtils.DateToString(endDate), _cId);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.js_evaluate_stu_list_main;
	}

	@Override
	protected int getListVewTitleId() {
		return R.string.title_xslb;
	}

	@SuppressLint({ "HandlerLeak", "InflateParams" })
	@Override
	protected void getListViewControl() {
		// Everything here sits in one try, so a missing "Course" extra throws at getcId and is
		// caught. Every field assigned after that point then stays unset.
		try {
			Course course = (Course) getIntent().getSerializableExtra("Course");
			_cId = course.getcId();

			lvBeanRecordAdapter = new JSListViewStudentListAdapter(this,
					lvBeanRecordData, R.layout.js_evaluate_stu_listitem);
			lvBeanRecord_footer = getLayoutInflater().inflate(
					R.layout.listview_footer, null);
			lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer
					.findViewById(R.id.listview_foot_more);
			lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer
					.findViewById(R.id.listview_foot_progress);

			txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_date_range);
			lvBeanRecord = (PullToRefreshListView) findViewById(R.id.frame_listview_stu_list);

			frame_beanRecord_date_range_btn = (Button) findViewById(R.id.frame_date_range_btn);
			isShowDate = false;

			frame_class_content = (TextView) findViewById(R.id.frame_class_content);
			frame_class_content.setOnClickListener(clickListener);
			

			// The no-argument Handler binds to the looper of the thread running this method, so
			// showDislog and sendMsg run on that thread.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == SHOW_CONTENT) {
						showDislog();
					}
					if (msg.what == SEND_MSG) {
						sendMsg();
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps do nothing while the label is still empty, for example before randerLvData has
			// filled it.
			if(frame_class_content.getText().toString().length()>0)
				handler.sendEmptyMessage(SHOW_CONTENT);
		}
	};

	@Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 判断是否为加载更多时
				if (position == 0 || view == lvBeanRecord_footer)
					return;

				StudentInfo _studentInfo = null;
				// A row may be a bare TextView that carries the StudentInfo as its own tag;
				// otherwise the tag sits on the name TextView inside the row.
				if (view instanceof TextView) {
					_studentInfo = (StudentInfo) view.getTag();
				} else {
					TextView name = (TextView) view
							.findViewById(R.id.evaluate_stu_listitem_name);
					_studentInfo = (StudentInfo) name.getTag();
				}
				if (_studentInfo == null)
					return;

				UIHelper.showActivity(JSEvaluateStudentListActivity.this,
						JSCourseEvaluateDetailActivity.class, _studentInfo);

				// After the detail screen is launched, the row's flag icon is hidden so the row
				// looks visited.
				ImageView iv = (ImageView) view
						.findViewById(R.id.news_listitem_flag);
				iv.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void randerLvData(BaseListBean nlist) {
		// The base class handles the list first; only the course header is updated here. nlist
		// must be an EvaluateStudentList, or the cast throws.
		super.randerLvData(nlist);

		EvaluateStudentList list = (EvaluateStudentList) nlist;
		if (list != null) {
			// _content keeps the raw text so the edit dialog can prefill it. Empty content shows
			// the "[填写课程内容]" prompt; content "A" shows as "课程内容：A".
			_content = list.getCourse().getClassContent();
			frame_class_content
					.setText(_content.length() == 0 ? "[填写课程内容]"
							: "课程内容：" + _content);
			UIHelper.setBold(frame_class_content, true);
		}
	}

	/**
	 * Builds a five-line editor prefilled with the current _content and shows it in a
	 * CustomDialog.
	 */
	private void showDislog() {
		final CustomDialog alertDialog = new CustomDialog(
				JSEvaluateStudentListActivity.this);
		alertDialog.setTextTitle("修改课程内容");
		alertDialog.setTitleIcon(android.R.drawable.ic_dialog_info);
		final EditText edit = new EditText(this);
		edit.setLines(5);
		edit.setBackgroundResource(R.drawable.login_edittext_bg);
		edit.setGravity(Gravity.TOP);
		edit.setText(_content);
		alertDialog.addLayout(edit);

		alertDialog.show();

		alertDialog.setDismiss(false);

		alertDialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// _content takes the edited text even when it is then refused as empty, so the
				// next dialog opens with that text.
				_content = edit.getText().toString();
				try {
					if (StringUtils.isEmpty(_content)) {
						UIHelper.showToast("内容不能为空", Toast.LENGTH_SHORT);
					} else {
						// The save goes through the handler as a message rather than a direct
						// call. The dialog closes only on this branch, so an empty entry leaves it
						// open next to the toast.
						handler.sendEmptyMessage(SEND_MSG);
						alertDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void sendMsg() {
		// The progress dialog is indeterminate and cancelable, and it is dismissed when the
		// worker's message arrives.
		mProgress = ProgressDialog.show(
				JSEvaluateStudentListActivity.this, null,
				"发送中...", true, true);
		// This local handler hides the activity field of the same name and only takes the save
		// result. It is created on the thread running sendMsg, which is the activity handler's
		// thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mProgress != null)
					mProgress.dismiss();
				// "修改成功" and a reload only when res.OK(); a refused save shows the server's
				// message, and a failure (-1) its exception.
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res.OK()) {
						UIHelper.showToast("修改成功", Toast.LENGTH_SHORT);
						doSearchBefor();	
					} else {
						UIHelper.showToast(res.getErrorMessage(), Toast.LENGTH_SHORT);
					}
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(JSEvaluateStudentListActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				Result res = new Result();
				try {
					// _cId and _content are read on the worker thread, after the dialog has set
					// _content.
					res = appContext.saveCourseContent(_cId, _content);
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
