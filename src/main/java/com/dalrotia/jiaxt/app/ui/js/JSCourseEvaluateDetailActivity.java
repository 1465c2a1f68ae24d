/*
 * Shows a paged list of evaluation messages for one course-student and lets the user reply with
 * text, a recorded MP3 voice clip or a picture. initView wires the footer and header bars, and
 * their visibility changes only through UIhandler messages. loadDetailData creates the list
 * handler and loads page 0; pull-to-refresh and the time-filter dialog start loader threads, and
 * initListData merges their results. Pending reply content is kept in the shared fields _content,
 * imgFile and amrFile; sendMsg uploads whichever are set and, on success, clears them and reloads
 * the list. Recording is driven by the record button's touch listener and by two runnables on
 * mHandler that poll the amplitude and count seconds.
 */
package com.dalrotia.jiaxt.app.ui.js;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.buihha.audiorecorder.Mp3Recorder;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.GridViewAdapter;
import com.dalrotia.jiaxt.app.adapter.js.JSListViewEvaluateDetailAdapter;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.js.EvaluateMessage;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.common.FileUtils;
import com.dalrotia.jiaxt.app.common.ImageUtils;
import com.dalrotia.jiaxt.app.common.MediaUtils;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractDetailActivity;
import com.dalrotia.jiaxt.app.widget.CustomDialog;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家校通 评论主页面
 */
public class JSCourseEvaluateDetailActivity extends AbstractDetailActivity {
	/* 发送录音 */
	private static final byte TWEET_TYPE_VOICE = 5;

	/* 发送内容 */
	private static final byte TWEET_TYPE_CONTENT = 4;
	/**
	 * Message codes for UIhandler. Each one names a footer or header layout change, except
	 * SEND_MSG, which runs sendMsg. The codes 0 and 8 are also handled: moreClickListener sends
	 * layoutMore's own visibility value, and View.VISIBLE is 0 while View.GONE is 8.
	 */
	private final int CHANGE_BTN_TO_SEND = 202;
	private final int CHANGE_BTN_TO_MORE = 203;
	private final int CHANGE_LAYOUT_TO_SELECT = 204;
	private final int CHANGE_LAYOUT_TO_INPUT = 205;
	private final int CHANGE_BTN_TO_RECARDER = 206;
	private final int SEND_MSG = 208;

	/* 录音状态 */
	private static final byte TWEET_PUBING = 2;
	/**
	 * Touch states kept in the recorder touch listener's state field, together with TWEET_PUBING;
	 * showRecarderStatus picks which views to show from them.
	 */
	private static final byte RECORDER_STATE_RECARDING = 0;
	private static final byte RECORDER_STATE_SHORT = 1;
	private static final byte RECORDER_STATE_CANALE = 3;

	/* 最短录音时间 */
	private static final int RECORDER_TIME_MINTIME = 1;
	
	/* 最长录音时间 */
	private static final int RECORDER_TIME_MAXTIME = 60;

	/* 设备尺寸 */
	private DisplayMetrics dm;

	/**
	 * Set to 1 when the fetched page should replace the list (first load, reload after a send,
	 * time filter) and to 2 when it should go above the rows already shown (pull-to-refresh).
	 * initListData reads it on the UI thread after the loader finishes.
	 */
	private int action;

	/**
	 * Compressed picture to upload, set by the worker thread in onActivityResult; null when no
	 * picture is pending.
	 */
	private File imgFile;

	/**
	 * MP3 file taken from recordUtils in stopRecorder; null when no clip is pending or after a
	 * clip was discarded.
	 */
	private File amrFile;

	/**
	 * Absolute path of the picked or captured picture; the camera branch sets it before launching
	 * so onActivityResult can find the file.
	 */
	private String theLarge;

	/**
	 * Path of the thumb_ copy that is actually uploaded.
	 */
	private String theThumbnail;

	private Button mFootMore;

	/**
	 * Last page requested. initListData overwrites it with the page number the server reports, so
	 * the next pull continues from that value.
	 */
	private int pageIndex = 0;
	/**
	 * Property key under which the editor's draft is saved on every keystroke; it is restored in
	 * initView and removed after a successful send.
	 */
	private String tempCommentKey = AppConfig.TEMP_COMMENT;

	private Button mFootPubcomment;

	private PullToRefreshListView lvBeanRecord;

	private JSListViewEvaluateDetailAdapter lvBeanRecordAdapter;
	/**
	 * Passed unchanged to every list request together with _courseStudentId.
	 */
	private int _id;

	/**
	 * Taken from the StudentInfo extra in initData; it selects whose messages are listed and is
	 * the target of every reply.
	 */
	private int _courseStudentId;
	private TextView lvBeanRecord_foot_more;
	private ProgressBar lvBeanRecord_foot_progress;
	/**
	 * Text of the reply being sent. commentpubClickListener sets it, choosing a grid option clears
	 * it, and it is cleared again after a successful send.
	 */
	private String _content;
	private EditText mFootEditer;
	/* 语音录音按钮 */
	private Button mFootVideoBtn;
	/* 录音状态显示 */
	private LinearLayout mRecardStatus;

	/* 录音状态显示 */
	private LinearLayout mRecardStatusShow;

	/* 录音工具类 */
	private Mp3Recorder recordUtils;

	/* 录音时幅度显示 */
	private FrameLayout mvFrame;

	/* 显示动画区域 */
	private RelativeLayout mvAnimArea;

	/* 显示动画 */
	private ImageView mvVolume;

	/* 取消录音区域显示 */
	private RelativeLayout mvCancelArea;

	/* 录音过短提示 */
	private LinearLayout mvTooShort;

	/* 录音文件名称 */
	private String fileName;

	/* 录音时幅度显示 */
	private Handler mHandler;

	/**
	 * Length of a voice clip in whole seconds, sent with the upload. It is voiceT / 1000 on a
	 * normal release, or RECORDER_TIME_MAXTIME when the limit was reached.
	 */
	private int contentLength = 0;

	/**
	 * Sending dialog; non-null only while a send is pending, so a second SEND_MSG reuses it
	 * instead of opening another.
	 */
	private ProgressDialog mProgress;

	/* 录音保存路径 */
	private String savePath;

	private InputMethodManager imm;

	/**
	 * Header and footer widgets, looked up once in initView.
	 */
	private Button inputMore = null;
	private Button selcetMore = null;
	private GridView gridview = null;
	private LinearLayout layoutMore = null;
	private LinearLayout inputLayout = null;
	private LinearLayout selectLayout = null;

	/**
	 * Backing list shared with the adapter. Each page is reversed before it goes in, and older
	 * pages from pull-to-refresh are inserted at index 0.
	 */
	private List<EvaluateMessage> listData = new ArrayList<EvaluateMessage>();
	private EvaluateMessage message = new EvaluateMessage();
	private TextView showSelectedTime = null;
	/**
	 * Handed to the selector dialog; it stays null unless setSpinnerItems is called.
	 */
	private String[] spinnerItems = null;

	/**
	 * Range of the current time filter. The loader thread writes these fields and initListData
	 * reads them for the caption; switching back to the input row sets both to null.
	 */
	private Date startDate = null;
	private Date endDate = null;
	/**
	 * Created fresh by selcetByTime and given to the selector dialog; the loader reads its
	 * "startDate" and "endDate" entries only while isSelect is true.
	 */
	private Map<String, Object> params = null;
	/**
	 * Enables the more button. It is false when the StudentInfo extra has empty content, and
	 * becomes true once the list has rows or a reply succeeds.
	 */
	private boolean isMsge = true;
	/**
	 * All footer visibility changes and every send go through this handler. It is created on the
	 * UI thread in initView, so listeners must not fire before initView runs.
	 */
	private Handler UIhandler;
	/**
	 * Receives loader results; it is created in loadDetailData. A loader started earlier would
	 * call sendMessage on null, and its result would be lost in the loader's outer catch.
	 */
	private Handler handler;
	private View lvBeanRecord_footer;

	@Override
	protected int getContentViewId() {
		return R.layout.js_course_evaluate_detail_main;
	}

	@Override
	protected int getListVewTitleId() {

		return R.string.title_lspj;
	}

	public String[] getSpinnerItems() {
		return spinnerItems;
	}

	public void setSpinnerItems(String[] spinnerItems) {
		this.spinnerItems = spinnerItems;
	}

	/**
	 * Looks up the views and attaches every listener. The list handler later touches lvBeanRecord,
	 * its footer and UIhandler, so this must have run before any loader result arrives.
	 */
	@Override
	protected void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		isSelect = false;
		UIhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 8 arrives when the more button is tapped while the panel is GONE. If the
				// record button is showing, the footer goes back to the text editor instead of
				// opening the panel.
				if (msg.what == 8) {
					if (mFootVideoBtn.getVisibility() == View.VISIBLE) {
						mFootEditer.setVisibility(View.VISIBLE);
						mFootVideoBtn.setVisibility(View.GONE);
					} else {
						layoutMore.setVisibility(View.VISIBLE);
					}
				}
				// Code 0 is View.VISIBLE, sent by the more button while the panel is open; other
				// callers send 0 simply to close the panel.
				if (msg.what == 0) {
					layoutMore.setVisibility(View.GONE);
				}
				// State used while the editor holds text: send replaces more, so only a text send
				// is offered.
				if (msg.what == CHANGE_BTN_TO_SEND) {
					// 编辑框
					mFootEditer.setVisibility(View.VISIBLE);
					// 发送按钮
					mFootPubcomment.setVisibility(View.VISIBLE);
					// 更多按钮
					mFootMore.setVisibility(View.GONE);
					// 录音按钮
					mFootVideoBtn.setVisibility(View.GONE);
				}
				// State for an empty editor; it also hides the record status area that voice mode
				// showed.
				if (msg.what == CHANGE_BTN_TO_MORE) {
					mFootEditer.setVisibility(View.VISIBLE);
					mFootMore.setVisibility(View.VISIBLE);
					mFootPubcomment.setVisibility(View.GONE);
					mFootVideoBtn.setVisibility(View.GONE);
					mRecardStatus.setVisibility(View.GONE);
				}
				// Voice mode: the editor and send are hidden and the record button is shown. More
				// stays visible, so code 8 can switch back to the editor.
				if (msg.what == CHANGE_BTN_TO_RECARDER) {
					mFootEditer.setVisibility(View.GONE);
					mFootPubcomment.setVisibility(View.GONE);
					mFootMore.setVisibility(View.VISIBLE);
					mFootVideoBtn.setVisibility(View.VISIBLE);
					mRecardStatus.setVisibility(View.VISIBLE);
				}
				// These two codes switch the header between the input row and the time-filter row.
				if (msg.what == CHANGE_LAYOUT_TO_INPUT) {
					selectLayout.setVisibility(View.GONE);
					inputLayout.setVisibility(View.VISIBLE);
				}
				if (msg.what == CHANGE_LAYOUT_TO_SELECT) {
					selectLayout.setVisibility(View.VISIBLE);
					inputLayout.setVisibility(View.GONE);
				}
				// Sends go through this handler so that sendMsg, which creates a dialog and a
				// Handler, runs on the UI thread even when a touch or broadcast asks for it.
				if(msg.what ==SEND_MSG){
					sendMsg();
				}

			}
		};

		// Screen height is read once. ACTION_MOVE in the recorder listener treats a drag of more
		// than a third of it as a cancel.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Plain handler for the recorder runnables; stopRecorder removes both of them from it.
		mHandler = new Handler();
		mFootPubcomment = ((Button) findViewById(R.id.news_detail_foot_pubcomment));
		mFootPubcomment.setOnClickListener(commentpubClickListener);

		mFootVideoBtn = ((Button) findViewById(R.id.footbar_recarder));
		mFootVideoBtn.setOnTouchListener(recorderTouchListener);

		mFootMore = ((Button) findViewById(R.id.detail_foot_more));
		mFootMore.setOnClickListener(moreClickListener);

		layoutMore = (LinearLayout) findViewById(R.id.layout_more);
		inputLayout = (LinearLayout) findViewById(R.id.input_layout);
		selectLayout = (LinearLayout) findViewById(R.id.select_layout);

		inputMore = (Button) findViewById(R.id.detail_foot_add_input);
		inputMore.setOnClickListener(moreClickListener);
		selcetMore = (Button) findViewById(R.id.selected_btn);

		selcetMore.setOnClickListener(moreClickListener);

		showSelectedTime = (TextView) findViewById(R.id.show_selected_time);

		mRecardStatus = (LinearLayout) findViewById(R.id.tweet_pub_record_status);
		mRecardStatusShow = (LinearLayout) findViewById(R.id.tweet_pub_record_status_show);
		// One recorder instance is reused for every clip.
		recordUtils = new Mp3Recorder();
		mvFrame = (FrameLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_rcding);
		mvAnimArea = (RelativeLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_anim_area);
		mvVolume = (ImageView) findViewById(R.id.tweet_pub_voice_rcd_hint_anim);
		mvCancelArea = (RelativeLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_cancel_area);
		mvTooShort = (LinearLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_tooshort);
		mvTimeMess = (TextView) findViewById(R.id.tweet_pub_record_status_time_mes);

		// Grid position 0 is voice and position 1 is picture, in the same order as the drawables
		// passed here.
		gridview = (GridView) findViewById(R.id.grid_more);
		gridview.setAdapter(new GridViewAdapter(this,
				new int[] { R.drawable.video_btn, R.drawable.img_btn }));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Choosing either option discards any pending text, clip or picture, so nothing
				// picked earlier is sent along with the new choice.
				imgFile = null;
				amrFile = null;
				_content = null;
				UIhandler.sendEmptyMessage(0);
				switch (position) {
				case 0:
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_RECARDER);
					break;
				case 1:
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					CharSequence[] items = {
							getString(R.string.img_from_album),
							getString(R.string.img_from_camera) };
					imageChooseItem(items);
					break;

				default:
					break;
				}

			}

		});

		mFootEditer = (EditText) findViewById(R.id.news_detail_foot_editer);
		mFootEditer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the editor closes the more panel.
				UIhandler.sendEmptyMessage(0);
			}
		});
		mFootEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {

				// On focus the panel closes and, if a draft is present, the send button replaces
				// more.
				if (hasFocus) {
					UIhandler.sendEmptyMessage(0);
					if (mFootEditer.length() > 0) {
						UIhandler.sendEmptyMessage(CHANGE_BTN_TO_SEND);
					}
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				}
			}
		});

		mFootEditer.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				// The whole current text is saved as the draft on each change.
				appContext.setProperty(tempCommentKey, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// temp was set by onTextChanged just before this call, so it holds the current text.
			// Non-empty text closes the panel and shows send; empty text brings the more button
			// back.
			@Override
			public void afterTextChanged(Editable s) {
				// 赋值更多按钮
				if (temp.length() > 0) {
					UIhandler.sendEmptyMessage(0);
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_SEND);
				} else {
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_MORE);
				}

			}
		});
		mFootEditer.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While the send button is showing, Back is consumed. It drops the editor's focus
				// and returns the footer to the more state instead of leaving the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& mFootPubcomment.getVisibility() == View.VISIBLE) {
					mFootEditer.clearFocus();
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_MORE);
					return true;
				} else {
					return false;
				}
			}
		});

		// Puts the draft saved under tempCommentKey back into the editor.
		UIHelper.showTempEditContent(this, mFootEditer, tempCommentKey);

		// The adapter holds listData itself, so changes to the list appear after
		// notifyDataSetChanged.
		lvBeanRecordAdapter = new JSListViewEvaluateDetailAdapter(this,
				listData, R.layout.pp_msg_item);

		lvBeanRecord_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);

		lvBeanRecord = (PullToRefreshListView) findViewById(R.id.frame_listview_course_evaluate_detail);
		lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer
				.findViewById(R.id.listview_foot_more);

		lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer
				.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter, which ListView requires on older platform
		// releases.
		lvBeanRecord.addFooterView(lvBeanRecord_footer);
		lvBeanRecord.setAdapter(lvBeanRecordAdapter);
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks on position 0 or on the footer row do nothing.
				if (position == 0 || view == lvBeanRecord_footer)
					return;
				EvaluateMessage info = null;
				// The row's message is found through a view tag: the clicked view's own tag if it
				// is a TextView, otherwise the tag of the creation-time TextView inside the row.
				if (view instanceof TextView) {
					info = (EvaluateMessage) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.pp_message_createtime);
					info = (EvaluateMessage) tv.getTag();
				}
				if (info == null)
					return;

				// 跳转到图片详情
				String URL = URLs.getInstance().URL_IMAGE_HOST
						+ info.getcContent();

				// Only picture messages open the zoom dialog. The URL's extension must map to
				// "photo" through MediaUtils, and contentType must be 2.
				if ("photo".equals(MediaUtils.getContentType(FileUtils
						.getFileFormat(URL)))
						&& (info.getContentType() == 2)) {
					UIHelper.showImageZoomDialog(
							JSCourseEvaluateDetailActivity.this, URL);
				}
			}
		});
		lvBeanRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so PullToRefreshListView still receives the scroll events it takes
				// through these methods.
				lvBeanRecord.onScrollStateChanged(view, scrollState);

				if (listData.isEmpty()) {
					return;
				}
				try {
					view.getPositionForView(lvBeanRecord_footer);
					view.getLastVisiblePosition();
				} catch (Exception e) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvBeanRecord.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		lvBeanRecord.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {

				// Each pull asks for the next page and sets action 2, so initListData inserts the
				// result above the rows already shown.
				action = 2;
				pageIndex++;
				// No dates are passed, but while isSelect is true the loader still substitutes the
				// filter dates from params.
				getLoadLvDataTread(pageIndex, true, null, null, _id,
						_courseStudentId).start();

			}
		});
	}

	/**
	 * Any failure while reading the StudentInfo extra is swallowed, which leaves _courseStudentId
	 * at 0 and isMsge true.
	 */
	@Override
	protected void initData() {
		try {
			StudentInfo studentinfo = (StudentInfo) getIntent()
					.getSerializableExtra("StudentInfo");
			_courseStudentId = studentinfo.getcCourseStudentId();			
			// Without content the more button stays inert until the list shows rows or a send
			// succeeds.
			if(StringUtils.isEmpty(studentinfo.getContent())){
				isMsge = false;
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Creates a new list handler on each call and reloads page 0 with action 1. The same method
	 * serves the first load and the reload after a successful send.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void loadDetailData() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every result, good or bad, hides the footer and ends the refresh indicator.
				lvBeanRecord_footer.setVisibility(View.GONE);
				lvBeanRecord.onRefreshComplete();
				if (isSelect) {
					UIhandler.sendEmptyMessage(CHANGE_LAYOUT_TO_SELECT);
				}
				try {
					// 1 carries a page, -100 only sets isGet, and -1 is shown as an error. Any
					// other code gets only the common steps above.
					if (msg.what == 1) {
						BaseListBean nlist = (BaseListBean) msg.obj;
						initListData(nlist);
					} else if (msg.what == -100) {
						isGet = true;
					} else if (msg.what == -1) {
						UIHelper.ToastError(JSCourseEvaluateDetailActivity.this, msg.obj);
					}
				} catch (Exception e) {
					// Exceptions raised while merging the page become a toast instead of
					// propagating out of the handler.
					AppException.run(e).makeToast(JSCourseEvaluateDetailActivity.this);
				}
			}
		};
		action = 1;
		getLoadLvDataTread(0, true, null, null, _id, _courseStudentId).start();
	}

	/**
	 * Returns an unstarted thread. Callers start it themselves or, in selcetByTime, hand it to the
	 * selector dialog.
	 */
	private Thread getLoadLvDataTread(final int pageIndex,
			final boolean isRefresh, final Date _startDate,
			final Date _endDate, final int id, final int courseStudentId) {
		return new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					try {

						startDate = _startDate;
						endDate = _endDate;
						// While a time filter is active, the dates the selector dialog put in
						// params override the ones passed in. startDate and endDate are fields, so
						// the caption in initListData shows the range this thread last used.
						if (params != null && isSelect) {
							startDate = (Date) params.get("startDate");
							endDate = (Date) params.get("endDate");
						}
						// Blocking request made on the worker thread; both dates are formatted as
						// strings, and either may be null.
						BaseListBean baseListBean = appContext
								.getEvaluateMessageListDetail(pageIndex,
										isRefresh, StringUtils
												.DateToString(startDate),
										StringUtils.DateToString(endDate), id,
										courseStudentId);
						msg.obj = baseListBean;
						Result res = baseListBean.getResult();
						if (res.OK()) {
							msg.what = 1;
							msg.obj = baseListBean;
						} else {
							// A failed result reports its error code as msg.what. The handler acts
							// only on -100 and -1, whose obj is an AppException or the server's text.
							msg.what = res.getErrorCode();
							msg.obj = res.getErrorMessage();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					// Delivered to the handler created in loadDetailData, which runs on the UI
					// thread.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Merges a page according to action, then sets the list's tag: 4 when the total is 0, 3 when
	 * pageIndex is past pageCount, 1 when more pages remain. With pageCount 3, a reported
	 * pageIndex of 2 gives tag 1 and 4 gives tag 3 with a toast, while 3 leaves the tag unchanged.
	 */
	private void initListData(BaseListBean nlist) {
		// The server's page number replaces the local one before action is checked.
		pageIndex = nlist.getPageIndex();
		if (action == 1) {
			listData.clear();
			listData.addAll(getReversedList(nlist.getBeanList()));
			if(listData.size()>0){
				isMsge = true;
			}
			// Scrolls to the last row so the newest item is in view after a full replace; the
			// adapter count includes the footer.
			lvBeanRecord.setSelection(lvBeanRecord.getAdapter().getCount() - 1);
		} else {
			// A page past pageCount adds nothing; for example, page 4 of 3 is dropped.
			if (nlist.getPageIndex() <= nlist.getPageCount()) {
				listData.addAll(0, getReversedList(nlist.getBeanList()));
			}
		}
		if (nlist.getTotalCount() == 0) {
			lvBeanRecord.setTag(4);
			lvBeanRecord_foot_more.setText(R.string.load_empty);
		} else if (pageIndex > nlist.getPageCount()) {
			lvBeanRecord.setTag(3);
			UIHelper.showToast(getString(R.string.load_full), Toast.LENGTH_SHORT);
			lvBeanRecordAdapter.notifyDataSetChanged();
		} else if (nlist.getPageIndex() < nlist.getPageCount()) {
			lvBeanRecord.setTag(1);
			lvBeanRecordAdapter.notifyDataSetChanged();
		}
		// The caption is written only while a filter is active and both dates are known.
		if (isSelect && endDate != null && startDate != null) {
			showSelectedTime.setText(getString(R.string.abstrac_tlist_time_start)
					+ StringUtils.DateToString(startDate)
					+ getString(R.string.abstrac_tlist_time_to)
					+ StringUtils.DateToString(endDate));
		}
		lvBeanRecordAdapter.notifyDataSetChanged();
		if (action == 1)
			lvBeanRecord.setSelection(lvBeanRecord.getAdapter().getCount() - 1);
	}

	/**
	 * Builds a new list in reverse order and leaves the argument untouched; an empty list gives an
	 * empty result.
	 */
	public List<EvaluateMessage> getReversedList(List<EvaluateMessage> list) {
		List<EvaluateMessage> reversed = new ArrayList<EvaluateMessage>();
		for (int m = list.size() - 1; m >= 0; m--)
			reversed.add(list.get(m));
		return reversed;
	}

	/**
	 * Runs on the UI thread through SEND_MSG. At least one of _content, imgFile or amrFile must be
	 * set; otherwise the dialog is dismissed, the send button enabled again and a prompt is shown.
	 * The send button stays disabled until the reply arrives.
	 */
	private void sendMsg() {
		// 提示dialog
		if (mProgress == null) {
			// The dialog is created once per pending send and can be cancelled by the user.
			mProgress = ProgressDialog.show(this, null, "发送中···", true, true);
		}
		// Disabled so repeated taps cannot start a second upload; each reply path below enables it
		// again.
		mFootPubcomment.setEnabled(false);

		if (_content != null || imgFile != null || amrFile != null) {
			// A fresh handler per send, created here on the UI thread, receives the upload result.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					mFootPubcomment.setEnabled(true);
					if (mProgress != null) {
						mProgress.dismiss();
						mProgress = null;
					}
					// Only code 1 means success. Codes 0 and -1 carry a text message, which is
					// shown as a toast.
					if (msg.what == 1) {
						Result res = (Result) msg.obj;
						UIHelper.showToast("发送成功", Toast.LENGTH_SHORT);
						if (res.OK()) {
							if(!isMsge){
								isMsge = true;
							}


							mFootEditer.clearFocus();
							mFootEditer.setText("");
							// 提示语
							appContext.removeProperty(tempCommentKey);
							imgFile = null;
							amrFile = null;
							_content = null;
							// Reloads page 0 with action 1, so the list is rebuilt and includes
							// the new reply.
							loadDetailData();

						}
					} else {
						UIHelper.showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
					}
				}
			};

			new Thread() {
				public void run() {
					Message msg = new Message();
					Result res = new Result();
					try {

						// Text, clip and picture go in one request, and any of them may be null.
						res = appContext.savecourseCommentReply(
								_courseStudentId, -1, _content, amrFile,
								imgFile, contentLength, -1);
						if (res.OK()) {
							msg.what = 1;
							msg.obj = res;
						} else {
							msg.what = 0;
							msg.obj = "发送失败：" + res.getErrorMessage();
						}

					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = "发送出错";
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
			mFootPubcomment.setEnabled(true);
			UIHelper.ToastMessage(this, "请输入内容");
		}

	}

	/**
	 * 弹出显示文本内容的对话框
	 */
	private void showInDialog(String value, String title) {
		// An empty value shows nothing.
		if (value.length() > 0) {
			CustomDialog alertDialog = new CustomDialog(this);
			alertDialog.setTextTitle(title);
			alertDialog.setTitleIcon(android.R.drawable.ic_dialog_info);
			LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View itemView = li.inflate(R.layout.gethostitem, null);

			final TextView textView = (TextView) itemView
					.findViewById(R.id.host_name_tv);
			textView.setMovementMethod(ScrollingMovementMethod.getInstance());
			textView.setText(value);
			alertDialog.addLayout(itemView);
			alertDialog.show();
			alertDialog.setIsShowBtn(true, false);
		}
	}

	/**
	 * Sends the editor's text. An empty editor only shows a prompt. A picture already in imgFile
	 * is not cleared here, so it goes along with the text.
	 */
	private View.OnClickListener commentpubClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				_content = mFootEditer.getText().toString();
				if (StringUtils.isEmpty(_content)) {
					UIHelper.showToast("请输入评论内容", Toast.LENGTH_SHORT);
					return;
				} else {
					UIhandler.sendEmptyMessage(SEND_MSG);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * One listener serves the more button, the add-input button and the time-filter button, told
	 * apart by view id.
	 */
	private View.OnClickListener moreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_foot_more:
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
				if (isMsge) {
					// Sends layoutMore's visibility as the message code: VISIBLE (0) closes the
					// panel and GONE (8) opens it or leaves voice mode. Nothing happens unless
					// isMsge is true.
					UIhandler.sendEmptyMessage(layoutMore.getVisibility());
				}
				break;
			case R.id.detail_foot_add_input:
				// Returning to the input row clears the filter dates and isSelect, so later loads
				// use no range.
				UIhandler.sendEmptyMessage(CHANGE_LAYOUT_TO_INPUT);
				startDate = null;
				endDate = null;
				isSelect = false;
				break;
			case R.id.selected_btn:
				selcetByTime();
				break;

			default:
				break;
			}
		}
	};
	/* 录音剩余时间提示 */
	private TextView mvTimeMess;

	/**
	 * 轮询录音幅度并更新动画
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			// Runs every POLL_INTERVAL ms, showing the amplitude and rescheduling itself until
			// stopRecorder removes it.
			double amp = recordUtils.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/** 轮询间隔 **/
	private static final int POLL_INTERVAL = 300;

	/**
	 * 停止录音
	 */
	private void stopRecorder() {
		// Both runnables are removed before the recorder stops, so neither fires on a stopped
		// recorder. amrFile is read from the recorder even when stopping threw.
		mRecardStatusShow.setVisibility(View.GONE);
		mHandler.removeCallbacks(mPollTask);
		mHandler.removeCallbacks(mTimerTask);
		try {
			recordUtils.stopRecording();
		} catch (IOException e) {
			e.printStackTrace();
		}
		amrFile = recordUtils.getMp3File();
		mvVolume.setImageResource(R.drawable.tweet_amp1);

	}

	/**
	 * Ticks once a second while isRecording. At 50 it vibrates once and then shows the seconds
	 * left, from 60 - 50 = 10 down to 1. At RECORDER_TIME_MAXTIME it sets IS_OVERTIME and stops
	 * rescheduling itself. The counter recordSeconds is reset on reaching the limit and by
	 * startRecorder.
	 */
	private int recordSeconds = 0;
	private Runnable mTimerTask = new Runnable() {
		@Override
		public void run() {
			// When isRecording is false the task ends without rescheduling, so releasing the
			// button also stops the countdown.
			if (isRecording) {
				recordSeconds++;
				if (recordSeconds == RECORDER_TIME_MAXTIME) {
					IS_OVERTIME = true;
					recordSeconds = 0;
					mvTimeMess.setVisibility(View.INVISIBLE);
				} else {
					if (recordSeconds >= 50) {
						if (recordSeconds == 50) {
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(300);
						}
						mvTimeMess.setVisibility(View.VISIBLE);
						mvTimeMess.setText("录音时间还剩下" + (RECORDER_TIME_MAXTIME - recordSeconds)
								+ "秒");
					}

					mHandler.postDelayed(mTimerTask, 1000);
				}
			}
		}
	};

	/**
	 * 删除录音文件
	 */
	private void deleteVoiceFile() {
		// savePath ends with a separator from getRecorderPath, so plain concatenation forms the
		// path; the result of delete is ignored.
		File newPath = new File(savePath + fileName);
		newPath.delete();

	}


	/**
	 * True from ACTION_DOWN to ACTION_UP. The prompt sound's completion callback checks it before
	 * starting the recorder, and the timer checks it on each tick.
	 */
	private boolean isRecording = false;

	/**
	 * Set by the timer at the limit; while it is true, onTouch takes its over-time branch.
	 */
	private boolean IS_OVERTIME = false;
	/**
	 * 更新动画 :
	 * 
	 * @param signalEMA
	 */
	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to int, and each pair of values selects one of seven frames.
		// For example, 5.7 becomes 5 and shows amp3, while 12 or more, or any negative value,
		// shows amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			mvVolume.setImageResource(R.drawable.tweet_amp1);
			break;
		case 2:
		case 3:
			mvVolume.setImageResource(R.drawable.tweet_amp2);
			break;
		case 4:
		case 5:
			mvVolume.setImageResource(R.drawable.tweet_amp3);
			break;
		case 6:
		case 7:
			mvVolume.setImageResource(R.drawable.tweet_amp4);
			break;
		case 8:
		case 9:
			mvVolume.setImageResource(R.drawable.tweet_amp5);
			break;
		case 10:
		case 11:
			mvVolume.setImageResource(R.drawable.tweet_amp6);
			break;
		default:
			mvVolume.setImageResource(R.drawable.tweet_amp7);
			break;
		}
	}

	/**
	 * 开始录音 :
	 * 
	 * @param name
	 */
	private void startRecorder(String name) {
		// Does nothing when savePath is empty. The counter is reset and both runnables are posted
		// only after startRecording returns without an exception.
		try {
			if (!StringUtils.isEmpty(savePath)) {
				recordUtils.startRecording(savePath, name);
				recordSeconds = 0;
				mHandler.postDelayed(mPollTask, POLL_INTERVAL);
				mHandler.postDelayed(mTimerTask, 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获得录音保存路径 :
	 * 
	 * @return savePath
	 */
	private String getRecorderPath() {
		String savePath;
		// External storage root plus a fixed folder and a trailing separator; the result of mkdirs
		// is not checked.
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "DALROTIA" + File.separator;

		File savedir = new File(savePath);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		return savePath;
	}

	/**
	 * 录音状态切换 :
	 * 
	 * @param state
	 */
	private void showRecarderStatus(byte state) {
		// The too-short state hides the recording frame for one second and then restores it on
		// mHandler.
		switch (state) {

		case RECORDER_STATE_RECARDING:
			mvAnimArea.setVisibility(View.VISIBLE);
			mvCancelArea.setVisibility(View.GONE);
			break;
		case RECORDER_STATE_CANALE:
			mvAnimArea.setVisibility(View.GONE);
			mvCancelArea.setVisibility(View.VISIBLE);
			break;
		case RECORDER_STATE_SHORT:
			mvFrame.setVisibility(View.GONE);
			mRecardStatusShow.setVisibility(View.VISIBLE);
			mvTooShort.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRecardStatusShow.setVisibility(View.GONE);
					mvTooShort.setVisibility(View.GONE);
					mvFrame.setVisibility(View.VISIBLE);
				}
			}, 1000);
			break;
		case TWEET_PUBING:
			break;
		default:
			break;
		}

	}

	/* 录音按钮触摸事件 */
	private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
		// The state keeps its value from one gesture to the next and changes only on ACTION_MOVE
		// or in the over-time branch; the byte's default 0 is RECORDER_STATE_RECARDING.
		byte state;
		long startVoiceT = 0;
		long endVoiceT = 0;
		int startY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Once the time limit has set IS_OVERTIME, every touch goes through this branch
			// instead of the switch below. Each touch stops recording. In the cancelled state the
			// file is deleted; otherwise the first touch marks the state TWEET_PUBING, which keeps
			// the file, and the lifted finger sends it. Either clears IS_OVERTIME.
			if (IS_OVERTIME) {
				mvTimeMess.setVisibility(View.INVISIBLE);
				stopRecorder();
				mFootVideoBtn.setBackgroundResource(R.color.weight_bar_buttonup);
				mFootVideoBtn.setText("按住  说话");
				if (state == RECORDER_STATE_CANALE) {
					deleteVoiceFile();
					amrFile = null;
					IS_OVERTIME = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					IS_OVERTIME = false;
					contentLength = RECORDER_TIME_MAXTIME;
					if (amrFile != null) {
						UIhandler.sendEmptyMessage(SEND_MSG);
					}
				} else if (state != TWEET_PUBING) {
					state = TWEET_PUBING;
				}
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					// Set before the sound starts so the completion callback can tell whether the
					// button is still held.
					isRecording = true;
					savePath = getRecorderPath();
					MediaPlayer md = MediaPlayer.create(
							JSCourseEvaluateDetailActivity.this,
							R.raw.notificationsound);
					md.start();
					// Recording starts only after the prompt sound finishes, and only if the button
					// is still held. fileName is assigned further down in this same ACTION_DOWN,
					// which completes before the completion callback can be delivered, so the
					// callback sees the new name.
					md.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							if (isRecording) {
								startRecorder(fileName);
							}
							mp.release();
						}
					});

					IS_OVERTIME = false;
					mFootVideoBtn
							.setBackgroundResource(R.color.weight_bar_buttondown);
					mFootVideoBtn.setText("松开  结束");
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date());
					// File name: the login uid, an underscore, a 14-digit yyyyMMddHHmmss stamp,
					// then .mp3.
					fileName = appContext.getLoginUid() + "_" + timeStamp
							+ ".mp3";
					startY = (int) event.getY();
					startVoiceT = System.currentTimeMillis();
					mRecardStatusShow.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:// 移动
					int tempY = (int) event.getY();
					// On a screen 1920 px tall the threshold is 640 px. A 700 px drag marks the
					// clip cancelled, and moving back within range returns to recording.
					if (Math.abs(startY - tempY) > dm.heightPixels / 3) {

						state = RECORDER_STATE_CANALE;
						showRecarderStatus(RECORDER_STATE_CANALE);
					} else {
						state = RECORDER_STATE_RECARDING;
						showRecarderStatus(RECORDER_STATE_RECARDING);

					}

					break;
				case MotionEvent.ACTION_UP:// 弹起
					isRecording = false;
					mFootVideoBtn
							.setBackgroundResource(R.color.weight_bar_buttonup);
					mFootVideoBtn.setText("按住  说话");
					endVoiceT = System.currentTimeMillis();
					// startVoiceT was taken on ACTION_DOWN, before the prompt sound, so voiceT
					// includes the sound's playback time.
					long voiceT = endVoiceT - startVoiceT;
					stopRecorder();
					// Clips under 1000 ms, or cancelled ones, are deleted and nothing is sent. For
					// example, 800 ms gives the too-short hint, while 2500 ms sends with
					// contentLength 2.
					if (voiceT < RECORDER_TIME_MINTIME * 1000
							|| state == RECORDER_STATE_CANALE) {
						deleteVoiceFile();
						amrFile = null;
						if (voiceT < RECORDER_TIME_MINTIME * 1000) {
							showRecarderStatus(RECORDER_STATE_SHORT);
						}

						if (state == RECORDER_STATE_CANALE) {
							mvTimeMess.setVisibility(View.INVISIBLE);
						}

					} else {
						contentLength = (int) (voiceT / 1000);
						System.out.println("contentLength=" + contentLength
								+ "===" + voiceT);
						if (amrFile != null) {
							UIhandler.sendEmptyMessage(SEND_MSG);
						}
					}
					break;
				default:
					break;
				}
			}

			// Returning false lets the Button's own touch handling run. As a clickable view it
			// consumes ACTION_DOWN, so MOVE and UP keep arriving here.
			return false;
		}
	};

	/**
	 * Item 0 opens the picker with request code 0. Item 1 opens the camera with request code 1 and
	 * a timestamped output file whose path is stored in theLarge first.
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle(
				R.string.ui_insert_image).setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 相册选图
						if (item == 0) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(
									intent, "选择图片"), 0);
						}
						// 拍照
						else if (item == 1) {
							String savePath = "";
							String storageState = Environment
									.getExternalStorageState();
							// 判断是否存在SD卡
							if (storageState
									.equals(Environment.MEDIA_MOUNTED)) {
								// 获取SD卡根目录
								savePath = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/XIAOET/Camera/";
								File savedir = new File(savePath);
								// 没有目录先创建目录
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
							}

							// 没有挂载SD卡，无法保存文件
							if (StringUtils.isEmpty(savePath)) {
								// Without mounted storage there is nowhere to write the photo, so
								// the camera is not started.
								UIHelper.ToastMessage(
										JSCourseEvaluateDetailActivity.this,
										"无法保存照片，请检查SD卡是否挂载");
								return;
							}

							String timeStamp = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date());
							String fileName = "xet_" + timeStamp + ".jpg";// 照片命名
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);

							theLarge = savePath + fileName;// 该照片的绝对路径
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 1);
						}
					}
				}).create();
		imageDialog.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled or failed results are ignored, which leaves theLarge and imgFile as they were.
		if (resultCode != RESULT_OK)
			return;

		// 获取图片
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					String bigImageUrl = msg.obj.toString();
					System.out.println("bigImageUrl=======>" + bigImageUrl);
					UIHelper.showImageZoomDialog(
							JSCourseEvaluateDetailActivity.this, bigImageUrl);
				}
			}
		};
		// Decoding and compressing run on a worker thread. The handler then shows the large image
		// in a zoom dialog on the UI thread.
		new Thread() {
			public void run() {
				Bitmap bitmap = null;

				// 相册选图
				if (requestCode == 0) {
					if (data == null) {
						return;
					}

					Uri thisUri = data.getData();
					String thePath = ImageUtils
							.getAbsolutePathFromNoStandardUri(thisUri);

					// 如果是标准Uri
					if (StringUtils.isEmpty(thePath)) {
						theLarge = ImageUtils.getAbsoluteImagePath(
								JSCourseEvaluateDetailActivity.this, thisUri);
					} else {
						theLarge = thePath;
					}
					String fileFormat = FileUtils.getFileFormat(theLarge);
					// A non-picture file gives a toast; it is posted through runOnUiThread because
					// this code runs on the worker thread.
					if (!"photo".equals(MediaUtils.getContentType(fileFormat))) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										JSCourseEvaluateDetailActivity.this,
										getString(R.string.choose_image),
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					// On ECLAIR_MR1 and later the system's micro thumbnail is tried first;
					// otherwise, or if that fails, the file is decoded within 460 by 800 bounds.
					if (AppContext.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
						String imgName = FileUtils.getFileName(theLarge);
						bitmap = ImageUtils.loadImgThumbnail(
								JSCourseEvaluateDetailActivity.this, imgName,
								MediaStore.Images.Thumbnails.MICRO_KIND);
					}
					// 获取不到缩略图或路径为空
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 460,
								800);
					}
				} else if (requestCode == 1
						&& resultCode == RESULT_OK) {
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 460,
								800);
					}
				}
				if (bitmap != null) {
					// 保存sdcard
					String savePath = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/XIAOET/Camera/";
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}

					// 大图文件地址
					String largeFileName = FileUtils.getFileName(theLarge);
					String largeFilePath = savePath + largeFileName;
					// 判断是否已存在缩略图
					if (largeFileName.startsWith("thumb_")
							&& new File(largeFilePath).exists()) {
						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						// 生成上传的800宽度图片
						String thumbFileName = "thumb_" + largeFileName;
						theThumbnail = savePath + thumbFileName;
						if (new File(theThumbnail).exists()) {
							imgFile = new File(theThumbnail);
						} else {
							try {
								// 压缩上传的图片
								ImageUtils.createImageThumbnail(
										JSCourseEvaluateDetailActivity.this,
										theLarge, theThumbnail, 800, 80);
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
								// If compression fails, imgFile stays as it was and no dialog is
								// shown.
								return;
							}
						}
					}

					Message msg = new Message();
					msg.what = 1;
					// The zoom dialog receives the local path of the large picture, not the
					// compressed copy.
					msg.obj = theLarge;
					System.out.println("theLarge======>" + theLarge);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 按时间进行查询
	 */
	private void selcetByTime() {

		// Starts a new params map and resets to page 0 with action 1. The prepared thread goes to
		// the selector dialog along with the current dates, which may be null.
		params = new HashMap<String, Object>();
		pageIndex = 0;
		action = 1;
		Thread thread = getLoadLvDataTread(pageIndex, true, startDate, endDate,
				_id, _courseStudentId);
		UIHelper.showSelectorDialog(this, thread, startDate, endDate, params,
				getSpinnerItems());
	}

	@Override
	protected void onBaseReceiver(Intent intent) {
		super.onBaseReceiver(intent);
		// An ACTION_SEND broadcast sends whatever text, clip or picture is pending.
		if (intent.getAction().equals(ACTION_SEND)) {
			UIhandler.sendEmptyMessage(SEND_MSG);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is released when the activity is torn down.
		if (lvBeanRecordAdapter != null) lvBeanRecordAdapter.destroy();
	}
}
