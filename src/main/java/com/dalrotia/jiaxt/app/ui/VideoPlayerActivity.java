/*
 * Plays one video with the Vitamio player: either a single recorded file passed in through the
 * intent, or, for a camera, a chain of files fetched from the server one at a time. For a camera,
 * loadData fetches a file list on a worker thread, and handler plays the first entry. The next
 * button repeats the lookup from the time of the file last played. Each play rebuilds the
 * VideoView and shows a loading overlay whose watchdog thread ticks once a second through
 * mHandler, animating the text and giving up after OUT_TIME ticks. progressThread is shared by the
 * UI thread and the watchdog and marks which watchdog is current.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.VideoCameraInfo;
import com.dalrotia.jiaxt.app.bean.VideoFileInfo;
import com.dalrotia.jiaxt.app.bean.VideoFileList;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 视频播放类
 */
public class VideoPlayerActivity extends BannerActivity {

	private AppContext appContext; // 全局Context

	private RelativeLayout top_rly = null; // 头部按钮栏
	/**
	 * Set true when a camera is handed in; online playback gets no MediaController.
	 */
	private boolean isOnline = false; // 是否在线播放
	private String videoUrl = null; // 视频URL
	private String serialNo = null; // 设备号
	private String cameraName = null; // 播放视频摄像机名称
	private Button btn = null; // 下一个视频按钮

	/**
	 * Time of the file last chosen; each camera lookup starts from it.
	 */
	private String startTime;

	/**
	 * The message codes for mHandler are kept above OUT_TIME so they never collide with the
	 * watchdog's tick codes 1 to 19.
	 */
	private static final int SHOW_PROGRESS = 101;

	private static final int DISMISS_PROGRESS = 102;

	/**
	 * The current watchdog, or null when none runs. A dismiss clears it, which also makes the
	 * running watchdog leave its loop.
	 */
	private Thread progressThread = null;
	/**
	 * Seconds the watchdog waits before giving up on a load; also the mHandler code for that
	 * timeout.
	 */
	private static final int OUT_TIME = 20;

	
	
	/**
	 * Receives the list from loadData. On success only the first file is played, its URL being the
	 * list's server plus the file name, and the next lookup starts at its time. An empty list just
	 * hides the loading view and shows a notice.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					VideoFileList vfl = (VideoFileList) msg.obj;
					// After the next button the list starts at the file just played, which is passed over.
					if (vfl.getBeanList().size() > 0 && (vfl.getServer() + ((VideoFileInfo) vfl.getBeanList().get(0)).getFileName()).equals(videoUrl))
						vfl.getBeanList().remove(0);

					if (vfl.getBeanList().size() > 0) {
						VideoFileInfo fileInfo = (VideoFileInfo) vfl.getBeanList().get(0);
						startTime = fileInfo.getTime();
						videoUrl = vfl.getServer() + fileInfo.getFileName();
						palyVideo(videoUrl);
						
					} else {
						dismissProgressDialog();
						Toast.makeText(VideoPlayerActivity.this, "暂无视频...",
								Toast.LENGTH_LONG).show();

					}
				} else {
					// Server error codes and the -1 network case land here, with the message text
					// in obj.
					Toast.makeText(VideoPlayerActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					dismissProgressDialog();
				}
			} catch (Exception e) {
				AppException.run(e).makeToast(VideoPlayerActivity.this);
				dismissProgressDialog();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.videoplayer);
		super.onCreate(savedInstanceState);
		setTextTitle(getString(R.string.title_video_paly));
		appContext = (AppContext) getApplication();
		initUI();
	}

	private void initUI() {
		try {
			// If the Vitamio libraries are not ready, nothing is set up and the screen stays
			// empty; an exception from the check is only logged, and setup goes on.
			if (!LibsChecker.checkVitamioLibs(this))
				return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		///获取视频摄像机信息
		VideoCameraInfo vci = (VideoCameraInfo) getIntent()
				.getSerializableExtra("VideoCameraInfo");

		// A camera extra switches to online mode, and its course start time seeds the first
		// lookup.
		if (vci != null) {
			isOnline = true;
			serialNo = vci.getSerialNo();
			cameraName = vci.getName();
			startTime = vci.getVideoCourseInfo().getStartTime();
		}
		////获取视频文件信息
		VideoFileInfo vfi = (VideoFileInfo) getIntent()
				.getSerializableExtra("VideoFileInfo");
		// A file extra sets the URL; if both extras are present, the file's camera name is the one
		// used for the title.
		if (vfi != null) {
			cameraName = vfi.getCameraName();
			videoUrl = vfi.getServer() + vfi.getFileName();
		}

		mViewHolder = (RelativeLayout) this.findViewById(R.id.view_holder);
		playLoading = (RelativeLayout) findViewById(R.id.play_loading);
		playLoadingMsg = (TextView) findViewById(R.id.loading_tv);
		playLoadingMsg.setText("正在努力加载中");

		top_rly = (RelativeLayout) findViewById(R.id.top_tool);
		btn = (Button) findViewById(R.id.next_video_btn);
		btn.setOnClickListener(btnnClickListener);
		setTextTitle(cameraName);
		if (isOnline)
			loadData();
		else
			palyVideo(videoUrl);
	}

	@SuppressLint("HandlerLeak")
	private void loadData() {
		showProgressDialog();
		new Thread() {
			public void run() {
				Message msg = new Message();
				Result res = new Result();

				try {

					VideoFileList vfl = appContext.getVideoFileList(0, 0, true,
							StringUtils.getStringTimeNum(startTime), null,
							serialNo);
					res = vfl.getResult();
					if (res.OK()) {
						msg.what = 1;
						msg.obj = vfl;

					} else {
						// The error code becomes the message code, so handler treats the result as
						// an error unless the code is 1, and toasts obj.
						msg.what = res.getErrorCode();
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = "网络有异常";
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rescales the current video to the new screen shape; there is nothing to rescale before
		// the first play.
		if (mVideoView != null)
			mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DISMISS_PROGRESS) {
				// progressThread is cleared only when the overlay was showing; this lets the next
				// showProgressDialog start a fresh watchdog and makes the old one leave its loop.
				if (playLoading.getVisibility() == View.VISIBLE) {
					playLoading.setVisibility(View.GONE);
					progressThread = null;
				}
			}
			if (msg.what == SHOW_PROGRESS) {
				if (playLoading.getVisibility() == View.GONE)
					playLoading.setVisibility(View.VISIBLE);
			}
			// Timeout: hide the overlay and bring back the top bar so the user can leave.
			if (msg.what == OUT_TIME) {
				dismissProgressDialog();
				top_rly.setVisibility(View.VISIBLE);
				if (!isFinishing())
					UIHelper.showToast("加载时间过长,返回再试一次？", Toast.LENGTH_SHORT);
			}
			// Watchdog ticks 1 to 19 animate one to three tildes in a cycle, and tick 0 falls
			// through unused. For tick 5 the string resets at i=0 and again at i=3, leaving two
			// tildes.
			if (msg.what > 0 && msg.what < OUT_TIME) {
				try {
					String tildes = "";
					for (int i = 0; i < msg.what; i++) {
						if (i % 3 == 0)
							tildes = "";
						tildes += "~";
					}
					playLoadingMsg.setText("正在努力加载中" + tildes);
				} catch (Exception e) {

				}
			}
			super.handleMessage(msg);
		}
	};

	// 视频播放正常
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		// Both the player and the view are started, and the next button stays hidden while a file
		// plays.
		public void onPrepared(MediaPlayer mediaPlayer) {
			dismissProgressDialog();
			mediaPlayer.start(); // 播放器准备好了，播放视频
			mVideoView.start();
			btn.setVisibility(View.GONE);
			if (mediaController != null)
				mediaController.setFileName(""); // 不显示文件名
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		// For camera playback the button stays the next-file control. For a single file it becomes
		// a finished label, and clicking it then does nothing because serialNo is null.
		public void onCompletion(MediaPlayer mediaPlayer) {
			dismissProgressDialog();
			mVideoView.pause();
			if (serialNo != null) {
				btn.setVisibility(View.VISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
				btn.setText("播放完成");
			}

		}
	};

	private View.OnClickListener btnnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next_video_btn:
				btn.setVisibility(View.GONE);
				// The lookup runs from startTime, the time of the file just finished; handler
				// drops that file if it comes back first in the list.
				if (serialNo != null) {
					loadData();
					isOnline = true;
				}
				break;
			}
		}
	};

	// 控制视频
	private void palyVideo(String url) {
		try {
			showProgressDialog();
			// 视频URL
			String fileRealPath = null;
			try {
				// UTF-8 is always supported, so fileRealPath holds the decoded URL.
				fileRealPath = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			// A fresh VideoView is built for every play; the old one is stopped and removed first,
			// so only one sits in the holder.
			if (mVideoView != null) {
				mVideoView.stopPlayback();
				mViewHolder.removeView(mVideoView); // 移除旧的VideoView
				mVideoView = null;
			}
			// 重新构建
			mVideoView = new VideoView(this);
			mVideoView.setDrawingCacheBackgroundColor(Color.WHITE);
			mViewHolder.addView(mVideoView); // 将VideoView加入
			/** 设置回调函数 */
			mVideoView.setOnPreparedListener(mPreparedListener);
			mVideoView.setOnCompletionListener(mCompletionListener);
			mVideoView.setVideoURI(Uri.parse(fileRealPath));
			mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH); // 视频质量
			// 非在线播放时，构建一个控制器
			if (!isOnline) {
				mediaController = new MediaController(this);
				mVideoView.setMediaController(mediaController);
			}
		} catch (Exception e) {
			dismissProgressDialog();
		}
	}

	private MediaController mediaController = null;

	private VideoView mVideoView;

	// 视频容器
	private RelativeLayout mViewHolder;

	private RelativeLayout playLoading = null; // 加载进度条
	private TextView playLoadingMsg;

	/**
	 * A watchdog is started only when none is current, so repeated shows within one load share one
	 * timeout.
	 */
	private void showProgressDialog() {
		if (progressThread == null)
			outTime();
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	private void dismissProgressDialog() {
		mHandler.sendEmptyMessage(DISMISS_PROGRESS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Each touch-down toggles the top bar, and returning true consumes every touch event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (top_rly.getVisibility() == View.GONE) {
				top_rly.setVisibility(View.VISIBLE);
			} else {
				top_rly.setVisibility(View.GONE);
			}
		}
		return true;
	}

	private void outTime() {
		progressThread = new Thread(new LoadingWatchdog());
		progressThread.start();
	}

	/**
	 * Runs on its own thread and posts to mHandler rather than changing views itself; it only
	 * reads the overlay's visibility.
	 */
	class LoadingWatchdog implements Runnable {
		public void run() {
			int count = 0;
			// A watchdog ends once a later load has started its own.
			while (count < OUT_TIME && progressThread == Thread.currentThread()) {
				try {
					Thread.sleep(1000);
					// Ticks are sent only while the overlay shows, but the count still advances,
					// so the timeout is measured in elapsed seconds.
					if (playLoading.getVisibility() == View.VISIBLE) {
						mHandler.sendEmptyMessage(count);
					}
					count++;
				} catch (InterruptedException e) {
				}
			}
			//如果超时
			if (progressThread == Thread.currentThread() && playLoading.getVisibility() == View.VISIBLE) {
				mHandler.sendEmptyMessage(OUT_TIME);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

}
