/*
 * Renders a conversation of EvaluateMessage entries, showing each row on the self side or the
 * other side according to the message's self flag. Each message is shown as text, a picture, or a
 * tappable audio clip with its length. getView inflates a new row for every position, wiring
 * long-press copy on the text views and click-to-play on both audio icons. A tap calls playMusic,
 * which prepares the single shared MediaPlayer on a worker thread and posts start, finish or
 * failure codes to a Handler. That Handler drives the shared AnimationDrawable of the tapped icon,
 * and the field anima holds that animation so a later tap can stop it. destroy stops and releases
 * the player.
 */
package com.dalrotia.jiaxt.app.adapter.js;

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
import com.dalrotia.jiaxt.app.bean.js.EvaluateMessage;
import com.dalrotia.jiaxt.app.common.BitmapManager;
import com.dalrotia.jiaxt.app.common.FileUtils;
import com.dalrotia.jiaxt.app.common.MediaUtils;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;

import java.util.List;

/**
 * 评论内容适配器
 *
 */
@SuppressLint("HandlerLeak") public class JSListViewEvaluateDetailAdapter extends BaseAdapter{

	private Context context;//运行上下文
	private List<EvaluateMessage> listItems;//数据集合
	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;//自定义项视图源

	/**
	 * One player is shared by every row; each playMusic worker resets it before loading a new
	 * clip, so only one clip plays at a time.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * Built with the decoded img_btn bitmap, the same drawable used as the image fallback below;
	 * it loads remote pictures into the image views.
	 */
	private BitmapManager bmpManager;
	/**
	 * Animation of the most recently tapped audio icon. It is shared across rows so that any new
	 * tap can stop and rewind the previous one.
	 */
	private AnimationDrawable anima;

	static  class ListItemView{				//自定义控件集合

		public TextView otherAudioLength;
		public TextView selfAudioLength;

		public TextView otherName; 		// 对方姓名
		public TextView content; 			// 对方内容
		public TextView myName; 			// 自己姓名
		public TextView selfContent; 		// 自己内容
		public TextView createTime; 		// 创建时间

		private ImageView selfImage;
		private ImageView otherImage;

		private ImageView selfamr;
		private ImageView otheramr;

		public RelativeLayout otherRly;
		public RelativeLayout selfRly;

	}

	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public JSListViewEvaluateDetailAdapter(Context context,List<EvaluateMessage> data,int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_btn));
		mMediaPlayer = new MediaPlayer();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	@SuppressLint("CutPasteId") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//自定义视图
		ListItemView  listItemView = null;

		// Fetched before inflation because the final message, audio URL and format are captured by
		// the click listeners created below.
		final EvaluateMessage message = listItems.get(position);

		// The audio address is the image host followed by the message content. The format derived
		// from it decides, through MediaUtils, whether the message counts as audio.
		final String audioURL = URLs.getInstance().URL_IMAGE_HOST+message.getcContent();
		final String format = FileUtils.getFileFormat(audioURL);

		// convertView is never reused. A fresh row is inflated for every position, so each
		// listener, text and visibility below is set from scratch.
		//获取list_item布局文件的视图
		convertView = listContainer.inflate(itemViewResource, null);
		listItemView = new ListItemView();
		//获取控件对象
		listItemView.otherName = (TextView) convertView.findViewById(R.id.pp_message_other);
		listItemView.content = (TextView) convertView.findViewById(R.id.pp_message_other_content);
		listItemView.myName = (TextView) convertView.findViewById(R.id.pp_message_self);
		listItemView.selfContent = (TextView) convertView.findViewById(R.id.pp_message_self_content);
		listItemView.createTime = (TextView) convertView.findViewById(R.id.pp_message_createtime);

		listItemView.selfImage = (ImageView)convertView.findViewById(R.id.pp_message_self_image);
		listItemView.otherImage = (ImageView)convertView.findViewById(R.id.pp_message_other_image);

		listItemView.otherRly = (RelativeLayout)convertView.findViewById(R.id.other_rly);
		listItemView.selfRly = (RelativeLayout)convertView.findViewById(R.id.self_rly);
		
		// Long-pressing either text view copies its text; see CopyListener.
		listItemView.content.setOnLongClickListener(CopyListener);
		listItemView.selfContent.setOnLongClickListener(CopyListener);

		listItemView.otheramr = (ImageView) convertView.findViewById(R.id.pp_message_other_audio);
		listItemView.selfamr = (ImageView) convertView.findViewById(R.id.pp_message_self_audio);
		listItemView.otherAudioLength = (TextView) convertView.findViewById(R.id.pp_message_other_audio_size);
		listItemView.selfAudioLength = (TextView) convertView.findViewById(R.id.pp_message_self_audio_size);

		// Any running animation is stopped and rewound first. The icon then switches to the
		// audio_animation_asc_r animation and playback starts only for content type 1 whose format
		// MediaUtils reports as audio.
		listItemView.selfamr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(anima!=null)
				{
					anima.stop();
					anima.selectDrawable(0);
				}
				if(message.getContentType() == 1&&"audio".equals(MediaUtils.getContentType(format))) {
					((ImageView) v).setImageResource(R.anim.audio_animation_asc_r);
					// The drawable inflated from the animation resource is kept in anima and
					// parked on frame 0. The Handler in playMusic starts it only after the player
					// has prepared successfully.
					anima = (AnimationDrawable) (((ImageView) v).getDrawable());
					anima.setOneShot(false);
					anima.stop();

					anima.selectDrawable(0);
					playMusic(audioURL);
				}
			}
		});
		// Same behaviour for the other side's icon, using the audio_animation_asc animation
		// instead.
		listItemView.otheramr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(anima!=null)
				{
					anima.stop();
					anima.selectDrawable(0);
				}
				if(message.getContentType() == 1&&"audio".equals(MediaUtils.getContentType(format))) {
					((ImageView) v).setImageResource(R.anim.audio_animation_asc);
					anima = (AnimationDrawable) (((ImageView) v).getDrawable());
					anima.setOneShot(false);
					anima.stop();
					anima.selectDrawable(0);
					playMusic(audioURL);
				}
			}
		});

		//设置控件集到convertView
		convertView.setTag(listItemView);
		
		//设置文字和图片
		listItemView.selfamr.setImageResource(R.drawable.audior0);
		// Icons start as static images; the animation resource replaces them only when tapped.
		listItemView.otheramr.setImageResource(R.drawable.audio0);
		listItemView.otherName.setText(message.getcUserName());
		listItemView.otherName.setTag(message);

		listItemView.content.setText(message.getcContent());

		// For self messages this name is replaced further down by the message_comment_self string.
		listItemView.myName.setText(message.getcUserName());

		listItemView.selfContent.setText(message.getcContent());

		listItemView.createTime.setText(message.getcCreateTime());
		listItemView.createTime.setTag(message);

		// Type 2 shows both image views and hides both text views, and any other type does the
		// reverse. Both sides are set because only one side's layout is made visible below.
		if(message.getContentType()==2){
			listItemView.selfImage.setVisibility(View.VISIBLE);
			listItemView.otherImage.setVisibility(View.VISIBLE);
			listItemView.selfContent.setVisibility(View.GONE);
			listItemView.content.setVisibility(View.GONE);
		}else{
			listItemView.selfImage.setVisibility(View.GONE);
			listItemView.otherImage.setVisibility(View.GONE);
			listItemView.selfContent.setVisibility(View.VISIBLE);
			listItemView.content.setVisibility(View.VISIBLE);
		}
		
		// Audio icons are hidden and lengths cleared by default, and shown only for type 1 content
		// in an audio format. In that case the text is blanked so the raw content string is not
		// shown, and the length gets a trailing double quote, so 5 becomes 5".
		listItemView.selfamr.setVisibility(View.GONE);
		listItemView.otheramr.setVisibility(View.GONE);
		listItemView.otherAudioLength.setText("");
		listItemView.selfAudioLength.setText("");
		if(message.getContentType()==1&&"audio".equals(MediaUtils.getContentType(format))){
			listItemView.selfamr.setVisibility(View.VISIBLE);
			listItemView.otheramr.setVisibility(View.VISIBLE);
			listItemView.selfContent.setText("");
			listItemView.content.setText("");
			listItemView.otherAudioLength.setText(message.getContentLength()+ "\"");
			listItemView.selfAudioLength.setText(message.getContentLength()+ "\"");
		}
		
		// 对图片和音频进行相应处理
		String attURL = URLs.getInstance().URL_IMAGE_HOST+message.getContentPreview();
		
		// The attachment address is the image host plus the content preview, and its format
		// decides whether a picture is fetched or the img_btn fallback is shown.
		String attFormat = FileUtils.getFileFormat(attURL);
		// A self flag of exactly 1 shows the self layout; any other value shows the other side's
		// layout. Pictures load only for content type 2.
		if (message.getcIsSelf() == 1) {
			listItemView.myName.setText(R.string.message_comment_self);
			listItemView.otherRly.setVisibility(View.GONE);
			listItemView.selfRly.setVisibility(View.VISIBLE);
			listItemView.myName.setTag(message);
			if(message.getContentType() == 2)
			{
				if ("photo".equals(MediaUtils.getContentType(attFormat))) {
					bmpManager.loadBitmap(attURL, listItemView.selfImage);
				}else{
					listItemView.selfImage.setImageResource(R.drawable.img_btn);
				}
			}
		} else {
			listItemView.otherName.setText(message.getcUserName());
			listItemView.otherRly.setVisibility(View.VISIBLE);
			listItemView.selfRly.setVisibility(View.GONE);
			listItemView.otherName.setTag(message);
			if(message.getContentType() == 2)
			{
				if ("photo".equals(MediaUtils.getContentType(attFormat))) {
					bmpManager.loadBitmap(attURL, listItemView.otherImage);
				}else{
					listItemView.otherImage.setImageResource(R.drawable.img_btn);
				}
			}
		}
		return convertView;
	}

	/**
	 * 播放音频
	 * @param url
	 */
	private void playMusic(final String url) {
		// playMusic is only called from click listeners, so this Handler belongs to the UI thread
		// and its handleMessage runs there. Code 0 starts the animation, 1 stops and rewinds it,
		// and -1 shows a failure toast.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0 && anima!=null) {
					anima.start();
				}
				if(msg.what == 1 && anima!=null) {
					anima.stop();
					anima.selectDrawable(0);
				}
				if(msg.what == -1){
					Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};

		// A worker thread is used because prepare() blocks while the clip is fetched from its URL.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One worker at a time uses the shared player: a later tap waits, then resets it.
				synchronized (JSListViewEvaluateDetailAdapter.this) {
				try{
					if(mMediaPlayer==null) mMediaPlayer = new MediaPlayer();
					// reset returns the player to its idle state, which setDataSource needs even
					// if a previous clip is still playing.
					mMediaPlayer.reset();
					try{
						mMediaPlayer.setDataSource(url);
						mMediaPlayer.prepare();
					}catch(Exception e){
						// On a load or prepare failure only the toast is shown; the animation
						// stays parked on frame 0 from the tap handler.
						handler.sendEmptyMessage(-1);
						return;
					}

					// The start code is posted just before playback begins, so the animation and
					// the audio start together.
					handler.sendEmptyMessage(0);
					mMediaPlayer.start();
					// When playback completes, code 1 stops the animation and puts the icon back
					// on its first frame.
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) {
							handler.sendEmptyMessage(1);
						}
					});
					// On a playback error the player is reset and the animation stopped. Returning
					// false makes MediaPlayer also call the completion listener, which sends 1
					// again.
					mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							mp.reset();
							handler.sendEmptyMessage(1);
							return false;
						}
					});
				}catch(Exception e){
					handler.sendEmptyMessage(1);
				}
				}
			}
		}).start();
	}

	/**
	 * 按钮复制事件实现
	 */
	private View.OnLongClickListener CopyListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The cast holds because this listener is attached only to the two content TextViews.
			TextView content=(TextView)v;
			String text=content.getText().toString();
			// Empty text is not copied. Both paths return false, so the long press is not
			// consumed.
			if(StringUtils.isEmpty(text)) return false;
			UIHelper.setClipBoard(context, text);
			Toast.makeText(context, "已复制至粘贴板", Toast.LENGTH_LONG).show();
			return false;
		}
	};

	/**
	 * 资源回收
	 */
	public void destroy() {
		try {
			// stop can throw if the player was never started; the exception is logged, and release
			// still runs in finally.
			mMediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mMediaPlayer != null) mMediaPlayer.release();
		}
	}
}
