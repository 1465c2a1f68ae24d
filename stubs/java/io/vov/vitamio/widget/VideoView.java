/*
 * Prepared and completion each arrive as a posted call, so a listener sees both within two
 * main-looper turns, with no picture drawn and no stream opened.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's VideoView (io.vov.vitamio.widget), which Maven Central does not serve. It
 * draws nothing. setVideoURI keeps the URI, opens a stand-in MediaPlayer on it and reports it
 * prepared to the listener on the main thread, as the real view does once the stream is open;
 * start, pause and stopPlayback drive that player, whose completion reaches the listener set here.
 */
public class VideoView extends View {

	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	private boolean mPrepared = false;
	private boolean mStartWhenPrepared = false;
	private int mVideoQuality = MediaPlayer.VIDEOQUALITY_MEDIUM;
	private int mVideoLayout = VIDEO_LAYOUT_SCALE;
	private float mAspectRatio = 0;
	private MediaController mMediaController;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	public VideoView(Context context) {
		super(context);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	/**
	 * The controller is only stored, never attached or shown, whereas Vitamio's view attaches it
	 * and shows it during playback.
	 */
	public void setMediaController(MediaController controller) {
		mMediaController = controller;
	}

	public void setVideoQuality(int quality) {
		mVideoQuality = quality;
		if (mMediaPlayer != null) {
			mMediaPlayer.setVideoQuality(quality);
		}
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		mStartWhenPrepared = false;
		openVideo();
		requestLayout();
	}

	private void openVideo() {
		release();
		if (mUri == null) {
			return;
		}
		final MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(mUri.toString());
		mp.setVideoQuality(mVideoQuality);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(player);
				}
			}
		});
		mMediaPlayer = mp;
		mHandler.post(new Runnable() {
			public void run() {
				// replaced or stopped in the meantime
				if (mMediaPlayer != mp) {
					return;
				}
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					start();
				}
			}
		});
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
		mStartWhenPrepared = !mPrepared;
	}

	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mStartWhenPrepared = false;
	}

	public void stopPlayback() {
		release();
		mStartWhenPrepared = false;
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	/**
	 * Layout ORIGIN, SCALE or STRETCH; aspectRatio 0 keeps the room the parent gives, a positive
	 * ratio (width / height) is fitted inside it unless the layout is STRETCH.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		if (mVideoLayout != VIDEO_LAYOUT_STRETCH && mAspectRatio > 0 && width > 0 && height > 0) {
			if (width / (float) height > mAspectRatio) {
				width = (int) (height * mAspectRatio);
			} else {
				height = (int) (width / mAspectRatio);
			}
		}
		setMeasuredDimension(width, height);
	}
}
