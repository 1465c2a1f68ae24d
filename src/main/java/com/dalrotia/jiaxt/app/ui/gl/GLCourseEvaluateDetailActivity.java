/*
 * Shows one course evaluation: a header of course and comment fields, a pull-to-refresh list of
 * replies, and a footer bar for sending a text, voice or image reply. initData reads the ids from
 * the launching intent. initView wires the footer widgets, which switch layouts by posting codes
 * to UIhandler. loadDetailData creates the list handler and fetches page 0 on a worker thread, and
 * initListData merges each result. sendMsg uploads _content, amrFile and imgFile on another thread
 * and reloads page 0 on success; the recorder touch listener and onActivityResult prepare amrFile
 * and imgFile before that call.
 */
package com.dalrotia.jiaxt.app.ui.gl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.dalrotia.jiaxt.app.adapter.gl.ListViewGLCourseEvaluateDetailAdapter;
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
import com.dalrotia.jiaxt.app.ui.AbstractDetailActivity;
import com.dalrotia.jiaxt.app.widget.CustomDialog;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程评价 详情
 */
public class GLCourseEvaluateDetailActivity extends AbstractDetailActivity {

	/**
	 * Filled by initData from the CourseEvaluate extra and passed to every list fetch. If the
	 * extra is missing, the caught exception leaves them at 0.
	 */
	private int _id,_courseStudentId;
	/**
	 * Sent with each reply together with _courseStudentId.
	 */
	private int _teacherId;

	/**
	 * Main-thread handler that switches footer layouts. Codes 0 and 8 match View.VISIBLE and
	 * View.GONE, because moreClickListener posts layoutMore's visibility as the code.
	 */
	private Handler UIhandler;
	/**
	 * Created in loadDetailData and read by getLoadLvDataTread's worker thread, so loadDetailData
	 * must run before any list fetch.
	 */
	private Handler handler;

	// 底部部件
	private Button mFootPubcomment;

	private Button mFootMore;

	private EditText mFootEditer;

	// 评论部分
	private PullToRefreshListView lvBeanRecord;
	private ListViewGLCourseEvaluateDetailAdapter lvBeanRecordAdapter;
	private View lvBeanRecord_footer;

	private ProgressDialog mProgress;
	private String _content;

	private File imgFile;
	private File amrFile;
	private String theLarge;// 大图路径
	private String theThumbnail;
	private InputMethodManager imm;
	/**
	 * Footer message codes, kept apart from the 0 and 8 that UIhandler also gets as visibility
	 * values.
	 */
	private final int CHANGE_BTN_TO_SEND = 0x00ca;
	private final int CHANGE_BTN_TO_MORE = 0x00cb;
	private final int CHANGE_LAYOUT_TO_SELECT = 0x00cc;
	private final int CHANGE_LAYOUT_TO_INPUT = 0x00cd;
	private final int CHANGE_BTN_TO_RECARDER = 0x00ce;
	private final int SEND_MSG = 0x00d0;
	/**
	 * Voice length in whole seconds, set by the recorder listener and sent by sendMsg.
	 */
	private int contentLength = 0;
	private Button inputMore = null;
	private Button selcetMore = null;
	private GridView gridview = null;
	private LinearLayout layoutMore = null;
	private LinearLayout inputLayout = null;
	private LinearLayout selectLayout = null;
	private TextView showSelectedTime = null;
	private String[] spinnerItems = null;
	/**
	 * The editor text is saved under this key on every change and removed after a successful send,
	 * so an unsent draft survives a restart of the screen.
	 */
	private String tempCommentKey = AppConfig.TEMP_COMMENT;
	/**
	 * Page number from the last server reply, bumped by one for each pull-to-refresh.
	 */
	private int pageIndex = 0;
	private List<CourseCommonInfo> listData = new ArrayList<CourseCommonInfo>();
	/**
	 * A row built by initCommonInfo from the header's comment fields and inserted at index 0 of
	 * listData. isAdd records whether it is already in the list, so it is added at most once per
	 * load.
	 */
	private CourseCommonInfo courseCommonInfo = new CourseCommonInfo();
	private boolean isAdd = false;
	
	private TextView courseClassValue,classRoomValue,teacherNameValue,courseTypeValue,courseTimeValue,courseContentValue;
	private TextView commentContentValue,courseCommentGrade;
	
	public String[] getSpinnerItems() {
		return spinnerItems;
	}

	public void setSpinnerItems(String[] spinnerItems) {
		this.spinnerItems = spinnerItems;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		isSelect = false;
		UIhandler = new Handler() {

			// Each code is tested separately, so one message runs at most one branch.
			public void handleMessage(android.os.Message msg) {
				// Code 8 means the grid was hidden when "more" was tapped. If the record button is
				// showing, this switches back to the text editor instead of opening the grid.
				if (msg.what == 8) {
					if (mFootVideoBtn.getVisibility() == View.VISIBLE) {
						mFootEditer.setVisibility(View.VISIBLE);
						mFootVideoBtn.setVisibility(View.GONE);
					} else {
						layoutMore.setVisibility(View.VISIBLE);
					}
				}

				// Code 0 means the grid was visible, so the same tap closes it.
				if (msg.what == 0) {
					layoutMore.setVisibility(View.GONE);
				}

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

				// Voice mode hides the editor and send button and shows the hold-to-talk button
				// and its status area.
				if (msg.what == CHANGE_BTN_TO_RECARDER) {
					mFootEditer.setVisibility(View.GONE);
					mFootPubcomment.setVisibility(View.GONE);
					mFootMore.setVisibility(View.VISIBLE);
					mFootVideoBtn.setVisibility(View.VISIBLE);
					mRecardStatus.setVisibility(View.VISIBLE);
				}

				if (msg.what == CHANGE_LAYOUT_TO_INPUT) {
					selectLayout.setVisibility(View.GONE);
					inputLayout.setVisibility(View.VISIBLE);
				}

				if (msg.what == CHANGE_LAYOUT_TO_SELECT) {
					selectLayout.setVisibility(View.VISIBLE);
					inputLayout.setVisibility(View.GONE);
				}
				// Lets the recorder listener and the broadcast receiver run sendMsg on the main
				// thread.
				if (msg.what == SEND_MSG) {
					sendMsg();
				}
			}
		};

		// Screen height from these metrics sets the drag distance that cancels a recording.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mHandler = new Handler();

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

		gridview = (GridView) findViewById(R.id.grid_more);
		// Two grid entries: position 0 is voice and position 1 is image, matching the switch
		// below.
		gridview.setAdapter(new GridViewAdapter(this, new int[] { R.drawable.video_btn, R.drawable.img_btn }));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Closes the grid before acting on the chosen entry.
				UIhandler.sendEmptyMessage(0);
				switch (position) {
				case 0:
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_RECARDER);
					break;
				case 1:
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					CharSequence[] items = { getString(R.string.img_from_album), getString(R.string.img_from_camera) };
					imageChooseItem(items);
					break;
				default:
					break;
				}
			}
		});

		mFootPubcomment = (Button) findViewById(R.id.news_detail_foot_pubcomment);
		mFootPubcomment.setOnClickListener(commentpubClickListener);

		mFootEditer = (EditText) findViewById(R.id.news_detail_foot_editer);
		mFootEditer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIhandler.sendEmptyMessage(0);
			}
		});
		// Gaining focus closes the grid, shows the send button if text is already there, and opens
		// the keyboard; losing focus hides the keyboard.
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

		// Saves the draft on every edit and switches between the send button and the more button
		// as the text becomes non-empty or empty.
		mFootEditer.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				this.temp = s;
				appContext.setProperty(tempCommentKey, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// temp was set by onTextChanged, which Android calls before afterTextChanged.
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
				// Back while the send button shows collapses the editor and consumes the key.
				// Otherwise the key passes on to default handling.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (mFootPubcomment.getVisibility() == View.VISIBLE)) {
					mFootEditer.clearFocus();
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_MORE);
					return true;
				}
				return false;
			}
		});

		// 显示评论草稿
		UIHelper.showTempEditContent(this, mFootEditer, tempCommentKey);

		// Rows come from listData, which the adapter shares with initListData; changes appear
		// after notifyDataSetChanged.
		lvBeanRecordAdapter = new ListViewGLCourseEvaluateDetailAdapter(this,listData,R.layout.pp_msg_item);
		lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBeanRecord = (PullToRefreshListView) findViewById(R.id.frame_listview_course_evaluate_detail);
		
		courseClassValue = (TextView) findViewById(R.id.course_class_value);
		classRoomValue = (TextView) findViewById(R.id.class_room_value);
		teacherNameValue = (TextView) findViewById(R.id.teacher_name_value);
		courseTypeValue = (TextView) findViewById(R.id.course_type_value);
		courseTimeValue = (TextView) findViewById(R.id.course_time_value);
		courseContentValue = (TextView) findViewById(R.id.course_content_value);
		commentContentValue = (TextView) findViewById(R.id.course_comment_value);
		courseCommentGrade = (TextView) findViewById(R.id.course_grade_value);
		
		// Tapping a content field opens its full text in a scrollable dialog. showInDialog ignores
		// empty text.
		courseContentValue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value = courseContentValue.getText().toString();
				showInDialog(value,getString(R.string.course_evaluate_coursevalue));
			}
		});
		commentContentValue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String value = commentContentValue.getText().toString();
				showInDialog(value,getString(R.string.course_evaluate_value));
			}
		});
		
		lvBeanRecord.addFooterView(lvBeanRecord_footer);// 添加底部视图 必须在setAdapter前
		lvBeanRecord.setAdapter(lvBeanRecordAdapter);
		lvBeanRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards scroll events so PullToRefreshListView can track its own pull state.
				lvBeanRecord.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (listData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lvBeanRecord_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvBeanRecord.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvBeanRecord.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				action = 2;
				// Pulling down loads the next older page. action 2 tells initListData to prepend
				// the rows rather than replace the list.
				pageIndex += 1;
				// Passes the incremented page number with no date range.
				getLoadLvDataTread(pageIndex, true, null, null, _id,_courseStudentId);
			}
		});
 
	}
 
	/**
	 * 1 means a full reload that replaces the list and scrolls to the bottom. 2 means an older
	 * page to prepend. It is set before each fetch and read when the result comes back.
	 */
	private int action;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void loadDetailData() {
		// For every result, hides the footer and ends the refresh spinner first, then dispatches:
		// 1 is a page, -100 is a server error code that sets the inherited isGet, and -1 carries
		// an AppException.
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
						UIHelper.ToastError(GLCourseEvaluateDetailActivity.this, msg.obj);
					}
				} catch (Exception e) {
					// Any failure while merging, including the cast in initCommonInfo, is shown as
					// a toast.
					AppException.run(e).makeToast(GLCourseEvaluateDetailActivity.this);
				}
			}
		};
		action = 1;
		// The first load asks for page 0.
		getLoadLvDataTread(0, true, null, null, _id,_courseStudentId);
	}

	/**
	 * Refreshes the header, then merges rows. Each page is reversed before it is used. A reload
	 * replaces the list, and an older page is prepended only while pageIndex is at most pageCount.
	 * The evaluation row is then inserted at the top once the list has no older pages, and the
	 * list tag records the paging state.
	 */
	private void initListData(BaseListBean nlist) {
		initCommonInfo(nlist);
		pageIndex = nlist.getPageIndex();
		if (action == 1) {
			listData.clear();
			isAdd = false;
			listData.addAll(getReversedList(nlist.getBeanList()));
			lvBeanRecord.setSelection(lvBeanRecord.getAdapter().getCount() - 1);
		} else {
			if (pageIndex <= nlist.getPageCount()) {
				listData.addAll(0, getReversedList(nlist.getBeanList()));
			}
		}
		// An empty list, or a page 0 with fewer rows than pageSize, means nothing older exists.
		// For example, pageSize 10 with 4 rows puts the evaluation row above those 4 and sets
		// isAdd.
		if (listData.size() == 0 || (pageIndex == 0 && nlist.getPageSize() > listData.size())) {// 当此工作无任何内容时
			listData.add(0, courseCommonInfo);
			isAdd = true;
			lvBeanRecordAdapter.notifyDataSetChanged();
		}
		// Tag 4 is set when the server has no rows at all; tag 3 once the last page is reached;
		// tag 1 while more pages remain.
		if (nlist.getTotalCount() == 0 && pageIndex <= 1) {
			lvBeanRecord.setTag(4);
		} else if (pageIndex > nlist.getPageCount() - 1 && isAdd == false) {
			lvBeanRecord.setTag(3);
			listData.add(0, courseCommonInfo);
			isAdd = true;
			lvBeanRecordAdapter.notifyDataSetChanged();
		} else if (pageIndex > nlist.getPageCount()) {
			lvBeanRecord.setTag(3);
			UIHelper.ToastMessage(this, getString(R.string.load_full));
			lvBeanRecordAdapter.notifyDataSetChanged();
		} else if (pageIndex < nlist.getPageCount()) {
			lvBeanRecord.setTag(1);
			lvBeanRecordAdapter.notifyDataSetChanged();
		}
		lvBeanRecordAdapter.notifyDataSetChanged();
		// Full reloads end on the last row, after notifyDataSetChanged has counted the new rows.
		if (action == 1) {
			lvBeanRecord.setSelection(lvBeanRecord.getAdapter().getCount() - 1);
		}
	}

	/**
	 * 封装作业基础信息类
	 * 
	 * */
	public void initCommonInfo(BaseListBean nlist){
		// The cast requires getCourseEvaluateDetail to return a CourseCommonList. Any other bean
		// throws, and the handler's catch shows the error as a toast.
		CourseCommonList commonList =  (CourseCommonList)nlist;
		courseClassValue.setText(commonList.getClassName());
		classRoomValue.setText(commonList.getClassRoom());
		teacherNameValue.setText(commonList.getTeacherName());
		courseTypeValue.setText(commonList.getClassStatus());
		courseTimeValue.setText(commonList.getClassDateTime());
		courseContentValue.setText(commonList.getClassContent());
		// setFlags replaces all paint flags with the underline flag. Both underlined fields have
		// click listeners that open the full text.
		courseContentValue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		commentContentValue.setText(commonList.getCommentContent());
		commentContentValue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The grade and its suffix are written only when the grade is non-empty; otherwise the
		// field keeps its previous text.
		if(commonList.getCommentGrade() != null && commonList.getCommentGrade().length()>0){
			courseCommentGrade.setText(commonList.getCommentGrade()+getString(R.string.course_evaluate_commentgrade));
		}
		//settings
		this.courseCommonInfo.setCommonTeacherName(commonList.getTeacherName());
		// Copies the header's comment into courseCommonInfo, so the inserted row shows the latest
		// teacher, time and text.
		this.courseCommonInfo.setCommonCreateTime(StringUtils.getTimeMMDD(commonList.getCommentTime()));
		this.courseCommonInfo.setCommonContent(commonList.getCommentContent());
	}
	
	/**
	 * Builds a new list in reverse order and leaves the input unchanged, for example [a, b, c]
	 * becomes [c, b, a]. An empty list gives an empty list.
	 */
	public List<CourseCommonInfo> getReversedList(List<CourseCommonInfo> list) {
		List<CourseCommonInfo> reversed = new ArrayList<CourseCommonInfo>();
		for (int m = list.size() - 1; m >= 0; m--) {
			reversed.add(list.get(m));
		}
		return reversed;
	}

	@Override
	protected void initData() {
		try{
			// Any failure here, such as a missing extra, is only printed, and the ids stay 0.
			CourseEvaluate courseEvaluate = (CourseEvaluate) getIntent().getSerializableExtra("CourseEvaluate");
			_id = courseEvaluate.getcId();//CourseEvaluate ID
			_courseStudentId = courseEvaluate.getCourseStudentId();//课堂表现与学生课程关联ID
			_teacherId = courseEvaluate.getTeacherId();//老师ID
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.gl_course_evaluate_detail_main;
	}
	@Override
	protected int getListVewTitleId() {
		return R.string.title_lspj;
	}
	/*
	 * 加载当前LISTVIEW指定页数据
	 */
	private void getLoadLvDataTread(final int pageIndex, final boolean isRefresh, final Date startDate, final Date endDate,
			final int id,final int courseStudentId) {
		// Network work runs off the main thread, and the outcome comes back through handler. An OK
		// result sends code 1 with the bean. A failed result sends its error code and message. An
		// AppException sends -1. Any other exception is printed and nothing is sent, so the
		// refresh spinner is never ended.
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					try {
						BaseListBean baseListBean = appContext.getCourseEvaluateDetail(pageIndex, isRefresh,
								StringUtils.DateToString(startDate), StringUtils.DateToString(endDate), id,courseStudentId);
						msg.obj = baseListBean;
						Result res = baseListBean.getResult();
						if (res.OK()) {
							msg.what = 1;
							msg.obj = baseListBean;
						} else {
							msg.what = res.getErrorCode();
							msg.obj = res.getErrorMessage();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					// Reads the handler field when the thread finishes, not when it starts.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Checks only the typed text. An empty editor gives a toast even if a voice or image file is
	 * pending; otherwise sendMsg uploads the text with any pending files.
	 */
	private View.OnClickListener commentpubClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				_content = mFootEditer.getText().toString();
				if (StringUtils.isEmpty(_content)) {
					UIHelper.ToastMessage(v.getContext(), "请输入评论内容");
				} else {
					sendMsg(); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private void sendMsg() {
		// Refuses only when text, image and voice are all null, so the voice and broadcast paths
		// can send with no text.
		if (_content == null && imgFile == null && amrFile == null) {
			UIHelper.ToastMessage(this, "请输入评论内容");
			return;
		} else {
			// The button stays disabled until the reply handler runs, so a second tap cannot start
			// a second upload.
			mFootPubcomment.setEnabled(false);
			// On success, clears the editor, both attachments and the saved draft, then reloads
			// page 0 as a full reload. Any code other than 1 must carry an AppException.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					mFootPubcomment.setEnabled(true);
					if (mProgress != null)
						mProgress.dismiss();
					if (msg.what == 1) {
						Result res = (Result) msg.obj;

						if (res.OK()) {
							UIHelper.ToastMessage(GLCourseEvaluateDetailActivity.this, "发送成功");
							mFootEditer.clearFocus();
							mFootEditer.setText("");
							// Dropping the attachments stops the next reply from sending them
							// again.
							amrFile = null;
							imgFile = null;
							_content = null;
							appContext.removeProperty(tempCommentKey);
							
							action =1;
							getLoadLvDataTread(0, true, null, null,_id,_courseStudentId);
						} else {
							UIHelper.ToastMessage(GLCourseEvaluateDetailActivity.this, "发送失败：" + res.getErrorMessage());
						}
					} else {
						((AppException) msg.obj).makeToast(GLCourseEvaluateDetailActivity.this);
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					Result res = new Result();
					try {
						// Uses the field values at the moment the thread runs, with contentLength
						// as set by the last recording.
						res = appContext.savecourseCommentReply(_courseStudentId,_teacherId,_content, amrFile, imgFile, contentLength, -1);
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

	/**
	 * Handles the more button and the input button. The selected_btn button is registered too, but
	 * it falls to default and does nothing.
	 */
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_foot_more:
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Posts View.VISIBLE (0) or View.GONE (8) so UIhandler can toggle the grid.
				// INVISIBLE matches no branch.
				UIhandler.sendEmptyMessage(layoutMore.getVisibility());
				break;
			case R.id.detail_foot_add_input:
				UIhandler.sendEmptyMessage(CHANGE_LAYOUT_TO_INPUT);
				isSelect = false;
				break;
			default:
				break;
			}
		}
	};

	private Mp3Recorder recordUtils;
	private Handler mHandler;
	private FrameLayout mvFrame;// 显示录音的区域
	private RelativeLayout mvAnimArea;
	private ImageView mvVolume;
	private RelativeLayout mvCancelArea;
	private LinearLayout mvTooShort;
	private LinearLayout mRecardStatus;
	private LinearLayout mRecardStatusShow;
	private TextView mvTimeMess;

	private Button mFootVideoBtn;

	/**
	 * Amplitude is polled every 300 ms. A recording is capped at 60 seconds and must last at least
	 * 1 second to be sent.
	 */
	private static final int POLL_INTERVAL = 300;
	private static final int RECORDER_TIME_MAXTIME = 60;
	private static final int RECORDER_TIME_MINTIME = 1;
	private boolean isRecording;
	private boolean IS_OVERTIME = false;// 是否已经结束录音--超出规定时间

	private DisplayMetrics dm;

	/**
	 * Recorder display states. state in the touch listener holds the recording, cancel and
	 * publishing values.
	 */
	private static final byte RECORDER_STATE_RECARDING = 0;
	private static final byte RECORDER_STATE_SHORT = 1;
	private static final byte TWEET_PUBING = 2;
	private static final byte RECORDER_STATE_CANALE = 3;

	private String fileName;
	private String savePath;

	/**
	 * Updates the volume icon and reschedules itself until stopRecorder removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = recordUtils.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * This runs once per second while recording. At tick 50 it vibrates once and shows "10 seconds
	 * left"; at tick 59 it shows 1. At tick 60 it sets IS_OVERTIME, resets the counter and stops
	 * rescheduling itself. startRecorder also resets the counter, so each recording gets the full
	 * time.
	 */
	private int recordSeconds = 0;
	private Runnable mTimerTask = new Runnable() {
		public void run() {
			if (isRecording) {
				recordSeconds++;
				if (recordSeconds == RECORDER_TIME_MAXTIME) {
					IS_OVERTIME = true;
					recordSeconds = 0;
					mvTimeMess.setVisibility(View.INVISIBLE);
				} else {
					// The countdown shows 60 minus the ticks, for example 5 at tick 55.
					if (recordSeconds >= (RECORDER_TIME_MAXTIME - 10)) {
						if (recordSeconds == (RECORDER_TIME_MAXTIME - 10)) {
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(300);
						}
						mvTimeMess.setVisibility(View.VISIBLE);
						mvTimeMess.setText("录音时间还剩下" + (RECORDER_TIME_MAXTIME - recordSeconds) + "秒");
					}
					mHandler.postDelayed(mTimerTask, 1000);
				}
			}
		}
	};

	/**
	 * Its fields persist across gestures. state changes only on ACTION_MOVE and in the overtime
	 * branch, so touch-down does not reset it.
	 */
	private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
		long startVoiceT = 0;
		long endVoiceT = 0;
		int startY = 0;
		byte state = RECORDER_STATE_RECARDING;

		@Override
		@SuppressLint("SimpleDateFormat")
		public boolean onTouch(View v, MotionEvent event) {
			// After the 60-second limit, any touch stops the recorder. In the cancel state the file
			// is deleted. Otherwise the first such event keeps the file and marks the state as
			// publishing, and the lifted finger sends it. Either clears the overtime flag.
			if (IS_OVERTIME == true) {// 超出录音时间时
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
					UIhandler.sendEmptyMessage(SEND_MSG);
				} else if (state != TWEET_PUBING) {
					state = TWEET_PUBING;
				}
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Cleared on ACTION_UP, so a finger lifted before the prompt tone ends stops
					// the recorder from starting.
					isRecording = true;
					savePath = getRecorderPath();
					// The recording does not start here. It starts when the notification sound
					// finishes, so the prompt tone is not captured, and only if the button is still
					// held. The completion callback reads the fileName field at that later moment,
					// so it sees the name assigned further down in this case.
					MediaPlayer md = MediaPlayer.create(GLCourseEvaluateDetailActivity.this,
							R.raw.notificationsound);
					md.start();
					// 将startRecorder接口写在声音播放完毕后.
					md.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (isRecording) {
								startRecorder(fileName);
							}
							mp.release();
						}
					});
					IS_OVERTIME = false;
					mFootVideoBtn.setBackgroundResource(R.color.weight_bar_buttondown);
					mFootVideoBtn.setText("松开  结束");

					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
					// The file is named from the login uid and a second-resolution timestamp.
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
					// Measured from touch-down, so the time includes the prompt tone.
					long voiceT = (endVoiceT - startVoiceT);
					stopRecorder();
					// Clips shorter than 1000 ms, or cancelled by dragging, are deleted and never
					// sent. Only the short case shows the too-short hint.
					if (voiceT < RECORDER_TIME_MINTIME * 1000 || state == RECORDER_STATE_CANALE) {
						deleteVoiceFile();
						amrFile = null;
						if (voiceT < RECORDER_TIME_MINTIME * 1000) {
							showRecarderStatus(RECORDER_STATE_SHORT);
						}
						if (state == RECORDER_STATE_CANALE) {
							mvTimeMess.setVisibility(View.INVISIBLE);
						}
					} else {
						// Truncates to whole seconds, for example 2500 ms gives 2.
						contentLength = (int) (voiceT / 1000);
						// 录音完毕后--立即上传语音
						System.out.println("contentLength=" + contentLength + "===" + voiceT);
						// 发布语音
						UIhandler.sendEmptyMessage(SEND_MSG);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int tempY = (int) event.getY();
					// Dragging more than a third of the screen height cancels, for example more
					// than 640 px on a 1920 px screen. Moving back within range returns to
					// recording.
					if (Math.abs(startY - tempY) > dm.heightPixels / 3) {
						state = RECORDER_STATE_CANALE;
						showRecarderStatus(RECORDER_STATE_CANALE);
					} else {
						state = RECORDER_STATE_RECARDING;
						showRecarderStatus(RECORDER_STATE_RECARDING);
					}
					break;
				}
			}
			return false;
		}
	};

	/**
	 * Records only when savePath is set. It resets the second counter and starts the amplitude
	 * poll and the one-second timer. If starting fails, the error is printed and no timer runs.
	 */
	private void startRecorder(String fileName) {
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
	 * Removes both timers first, so neither fires after stopping. amrFile is taken from the
	 * recorder even when stopping throws.
	 */
	private void stopRecorder() {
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

	private void deleteVoiceFile() {
		// savePath ends with a separator from getRecorderPath, so plain concatenation gives the
		// full path.
		File newPath = new File(savePath + fileName);
		newPath.delete();
	}

	/**
	 * Truncates the amplitude and maps each pair of values to one icon: 0–1 gives amp1, through
	 * 10–11 giving amp6. Anything else, including negatives, gives amp7; for example 6.8 becomes 6
	 * and shows amp4.
	 */
	private void updateDisplay(double signalEMA) {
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
	 * Creates the folder under external storage if needed and returns it with a trailing
	 * separator.
	 */
	private String getRecorderPath() {
		String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DALROTIA"
				+ File.separator;
		File savedir = new File(savePath);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		return savePath;
	}

	/**
	 * The short state shows its hint for one second, then restores the recording frame.
	 */
	private void showRecarderStatus(byte type) {
		switch (type) {
		case RECORDER_STATE_RECARDING:
			mvAnimArea.setVisibility(View.VISIBLE);
			mvCancelArea.setVisibility(View.GONE);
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
		case RECORDER_STATE_CANALE:
			mvAnimArea.setVisibility(View.GONE);
			mvCancelArea.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Does nothing for empty text. Otherwise the text goes in a scrollable view inside a custom
	 * dialog.
	 */
	private void showInDialog(String value,String title){
		if(value.length()>0){
	 	    final CustomDialog alertDialog = new CustomDialog(this);
	 	    alertDialog.setTextTitle(title);
	 	    alertDialog.setTitleIcon(android.R.drawable.ic_dialog_info);
	 		LayoutInflater inflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
	 		View view = inflater.inflate(R.layout.gethostitem, null); 
	 		TextView textView = (TextView)view.findViewById(R.id.host_name_tv);   
	 		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
	 		textView.setText(value);
	 		alertDialog.addLayout(view);    
	 		alertDialog.show();
	 		alertDialog.setIsShowBtn(true, false);   
		}
	}

	/**
	 * Item 0 opens the gallery with request code 0. Item 1 opens the camera with request code 1,
	 * after storing the output path in theLarge for onActivityResult.
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle(R.string.ui_insert_image)
				.setIcon(android.R.drawable.btn_star).setItems(items, new DialogInterface.OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					public void onClick(DialogInterface dialog, int item) {
						// 相册选图
						if (item == 0) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
						}
						// 拍照
						else if (item == 1) {
							String savePath = "";
							// A folder is made only when external storage is mounted; otherwise
							// savePath stays empty and the toast below ends the flow.
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
										+ "/XIAOET/Camera/";
								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
									
								}
							}
							// 没有挂载SD卡，无法保存文件
							if (StringUtils.isEmpty(savePath)) {
								UIHelper.ToastMessage(GLCourseEvaluateDetailActivity.this, "无法保存照片，请检查SD卡是否挂载");
								return;
							}

							String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
							String fileName = "xet_" + timeStamp + ".jpg";// 照片命名
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);

							theLarge = savePath + fileName;// 该照片的绝对路径

							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 1);
						}
					}
				}).create();
		imageDialog.show();
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// A cancelled or failed pick changes nothing.
		if (resultCode != RESULT_OK)
			return;

		// Shows a zoom preview of the chosen full-size image.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					String bigImageUrl = msg.obj.toString();
					System.out.println("bigImageUrl=======>" + bigImageUrl);
					UIHelper.showImageZoomDialog(GLCourseEvaluateDetailActivity.this, bigImageUrl);
				}
			}
		};
		// Decodes bitmaps off the main thread, which is why the toast below goes through
		// runOnUiThread.
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				// Gallery result: resolves the Uri to a file path, and stops unless the file's
				// type is a photo.
				if (requestCode == 0) {
					if (data == null)
						return;
					Uri thisUri = data.getData();
					String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
					// 如果是标准Uri
					if (StringUtils.isEmpty(thePath)) {
						theLarge = ImageUtils.getAbsoluteImagePath(GLCourseEvaluateDetailActivity.this, thisUri);
					} else {
						theLarge = thePath;
					}
					if (!"photo".equals(MediaUtils.getContentType(FileUtils.getFileFormat(theLarge)))) {
						// Toast只能在UI线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(GLCourseEvaluateDetailActivity.this,
										getString(R.string.choose_image), Toast.LENGTH_SHORT)
										.show();
							}
						});
						return;
					}
					// 获取图片缩略图 只有Android2.1以上版本支持
					if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.ECLAIR_MR1)) {
						String imgName = FileUtils.getFileName(theLarge);
						bitmap = ImageUtils.loadImgThumbnail(GLCourseEvaluateDetailActivity.this, imgName,
								MediaStore.Images.Thumbnails.MICRO_KIND);
					}
					if (bitmap == null && !StringUtils.isEmpty(theLarge)) {
						bitmap = ImageUtils.loadImgThumbnail(theLarge, 460, 800);
					}
				} else if (requestCode == 1 && !StringUtils.isEmpty(theLarge)) {
					bitmap = ImageUtils.loadImgThumbnail(theLarge, 460, 800);
				}
				if (bitmap != null) {
					String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/XIAOET/Camera/";
					File savedir = new File(savePath);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					String largeFileName = FileUtils.getFileName(theLarge);
					String largeFilePath = savePath + largeFileName;

					// An already generated thumb_ file in the folder is used as is. Otherwise a
					// thumb_ copy is looked up and created only if missing, and that copy becomes
					// imgFile.
					if (largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()) {
						theThumbnail = largeFilePath;
						imgFile = new File(theThumbnail);
					} else {
						// 生成上传的缩略图
						String thumbFileName = "thumb_" + largeFileName;
						theThumbnail = savePath + thumbFileName;
						if (new File(theThumbnail).exists()) {
							imgFile = new File(theThumbnail);
						} else {
							try {
								ImageUtils.createImageThumbnail(GLCourseEvaluateDetailActivity.this, theLarge, theThumbnail,
										800, 80);
								imgFile = new File(theThumbnail);
							} catch (IOException e) {
								// If the thumbnail cannot be written, imgFile keeps whatever value
								// it had before, and no preview is shown.
								e.printStackTrace();
								return;
							}
						}
					}

					// The preview uses the full image, while imgFile, the thumbnail, is what the
					// next sendMsg uploads.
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
		// An ACTION_SEND broadcast triggers sendMsg through UIhandler on the main thread.
		if (intent.getAction().equals(ACTION_SEND)) {
			UIhandler.sendEmptyMessage(SEND_MSG);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is released only if initView created it.
		if (lvBeanRecordAdapter != null) {
			lvBeanRecordAdapter.destroy();
		}
	}

}
