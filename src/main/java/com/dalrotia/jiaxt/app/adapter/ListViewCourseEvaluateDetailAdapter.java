/*
 * Fills a list of course comments, showing each one in the bubble on one side or the other as
 * text, an image or a tappable audio clip. getView builds every row and decides which widgets are
 * visible from contentType, commonType and the file format of the content or preview path. Tapping
 * an audio icon stops the animation currently held, puts a looping animation on the tapped icon
 * and passes the clip's URL to playMusic. playMusic prepares and starts the one shared MediaPlayer
 * on a worker thread and reports back through a Handler, which starts or stops that animation.
 * destroy releases the player created in the constructor.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.CourseCommonInfo;
import com.dalrotia.jiaxt.app.common.BitmapManager;
import com.dalrotia.jiaxt.app.common.FileUtils;
import com.dalrotia.jiaxt.app.common.MediaUtils;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;

import java.util.List;

/**
 * 课程详情 内容
 *
 */
public class ListViewCourseEvaluateDetailAdapter extends BaseAdapter {

	/**
	 * Used for the clipboard and toasts in CopyListener and for the failure toast in playMusic's
	 * Handler.
	 */
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<CourseCommonInfo> listItems;
	/**
	 * Loads photo previews into the row image views; it is built from the img_btn bitmap, the same
	 * drawable getView sets when an image attachment is not a photo.
	 */
	private BitmapManager bmpManager;
	/**
	 * Animation of the audio icon tapped most recently, shared by all rows. Each tap rewinds it to
	 * frame 0 before replacing it, and the playback Handler starts or stops whatever it holds when
	 * a message arrives.
	 */
	private AnimationDrawable anima;
	/**
	 * One player serves every row: playMusic recreates it if null and resets it before each clip,
	 * and destroy releases it.
	 */
	private MediaPlayer mMediaPlayer;

	public ListViewCourseEvaluateDetailAdapter(Context context,
			List<CourseCommonInfo> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context
				.getResources(), R.drawable.img_btn));
		//初始化音频播放器
		this.mMediaPlayer = new MediaPlayer();
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CourseCommonInfo commonInfo = listItems.get(position);

		// The content field is treated as a server path: joined to the image host it is the
		// playback URL, and its file format decides whether the row counts as audio.
		final String audioURL = URLs.getInstance().URL_IMAGE_HOST + commonInfo.getCommonContent();
		final String format = FileUtils.getFileFormat(audioURL);

		// A new row is inflated on every call and convertView is not reused, so each bind starts
		// from the layout's defaults and gets its own click listeners.
		convertView = listContainer.inflate(itemViewResource, null);
		final ListItemView listItemView = new ListItemView();
		listItemView.otherName = (TextView) convertView
				.findViewById(R.id.pp_message_other);

		listItemView.content = (TextView) convertView
				.findViewById(R.id.pp_message_other_content);
		listItemView.myName = (TextView) convertView
				.findViewById(R.id.pp_message_self);
		listItemView.selfContent = (TextView) convertView
				.findViewById(R.id.pp_message_self_content);

		listItemView.createTime = (TextView) convertView
				.findViewById(R.id.pp_message_createtime);
		listItemView.selfImage = (ImageView) convertView
				.findViewById(R.id.pp_message_self_image);
		listItemView.otherImage = (ImageView) convertView
				.findViewById(R.id.pp_message_other_image);

		listItemView.otherRly = (RelativeLayout) convertView
				.findViewById(R.id.other_rly);
		listItemView.selfRly = (RelativeLayout) convertView
				.findViewById(R.id.self_rly);
        // 设置评论内容可复制
        listItemView.content.setOnLongClickListener(CopyListener);
        listItemView.selfContent.setOnLongClickListener(CopyListener);

		//音频
		listItemView.otheramr = (ImageView) convertView
				.findViewById(R.id.pp_message_other_audio);
		listItemView.selfamr = (ImageView) convertView
				.findViewById(R.id.pp_message_self_audio);
		listItemView.otherAudioLength = (TextView) convertView.findViewById(R.id.pp_message_other_audio_size);
		listItemView.selfAudioLength = (TextView) convertView.findViewById(R.id.pp_message_self_audio_size);

		//自己发的音频播放
		listItemView.selfamr.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Rewinds the previously tapped icon to its first frame, so only the newly
					// tapped icon can be animated.
					if(anima!=null){
						anima.stop();
						anima.selectDrawable(0);
					}
					// Only an item with contentType 1 whose path has an audio format plays; for
					// other rows this icon is hidden further down.
					if (commonInfo.getContentType() == 1 && "audio".equals(MediaUtils.getContentType(format))) {
						((ImageView)v).setImageResource(R.anim.audio_animation_asc_r);
						// The animation is read back from the tapped view, so anima now refers to
						// this row's icon; it stays stopped at frame 0 until the Handler gets
						// message 0 after prepare succeeds.
						anima = (AnimationDrawable) ((ImageView)v).getDrawable();
						anima.setOneShot(false);
						anima.stop();
						anima.selectDrawable(0);
						playMusic(audioURL);
					}
				}
			}
		);

		//别人发的音频播放
		listItemView.otheramr.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(anima!=null){
						anima.stop();
						anima.selectDrawable(0);
					}
					if (commonInfo.getContentType() == 1 && "audio".equals(MediaUtils.getContentType(format))) {
						((ImageView)v).setImageResource(R.anim.audio_animation_asc);
						anima = (AnimationDrawable) ((ImageView)v).getDrawable();
						anima.setOneShot(false);
						anima.stop();
						anima.selectDrawable(0);
						playMusic(audioURL);
					}
				}
			}
		);


		convertView.setTag(listItemView);

		// Both icons start from their still first frame; the animation resource is set only when
		// one is tapped.
		listItemView.selfamr.setImageResource(R.drawable.audior0);
		listItemView.otheramr.setImageResource(R.drawable.audio0);


		listItemView.otherName.setText(commonInfo.getCommonTeacherName());
		listItemView.otherName.setTag(commonInfo);
		// 消息内容
		listItemView.content.setText(commonInfo.getCommonContent());

		// Both sides get the teacher's name and the content; for the user's own comments myName is
		// replaced by a fixed label further down.
		listItemView.myName.setText(commonInfo.getCommonTeacherName());
		listItemView.selfContent.setText(commonInfo.getCommonContent());

		// 创建时间
		listItemView.createTime.setText(commonInfo.getCommonCreateTime());
		listItemView.createTime.setTag(commonInfo);

		//根据contentType显示图片或文字内容
		if (commonInfo.getContentType() == 2) {
			listItemView.selfImage.setVisibility(View.VISIBLE);
			listItemView.otherImage.setVisibility(View.VISIBLE);
			listItemView.selfContent.setVisibility(View.GONE);
			listItemView.content.setVisibility(View.GONE);
		} else {
			listItemView.selfImage.setVisibility(View.GONE);
			listItemView.otherImage.setVisibility(View.GONE);
			listItemView.selfContent.setVisibility(View.VISIBLE);
			listItemView.content.setVisibility(View.VISIBLE);
		}

		//先隐藏自己的音频和别人的音频。然后等为音频格式的时候进行显示

		listItemView.selfamr.setVisibility(View.GONE);
		listItemView.otheramr.setVisibility(View.GONE);
		listItemView.otherAudioLength.setText("");
		listItemView.selfAudioLength.setText("");
		// For audio the text views are cleared, since they would otherwise show the raw path, and
		// the length gets a trailing double quote, e.g. a length of 12 shows as 12".
		if (commonInfo.getContentType() == 1 && "audio".equals(MediaUtils.getContentType(format))) {
			listItemView.selfamr.setVisibility(View.VISIBLE);
			listItemView.otheramr.setVisibility(View.VISIBLE);
			listItemView.selfContent.setText("");
			listItemView.content.setText("");
			listItemView.otherAudioLength.setText(String.valueOf(commonInfo.getContentLength()) + "\"");
			listItemView.selfAudioLength.setText(String.valueOf(commonInfo.getContentLength()) + "\"");
		}


		// Images use the preview path, not the content path used for audio.
		String imgURL = URLs.getInstance().URL_IMAGE_HOST + commonInfo.getContentPreview();
		final String attFormat = FileUtils.getFileFormat(imgURL);

		// commonType "1" marks the user's own comment: only selfRly is shown. Any other value,
		// including null, shows otherRly with the teacher's name.
		if ("1".equals(commonInfo.getCommonType())) {
			// 自己发出去的消息
			listItemView.myName.setText(R.string.message_comment_self);
			listItemView.otherRly.setVisibility(View.GONE);
			listItemView.selfRly.setVisibility(View.VISIBLE);
			listItemView.myName.setTag(commonInfo);
			// An image row whose preview has a photo format is loaded through bmpManager; any
			// other format gets the img_btn placeholder.
			if (commonInfo.getContentType() == 2) {
				if ("photo".equals(MediaUtils.getContentType(attFormat))) {
					bmpManager.loadBitmap(imgURL, listItemView.selfImage);
				} else {
					listItemView.selfImage.setImageResource(R.drawable.img_btn);
				}
			}


		} else {

			listItemView.otherName.setText(commonInfo.getCommonTeacherName());
			listItemView.otherRly.setVisibility(View.VISIBLE);
			listItemView.selfRly.setVisibility(View.GONE);
			listItemView.otherName.setTag(commonInfo);
			if (commonInfo.getContentType() == 2) {
				if ("photo".equals(MediaUtils.getContentType(attFormat))) {
					bmpManager.loadBitmap(imgURL, listItemView.otherImage);
				} else {
					listItemView.otherImage.setImageResource(R.drawable.img_btn);
				}
			}
		}

		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public TextView otherName;
		public TextView content;
		public TextView myName;
		public TextView selfContent;
		public RelativeLayout selfRly;
		public RelativeLayout otherRly;
		public TextView createTime;
		private ImageView  selfImage;
		private ImageView  otherImage;
		private ImageView  otheramr;
		private ImageView  selfamr;
		public TextView otherAudioLength;
		public TextView selfAudioLength;
	}

	// 复制内容到粘贴板
	private View.OnLongClickListener CopyListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			TextView tv = (TextView) v;
			String content = tv.getText().toString();
			if (!StringUtils.isEmpty(content)) {
				UIHelper.setClipBoard(context, content);
				Toast.makeText(context, "已复制至粘贴板", Toast.LENGTH_LONG).show();
			}
			return false;
		}
	};

	@SuppressLint("HandlerLeak")
	private void playMusic(final String url) {
		// Built on the thread calling playMusic, which is the UI thread because the calls come
		// from click listeners, so its messages run there: 0 starts anima, 1 stops and rewinds it,
		// and -1 shows a failure toast.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0 && anima!=null) {
					anima.start();
				}
				if (msg.what == 1 && anima!=null) {
					anima.stop();
					anima.selectDrawable(0);
				}
				if (msg.what == -1) {
					Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		// prepare() on a network URL blocks, so loading runs off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				// One worker at a time uses the shared player: a later tap waits, then resets it.
				synchronized (ListViewCourseEvaluateDetailAdapter.this) {
				try {
					if (mMediaPlayer == null) {
						mMediaPlayer = new MediaPlayer();
					}
					// reset puts the player back in the idle state, so setDataSource is allowed
					// even after an earlier clip played or failed.
					mMediaPlayer.reset();
					try {
						mMediaPlayer.setDataSource(url);
						mMediaPlayer.prepare();
					} catch (Exception e) {
						// If setDataSource or prepare fails, start is skipped and the icon stays
						// at frame 0.
						handler.sendEmptyMessage(-1);
						return;
					}
					// The animation is signalled just before playback starts.
					handler.sendEmptyMessage(0);
					mMediaPlayer.start();
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									handler.sendEmptyMessage(1);
								}
							});
					mMediaPlayer
							.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								// On error the player is reset and the animation stopped.
								// Returning false makes MediaPlayer also call the completion
								// listener, which sends message 1 again.
								public boolean onError(MediaPlayer mp, int what,
													   int extra) {
									mp.reset();
									handler.sendEmptyMessage(1);
									return false;
								}
							});
				} catch (Exception e) {
					// Any other exception, such as an IllegalStateException from start, only stops
					// the animation.
					handler.sendEmptyMessage(1);
				}
				}
			}
		}).start();
	}

	/**
	 * This stops and releases the shared player. Any exception, such as stop() called in a state
	 * that does not allow it, is printed and ignored, and the player is released either way.
	 */
	public void destroy() {
		try {
			mMediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mMediaPlayer.release();
		}
	}

}
