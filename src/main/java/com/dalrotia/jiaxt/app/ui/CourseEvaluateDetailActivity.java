/*
 * Shows one course evaluation: the class, teacher, time, content, grade and teacher's comment at
 * the top, and a pull-to-refresh list of reply messages below. The footer lets the user post a
 * reply as text, a voice recording or an image. loadDetailData creates the result handler and
 * starts the first fetch; getLoadLvDataTread fetches on a worker thread and posts the page back,
 * and initListData merges it into listData. Footer changes and sends go through UIhandler
 * messages, with SEND_MSG running sendMsg. _content, amrFile and imgFile hold the pending reply,
 * and action tells a full reload from an older page. The result handler uses views built in
 * initView, so initView has to run before any fetch result arrives.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.buihha.audiorecorder.Mp3Recorder;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.GridViewAdapter;
import com.dalrotia.jiaxt.app.adapter.ListViewCourseEvaluateDetailAdapter;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.CourseCommonInfo;
import com.dalrotia.jiaxt.app.bean.CourseCommonList;
import com.dalrotia.jiaxt.app.bean.CourseEvaluate;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.FileUtils;
import com.dalrotia.jiaxt.app.common.ImageUtils;
import com.dalrotia.jiaxt.app.common.MediaUtils;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.CustomDialog;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fills the AbstractDetailActivity hooks (layout id, title id, initView, initData, loadDetailData,
 * onBaseReceiver) and keeps all footer and recording state in fields shared by the listeners
 * below.
 */
public class CourseEvaluateDetailActivity extends AbstractDetailActivity {

	private ListViewCourseEvaluateDetailAdapter lvBeanRecordAdapter;
	private View lvBeanRecord_footer;// ListView底部视
	private PullToRefreshListView lvBeanRecord;// 评价回复显示的Listview

	/**
	 * Evaluation id read from the intent's CourseEvaluate; sent with _courseStudentId on every
	 * detail fetch. It stays 0 when the extra is absent.
	 */
	private int _id;// 点评ID
	private int _courseStudentId;
	/**
	 * Starts as the intent's teacher id and is replaced by the server's value whenever a loaded
	 * page carries a non-zero one; sent with each reply.
	 */
	private int _teacherId;
	/**
	 * Overwritten from every loaded page, including with 0, and sent with each reply.
	 */
	private int _classMasterId;

	private TextView teacherNameValue;// 老师名字
	private TextView courseTypeValue;// 课程类型
	private TextView courseTimeValue;// 上课时间
	private TextView courseContentValue;// 课程内容
	private TextView commentContentValue;// 评语
	private TextView courseCommentGrade;// 评分
	private TextView courseClassValue;// 班级
	private TextView classRoomValue;// 教室

	private EditText mFootEditer;// 底部评论编辑框
	private FrameLayout mvFrame;// 封装ImageView 的FrameLayout
	private TextView mvTimeMess;// 录音提示：距离60秒还有10秒
	private RelativeLayout mvCancelArea;// 加载：正在取消录音区域；
	private LinearLayout mRecardStatus;// 底部输入框+按钮+麦克风的区域
	private LinearLayout mRecardStatusShow;// 以下包括，正在录音的麦克风、禁止录音的麦克风的显示区域；
	private LinearLayout mvTooShort;// 加载：时间过短区域；
	private RelativeLayout mvAnimArea;// 加载：正在录音的麦克风区域；
	private ImageView mvVolume;// 正在录音的麦克风（音量）
	private Mp3Recorder recordUtils;// MP3录音工具类
	private Button mFootPubcomment;// 发表评论按钮
	private Button mFootVideoBtn;// 录音按钮
	private Button mFootMore;// 更多按钮
	private String savePath;// 录音保存路径
	private String fileName;// 文件名称

	/**
	 * Set by stopRecorder to the recorder's mp3 file. It is cleared after a successful send, a
	 * cancelled or too-short recording, a grid pick, and any completed fetch.
	 */
	private File amrFile;// 语音Mp3文件
	private File imgFile;// 图片文件
	private InputMethodManager imm;

	/**
	 * Milliseconds between amplitude polls by mPollTask.
	 */
	private static final int POLL_INTERVAL = 300;
	private Handler mHandler;

	private boolean isRecording;// 标记:是否正在录制状态
	private boolean IS_OVERTIME = false;// 标记：是否是超时状态；超过1分钟为超时；
	/**
	 * 1 replaces the whole list (first load or reload after a send); 2 prepends an older page from
	 * pull-to-refresh. initListData branches on it.
	 */
	private int action;
	private Handler UIhandler;
	/**
	 * Extra touch-state value used only in the over-time branch of recorderTouchListener.
	 */
	private static final byte TWEET_PUBING = 2;// 发布状态
	private static final byte TWEET_TYPE_CONTENT = 4; // 文本

	private static final byte RECORDER_STATE_RECARDING = 0;// 录音中或悬空或松开取消，提示不同的状态
	private static final byte RECORDER_STATE_SHORT = 1;// 短时间隔内，弹起鼠标后
	private static final byte RECORDER_STATE_CANALE = 3;// 持续触摸时间
	private static final byte TWEET_TYPE_VOICE = 5;// 语音留言
	private static final int RECORDER_TIME_MAXTIME = 60;// 最大录音时间为1分钟
	private static final int RECORDER_TIME_MINTIME = 1;// 最小录音时间
	private DisplayMetrics dm; // 窗口显示器分辨率信息
	private Handler handler;
	private ProgressDialog mProgress;
	/**
	 * Preference key under which the draft reply text is stored on every edit and removed after a
	 * successful send.
	 */
	private String tempCommentKey = AppConfig.TEMP_COMMENT;

	private String theLarge, theThumbnail;
	private String _content;
	/**
	 * UIhandler message codes. What values 0 and 8 are also handled there: they are View.VISIBLE
	 * and View.GONE, sent by the More button.
	 */
	private final int CHANGE_BTN_TO_SEND = 202;
	private final int CHANGE_BTN_TO_MORE = 203;
	private final int CHANGE_LAYOUT_TO_SELECT = 204;
	private final int CHANGE_LAYOUT_TO_INPUT = 205;
	private final int CHANGE_BTN_TO_RECARDER = 206;
	private final int SEND_MSG = 208;

	/**
	 * Voice length in whole seconds sent with each reply. For example, a 3400 ms press gives 3,
	 * and hitting the time limit gives 60.
	 */
	private int contentLength = 0;

	private Button inputMore = null;
	private Button selcetMore = null;
	private GridView gridview = null;
	private LinearLayout layoutMore = null;

	private LinearLayout inputLayout = null;
	private LinearLayout selectLayout = null;

	// 加载列表
	private int pageIndex = 0;
	/**
	 * Rows shown by the adapter, top to bottom. Once isAdd is true, index 0 holds
	 * courseCommonInfo, the teacher-comment row.
	 */
	private List<CourseCommonInfo> listData = new ArrayList<CourseCommonInfo>();
	/**
	 * A single synthetic row reused across loads; initCommonInfo refills its name, time and
	 * content on every page.
	 */
	private CourseCommonInfo courseCommonInfo = new CourseCommonInfo();
	/**
	 * True once courseCommonInfo has been put at the top of listData since the last full reload;
	 * it keeps the row from being inserted twice.
	 */
	private boolean isAdd = false;
	private TextView showSelectedTime = null;
	private String[] spinnerItems;

	public String[] getSpinnerItems() {
		return spinnerItems;
	}

	public void setSpinnerItems(String[] spinnerItems) {
		this.spinnerItems = spinnerItems;
	}

	private Date startDate = null;
	private Date endDate = null;
	private Map<String, Object> params = null;

	@Override
	protected int getContentViewId() {
		return R.layout.course_evaluate_detail_main;
	}

	@Override
	protected int getListVewTitleId() {
		return R.string.title_lspj;
	}

	@Override
	protected void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		isSelect = false;
		// Every footer visibility switch runs here on the main thread, so listeners and worker
		// code ask for one by what code. Several ifs can match only if codes collide, and none do.
		this.UIhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// What 8 means the More panel is hidden. If the hold-to-talk button is showing,
				// the text editor comes back instead of the panel opening; otherwise the panel
				// opens.
				if (msg.what == 8) {
					if (mFootVideoBtn.getVisibility() == View.VISIBLE) {
						mFootEditer.setVisibility(View.VISIBLE);
						mFootVideoBtn.setVisibility(View.GONE);
					} else {
						layoutMore.setVisibility(View.VISIBLE);
					}
				}
				if (msg.what == 0) {
					layoutMore.setVisibility(View.GONE);
				}
				// 控制底部按钮显示
				if (msg.what == CHANGE_BTN_TO_SEND) {
					mFootEditer.setVisibility(View.VISIBLE);
					mFootPubcomment.setVisibility(View.VISIBLE);
					mFootMore.setVisibility(View.GONE);
					mFootVideoBtn.setVisibility(View.GONE);
				}
				if (msg.what == CHANGE_BTN_TO_MORE) {
					mFootEditer.setVisibility(View.VISIBLE);
					mFootMore.setVisibility(View.VISIBLE);
					mFootPubcomment.setVisibility(View.GONE);
					mFootVideoBtn.setVisibility(View.GONE);
					mRecardStatus.setVisibility(View.GONE);
				}
				if (msg.what == CHANGE_BTN_TO_RECARDER) {
					mFootEditer.setVisibility(View.GONE);
					mFootPubcomment.setVisibility(View.GONE);
					mFootMore.setVisibility(View.VISIBLE);
					mFootVideoBtn.setVisibility(View.VISIBLE);
					mRecardStatus.setVisibility(View.VISIBLE);
				} // 隐藏底部“去评论”按钮
				if (msg.what == CHANGE_LAYOUT_TO_INPUT) {
					selectLayout.setVisibility(View.GONE);
					inputLayout.setVisibility(View.VISIBLE);
				}
				if (msg.what == CHANGE_LAYOUT_TO_SELECT) {
					selectLayout.setVisibility(View.VISIBLE);
					inputLayout.setVisibility(View.GONE);
				}
				if (msg.what == SEND_MSG) {
					sendMsg();
				}
			}
		};
		// Screen metrics used by ACTION_MOVE: a vertical drag beyond a third of heightPixels
		// switches the recording to cancel.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Main-thread handler that runs mPollTask, mTimerTask and the too-short hint timeout;
		// stopRecorder removes the first two from it.
		mHandler = new Handler();
		mFootPubcomment = (Button) findViewById(R.id.news_detail_foot_pubcomment);
		mFootPubcomment.setOnClickListener(commentpubClickListener);

		mFootVideoBtn = (Button) findViewById(R.id.footbar_recarder);
		mFootVideoBtn.setOnTouchListener(recorderTouchListener);

		mFootMore = (Button) findViewById(R.id.detail_foot_more);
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
		recordUtils = new Mp3Recorder();
		mvFrame = (FrameLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_rcding);
		mvAnimArea = (RelativeLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_anim_area);
		mvVolume = (ImageView) findViewById(R.id.tweet_pub_voice_rcd_hint_anim);
		mvCancelArea = (RelativeLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_cancel_area);
		mvTooShort = (LinearLayout) findViewById(R.id.tweet_pub_voice_rcd_hint_tooshort);
		mvTimeMess = (TextView) findViewById(R.id.tweet_pub_record_status_time_mes);

		// Two-item grid in the More panel: position 0 switches to voice input, position 1 opens
		// the image source dialog.
		gridview = (GridView) findViewById(R.id.grid_more);
		gridview.setAdapter(new GridViewAdapter(this, new int[] {
				R.drawable.video_btn, R.drawable.img_btn }));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Either pick discards any pending text, voice or image and hides the panel (what
				// 0), so sendMsg sees only what is chosen next.
				imgFile = null;
				amrFile = null;
				_content = null;
				UIhandler.sendEmptyMessage(0);
				switch (position) {
				case 0:
					// 录音
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_RECARDER);
					break;
				case 1:
					// 选择图片
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					CharSequence[] items = {
							getString(R.string.img_from_album),
							getString(R.string.img_from_camera) };
					CourseEvaluateDetailActivity.this.imageChooseItem(items);
					break;

				}
			}
		});
		mFootEditer = (EditText) findViewById(R.id.news_detail_foot_editer);
		mFootEditer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhandler.sendEmptyMessage(0);
			}
		});

		// Gaining focus closes the More panel and, if text is already typed, shows the send
		// button; losing focus hides the keyboard.
		mFootEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					UIhandler.sendEmptyMessage(0);
					if (mFootEditer.length() > 0) {
						UIhandler.sendEmptyMessage(CHANGE_BTN_TO_SEND);
					}

					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		// Saves the text under tempCommentKey on every change so the draft survives leaving the
		// screen. afterTextChanged shows send for non-empty text and More for empty text, which
		// also hides the recording area.
		mFootEditer.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				appContext.setProperty(tempCommentKey, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// temp was set by onTextChanged, which runs before afterTextChanged for the same
				// edit, so it is never null here.
				if (temp.length() > 0) {
					UIhandler.sendEmptyMessage(0);
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_SEND);
				} else {
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_MORE);
				}
			}
		});

		/**
		 * 发布评论编辑框的键盘监听
		 */
		mFootEditer.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Back while the send button shows drops focus and returns to the More button,
				// consuming the key. Otherwise false lets back work as usual.
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& mFootPubcomment.getVisibility() == View.VISIBLE) {
					mFootEditer.clearFocus();
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_MORE);
					handled = true;
				}
				return handled;
			}
		});
		// 设置临时保存的评论
		UIHelper.showTempEditContent(CourseEvaluateDetailActivity.this,
				mFootEditer, tempCommentKey);

		// The adapter wraps the same listData instance that initListData mutates, so
		// notifyDataSetChanged is enough to redraw.
		lvBeanRecordAdapter = new ListViewCourseEvaluateDetailAdapter(this,
				listData, R.layout.pp_msg_item);

		lvBeanRecord_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvBeanRecord = (PullToRefreshListView) findViewById(R.id.frame_listview_course_evaluate_detail);

		courseClassValue = (TextView) findViewById(R.id.course_class_value);
		classRoomValue = (TextView) findViewById(R.id.class_room_value);
		teacherNameValue = (TextView) findViewById(R.id.teacher_name_value);
		courseTypeValue = (TextView) findViewById(R.id.course_type_value);
		courseTimeValue = (TextView) findViewById(R.id.course_time_value);
		courseContentValue = (TextView) findViewById(R.id.course_content_value);
		commentContentValue = (TextView) findViewById(R.id.course_comment_value);
		courseCommentGrade = (TextView) findViewById(R.id.course_grade_value);

		// 课程栏位
		courseContentValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = courseContentValue.getText().toString();
				showInDialog(value,
						getString(R.string.course_evaluate_coursevalue));
			}
		});
		// 评价栏位
		commentContentValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = commentContentValue.getText().toString();
				showInDialog(value, getString(R.string.course_evaluate_value));
			}
		});
		lvBeanRecord.addFooterView(lvBeanRecord_footer);// 添加底部视图
														// 必须在setAdapter前
		lvBeanRecord.setAdapter(lvBeanRecordAdapter);

		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 0 || view == lvBeanRecord_footer)
					return;

				// The row's CourseCommonInfo comes from the row's own tag when the row is a
				// TextView, else from its create-time TextView's tag. Untagged rows are ignored.
				CourseCommonInfo info = null;
				if (view instanceof TextView) {
					info = (CourseCommonInfo) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.pp_message_createtime);
					info = (CourseCommonInfo) tv.getTag();
				}
				if (info == null)
					return;
				// The URL joins the image host with the stored relative path. Only rows with
				// contentType 2 whose file extension classifies as "photo" open the zoom preview.
				String URL = URLs.getInstance().URL_IMAGE_HOST
						+ info.getCommonContent();
				String contentType = MediaUtils.getContentType(FileUtils
						.getFileFormat(URL));
				if ("photo".equals(contentType)
						&& info.getContentType() == 2) {
					// 图片预览
					UIHelper.showImageZoomDialog(
							CourseEvaluateDetailActivity.this, URL);
				}
			}
		});
		lvBeanRecord
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Scroll events are forwarded so PullToRefreshListView can track its pull
						// state; the empty-list check returns only after forwarding.
						lvBeanRecord.onScrollStateChanged(view, scrollState);
						// 数据为空--不用继续下面代码了
						if (listData.isEmpty())
							return;

						try {
							view.getPositionForView(lvBeanRecord_footer);
							view.getLastVisiblePosition();
						} catch (Exception e) {
						}
					}
					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						lvBeanRecord.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
				});

		lvBeanRecord
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {

						// Pull-to-refresh requests the next page index with action 2, so
						// initListData prepends it. For example, after the first load pageIndex 0
						// becomes 1.
						action = 2;
						getLoadLvDataTread(++pageIndex, true, null, null, _id,
								_courseStudentId);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void loadDetailData() {
		// Receives every fetch result. The footer is hidden and the refresh animation ends first,
		// whatever the outcome. What 1 carries data, -100 sets isGet, and -1 carries an
		// AppException; other server error codes only end the refresh.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				lvBeanRecord_footer.setVisibility(View.GONE);
				lvBeanRecord.onRefreshComplete();
				try {

					if (msg.what == 1) {
						BaseListBean nlist = (BaseListBean) msg.obj;
						initListData(nlist);
					} else if (msg.what == -100) {
						isGet = true;
					} else if (msg.what == -1) {
						UIHelper.ToastError(CourseEvaluateDetailActivity.this, msg.obj);
					}
				} catch (Exception e) {
					AppException.run(e).makeToast(CourseEvaluateDetailActivity.this);
				}
			}
		};
		// The first load asks for page 0 with action 1, so the list is replaced rather than
		// extended.
		action = 1;
		getLoadLvDataTread(0, true, null, null, _id, _courseStudentId);
	}

	/**
	 * 更新ListView数据
	 */
	private void initListData(BaseListBean nlist) {

		// Header fields are refreshed from every page. pageIndex is then taken from the server, so
		// the next pull asks for that index plus one.
		initCommonInfo(nlist);
		pageIndex = nlist.getPageIndex();
		// Each page is reversed before use, so the page's last item becomes the top row. After a
		// reload the list scrolls to its last row.
		if (action == 1) {
			// 刷新
			listData.clear();
			isAdd = false;
			listData.addAll(getReversedList(nlist.getBeanList()));
			lvBeanRecord.setSelection(lvBeanRecord.getAdapter().getCount() - 1);
		} else {
			// 更多
			if (nlist.getPageIndex() <= nlist.getPageCount()) {
				// An older page goes above the current rows, but only while its index does not
				// exceed pageCount.
				listData.addAll(0, getReversedList(nlist.getBeanList()));
			}
		}
		// The teacher-comment row goes on top when there are no rows, or when page 0 is not full.
		// Example: pageSize 10 and 4 replies gives 4 < 10, so 5 rows show with the comment first.
		if (listData.size() == 0
				|| (nlist.getPageIndex() == 0 && nlist.getPageSize() > listData
						.size())) {
			listData.add(0, courseCommonInfo);
			isAdd = true;
			lvBeanRecordAdapter.notifyDataSetChanged();
		}
		// Tag 4 marks no replies at all. Past the last page (index > pageCount - 1, e.g. 3 with
		// pageCount 3), the comment row is added if still missing. If the row is already there and
		// the index exceeds pageCount, a load_full toast appears. Otherwise tag 1 marks more pages
		// left.
		if (nlist.getTotalCount() == 0) {
			lvBeanRecord.setTag(Integer.valueOf(4));
		} else if (nlist.getPageIndex() > nlist.getPageCount() - 1 && !isAdd) {
			lvBeanRecord.setTag(Integer.valueOf(3));
			listData.add(0, courseCommonInfo);
			isAdd = true;
			lvBeanRecordAdapter.notifyDataSetChanged();
		} else if (pageIndex > nlist.getPageCount()) {
			lvBeanRecord.setTag(Integer.valueOf(3));
			UIHelper.ToastMessage(this, getString(R.string.load_full));
			lvBeanRecordAdapter.notifyDataSetChanged();
		} else if (nlist.getPageIndex() < nlist.getPageCount()) {
			lvBeanRecord.setTag(Integer.valueOf(1));
			lvBeanRecordAdapter.notifyDataSetChanged();
		}
		lvBeanRecordAdapter.notifyDataSetChanged();
		// The scroll to the last row is repeated because rows may have been inserted at the top
		// since the first setSelection.
		if (action == 1) {
			// 定位到最后一条
			lvBeanRecord.setSelection(lvBeanRecord.getAdapter().getCount() - 1);
		}
	}

	/**
	 * 获取信息
	 * 
	 * @param nlist
	 */
	public void initCommonInfo(BaseListBean nlist) {
		// Only CourseCommonList results are expected. Any other BaseListBean would throw
		// ClassCastException, which the result handler's catch turns into a toast.
		CourseCommonList commonList = (CourseCommonList) nlist;

		// A server teacher id of 0 keeps the id that came with the intent.
		if (commonList.getTeacherId() != 0)
			this._teacherId = commonList.getTeacherId();

		this._classMasterId = commonList.getClassMasterId();

		courseClassValue.setText(commonList.getClassName());
		classRoomValue.setText(commonList.getClassRoom());
		teacherNameValue.setText(commonList.getTeacherName());
		courseTypeValue.setText(commonList.getClassStatus());
		courseTimeValue.setText(commonList.getClassDateTime());
		courseContentValue.setText(commonList.getClassContent());
		courseContentValue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		commentContentValue.setText(commonList.getCommentContent());
		commentContentValue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The grade shows only when it is non-empty, followed by the commentgrade suffix string;
		// otherwise the view keeps its previous text.
		if (commonList.getCommentGrade() != null
				&& commonList.getCommentGrade().length() > 0) {
			courseCommentGrade.setText(commonList.getCommentGrade()
					+ getString(R.string.course_evaluate_commentgrade));
		}
		// The synthetic top row shows the teacher's comment with its time formatted by
		// getTimeMMDD.
		courseCommonInfo.setCommonTeacherName("老师评语");
		courseCommonInfo.setCommonCreateTime(StringUtils
				.getTimeMMDD(commonList.getCommentTime()));
		courseCommonInfo.setCommonContent(commonList.getCommentContent());
	}

	/**
	 * 将List数据反向排序
	 * 
	 * @param list
	 * @return
	 */
	public List<CourseCommonInfo> getReversedList(List<CourseCommonInfo> list) {
		// Builds a new list from last element to first, leaving the input untouched. An empty
		// input gives an empty list; a null input throws.
		List<CourseCommonInfo> reversed = new ArrayList<CourseCommonInfo>();
		for (int m = list.size() - 1; m >= 0; m--) {
			reversed.add(list.get(m));
		}

		return reversed;
	}

	@Override
	protected void initData() {
		try {
			// Reads the Serializable "CourseEvaluate" extra. When it is missing, the three ids
			// stay 0; any exception is only printed.
			CourseEvaluate courseEvaluate = (CourseEvaluate) getIntent()
					.getSerializableExtra("CourseEvaluate");
			if (courseEvaluate != null) {
				this._id = courseEvaluate.getcId();
				this._courseStudentId = courseEvaluate.getCourseStudentId();
				this._teacherId = courseEvaluate.getTeacherId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the detail fetch off the main thread and posts the outcome to the handler field, which
	 * loadDetailData must have created first. Null dates go through StringUtils.DateToString;
	 * every call in this class passes null.
	 */
	private void getLoadLvDataTread(final int pageIndex,
			final boolean isRefresh, final Date startDate, final Date endDate,
			final int id, final int courseStudentId) {
		new Thread() {
			public void run() {
				try {
					Message msg = new Message();
					try {
						BaseListBean baseListBean = appContext
								.getCourseEvaluateDetail(pageIndex, isRefresh,
										StringUtils.DateToString(startDate),
										StringUtils.DateToString(endDate), id,
										courseStudentId);
						// The pending text, voice and image are cleared after any fetch that
						// returns a bean, including the reload after a send.
						msg.obj = baseListBean;
						Result res = baseListBean.getResult();
						if (res.OK()) {
							msg.what = 1;
							msg.obj = baseListBean;
						} else {
							msg.what = res.getErrorCode();
							msg.obj = res.getErrorMessage();
						}
						imgFile = null;
						amrFile = null;
						_content = null;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					// Any other exception, for example a null bean or result, is printed and no
					// message is sent, so the refresh indicator is not reset.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private void sendMsg() {
		// One progress dialog is shown and reused until a result or an empty check dismisses it.
		// The send button stays disabled until then.
		if (mProgress == null) {
			mProgress = ProgressDialog.show(this, null, "发送中···", true, true);
		}

		mFootPubcomment.setEnabled(false);

		// With no text, voice or image pending, the dialog and button are restored and a toast
		// asks for content.
		if (_content == null && imgFile == null && amrFile == null) {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
			mFootPubcomment.setEnabled(true);
			UIHelper.ToastMessage(this, "请输入内容");
			return;
		}
		// Handles the send result on the main thread. On success it clears the editor, attachments
		// and saved draft, then reloads page 0 with action 1 so the list is rebuilt from the
		// server.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				mFootPubcomment.setEnabled(true);
				if (mProgress != null) {
					mProgress.dismiss();
					mProgress = null;
				}
				if (msg.what == 1) {
					UIHelper.ToastMessage(CourseEvaluateDetailActivity.this,
							"发送成功");
					mFootEditer.clearFocus();
					mFootEditer.setText("");
					amrFile = null;
					imgFile = null;
					_content = null;
					// 删除文字编辑的缓存
					appContext.removeProperty(tempCommentKey);
					action = 1;
					getLoadLvDataTread(0, true, null, null, _id, _courseStudentId);

				} else {
					// Failure text is either "发送失败：" plus the server message (what 0) or the
					// generic "发送出错" (what -1).
					UIHelper.showToast(msg.obj.toString(), Toast.LENGTH_SHORT);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				Result res = new Result();
				try {

					// All three pending parts go in one call, together with contentLength from the
					// last voice recording and the class master id from the last loaded page.
					res = appContext.savecourseCommentReply(_courseStudentId,
							_teacherId, _content, amrFile, imgFile,
							contentLength, _classMasterId);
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
	}

	/**
	 * 老师评语/课程 内容在自定义对话框显示 CustomDialog
	 */
	private void showInDialog(String value, String title) {

		// An empty value shows no dialog. The text view scrolls so long course content or comments
		// stay readable.
		if (value.length() > 0) {
			final CustomDialog alertDialog = new CustomDialog(this);
			alertDialog.setTextTitle(title);
			alertDialog.setTitleIcon(android.R.drawable.ic_dialog_info);
			View itemView = ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.gethostitem, null);
			TextView textView = (TextView) itemView
					.findViewById(R.id.host_name_tv);
			textView.setMovementMethod(ScrollingMovementMethod.getInstance());
			textView.setText(value);

			alertDialog.addLayout(itemView);
			alertDialog.show();

			alertDialog.setIsShowBtn(true, false);

		}
	}

	/* 发布评论 */

	private View.OnClickListener commentpubClickListener = new View.OnClickListener() {
		@SuppressLint("HandlerLeak")
		@Override
		public void onClick(View v) {
			try {
				// The editor text becomes _content. A non-empty value goes through SEND_MSG, so
				// sendMsg always runs on UIhandler's thread.
				_content = mFootEditer.getText().toString();
				if (StringUtils.isEmpty(_content)) {
					UIHelper.ToastMessage(v.getContext(), "请输入评论内容");
				} else {
					UIhandler.sendEmptyMessage(SEND_MSG);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// More sends the panel's current visibility as the message code, which toggles it:
			// GONE (8) opens, VISIBLE (0) closes. The add-input button shows the input layout and
			// clears the date range and isSelect.
			switch (v.getId()) {
			case R.id.detail_foot_more:
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				UIhandler.sendEmptyMessage(layoutMore.getVisibility());
				break;
			case R.id.detail_foot_add_input:
				UIhandler.sendEmptyMessage(CHANGE_LAYOUT_TO_INPUT);
				startDate = null;
				endDate = null;
				isSelect = false;
				break;
			}
		}
	};

	/**
	 * 轮询录音振幅，更新音量图标
	 */
	private Runnable mPollTask = new Runnable() {
		// Reschedules itself every POLL_INTERVAL until stopRecorder removes it; each pass maps the
		// recorder's current amplitude to a volume icon.
		public void run() {
			double amp = recordUtils.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	private int recordSeconds = 0;// seconds counted by mTimerTask in the current recording
	/**
	 * 录制计时任务
	 */
	private Runnable mTimerTask = new Runnable() {
		// Counts whole seconds while isRecording is true. startRecorder resets the counter for each
		// recording, and it is also reset when it reaches 60.
		public void run() {
			if (isRecording) {
				recordSeconds++;
				if (recordSeconds == RECORDER_TIME_MAXTIME) {
					IS_OVERTIME = true;
					recordSeconds = 0;
					mvTimeMess.setVisibility(View.INVISIBLE);
				} else {
					// From the 50th tick a countdown shows: recordSeconds = 50 gives 10 seconds left
					// and recordSeconds = 59 gives 1. The phone vibrates for 300 ms once, at exactly 50.
					if (recordSeconds >= (RECORDER_TIME_MAXTIME - 10)) {
						if (recordSeconds == (RECORDER_TIME_MAXTIME - 10)) {
							((Vibrator) getSystemService(VIBRATOR_SERVICE))
									.vibrate(300);
						}
						mvTimeMess.setVisibility(View.VISIBLE);
						mvTimeMess.setText("录音时间还剩下" + (RECORDER_TIME_MAXTIME - recordSeconds)
								+ "秒");
					}
					// Reposted only below the limit, so at 60 ticks the timer stops itself and the
					// next touch is handled by the IS_OVERTIME branch.
					mHandler.postDelayed(mTimerTask, 1000);
				}
			}
		}
	};

	/**
	 * 用于底部录音提示显示:长按录音，文件字上滑，倒计时等事件
	 * 
	 */

	private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
		// These fields live across touches: startVoiceT and startY come from ACTION_DOWN, and
		// state is the last classification set by ACTION_MOVE or the over-time branch.
		long startVoiceT = 0;
		long endVoiceT = 0;
		int startY = 0;
		byte state = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// After the 60-second limit, every touch stops the recorder and returns early. No new
			// recording starts, and moves no longer update the cancel state. In the cancel state the
			// file is deleted; otherwise it is sent when the finger is lifted. Either clears
			// IS_OVERTIME.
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
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// isRecording is set before the prompt plays so its completion callback can tell
				// whether the button is still held.
				isRecording = true;
				// Computing the path also creates the storage directory if it is missing.
				savePath = getRecorderPath();
				MediaPlayer prompt = MediaPlayer.create(
						CourseEvaluateDetailActivity.this,
						R.raw.notificationsound);
				prompt.start();
				prompt.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Recording starts only when the prompt sound finishes, and only if the
						// button is still held. fileName is assigned further down in this same
						// event, so the callback already sees the new name.
						if (isRecording) {
							startRecorder(fileName);
						}
						mp.release();
					}
				});
				IS_OVERTIME = false;
				mFootVideoBtn.setBackgroundResource(R.color.weight_bar_buttondown);
				mFootVideoBtn.setText("松开  结束");
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
				// The name has the form <login uid>_<yyyyMMddHHmmss>.mp3, so each press in a
				// different second gets a new file.
				fileName = appContext.getLoginUid() + "_" + timeStamp + ".mp3";
				startY = (int) event.getY();
				startVoiceT = System.currentTimeMillis();
				mRecardStatusShow.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				isRecording = false;
				mFootVideoBtn.setBackgroundResource(R.color.weight_bar_buttonup);
				mFootVideoBtn.setText("按住  说话");
				endVoiceT = System.currentTimeMillis();
				// The duration is measured from touch-down, so it includes the prompt sound played
				// before recording starts.
				long voiceT = endVoiceT - startVoiceT;
				stopRecorder();
				// 判断：时间通过
				if (voiceT < 1000 || state == RECORDER_STATE_CANALE) {
					deleteVoiceFile();
					amrFile = null;
					if (voiceT < 1000) {
						showRecarderStatus(RECORDER_STATE_SHORT);
					}
					if (state == RECORDER_STATE_CANALE) {
						mvTimeMess.setVisibility(View.INVISIBLE);
					}
				} else {
					// Integer division drops the fraction: a 2999 ms press sends contentLength 2.
					contentLength = (int) (voiceT / 1000);
					System.out.println("contentLength=" + contentLength + "==="
							+ voiceT);
					if (amrFile != null) {
						UIhandler.sendEmptyMessage(SEND_MSG);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// 按下时的Y坐标与当前已经偏移的Y坐标相减；大于屏幕高度的1/3，则取消录音
				if ((Math.abs(startY - tempY)) > (dm.heightPixels / 3)) {
					state = RECORDER_STATE_CANALE;
					showRecarderStatus(RECORDER_STATE_CANALE);
				} else {
					state = RECORDER_STATE_RECARDING;
					showRecarderStatus(RECORDER_STATE_RECARDING);
				}
				break;
			}
			return false;
		}
	};

	/**
	 * 开始录音
	 * 
	 * @param fileName
	 */
	private void startRecorder(String fileName) {
		// Recording starts only when savePath is non-empty. The seconds counter resets, and
		// polling and timing start at 300 ms and 1 s. If startRecording throws, neither task is
		// scheduled.
		try {
			if (!StringUtils.isEmpty(savePath)) {
				recordUtils.startRecording(savePath, fileName);
				recordSeconds = 0;
				mHandler.postDelayed(mPollTask, POLL_INTERVAL);
				mHandler.postDelayed(mTimerTask, 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止录音，清空资源：
	 */
	private void stopRecorder() {
		// Hides the status area and cancels both tasks before stopping. amrFile is taken from the
		// recorder even if stopRecording threw.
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
	 * 删除文件
	 */
	private void deleteVoiceFile() {
		// Builds the path from the same savePath and fileName passed to startRecording. The delete
		// result is not checked.
		File voiceFile = new File(savePath + fileName);
		voiceFile.delete();
	}

	/**
	 * 更改当前音量大小图标显示
	 * 
	 * @param signalEMA
	 */
	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to int and grouped in pairs. For example, 5.7 becomes 5 and
		// shows tweet_amp3; 12 or more, or a negative value, shows tweet_amp7.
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
	 * 外部存储路径
	 * 
	 * @return
	 */
	private String getRecorderPath() {
		// A "DALROTIA" folder under the external storage root, created if absent. The trailing
		// separator lets a file name be appended directly.
		String savePath = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "DALROTIA" + File.separator;
		File savedir = new File(savePath);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		return savePath;
	}

	/**
	 * 显示录制不同状态：正常录制；时间太短；取消录音；
	 * 
	 * @param type
	 */
	private void showRecarderStatus(byte type) {
		// The too-short case swaps the recording frame for the too-short hint, then restores both
		// after 1000 ms on mHandler.
		switch (type) {
		case RECORDER_STATE_RECARDING: // 正在录音
			mvAnimArea.setVisibility(View.VISIBLE);
			mvCancelArea.setVisibility(View.GONE);
			break;
		case RECORDER_STATE_CANALE:// 悬空
			mvAnimArea.setVisibility(View.GONE);
			mvCancelArea.setVisibility(View.VISIBLE);
			break;
		case RECORDER_STATE_SHORT:// 松开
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
		}
	}

	/**
	 * Item 0 opens an image picker with request code 0. Item 1 opens the camera with request code
	 * 1, writing to a timestamped file whose full path is kept in theLarge for onActivityResult.
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.ui_insert_image)
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// 自行选择的照片
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							CourseEvaluateDetailActivity.this
									.startActivityForResult(
											Intent.createChooser(intent, "选择图片"),
											0);
						} else if (item == 1) {
							// 拍摄的照片
							String savePath = "";
							// The camera is offered only when external storage is mounted;
							// otherwise savePath stays empty and a toast explains why.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								savePath = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath() + "/XIAOET/Camera/";

								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
							}

							if (StringUtils.isEmpty(savePath)) {
								UIHelper.ToastMessage(
										CourseEvaluateDetailActivity.this,
										"无法保存照片，请检查SD卡是否挂载");
								return;
							}

							String timeStamp = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date());
							String fileName = "xet_" + timeStamp + ".jpg";// 照片命名
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);

							theLarge = savePath + fileName;// 保存大图的完整路径
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 1);
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * 启动Activity后的回调方法
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// A cancelled or failed pick or capture changes nothing.
		if (resultCode != RESULT_OK)
			return;

		// Shows the chosen picture in the zoom dialog on the main thread once the upload thumbnail
		// is ready.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.obj != null) {
						String bigImageUrl = msg.obj.toString();
						System.out.println("bigImageUrl=======>" + bigImageUrl);
						UIHelper.showImageZoomDialog(
								CourseEvaluateDetailActivity.this, bigImageUrl);

					}
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// 选择本机图片
				if (requestCode == 0) {
					if (data == null)
						return;
					// 获取图片的绝对路径
					Uri thisUri = data.getData();
					String thePath = ImageUtils
							.getAbsolutePathFromNoStandardUri(thisUri);
					if (StringUtils.isEmpty(thePath)) {
						theLarge = ImageUtils.getAbsoluteImagePath(
								CourseEvaluateDetailActivity.this, thisUri);
					} else
					// 如果是标准Uri
					{
						theLarge = thePath;
					}
					// 不是图片文件
					if (!"photo".equals(MediaUtils.getContentType(FileUtils
							.getFileFormat(theLarge)))) {
						// Toast 只能在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CourseEvaluateDetailActivity.this,
										getString(R.string.choose_image),
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					} else if (AppContext.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1))
					// android2.1支持获取缩略图
					{
						String imgName = FileUtils.getFileName(theLarge);
						bitmap = ImageUtils.loadImgThumbnail(
								CourseEvaluateDetailActivity.this, imgName,
								MediaStore.Images.Thumbnails.MICRO_KIND);
					}
					// 未取得缩略图、直接生成
					if (bitmap == null && !StringUtils.isEmpty(theLarge))
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 460, 800);
				}
				// 拍照
				else if (requestCode == 1 && !StringUtils.isEmpty(theLarge)) {
					bitmap = ImageUtils.loadImgThumbnail(theLarge, 460, 800);
				}
				// The upload copy is prepared only when a bitmap could be obtained; otherwise
				// imgFile keeps its previous value and no preview opens.
				if (bitmap != null) {

					String savePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/XIAOET/Camera/";

					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}

					String largeFileName = FileUtils.getFileName(theLarge);
					String largeFilePath = savePath + largeFileName;
					// 若是缩略图且已存在，则名称不变
					if (largeFileName.startsWith("thumb_")
							&& new File(largeFilePath).exists()) {
						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						String thumbFileName = "thumb_" + largeFileName;
						theThumbnail = savePath + thumbFileName;
						if (new File(theThumbnail).exists()) {
							imgFile = new File(theThumbnail);
						} else {
							// 生成上传的缩略图
							try {
								ImageUtils.createImageThumbnail(
										CourseEvaluateDetailActivity.this,
										theLarge, theThumbnail, 800, 90);
								// If creating the thumbnail throws, imgFile keeps its previous
								// value and no preview is shown.
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								e.printStackTrace();
								return;
							}
						}
					}
					// The preview gets the original path theLarge, while imgFile (the thumbnail)
					// stays pending until the next SEND_MSG.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = theLarge;
					System.out.println("theLarge======>" + theLarge);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onBaseReceiver(Intent intent) {
		super.onBaseReceiver(intent);
		// An intent whose action equals ACTION_SEND posts SEND_MSG, so sendMsg runs with whatever
		// text, voice or image is pending.
		if (intent.getAction().equals(ACTION_SEND)) {
			// 发送
			UIhandler.sendEmptyMessage(SEND_MSG);

		}
	}
}
