/*
 * Lists the teacher's notice messages page by page and opens a tapped message in
 * TeacherMsgDetailActivity. The date-left button is turned into a "new message" button that starts
 * JSAddNoticeMsgActivity. onResume triggers one pull-to-refresh whenever the base-class isRefresh
 * flag is set. A separate compose path, showAddNewMsgDialog, builds a dialog whose send button
 * calls sendParentMessage. sendParentMessage saves the text on a worker thread and, on success,
 * clears the editor and the draft kept under tempCommentKey. sendParentMessage reads mFootEditer,
 * which only showAddNewMsgDialog assigns, so that dialog must have been built first.
 */
package com.dalrotia.jiaxt.app.ui.js;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.js.ListViewNoticeMsgAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.TeacherMessage;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.ui.TeacherMsgDetailActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

@SuppressWarnings("deprecation")
public class JSNoticeMsgListActivity extends AbstractListActivity {
	private String _content;
	/**
	 * The key under which the editor's draft text is stored and later removed; see
	 * showAddNewMsgDialog and sendParentMessage.
	 */
	private String tempCommentKey = AppConfig.TEMP_COMMENT;
	private EditText mFootEditer;
	private ProgressDialog mProgress;
	private Button newMsgBtn = null;
	private Button addStudents = null;
	private InputMethodManager imm;
	private Dialog dialog;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared right after refreshing, so each time it is set it causes exactly one
		// refresh.
		if (isRefresh) {
			lvBeanRecord.clickRefresh();
			isRefresh = false;
		}
	}

	@Override
	protected void initFrameListView() {
		super.initFrameListView();

		// The layout's date-left button is reused: it is made visible and opens the new-message
		// screen.
		newMsgBtn = (Button) findViewById(R.id.frame_date_left_btn);
		newMsgBtn.setVisibility(View.VISIBLE);
		newMsgBtn.setOnClickListener(newMsgBtnClickListener);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	private View.OnClickListener newMsgBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UIHelper.showActivity(v.getContext(),
					JSAddNoticeMsgActivity.class);
		}
	};

	@SuppressLint("HandlerLeak")
	private void initStudentList() {
	}

	@Override
	protected void getListViewControl() {
		lvBeanRecordAdapter = new ListViewNoticeMsgAdapter(this,
				lvBeanRecordData, R.layout.js_notice_message_listitem);
		lvBeanRecord_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer
				.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer
				.findViewById(R.id.listview_foot_progress);

		txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_news_date_range);
		lvBeanRecord = (PullToRefreshListView) findViewById(R.id.main_listview);

		frame_beanRecord_date_range_btn = (Button) findViewById(R.id.frame_date_range_btn);
		isShowDate = false;

	}

	@Override
	protected int getContentViewId() {
		return R.layout.list_main;
	}

	@Override
	protected int getListVewTitleId() {
		return R.string.title_zytz;
	}

	@Override
	protected BaseListBean getBaseListBean(int catalog, int pageIndex,
			boolean isRefresh, Date startDate, Date endDate)
			throws AppException {
		// Only the page index, refresh flag and date range are sent; catalog is not passed on.
		return appContext.getJSNoticeMessageList(pageIndex, isRefresh,
				StringUtils.DateToString(startDate),
				StringUtils.DateToString(endDate));
	}

	@Override
	protected void setLvBeanRecordItemCln() {

		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 判断是否为加载更多时
				if (position == 0 || view == lvBeanRecord_footer)
					return;

				TeacherMessage _teacherMessage = null;
				// Rows are either a bare TextView carrying the TeacherMessage tag, or a layout
				// whose shift-name TextView carries it.
				if (view instanceof TextView) {
					_teacherMessage = (TeacherMessage) view.getTag();
				} else {
					TextView name = (TextView) view
							.findViewById(R.id.teacher_message_listitem_shiftname);
					_teacherMessage = (TeacherMessage) name.getTag();
				}
				if (_teacherMessage == null)
					return;

				UIHelper.showActivity(JSNoticeMsgListActivity.this,
						TeacherMsgDetailActivity.class, _teacherMessage);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void sendParentMessage(View v) {
		final AppContext ac = (AppContext) getApplication();
		_content = mFootEditer.getText().toString();
		if (StringUtils.isEmpty(_content)) {
			UIHelper.ToastMessage(v.getContext(),
					getString(R.string.message_comment_hint));
		} else {
			mProgress = ProgressDialog.show(v.getContext(), null,
					getString(R.string.comment_progress_hint), true, true);
			// Created on the calling UI thread, so the toast and editor updates run there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mProgress != null)
						mProgress.dismiss();
					if (msg.what == 1) {
						Result res = (Result) msg.obj;
						// The server's message is shown whether the save was accepted or refused.
						// Only an accepted save clears the editor, removes the stored draft and
						// refreshes the list.
						UIHelper.ToastMessage(JSNoticeMsgListActivity.this,
								res.getErrorMessage());
						if (res.OK()) {
							mFootEditer.clearFocus();
							mFootEditer.setText("");
							ac.removeProperty(tempCommentKey);
							lvBeanRecord.clickRefresh();
						}
					} else {
						((AppException) msg.obj)
								.makeToast(JSNoticeMsgListActivity.this);
					}
				}
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					Result res = new Result();
					try {
						// _content is captured in the field before the thread starts. A failure
						// with AppException arrives as what == -1 and goes to the else branch of
						// the handler.
						res = ac.saveParentComment(0, null, _content);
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
	
	private void showAddNewMsgDialog() {
		// Each call builds a fresh dialog and overwrites the dialog field that the listeners below
		// cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.js_add_notice_dlg, null);

		builder.setView(view);
		dialog = builder.create();

		Button footCancelBtn = (Button) view.findViewById(R.id.foot_cancel_btn);
		Button footSendBtn = (Button) view.findViewById(R.id.foot_send_btn);
		footSendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mFootEditer.getText().toString().length() > 0) {
					// The compose dialog is cancelled right after the request starts. The result
					// handler later clears mFootEditer even though its dialog is already closed.
					sendParentMessage(v);
					dialog.cancel();
				} else {
					Toast.makeText(v.getContext(),
							R.string.message_comment_value_null,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		footCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		mFootEditer = (EditText) view
				.findViewById(R.id.news_detail_foot_editer);
		mFootEditer.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the back key continue to its default handling after the
				// dialog is cancelled.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
				}
				return false;
			}
		});
		// Draft handling goes through UIHelper with tempCommentKey, the same key sendParentMessage
		// removes after a successful save.
		mFootEditer.addTextChangedListener(UIHelper.getTextWatcher(this,
				tempCommentKey));
		UIHelper.showTempEditContent(this, mFootEditer, tempCommentKey);
		
		addStudents = (Button) view.findViewById(R.id.frame_add_student);
		
		// Builds 100 entries named "学生0" to "学生99", all unchecked. The flags array is kept across
		// clicks, so every picker opened from this dialog shares it.
		final String[] names = new String[100];
		final boolean[] flags = new boolean[100];
		for (int i = 0; i < 100; i++) {
			names[i] = "学生" + i;
			flags[i] = false;
		}
		
		addStudents.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local dialog hides the field of the same name, so the compose dialog stays
				// open behind the picker.
				AlertDialog dialog = new AlertDialog.Builder(v.getContext())
						.setTitle("选择学生")
						.setIcon(
								R.drawable.ic_launcher)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setNeutralButton("全选",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// "全选" marks every flag true. The picker is rebuilt from
										// flags on the next click, so all items then show as
										// checked.
										for(int i = 0; i < flags.length; i++)
										{
											flags[i] = true;
										}
									}
								})
						.setMultiChoiceItems(names, flags,
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {

									}
								}).create();
				dialog.show();
			}
		});
		
		// Shown only after every view listener is wired.
		dialog.show();
	}
}
