/*
 * Plays one video in a StreamVideoView, either from a videoUrl extra or, when a serialNo extra is
 * given, from the first file a background request returns for that serial number. loadData runs
 * the request on a worker thread and hands the result to a UI-thread Handler, which builds the URL
 * and calls palyVideo. One shared progress dialog covers loading. A LoadingWatchdog thread
 * animates the dialog's text each second and closes it with a toast after OUT_TIME seconds. When a
 * serial-number video ends, a button lets the user fetch and play again.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.VideoFileInfo;
import com.dalrotia.jiaxt.app.bean.VideoFileList;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.StreamVideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 视频播放
 * 
 * 
 * Nothing starts this screen: it is the system-player (StreamVideoView) twin of VideoPlayerActivity,
 * which every camera and file list opens with the camera or file object. Its extras serialNo,
 * videoUrl and cameraName would come from the same rows; it is not made a fallback for
 * LibsChecker, because a false check has already handed the player to Vitamio's own setup screen.
 */
@SuppressLint("HandlerLeak")
public class VideoDetailActivity extends AbstractDetailActivity {

	private String cameraName;
	private RelativeLayout top_rly = null;
	private StreamVideoView videoView = null;
	/**
	 * Holds either the extra or the URL rebuilt by loadData as server plus file name. It is
	 * URL-decoded before being played.
	 */
	private String videoUrl = null;
	private String serialNo = null;
	/**
	 * Only one watchdog runs at a time. outTime starts a new one only when this is null or its
	 * thread has finished.
	 */
	private Thread progressThread = null;
	private ProgressDialog progressDialog = null;
	private Button btn = null;
	/**
	 * Holds the playback position saved by the error listener. It is reset to 0 when a video
	 * completes.
	 */
	private int curPosition = 0;
	private boolean isOnline = false;
	private MediaController mediaController = null;
	private int width;
	private int height;

	private long currentTime = 0;
	private String[] progressMsgs;

	@Override
	protected int getContentViewId() {
		return R.layout.video_player;
	}

	@Override
	protected int getListVewTitleId() {
		return R.string.title_video_paly;
	}

	@Override
	protected void initView() {
		if (getIntent().getStringExtra("serialNo") != null) {
			serialNo = getIntent().getStringExtra("serialNo");
		}
		if (getIntent().getStringExtra("videoUrl") != null) {
			videoUrl = getIntent().getStringExtra("videoUrl");
		}
		if (getIntent().getStringExtra("cameraName") != null) {
			cameraName = getIntent().getStringExtra("cameraName");
		}
		this.setTextTitle(cameraName);
		System.out.println("serialNo===========" + serialNo);
		top_rly = (RelativeLayout) findViewById(R.id.top_tool);
		videoView = (StreamVideoView) findViewById(R.id.videoView);
		/* 有新视频 */
		btn = (Button) findViewById(R.id.next_video_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (serialNo != null) {
					loadData();
					isOnline = true;
					btn.setVisibility(View.GONE);
				}
			}
		});

		// isOnline is set after loadData returns, but still before palyVideo runs, because
		// palyVideo is only reached later from the handler message. So fetched videos never get a
		// MediaController.
		if (serialNo != null) {
			loadData();
			isOnline = true;
		}else{			
			// 播放视频
			palyVideo(videoUrl);	
		}
	}

	private Handler handler;

	private void loadData() {
		showProgressDialog();// 加载进度对话框
		// The Handler is built on the calling UI thread, so handleMessage runs there and may touch
		// views. what 1 carries the file list; any other value carries an error message or
		// exception to toast.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						VideoFileList videoFileList = (VideoFileList) msg.obj;
						if (videoFileList.getBeanList().size() > 0) {
							VideoFileInfo videoFileInfo = (VideoFileInfo) videoFileList
									.getBeanList().get(0);
							// Only the first list entry is played. Its URL is the server prefix
							// joined straight to the file name, with no separator added.
							videoUrl = videoFileList.getServer()
									+ videoFileInfo.getFileName();
							palyVideo(videoUrl);
						} else {
							dismissProgressDialog();// 关闭进度对话框
							Toast.makeText(VideoDetailActivity.this, "暂无视频...",
									Toast.LENGTH_LONG).show();
						}
					} else {
						dismissProgressDialog();// 关闭进度对话框
						Toast.makeText(VideoDetailActivity.this,
								(msg.obj).toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					AppException.run(e).makeToast(VideoDetailActivity.this);
					dismissProgressDialog();// 关闭进度对话框
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				Result res = new Result();
				try {
					VideoFileList videoFileList = appContext
							.getVideoFileList(0, 0, true, null, null, serialNo);
					res = videoFileList.getResult();
					if (res.OK()) {
						msg.what = 1;
						msg.obj = videoFileList;
					} else {
						msg.what = res.getErrorCode();
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// -1 marks a thrown exception, whose text the handler's else branch then
					// toasts.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void loadDetailData() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Only landscape resizes the view to the full display size. Turning back to portrait keeps
		// the last size set.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoView.setmVideoWidth(width);
			videoView.setmVideoHeight(height);
		}
		super.onConfigurationChanged(newConfig);
	}

	private void palyVideo(String videoUrl) {
		try {
			currentTime = System.currentTimeMillis();
			if (progressDialog == null)
				showProgressDialog();// 加载进度对话框
			String fileRealPath = null;
			try {
				// UTF-8 is always supported in Java, so this catch is never reached.
				fileRealPath = URLDecoder.decode(videoUrl, "UTF-8");

			} catch (UnsupportedEncodingException e1) {
			}
			videoView.setVideoURI(Uri.parse(fileRealPath));
			if (!isOnline) {
				mediaController = new MediaController(this);
				videoView.setMediaController(mediaController);
			}
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaplayer) {
					dismissProgressDialog();// 关闭进度对话框
					mediaplayer.start();
					btn.setVisibility(View.GONE);
				}
			});

			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaplayer) {
					curPosition = 0;
					videoView.pause();
					if (serialNo != null)// 判断是否有新视频 加载
						btn.setVisibility(View.VISIBLE);
				}
			});

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
					// Returning true marks the error as handled for the player. The position is
					// kept, and the dialog is shown again, which also starts a watchdog if none is
					// running.
					videoView.pause();
					curPosition = videoView.getCurrentPosition();
					showProgressDialog();// 加载进度对话框
					return true;
				}
			});
			videoView.requestFocus();
			videoView.start();

		} catch (Exception e) {
			// Any failure while setting up playback only closes the dialog, with no message to the
			// user.
			dismissProgressDialog();// 关闭进度对话框
		}
	}

	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog() {
		// The watchdog starts first. The dialog is then created on the main thread through
		// mHandler, where the null check keeps repeated calls down to one dialog.
		this.outTime();
		mHandler.post(new Runnable() {
			public void run() {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(
							VideoDetailActivity.this, null, "正在努力加载中", false,
							false);
					progressDialog.setCancelable(true);
				}

			}
		});
	}

	/**
	 * 关闭进度对话框
	 */
	private void dismissProgressDialog() {
		mHandler.post(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Sets the watchdog length in seconds and also serves as the message code for timeout. Codes 1
	 * to 19 are progress ticks.
	 */
	private static final int OUT_TIME = 20;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == OUT_TIME) {
				// 关闭对话框
				top_rly.setVisibility(View.VISIBLE);
				UIHelper.ToastMessage(VideoDetailActivity.this,
						"加载时间过长,返回再试一次？");
				dismissProgressDialog();// 关闭进度对话框
			}
			// The tilde count is ((what - 1) % 5) + 1. For what 7 the loop resets at j 0 and 5,
			// leaving two tildes. Code 0 from the first tick matches neither branch, so the text
			// first changes after two seconds.
			if (msg.what > 0 && msg.what < OUT_TIME) {
				String tildes = "";
				try {
					for (int j = 0; j < msg.what; j++) {
						if (j % 5 == 0)
							tildes = "";
						tildes += "~";
					}
					if (progressDialog != null)
						progressDialog.setMessage("正在努力加载中" + tildes);
				} catch (Exception e) {
					progressDialog.setMessage("正在努力加载中 ...");
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 每秒更新一次加载提示，超时后提示并关闭进度对话框
	 */
	private void outTime() {
		if (progressThread == null || !progressThread.isAlive()) {
			progressThread = new Thread(new LoadingWatchdog());
			progressThread.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each press toggles the top toolbar, and every touch event is consumed here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (top_rly.getVisibility() == View.GONE) {
				top_rly.setVisibility(View.VISIBLE);
			} else {
				top_rly.setVisibility(View.GONE);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog is dismissed directly here, not posted like dismissProgressDialog does,
			// before the default back handling runs.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			return super.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);
	}

	class LoadingWatchdog implements Runnable {
		@Override
		public void run() {
			// The activity's monitor is held for the whole run. After each one-second sleep, tick
			// i is sent while the dialog shows; progressDialog is copied to a local so the null
			// check and isShowing see the same object.
			synchronized (VideoDetailActivity.this) {
				for (int i = 0; i < OUT_TIME; i++) {
					try {
						Thread.sleep(1000);
						ProgressDialog dialog = progressDialog;
						if (dialog != null && dialog.isShowing())
							// 当前显示状态所在就发送提示,关掉以后就不再发送了
							mHandler.sendEmptyMessage(i);
					} catch (InterruptedException e) {
					}
				}

				ProgressDialog dialog = progressDialog;
				if (dialog != null && dialog.isShowing())
					mHandler.sendEmptyMessage(OUT_TIME);// 关闭对话框
			}
		}
	}

}
