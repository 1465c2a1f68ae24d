/*
 * Keeps only a playing flag and posts one completion.
 */
package io.vov.vitamio;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Vitamio's MediaPlayer (io.vov.vitamio), which Maven Central does not serve. It decodes
 * nothing: it keeps the path it is given and its playing state. A stream it cannot decode has no
 * frames, so once started it reaches the end at once and reports completion on the main thread.
 */
public class MediaPlayer {

	public static final int VIDEOQUALITY_MEDIUM = 0;
	public static final int VIDEOQUALITY_HIGH = 16;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mPath;
	private int mVideoQuality = VIDEOQUALITY_MEDIUM;
	private boolean mPlaying = false;
	private boolean mReleased = false;
	private OnCompletionListener mOnCompletionListener;

	public void setDataSource(String path) {
		mPath = path;
	}

	/**
	 * Stored but changes nothing here; Vitamio uses it to set decoding quality.
	 */
	public void setVideoQuality(int quality) {
		mVideoQuality = quality;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void start() {
		if (mReleased || mPlaying) {
			return;
		}
		mPlaying = true;
		// End of stream: nothing to decode.
		mHandler.post(new Runnable() {
			public void run() {
				if (!mPlaying || mReleased) {
					return;
				}
				mPlaying = false;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(MediaPlayer.this);
				}
			}
		});
	}

	public void pause() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void release() {
		mPlaying = false;
		mReleased = true;
	}
}
