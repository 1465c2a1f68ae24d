/*
 * Shows the reply thread for one parent message and lets the user reply with text, a held-down
 * voice recording or an image. Pages of replies are fetched on background threads that post their
 * results to the handler created in loadDetailData. initListData then merges each page into
 * listData, which the list adapter shares. The footer bar is switched between text, voice and
 * more-options layouts by sending message codes to UIhandler. Listeners fill _content, amrFile,
 * imgFile and contentLength, and sendMsg uploads them and reloads the first page. userRole decides
 * whether the teacher or the parent variant of each appContext call is used.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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
import com.dalrotia.jiaxt.app.adapter.ListViewParentMsgDetailAdapter;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.ParentMessage;
import com.dalrotia.jiaxt.app.bean.ParentMsgDetailInfo;
import com.dalrotia.jiaxt.app.bean.ParentMsgDetailList;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.FileUtils;
import com.dalrotia.jiaxt.app.common.ImageUtils;
import com.dalrotia.jiaxt.app.common.MediaUtils;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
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
 * 家长留言通知板
 */
@SuppressLint("HandlerLeak")
public class ParentMessageDetail extends AbstractDetailActivity {

	/**
	 * Delay in milliseconds between amplitude polls; mPollTask reposts itself with this delay for
	 * as long as a recording runs.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * Main-thread handler built in initView. It switches the footer layouts according to the codes
	 * below, plus 0 (hide the more panel) and 8 (show the more panel, or swap the recorder button
	 * back to the editor).
	 */
	private  Handler UIhandler;
	/**
	 * The codes 202 to 208 are kept apart from 0 and 8 because moreClickListener sends a raw View
	 * visibility value through the same handler.
	 */
	private final int CHANGE_BTN_TO_SEND = 202;
	private final int CHANGE_BTN_TO_MORE = 203;
	private final int CHANGE_LAYOUT_TO_SELECT = 204;
	private final int CHANGE_LAYOUT_TO_INPUT = 205;
	private final int CHANGE_BTN_TO_RECARDER = 206;
	private final int CHANGE_VIEW_TO_RECARDER = 207;
	private final int SEND_MSG = 208;
	private Button inputMore = null;
	private Button selcetMore = null;
	private GridView gridview = null;
	private LinearLayout layoutMore = null;
	private LinearLayout inputLayout = null;
	private LinearLayout selectLayout = null;
	/**
	 * Thumbnail file of the chosen or captured image. onActivityResult sets it, sendMsg uploads
	 * it, and it is cleared after a successful send or when a grid item is clicked.
	 */
	private File imgFile; 
	/**
	 * Full path of the selected image. For the camera it is set before the capture intent starts,
	 * so the result code can find the photo.
	 */
	private String theLarge;
	private String theThumbnail;
	/**
	 * File taken from recordUtils in stopRecorder; it is cleared when a recording is cancelled, is
	 * too short, or after a successful send.
	 */
	private File amrFile;
	private String _content;
	/**
	 * Voice length in seconds sent with the reply: the whole seconds the button was held, or the
	 * 60-second maximum when the timer ran out.
	 */
	private int contentLength = 0;
	/**
	 * Property key for the draft text. The draft is saved on every edit, restored in initView and
	 * removed after a successful send.
	 */
	private String tempReplyKey = AppConfig.TEMP_REPLY;
	 private FrameLayout mvFrame;  
	    private RelativeLayout mvAnimArea;  
	    private ImageView mvVolume;  
	    private RelativeLayout mvCancelArea;  
	    private LinearLayout mvTooShort;  
	    private TextView mvTimeMess; 
	/**
	 * Thread id from the ParentMessage extra; it stays 0 if no extra was passed.
	 */
	private int _id;
	/**
	 * 1 replaces the list and scrolls to the newest row (first load, filter, after send); 2
	 * prepends an older page from pull-to-refresh.
	 */
	private int actionTpye;
	/**
	 * Overwritten with the page index the server returns, so pull-to-refresh always asks for the
	 * page after the last one received.
	 */
	private int pageIndex = 0;
	private int _role;
	/**
	 * Receives load-thread results: what 1 carries a list, -1 an AppException, -100 only sets
	 * isGet, and any other server code just ends the refresh.
	 */
	private Handler handler;
	private PullToRefreshListView lvBeanRecord;
	private View lvBeanRecord_footer;
	private TextView lvBeanRecord_foot_more;
	private ProgressBar lvBeanRecord_foot_progress;
	protected PullToRefreshListView pullToRefreshListView;
	private TextView txv_beanRecord_date_range;
	private MediaPlayer mMediaPlayer;
	private ListViewParentMsgDetailAdapter lvBeanRecordAdapter;
	private DisplayMetrics dm;
	private LinearLayout mRecardStatusShow;
	private LinearLayout mRecardStatus;//录音布局
	private Button mFootPubcomment;///********发送按钮*****************/
	private Button mFootMore;///********更多按钮*****************/
	/**
	 * Backing list shared with lvBeanRecordAdapter. Every page is reversed before it is added, so
	 * the newest rows sit at the bottom.
	 */
	private List<ParentMsgDetailInfo> listData = new ArrayList<ParentMsgDetailInfo>();
	private Date startDate = null;
	private Date endDate = null;
	/**
	 * Created fresh by selcetByTime and handed to the selector dialog; while isSelect is true,
	 * load threads read "startDate" and "endDate" from it.
	 */
	private Map<String,Object> params= null;
	private TextView showSelectedTime = null;
	private String[] spinnerItems = null;	
	/**
	 * Parsed from the user's role string. 4 and 16 choose the teacher API calls; any other value,
	 * including 0 after a parse failure, chooses the parent calls.
	 */
	private int userRole = 0; 
	/**
	 * Passed to the selector dialog by selcetByTime; null unless setSpinnerItems was called.
	 */
	public String[] getSpinnerItems() {
		return spinnerItems;
	}

	public void setSpinnerItems(String[] spinnerItems) {
		this.spinnerItems = spinnerItems;
	}
	/**
	 * 回帖发送按钮
	 */
	private View.OnClickListener commentpubClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The text is copied into _content here because sendMsg reads the field and not the
			// editor.
			_content = mFootEditer.getText().toString();
			if(StringUtils.isEmpty(_content)){
				UIHelper.ToastMessage(v.getContext(), "请输入评论内容");
				return;
			}
			
			// The button stays disabled until sendMsg's result handler, or its empty-content
			// check, enables it again, which blocks double sends.
			mFootPubcomment.setEnabled(false);
			UIhandler.sendEmptyMessage(SEND_MSG);
		}
	};

	/**
	 * One listener serves the more button, the back-to-input button and the filter button, told
	 * apart by view id.
	 */
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.detail_foot_more:
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					// The current visibility is used as the message code: VISIBLE is 0, which
					// hides the panel, and GONE is 8, which shows it, so each click toggles the
					// panel.
					UIhandler.sendEmptyMessage(layoutMore.getVisibility());
					break;
				case R.id.detail_foot_add_input:
					UIhandler.sendEmptyMessage(CHANGE_LAYOUT_TO_INPUT);
					// Leaving the filter layout drops the date range and isSelect, so later loads
					// are unfiltered.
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
	
	private Handler mHandler;
	private ProgressDialog mProgress;
	private Mp3Recorder recordUtils;
	/**
	 * Runs every POLL_INTERVAL ms while recording and maps the recorder amplitude onto the volume
	 * icon; only stopRecorder's removeCallbacks ends the loop.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = recordUtils.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};
	/**
	 * Minimum and maximum recording lengths in seconds; the touch handler compares the minimum
	 * against milliseconds by multiplying it by 1000.
	 */
	private static final int RECORDER_TIME_MINTIME = 1;// 最短录音时间
	private static final int RECORDER_TIME_MAXTIME = 60;// 最长录音时间
	private static final byte RECORDER_STATE_SHORT = 1;//时间太短
	private static final byte RECORDER_STATE_RECARDING = 0;//正在录音
	private static final byte RECORDER_STATE_CANALE = 3;//取消发送语音
	private String savePath;
	private String fileName;
	/**
	 * Also used by the touch listener's state, to remember within the overtime branch that the
	 * stop has already been handled.
	 */
	private static final byte TWEET_PUBING = 2;//  发表中
	private static final byte TWEET_TYPE_CONTENT = 4;// 发送文本信息
	private static final byte TWEET_TYPE_VOICE = 5;// 发送音频信息
	/**
	 * This ticks once per second while isRecording is true. From tick 50 it shows the seconds
	 * left, for example 10 at tick 50 and 1 at tick 59, and it vibrates once at tick 50. At tick
	 * 60 it sets IS_OVERTIME, resets the counter and stops rescheduling itself. startRecorder also
	 * resets the counter, so each recording gets the full time.
	 */
	private int recordSeconds = 0;
	private Runnable mTimerTask = new Runnable() {
		public void run() {
			if (isRecording) {
				recordSeconds++;
				if(recordSeconds==RECORDER_TIME_MAXTIME){
					IS_OVERTIME = true;
					recordSeconds = 0;
					mvTimeMess.setVisibility(View.INVISIBLE);
				}else{
					if (recordSeconds >= RECORDER_TIME_MAXTIME - 10 ) {
						if(recordSeconds == RECORDER_TIME_MAXTIME-10){
							((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
						}
						mvTimeMess.setVisibility(View.VISIBLE);
						mvTimeMess.setText("录音时间还剩下"+(RECORDER_TIME_MAXTIME - recordSeconds)+"秒");
						
					}
					mHandler.postDelayed(mTimerTask, 1000);
				}
			}
		}

	};
	/**
	 * True from press to release. The prompt's completion callback checks it, so if the finger
	 * lifts before the beep ends, no recording starts. The timer also stops counting once it is
	 * false.
	 */
	private boolean  isRecording = false;
	/**
	 * Set by mTimerTask at the limit; while it is true, onTouch takes the overtime branch instead
	 * of the normal gesture handling.
	 */
	private boolean  IS_OVERTIME = false;
	private Button mFootVideoBtn;
	private EditText mFootEditer;
	private InputMethodManager imm;
	
	/**
	 * The anonymous fields keep per-gesture data between events: press time, press height and
	 * whether the finger is in the cancel zone.
	 */
	private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
		long startVoiceT = 0; //  录音开始时间
		long endVoiceT = 0;  //录音结束时间
		 int startY = 0;  //录音button的开始位置
		 byte state = RECORDER_STATE_RECARDING;//状态
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Once the timer has flagged the 60 s limit, every touch goes through this branch and
			// the normal DOWN/UP handling is skipped. Each event stops the recorder. After a cancel
			// the file is deleted; otherwise the first event moves state to TWEET_PUBING and the
			// lifted finger sends the file. Either clears IS_OVERTIME.
			if(IS_OVERTIME){
				mvTimeMess.setVisibility(View.INVISIBLE);
				stopRecorder();
				mFootVideoBtn.setBackgroundResource(R.color.weight_bar_buttonup);
				mFootVideoBtn.setText("按住  说话");
				if(state==RECORDER_STATE_CANALE){
					//取消
					deleteVoiceFile();
					amrFile = null;
					IS_OVERTIME = false;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					IS_OVERTIME = false;
					// An overtime clip is always reported as the full maximum length.
					contentLength = RECORDER_TIME_MAXTIME;
					if(amrFile != null){
						UIhandler.sendEmptyMessage(SEND_MSG);
					}
				}else{
					if(state!=TWEET_PUBING){
						state = TWEET_PUBING;
					}
				}
			}else{
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: //MotionEvent 在哪里按下  
				isRecording = true;
				// savePath is set before the prompt plays so that startRecorder, called when the
				// prompt completes, has a directory.
				savePath= getRecorderPath();
				//开始录音前播放提示声音：
				MediaPlayer prompt = MediaPlayer.create(ParentMessageDetail.this, R.raw.notificationsound);
				
				prompt.start();
				// Recording begins only once the prompt sound has finished, so the beep is not
				// captured, and only if the button is still held. fileName is assigned further
				// down, but before this callback can run on the main thread.
				prompt.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						if(isRecording){
							startRecorder(fileName);
						}
						mp.release();
					}
				});
				IS_OVERTIME = false;
				mFootVideoBtn.setBackgroundResource(R.color.weight_bar_buttondown);
				mFootVideoBtn.setText("松开  结束");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String timeStamp = sdf.format(new Date());
				// The name is the login uid, an underscore, a yyyyMMddHHmmss stamp and ".mp3";
				// deleteVoiceFile rebuilds the path from savePath and this name.
				fileName=appContext.getLoginUid()+"_"+timeStamp+".mp3";
				startY = (int) event.getY();
				startVoiceT = System.currentTimeMillis();
				mRecardStatusShow.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:    //手指在界面上抬起
				isRecording = false; 
				mFootVideoBtn.setBackgroundResource(R.color.weight_bar_buttonup);
				mFootVideoBtn.setText("按住  说话");
				endVoiceT = System.currentTimeMillis();
				// The duration is measured from press to release, so it includes the prompt sound
				// played before recording starts.
				long voiceT = endVoiceT - startVoiceT;
				
				stopRecorder();
				if (voiceT >=  RECORDER_TIME_MINTIME *1000 &&state!=RECORDER_STATE_CANALE) {//录音时间长度合适、未取消
					// Integer division truncates: a 1900 ms press gives 1 second, while a 900 ms
					// press fails the check above and is discarded.
					contentLength = (int)(voiceT/1000);//录音时长（秒）
					
					System.out.println("contentLength="+contentLength+"==="+voiceT);
					// A send happens only when stopRecorder obtained a file from the recorder.
					if(amrFile != null){
						UIhandler.sendEmptyMessage(SEND_MSG);
					}
					
                } else {
					// Cancelled and too-short clips are deleted from storage and forgotten, so
					// they cannot be sent later.
					deleteVoiceFile();
					amrFile = null;
                    if (voiceT < RECORDER_TIME_MINTIME * 1000) {//时间太短
                    	 showRecarderStatus(RECORDER_STATE_SHORT);  
					}
                    if(state == RECORDER_STATE_CANALE){//取消
                    	mvTimeMess.setVisibility(View.INVISIBLE);
                    }
				}
				
				break;
			case MotionEvent.ACTION_MOVE:// 在界面上移动
				int tempY = (int) event.getY();
				// Moving the finger more than a third of the screen height from the press point
				// arms cancel, e.g. more than 640 px on a 1920 px screen; moving back disarms it.
				if (Math.abs(startY - tempY) > dm.heightPixels / 3) {
					state = RECORDER_STATE_CANALE; 
					showRecarderStatus(RECORDER_STATE_CANALE);
					
				}else{
					state = RECORDER_STATE_RECARDING;
					showRecarderStatus(RECORDER_STATE_RECARDING);
				}
				break;
			}
		}
			// Returning false lets the Button's own touch handling run; because the button
			// consumes the press, this listener still receives the MOVE and UP events.
			return false;
		}
	};
	
	@Override
	protected int getContentViewId() {
		return R.layout.parent_message_detail_main;
	}
	
	@Override
	protected int getListVewTitleId(){
		return R.string.title_jzly_detail;
	}

	/**
	 * Wires up every footer view and listener, the list with its footer and pull-to-refresh, and
	 * both handlers used by the recording and layout code.
	 */
	@Override
	protected void initView() {
		isSelect = false;
		 try{
		        // A role string that is not a number throws and leaves userRole at 0, which
		        // selects the parent API calls.
		        if(user.getcUserRole()!=null){
                userRole =  Integer.parseInt(user.getcUserRole()); 
		        }
                System.out.println("userRole===" +userRole);
            } 
            catch (Exception e) {
            	userRole=0;//判断如果为空的时候
            }
		// Each branch tests a different code, so one message triggers at most one layout change.
		UIhandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == SEND_MSG) {
					//发送操作
					sendMsg();
				}
				// Code 8 is View.GONE sent by the more button: in voice mode it returns to the
				// text editor, otherwise it opens the more panel.
				if(msg.what==8){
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
				// Text mode with content: shows the send button in place of the more button.
				if (msg.what == CHANGE_BTN_TO_SEND) {
						mFootEditer.setVisibility(View.VISIBLE);
						mFootPubcomment.setVisibility(View.VISIBLE);
						mFootMore.setVisibility(View.GONE);
						mFootVideoBtn.setVisibility(View.GONE);
				}
				// Empty text mode: shows the more button again and hides the recording controls.
				if (msg.what == CHANGE_BTN_TO_MORE) {
						mFootEditer.setVisibility(View.VISIBLE);
						mFootMore.setVisibility(View.VISIBLE);
						mFootPubcomment.setVisibility(View.GONE);
						mFootVideoBtn.setVisibility(View.GONE);
						mRecardStatus.setVisibility(View.GONE);
				}
				// Voice mode: replaces the editor and send button with the hold-to-talk button and
				// its status area.
				if (msg.what == CHANGE_BTN_TO_RECARDER ) {
						mFootEditer.setVisibility(View.GONE);
						mFootPubcomment.setVisibility(View.GONE);
						mFootMore.setVisibility(View.VISIBLE);
						mFootVideoBtn.setVisibility(View.VISIBLE);
						mRecardStatus.setVisibility(View.VISIBLE);
					
				}
				if (msg.what == CHANGE_LAYOUT_TO_INPUT ) {
						selectLayout.setVisibility(View.GONE);
						inputLayout.setVisibility(View.VISIBLE);
					
				}
				if (msg.what == CHANGE_LAYOUT_TO_SELECT ) {
					selectLayout.setVisibility(View.VISIBLE);
					inputLayout.setVisibility(View.GONE);
				
				}
				
			}
		};
		// The display metrics supply the screen height used for the cancel threshold in the touch
		// listener.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Runs the poll, timer and too-short hint tasks on the main thread, which lets
		// stopRecorder cancel them with removeCallbacks.
		mHandler = new Handler();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		mFootVideoBtn = (Button) findViewById(R.id.footbar_recarder);
		
		//初始化录音按钮事件
		mFootVideoBtn.setOnTouchListener(recorderTouchListener);
		
		//发送回帖

		mFootPubcomment = (Button) findViewById(R.id.news_detail_foot_pubcomment);
		mFootPubcomment.setOnClickListener(commentpubClickListener);
		
		//更多、隐藏键盘
		mFootMore = (Button) findViewById(R.id.detail_foot_more);
		mFootMore.setOnClickListener(moreClickListener);
		layoutMore = (LinearLayout) findViewById(R.id.layout_more);
		inputLayout = (LinearLayout) findViewById(R.id.input_layout);
		selectLayout = (LinearLayout) findViewById(R.id.select_layout);
		
		//切换回输入
		inputMore= (Button) findViewById(R.id.detail_foot_add_input);
		inputMore.setOnClickListener(moreClickListener);
		//选择查询
		selcetMore= (Button) findViewById(R.id.selected_btn);
		selcetMore.setOnClickListener(moreClickListener);
		//显示查询时间 
		showSelectedTime = (TextView) findViewById(R.id.show_selected_time);
		

		//录音状态显示布局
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
		// The drawable order fixes the grid positions handled below: 0 filter, 1 voice, 2 image.
		gridview.setAdapter(new GridViewAdapter(this,new int[] { R.drawable.select_btn,
																 R.drawable.video_btn,
								                                 R.drawable.img_btn }));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Pending attachments are cleared first so that an earlier image or clip is not
				// sent together with the new choice.
				imgFile = null;
				amrFile = null;
				_content = null;//清理状态
				UIhandler.sendEmptyMessage(0);
				switch (position) {
				case 0://selecter 
					selcetByTime();
					
					break;	
				case 1://video_style
					UIhandler.sendEmptyMessage(CHANGE_BTN_TO_RECARDER);
					
					break;				
				case 2://img_style
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
					final CharSequence[] items = { getString(R.string.img_from_album),getString(R.string.img_from_camera) };
					imageChooseItem(items);
					break;
				default:
					break;

				}
			}
		});
		
		//输入文本编辑框
		mFootEditer = (EditText) findViewById(R.id.news_detail_foot_editer);
		mFootEditer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIhandler.sendEmptyMessage(0);
			}
		});
		mFootEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					UIhandler.sendEmptyMessage(0);
					// Focus only shows the send button when the editor already holds text, e.g. a
					// restored draft.
					if (mFootEditer.length() > 0) {
						UIhandler.sendEmptyMessage(CHANGE_BTN_TO_SEND);
					}
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
				}
			}
		});
		// Every edit saves the draft under tempReplyKey and switches between the send and more
		// buttons depending on whether text remains.
		mFootEditer.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				appContext.setProperty(tempReplyKey, s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// temp is assigned in onTextChanged, which runs before afterTextChanged for the
				// same edit.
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

				// Back with the send button visible only leaves the editor and restores the more
				// button, and the key is consumed; otherwise back behaves normally.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(mFootPubcomment.getVisibility() == View.VISIBLE){
							mFootEditer.clearFocus();
							UIhandler.sendEmptyMessage(CHANGE_BTN_TO_MORE);

							return true;
					}

				}
				return false;
			}
		});
		
		// 显示临时编辑内容
		UIHelper.showTempEditContent(this,  mFootEditer, tempReplyKey);
		
		// The adapter is given userRole, and it holds the same listData instance that initListData
		// changes.
		lvBeanRecordAdapter = new ListViewParentMsgDetailAdapter(this, listData, R.layout.pp_msg_item,userRole);
		lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBeanRecord_foot_more = (TextView)lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress = (ProgressBar)lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
		//设置控件属性
		lvBeanRecord = (PullToRefreshListView) findViewById(R.id.frame_listview_parent_message);
		lvBeanRecord.addFooterView(lvBeanRecord_footer);// 添加底部视图 必须在setAdapter前
		//设置属性
		lvBeanRecord.setAdapter(lvBeanRecordAdapter);
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//点击底部栏无效
				if(position == 0 || view == lvBeanRecord_footer) return;
				
				// The reply object is kept as the tag of the row's create-time TextView, or of the
				// row itself when the row is a TextView.
				ParentMsgDetailInfo info = null;
				if(view instanceof TextView)
					info = (ParentMsgDetailInfo) view.getTag();
				else{
					TextView tView = (TextView) view.findViewById(R.id.pp_message_createtime);
					info = (ParentMsgDetailInfo) tView.getTag();
				}
					if(info != null){
						// Only type-2 content whose URL extension maps to "photo" opens the zoom
						// dialog, using the image host prefix plus the stored content path.
						String URL = URLs.getInstance().URL_IMAGE_HOST + info.getContent();
						//图片消息点击放大显示
						if("photo".equals(MediaUtils.getContentType(FileUtils.getFileFormat(URL))) && info.getContentType() == 2){
							UIHelper.showImageZoomDialog(ParentMessageDetail.this,URL); 
						}
					}
				
			}});

		//设置滚动监听
	    lvBeanRecord.setOnScrollListener(new AbsListView.OnScrollListener(){

	        @Override  
	        public void onScrollStateChanged(AbsListView view, int scrollState) {  

				// Forwarded so the pull-to-refresh list can track scroll state while a custom
				// scroll listener is installed.
				lvBeanRecord.onScrollStateChanged(view, scrollState);

	            //数据为空--不用继续下面代码了  
	            if(listData.isEmpty()) return;  
	                  
	            try {  
	                view.getPositionForView(lvBeanRecord_footer);
	                view.getLastVisiblePosition();
	            } catch (Exception e) {  
	            }  
	        }  
	  
	        @Override  
	        public void onScroll(AbsListView view, int firstVisibleItem,  
	                int visibleItemCount, int totalItemCount) {  
	        		// Forwarded for the same reason as the scroll-state calls above.
	        		lvBeanRecord.onScroll(view, firstVisibleItem,
	                    visibleItemCount, totalItemCount); 
	        }  
	    });
		
		  //下拉加载更早的留言
		lvBeanRecord.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling down asks for the next page number as older messages, in prepend mode,
				// and keeps any active date filter.
				actionTpye = 2;
				
				pageIndex = pageIndex + 1;
				
				getLoadLvDataTread(pageIndex, true, startDate, endDate,_id,_role).start();
			}
		});
	}
	
	@Override
	protected void initData() {
		try {
			// A missing or unreadable extra leaves _id and _role at 0 and the default title;
			// exceptions are swallowed.
			ParentMessage parentMessage = (ParentMessage) getIntent().getSerializableExtra("ParentMessage");
			if(parentMessage != null){
				super.setTextTitle(parentMessage.getName());
				_id = parentMessage.getId();
				_role=parentMessage.getTeacherRole() ;
				 System.out.println("_role===" +_role);
			}		
		} catch (Exception e) {

		}
	}

	@Override
	protected void loadDetailData() {
		// Every result first hides the footer and ends the refresh indicator, whatever the
		// outcome.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				lvBeanRecord_footer.setVisibility(View.GONE);
				lvBeanRecord.onRefreshComplete();

				// While a filter is active, the filter layout is shown again after each load.
				if(isSelect)
				UIhandler.sendEmptyMessage(CHANGE_LAYOUT_TO_SELECT);
				
					try {
						if (msg.what == 1) {
							BaseListBean nlist = (BaseListBean) msg.obj;
							
							initListData(nlist);
						}
					
					else if (msg.what == -100) {
						isGet = true;						
					}else if (msg.what == -1) {
						UIHelper.ToastError(ParentMessageDetail.this, msg.obj);
					}
					}
					 catch (Exception e) {
						 AppException.run(e).makeToast(ParentMessageDetail.this);
					}				
		}
	};
		// The first load asks for page 0 in replace mode.
		actionTpye = 1;
		getLoadLvDataTread(0, true, startDate, endDate,_id,_role).start();
	}
	
	/**
	 * Merges one server page into listData according to actionTpye, then updates the list tag and
	 * the visible selection.
	 */
	private void initListData(BaseListBean nlist) {
		
		// The page index is taken from the response, not from the request.
		pageIndex = nlist.getPageIndex();

		if(actionTpye==1){
			listData.clear();
			listData.addAll(getReversedList(nlist.getBeanList()));
			// The count comes from the list's wrapped adapter, so it includes the footer row;
			// selecting the last position scrolls to the bottom.
			lvBeanRecord.setSelection(lvBeanRecord.getAdapter().getCount()-1);
		}else if(nlist.getPageIndex()<= nlist.getPageCount())
			listData.addAll(0,getReversedList(nlist.getBeanList()));
		
		//更新listView的Tag、listView的Adapter
		if(nlist.getTotalCount() == 0 && pageIndex <= 1) {
			lvBeanRecord.setTag(4);
		}
		else if(nlist.getPageIndex() > nlist.getPageCount()){
			lvBeanRecord.setTag(3);
			UIHelper.showToast(getString(R.string.load_full), Toast.LENGTH_SHORT);
			lvBeanRecordAdapter.notifyDataSetChanged();
		}
		else if(nlist.getPageIndex() < nlist.getPageCount()){
			lvBeanRecord.setTag(1);
			lvBeanRecordAdapter.notifyDataSetChanged();
		}
		if(isSelect&&endDate!=null&&startDate!=null){
			showSelectedTime.setText(getString(R.string.abstrac_tlist_time_start)+StringUtils.DateToString(startDate)+getString(R.string.abstrac_tlist_time_to)+StringUtils.DateToString(endDate));
		}
		lvBeanRecordAdapter.notifyDataSetChanged();
		// Scrolling again after notifyDataSetChanged makes the count include the rows just added.
		if(actionTpye==1)lvBeanRecord.setSelection(lvBeanRecord.getAdapter().getCount()-1);
		
	}
	/**
	 * Returns a new list in reverse order and leaves the argument unchanged, e.g. [a, b, c] gives
	 * [c, b, a]; an empty list gives an empty list.
	 */
	public List<ParentMsgDetailInfo> getReversedList(List<ParentMsgDetailInfo> list)
    {
          List<ParentMsgDetailInfo> reversed = new ArrayList<ParentMsgDetailInfo>();
          for(int m=list.size()-1;m>=0;m--)
        	  reversed.add(list.get(m));
        return reversed;
    }
	/**
	 * 线程加载数据
	 * @param pageIndex
	 * @param isRefresh
	 * @param _startDate
	 * @param _endDate
	 * @param id
	 * @param role
	 * @return
	 */
	private Thread getLoadLvDataTread(final  int pageIndex , final boolean isRefresh,final Date _startDate,final Date _endDate,final int id,final int role) {
		// The thread writes the startDate and endDate fields before fetching, because
		// getDataByUser reads those fields and not the date parameters.
		return new Thread() {
			@Override
			public void run() {
				try{
				Message msg = new Message();				
				try {
					startDate = _startDate;
					endDate = _endDate;
					//按时间筛选时使用选择对话框中的日期
					if(params != null && isSelect ){
						startDate =(Date)params.get("startDate");
						endDate =(Date)params.get("endDate");
					}
					
					BaseListBean baseListBean =  getDataByUser(pageIndex,isRefresh,id,role);
                     
					msg.obj = baseListBean;
					Result res = baseListBean.getResult();
					// A failed result turns its error code into msg.what and its message into
					// msg.obj, which the handler then branches on.
					if(res.OK()){
						msg.what = 1;
						msg.obj  = baseListBean;
					}
					else{
						msg.what = res.getErrorCode();
						msg.obj  = res.getErrorMessage();
					}
				} 
				catch (AppException e) {
					// An AppException is posted as code -1 with the exception, which the handler
					// shows through ToastError. Any other exception is only printed and no message
					// is posted.
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
				
			}catch (Exception e) {
				e.printStackTrace();

			}
				
			}
		};
	}
	/**
	 * Both branches call the same method but swap the id's position. Roles 4 and 16 pass -1
	 * followed by the id; every other role passes the id followed by -1.
	 */
	private ParentMsgDetailList getDataByUser(int pageIndex ,boolean isRefresh,int id,int role)throws AppException{

		ParentMsgDetailList list = null;
		  
		if(userRole == 4)
		{
		  list = appContext.getParentMsgDetailList(pageIndex,isRefresh,StringUtils.DateToString(startDate),StringUtils.DateToString(endDate),-1,id,role);
			 
		}
		else if(userRole == 16)
		{
			list = appContext.getParentMsgDetailList(pageIndex,isRefresh,StringUtils.DateToString(startDate),StringUtils.DateToString(endDate),-1,id,role);
		}
		else
		{
			 list = appContext.getParentMsgDetailList(pageIndex,isRefresh,StringUtils.DateToString(startDate),StringUtils.DateToString(endDate),id,-1,role);
		}
		
		return list;	
	}
	/**
	 * Runs on the main thread through UIhandler. It shows one progress dialog, uploads the pending
	 * text, voice and image on a worker thread, and on success clears everything and reloads page
	 * 0.
	 */
	private void sendMsg() {

		// An existing dialog is reused, so repeated send requests do not stack progress dialogs.
		if(mProgress==null)
        mProgress = ProgressDialog.show(this, null, "发送中···", true, true);
    mFootPubcomment.setEnabled(false);
	    // With no text, image or clip pending there is nothing to upload; the dialog is removed
	    // and the button enabled again.
	    if (_content == null && imgFile == null && amrFile == null) {
	        if(mProgress!=null)
            {
            mProgress.dismiss();
            mProgress=null;
            }
	        mFootPubcomment.setEnabled(true);
			UIHelper.ToastMessage(this, "请输入内容");
	        return;
	    }
	    
	    final Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	            //发送状态框
	            if(mProgress!=null)
                {
                mProgress.dismiss();
                mProgress=null;
                }
	            mFootPubcomment.setEnabled(true);
	            // what 1 is only posted when res.OK() held, so the success toast and the reset
	            // below go together.
	            if(msg.what == 1){
	                Result res = (Result)msg.obj;
	                UIHelper.ToastMessage(ParentMessageDetail.this, "发送成功");
	                if(res.OK()){
	                    mFootEditer.clearFocus();
	                    mFootEditer.setText("");
	                    imgFile = null;
	                    amrFile = null;
	                    _content = null;
	                    UIhandler.sendEmptyMessage(CHANGE_BTN_TO_MORE);
	                    appContext.removeProperty(tempReplyKey);
	                    //重新加载评论
	                    actionTpye =1;
	                    // After a send, the thread reloads page 0 in replace mode with the current
	                    // date range, so the new reply appears at the bottom.
	                    getLoadLvDataTread(0, true, startDate, endDate,_id,_role).start();
	                }
	            }else{
	                // For codes 0 and -1, msg.obj is always a String prepared by the worker
	                // thread.
	                UIHelper.showToast(msg.obj.toString(),Toast.LENGTH_SHORT);
	            }
	        }
	    };	    
	    //发送评论
	    new Thread(){
	        public void run() {
	                Message msg = new Message();
	                Result res = new Result();
	                
	                try {
	                	res = saveByUser();
	                    
	                    if(res.OK()){
	                        msg.what = 1;
	                        msg.obj = res;
	                    }else{
	                        msg.what = 0;
	                        msg.obj = "发送失败："+res.getErrorMessage();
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
	 * Roles 4 and 16 save a teacher reply and every other role a parent reply; both receive the
	 * same fields, of which any may be null.
	 */
	private Result saveByUser() throws AppException{
		
		Result res = null;
		
		if(userRole == 4)
		{
			res = appContext.saveTeacherCommentReply(_id, _role,_content, amrFile, imgFile, contentLength);   
		}
		else if(userRole == 16)
		{
			res = appContext.saveTeacherCommentReply(_id, _role,_content, amrFile, imgFile, contentLength);
		}
		else
		{
			res = appContext.saveParentCommentReply(_id, _role,_content, amrFile, imgFile, contentLength);
		}
		
 
		return res;		
	}	
	
	
              
         /**
          * Resets to page 0 in replace mode and builds a new load thread without starting it. The
          * thread and the params map are handed to the selector dialog.
          */
         private void selcetByTime() {
        	params = new HashMap<String,Object>();
        	pageIndex =0;
    		actionTpye =1;
        	Thread thread = getLoadLvDataTread(pageIndex, true, startDate, endDate,_id,_role);
        	 UIHelper.showSelectorDialog(ParentMessageDetail.this, thread, startDate, endDate,params,getSpinnerItems());
         } 
    
    /**
     * From API 11 on, the content ClipboardManager is used; older versions fall back to the text
     * ClipboardManager, both through setText.
     */
    @SuppressLint("NewApi")
	public void setClipBoard(String content){
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
             clipboard.setText(content); 
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
            clipboard.setText(content);
		}
    }    
    	/**
    	 * Starts only when savePath is set. The timer is reset here so each recording gets the
    	 * full 60 seconds, and the first amplitude poll and timer tick are scheduled.
    	 */
    	private void startRecorder(String name) {
			try {
				if (!StringUtils.isEmpty(savePath)) {
					recordUtils.startRecording(savePath, name);
					recordSeconds = 0;
					mHandler.postDelayed(mPollTask, POLL_INTERVAL);
					mHandler.postDelayed(mTimerTask, 1000);

				}
			} catch (Exception e) {
				// If starting the recorder throws, neither task is scheduled and the UI simply
				// shows no volume changes.
				e.printStackTrace();
			}
		}
    
		/**
		 * Removing both tasks here is what ends their self-rescheduling loops. The recorder's file
		 * is then stored in amrFile, and the volume icon reset to its lowest level.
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
				mvVolume.setImageResource(R.drawable.tweet_amp1);//更新话筒大小
			}  
	    /**
	     * 删除录音文件
	     */
	    private void deleteVoiceFile() {
	    	// The path is a plain concatenation, which works because getRecorderPath ends savePath
	    	// with a separator.
	    	File voiceFile = new File(savePath+fileName);
	    	voiceFile.delete();
	    }
		/**
		 * The amplitude is truncated to an int and each pair of values picks one of seven icons,
		 * e.g. 5.7 becomes 5 and shows amp3. Values of 12 and above, or below 0 after truncation,
		 * show amp7.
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
		 * 录音文件保存目录，不存在则创建
		 */
		private String getRecorderPath() {
			// The directory is created on first use; the result of mkdirs is not checked.
			String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DALROTIA" + File.separator;
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			return savePath;
		}
		/**
		 * 切换录音提示状态：录音中、时间太短、取消
		 */
		private void showRecarderStatus(byte type) {
			// RECARDING and CANALE swap the animation and cancel areas. SHORT shows the too-short
			// hint and hides it again after one second through mHandler.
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
		public void imageChooseItem(CharSequence[] items) {
			// Item 0 opens a content chooser with request code 0, and item 1 the camera with
			// request code 1; onActivityResult branches on these codes.
			AlertDialog imageDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.ui_insert_image)
			.setIcon(android.R.drawable.btn_star)
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// 相册选图
					if (item == 0) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
					}
					// 手机拍摄
					else if (item == 1) {
						String savePath = "";
						// Photos are saved only when external storage is mounted; otherwise
						// savePath stays empty and the toast below is shown.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/XIAOET/Camera/";
							File savedir = new File(savePath);
							if (!savedir.exists()) {
								savedir.mkdirs();
							}
						}
						// 没有挂载SD卡，无法保存文件 
						if(StringUtils.isEmpty(savePath)){ 
							UIHelper.ToastMessage(ParentMessageDetail.this, "无法保存照片，请检查SD卡是否挂载"); 
							return; 
						} 
						String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); 
						String fileName = "xet_" + timeStamp + ".jpg"; 
						File out = new File(savePath, fileName); 
						Uri uri = Uri.fromFile(out); 
						// theLarge is set before launching the camera, because the result intent
						// for a capture with EXTRA_OUTPUT may carry no data.
						theLarge = savePath + fileName;
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
						startActivityForResult(intent, 1); 
					}
				}
			}).create();
			imageDialog.show();
		}
	    @Override 
	    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){ 
	        // Only successful results are handled; cancelled pickers and cancelled captures are
	        // ignored.
	        if(resultCode == Activity.RESULT_OK){ 
	        	
	    		// Shows the picked image in the zoom dialog once the worker thread has prepared
	    		// its upload thumbnail.
	    		final Handler handler = new Handler(){
					public void handleMessage(Message msg) {
						if(msg.what == 1){
							if(msg.obj != null){
								String bigImageUrl = msg.obj.toString();
								UIHelper.showImageZoomDialog(ParentMessageDetail.this, bigImageUrl);
								System.out.println("bigImageUrl=======>" +bigImageUrl);
							}
						}
					}
				};
	            // Image decoding and thumbnail writing run on a worker thread; the handler above
	            // receives the preview path.
	            new Thread(){
	                public void run() {
	                    Bitmap bitmap = null;
	                    if(requestCode == 0){
							if (data == null)
								return;
									Uri thisUri = data.getData();
									// A path is first resolved as a non-standard URI; if that
									// fails, the standard MediaStore lookup is used.
									String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
									// 如果是标准Uri
									if (StringUtils.isEmpty(thePath)) {
										theLarge = ImageUtils.getAbsoluteImagePath(ParentMessageDetail.this,thisUri);
									} else {
										theLarge = thePath;
									}
					                if("photo".equals(MediaUtils.getContentType(FileUtils.getFileFormat(theLarge)))){
				                		if (AppContext.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
							                String imgName = FileUtils.getFileName(theLarge);
						                    // On new enough APIs a MediaStore micro thumbnail is
						                    // tried first; if it is null, the file itself is
						                    // decoded scaled to 640x800.
						                    bitmap = ImageUtils.loadImgThumbnail(ParentMessageDetail.this,imgName,MediaStore.Images.Thumbnails.MICRO_KIND);
						                }
						                //如果bitmap在前面已经被收回了
						                if(bitmap == null && !StringUtils.isEmpty(theLarge))
						                	bitmap = ImageUtils.loadImgThumbnail(theLarge,640,800);
				                	}
				                	else{
				                		// A file that is not a photo is rejected with a toast on
				                		// the UI thread, and nothing is attached.
				                		runOnUiThread(new Runnable() {
				                			public void run() {
				                				Toast.makeText(ParentMessageDetail.this, getString(R.string.choose_image), Toast.LENGTH_SHORT).show();
				                			}
				                		});
				                		return;
				                	}
								
	                    }
	                    else if(requestCode == 1){
	                        if(!StringUtils.isEmpty(theLarge)){
		                        bitmap = ImageUtils.loadImgThumbnail(theLarge,640,800);
	                        }
	                    }
	                  //保存图片到本地和显示
	                    if(bitmap != null){
								String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/XIAOET/Camera/";
								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
								
								String largeFileName = FileUtils.getFileName(theLarge);
								String largeFilePath = savePath+largeFileName;
								//判断是否已存在缩略图
					            if(largeFileName.startsWith("thumb_") && new File(largeFilePath).exists()){
					            	theThumbnail = largeFilePath;
									imgFile = new File(theThumbnail);
					            }
					            else{
					            //生成上传的缩略图
									String thumbFileName = "thumb_"+largeFileName;
									theThumbnail = savePath+thumbFileName;
					                //判断是否已存在thumbnail					        
					            	if(new File(theThumbnail).exists())
					            		imgFile = new File(theThumbnail);
					            	else{
										try {
											// Writes the upload copy under the thumb_ name; on an
											// IOException, nothing is attached and no preview is
											// shown.
											ImageUtils.createImageThumbnail(ParentMessageDetail.this,theLarge,theThumbnail, 800, 90);
											imgFile = new File(theThumbnail);
										} catch (IOException e) {
											e.printStackTrace();
											return;
										}
					            	}
								
					            }
					            Message msg = new Message();
					            msg.what = 1;
					            // The preview shows the full image path, while the smaller
					            // thumbnail is what sendMsg uploads.
					            msg.obj = theLarge;
					            System.out.println("theLarge======>" +theLarge);
					            handler.sendMessage(msg);
						}
				 }
	            }.start();
	        }
	    }
		
		@Override
		protected void onBaseReceiver(Intent intent) {
			super.onBaseReceiver(intent);	
			// The ACTION_SEND broadcast sends whatever text, image or clip is currently pending,
			// just like the send button.
			if(intent.getAction().equals(ACTION_SEND)){
				//执行信息同步操作
				UIhandler.sendEmptyMessage(SEND_MSG);
			}			
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The adapter is released after the base class has torn down the activity.
			if(lvBeanRecordAdapter != null)lvBeanRecordAdapter.destroy();
		}		
		


}
