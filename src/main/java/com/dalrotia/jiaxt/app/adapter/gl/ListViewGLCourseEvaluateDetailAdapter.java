/*
 * Renders course comment entries as chat-style rows, each holding text, an image preview
 * (contentType 2) or an audio clip (contentType 1 whose file format MediaUtils reports as
 * "audio"). An entry with commonType "1" shows in the self layout; any other entry shows in the
 * other layout. Tapping either audio icon stops the animation held in anima, loads a looping
 * animation into the tapped icon and passes the clip URL to playMusic. playMusic prepares the
 * single shared MediaPlayer on a worker thread and reports start, finish and failure through a
 * Handler that starts or stops that animation. destroy stops and releases the player.
 */
package com.dalrotia.jiaxt.app.adapter.gl;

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
 * The suppression covers the anonymous Handler subclass created in playMusic, which holds a
 * reference back to this adapter.
 */
@SuppressLint("HandlerLeak")
public class ListViewGLCourseEvaluateDetailAdapter extends BaseAdapter {
	/**
	 * Used for clipboard access, toasts and the image resources decoded in the constructor.
	 */
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	/**
	 * Stored by reference, so getCount and getView read whatever the caller's list holds at call
	 * time.
	 */
	private List<CourseCommonInfo> listItems;
	/**
	 * Built once with the img_btn bitmap and used to load preview images for photo entries.
	 */
	private BitmapManager bmpManager;
	/**
	 * Animation of the audio icon tapped most recently, shared across all rows. Each tap stops it
	 * and rewinds it to frame 0 before replacing it, so at most one icon animates at a time.
	 */
	private AnimationDrawable anima = null;

	/**
	 * Attached to both content text views in getView. Empty text is not copied and gives no toast.
	 * Returning false leaves the long click unconsumed.
	 */
	private View.OnLongClickListener CopyListener = new View.OnLongClickListener() {

		// 长按复制内容到剪切板
		@Override
		public boolean onLongClick(View v) {
			// The cast holds because this listener is only set on TextViews.
			String msg = ((TextView) v).getText().toString();
			if (!StringUtils.isEmpty(msg)) {
				UIHelper.setClipBoard(context, msg);
				Toast.makeText(context, "已复制至粘贴板", Toast.LENGTH_LONG).show();
			}
			return false;
		}
	};

	/**
	 * data backs every row; resource is the row layout, which must contain all the view ids looked
	 * up in getView.
	 */
	public ListViewGLCourseEvaluateDetailAdapter(Context context,
			List<CourseCommonInfo> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.img_btn));

		// Created here, so destroy has an instance to stop and release even if no clip was ever
		// played.
		mMediaPlayer = new MediaPlayer();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows read listItems by position directly, so item lookup returns null and every id is 0.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Because each call inflates a new row, the click listeners below capture this row's own
	 * commonInfo, audioURL and format. For example, content "a/b.amr" gives audioURL =
	 * URL_IMAGE_HOST + "a/b.amr", and the format taken from it decides whether the entry counts as
	 * audio.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		final CourseCommonInfo commonInfo = listItems.get(position);
		final String audioURL = URLs.getInstance().URL_IMAGE_HOST
				+ commonInfo.getCommonContent();
		final String format = FileUtils.getFileFormat(audioURL);
		ListItemView listItemView = null;
		// 每次都创建新的视图
		convertView = listContainer.inflate(itemViewResource, null);
		// 获取控件对象
		listItemView = new ListItemView();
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
		// 长按复制功能
		listItemView.content.setOnLongClickListener(CopyListener);
		listItemView.selfContent.setOnLongClickListener(CopyListener);

		listItemView.otheramr = (ImageView) convertView
				.findViewById(R.id.pp_message_other_audio);
		listItemView.selfamr = (ImageView) convertView
				.findViewById(R.id.pp_message_self_audio);
		listItemView.otherAudioLength = (TextView) convertView
				.findViewById(R.id.pp_message_other_audio_size);
		listItemView.selfAudioLength = (TextView) convertView
				.findViewById(R.id.pp_message_self_audio_size);

		// Tapping the self-side icon first stops the previous animation. Only an audio entry then
		// gets a new animation: setOneShot(false) makes it loop, and stop plus frame 0 keep it
		// still until the Handler receives message 0 after prepare succeeds.
		listItemView.selfamr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (anima != null) {
					anima.stop();
					anima.selectDrawable(0);
				}
				if (commonInfo.getContentType() == 1) {
					String contentType = MediaUtils
							.getContentType(format);
					if ("audio".equals(contentType)) {
						((ImageView) view)
								.setImageResource(R.anim.audio_animation_asc_r);
						anima = (AnimationDrawable) ((ImageView) view)
								.getDrawable();
						anima.setOneShot(false);
						anima.stop();
						anima.selectDrawable(0);
						playMusic(audioURL);
					}
				}
			}
		});
		// Same sequence for the other-side icon, using the audio_animation_asc drawable instead.
		listItemView.otheramr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (anima != null) {
					anima.stop();
					anima.selectDrawable(0);
				}
				if (commonInfo.getContentType() == 1) {
					String contentType = MediaUtils
							.getContentType(format);
					if ("audio".equals(contentType)) {
						((ImageView) view)
								.setImageResource(R.anim.audio_animation_asc);
						anima = (AnimationDrawable) ((ImageView) view)
								.getDrawable();
						anima.setOneShot(false);
						anima.stop();
						anima.selectDrawable(0);
						playMusic(audioURL);
					}
				}
			}
		});

		convertView.setTag(listItemView);
		// Both icons are reset to still images so a new row starts with no animation frame
		// showing.
		listItemView.selfamr.setImageResource(R.drawable.audior0);
		listItemView.otheramr.setImageResource(R.drawable.audio0);

		listItemView.otherName.setText(commonInfo.getCommonTeacherName());
		listItemView.otherName.setTag(commonInfo);
		listItemView.content.setText(commonInfo.getCommonContent());
		listItemView.myName.setText(commonInfo.getCommonTeacherName());
		listItemView.selfContent.setText(commonInfo.getCommonContent());
		listItemView.createTime.setText(commonInfo.getCommonCreateTime());

		// 如果是图片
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

		// 默认隐藏音频控件
		listItemView.selfamr.setVisibility(View.GONE);
		listItemView.otheramr.setVisibility(View.GONE);
		listItemView.otherAudioLength.setText("");
		listItemView.selfAudioLength.setText("");

		// For an audio entry the text views are emptied so the file path is not shown. The length
		// gets a trailing quote mark, so a contentLength of 12 displays as 12".
		if (commonInfo.getContentType() == 1) {
			String contentType = MediaUtils.getContentType(format);
			// 如果是音频
			if ("audio".equals(contentType)) {
				listItemView.selfamr.setVisibility(View.VISIBLE);
				listItemView.otheramr.setVisibility(View.VISIBLE);
				listItemView.selfContent.setText("");
				listItemView.content.setText("");
				listItemView.otherAudioLength.setText(commonInfo.getContentLength() + "\"");
				listItemView.selfAudioLength.setText(commonInfo.getContentLength() + "\"");
			}
		}

		// 预览图片显示
		final String imgURL = URLs.getInstance().URL_IMAGE_HOST
				+ commonInfo.getContentPreview();
		final String previewFormat = FileUtils.getFileFormat(imgURL);
		// 消息是自己发出的
		if ("1".equals(commonInfo.getCommonType())) {
			listItemView.myName.setText(R.string.message_comment_self);
			listItemView.otherRly.setVisibility(View.GONE);
			listItemView.selfRly.setVisibility(View.VISIBLE);
			listItemView.myName.setTag(commonInfo);

			if (commonInfo.getContentType() == 2) {
				String contentType = MediaUtils.getContentType(previewFormat);
				// 如果是图片显示预览
				if ("photo".equals(contentType)) {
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
				String contentType = MediaUtils.getContentType(previewFormat);
				if ("photo".equals(contentType)) {
					bmpManager.loadBitmap(imgURL, listItemView.otherImage);
				} else {
					listItemView.otherImage.setImageResource(R.drawable.img_btn);
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the views of one row. It is set as the row tag, although getView always builds a fresh
	 * one.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView otherName;
		public TextView content;
		public TextView myName;
		public TextView selfContent;
		public TextView createTime;
		private ImageView selfImage;
		private ImageView otherImage;
		public RelativeLayout otherRly;
		public RelativeLayout selfRly;
		private ImageView otheramr;
		private ImageView selfamr;
		public TextView otherAudioLength;
		public TextView selfAudioLength;
	}

	private MediaPlayer mMediaPlayer;

	/**
	 * The Handler is created on the calling thread, which is the UI thread when a tap calls this
	 * method, so handleMessage runs there. Message 0 starts the animation, 1 stops it and rewinds
	 * it to frame 0, and -1 shows a failure toast. The blocking prepare runs on the new thread
	 * instead.
	 */
	private void playMusic(final String url) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (anima != null)
						anima.start();
				}
				if (msg.what == 1) {
					if (anima != null) {
						anima.stop();
						anima.selectDrawable(0);
					}
				}
				if (msg.what == -1) {
					Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		new Thread(new Runnable() {
			public void run() {
				// One worker at a time uses the shared player: a later tap waits, then resets it.
				synchronized (ListViewGLCourseEvaluateDetailAdapter.this) {
				try {
					if (mMediaPlayer == null)
						mMediaPlayer = new MediaPlayer();
					// reset returns the player to idle so a new data source can be set, even if a
					// previous clip is still playing.
					mMediaPlayer.reset();
					try {
						mMediaPlayer.setDataSource(url);
						mMediaPlayer.prepare();
					} catch (Exception ev) {
						// If setDataSource or prepare fails, -1 is sent and nothing else happens,
						// so the animation stays at frame 0, where the tap left it.
						handler.sendEmptyMessage(-1);
						return;
					}
					// The animation is started just before playback begins, and only after prepare
					// has succeeded.
					handler.sendEmptyMessage(0);
					mMediaPlayer.start();
					// 监听播放是否完成
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									handler.sendEmptyMessage(1);
								}
							});
					// 监听音频播放出错的情况
					mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Returning false from onError makes MediaPlayer also call the
							// completion listener, so message 1 can arrive twice. Stopping and
							// rewinding an animation again is harmless.
							mp.reset();
							handler.sendEmptyMessage(1);
							return false;
						}
					});
				} catch (Exception e) {
					// Any other exception, from reset, start or the listener setup, stops the
					// animation instead of showing the failure toast.
					handler.sendEmptyMessage(1);
				}
				}
			}
		}).start();
	}

	/*
	 * 停止并释放播放器
	 */
	public void destroy() {
		// Any exception from stop is printed and ignored; the player is released either way.
		try {
			mMediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mMediaPlayer.release();
		}
	}

}
