/*
 * Binds parent–teacher message entries to chat-style rows in which each row holds both an "other"
 * bubble and a "self" bubble, and only one of them is shown, chosen by the viewer's role and the
 * entry's type. Content type 2 shows an image loaded through a BitmapManager. Content type 1 with
 * an audio file format shows a tappable audio icon with its length, and other entries show their
 * text. Tapping an audio icon resets whatever animation the shared anima field holds, starts a new
 * one on the tapped icon, and calls playMusic. playMusic prepares the one shared MediaPlayer on a
 * worker thread and reports start, end or failure back through a Handler, and destroy stops and
 * releases that player.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.dalrotia.jiaxt.app.bean.ParentMsgDetailInfo;
import com.dalrotia.jiaxt.app.common.BitmapManager;
import com.dalrotia.jiaxt.app.common.FileUtils;
import com.dalrotia.jiaxt.app.common.MediaUtils;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;

import java.util.List;

/** 
 * 自定义ListView列表适配器
 * 
 */
public class ListViewParentMsgDetailAdapter extends BaseAdapter {
	private Context context;					//运行上下文
	private List<ParentMsgDetailInfo> listItems;	//数据集合
	private LayoutInflater listContainer;		//视图容器
	private int itemViewResource;				//自定义项视图源
	private BitmapManager bmpManager;			//加载图片管理类
	/**
	 * Shared by every row: created in the constructor, reset before each clip in playMusic, and
	 * released by destroy.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Holds the animation of the audio icon tapped last. Each tap stops it and returns it to frame
	 * 0 before replacing it, and the playMusic handler starts or stops whichever animation it
	 * holds when its message arrives.
	 */
	private AnimationDrawable anima;			//语音播放动画
	
	//复制粘贴板
	private View.OnLongClickListener CopyListener = new  View.OnLongClickListener() {
		// Copies a long-pressed message text to the clipboard and confirms with a toast, skipping
		// empty text. Returning false leaves the long click unconsumed.
		public boolean onLongClick(View v) {
			TextView textView = (TextView) v;
	    	String content = textView.getText().toString();
	    	if(!StringUtils.isEmpty(content)){
				UIHelper.setClipBoard(context,content);
				
				Toast.makeText(context, "已复制至粘贴板", Toast.LENGTH_LONG).show();
	    	}
			return false;
		}
	};
/**
 * Viewer role. Values 4 and 16 take the first branch at the end of getView, where entry types "4"
 * and "16" go to the self side.
 */
private int userRole;
	
	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewParentMsgDetailAdapter(Context context, List<ParentMsgDetailInfo> data,int resource,int userRole) {
		this.context = context;				
		this.listContainer = LayoutInflater.from(context);	
		this.itemViewResource = resource;	
		this.listItems = data;
		this.userRole = userRole;
		// Decoded once here and handed to BitmapManager as its default image.
		Bitmap defaultBmp = BitmapFactory.decodeResource(this.context.getResources(),R.drawable.img_btn);
		bmpManager = new BitmapManager(defaultBmp);
		this.mMediaPlayer=new MediaPlayer();
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	/**
	 * ListView Item设置
	 */
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * 获取数据集视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so all listeners, texts
		// and visibilities below are set on a fresh view.
		final ParentMsgDetailInfo parentMsgDetailInfo = listItems.get(position);
		// The content field is used as a path under the image host. Its format matters only when
		// the content type is 1, where an "audio" format turns the row into a voice message.
		final String audioURL = URLs.getInstance().URL_IMAGE_HOST +  parentMsgDetailInfo.getContent();
		final String format = FileUtils.getFileFormat(audioURL);
		View view = listContainer.inflate(itemViewResource, null);
		
		ListItemView listItemView = new ListItemView();
                listItemView.otherRly=(RelativeLayout)view.findViewById(R.id.other_rly);
                listItemView.selfRly=(RelativeLayout)view.findViewById(R.id.self_rly);
		listItemView.createTime=(TextView)view.findViewById(R.id.pp_message_createtime);
		listItemView.otherName=(TextView)view.findViewById(R.id.pp_message_other);
		listItemView.content=(TextView)view.findViewById(R.id.pp_message_other_content);
		listItemView.otherImage=(ImageView)view.findViewById(R.id.pp_message_other_image);
		listItemView.otheramr=(ImageView)view.findViewById(R.id.pp_message_other_audio);
		listItemView.otherAudioLength=(TextView)view.findViewById(R.id.pp_message_other_audio_size);
		
		listItemView.myName=(TextView)view.findViewById(R.id.pp_message_self);
		listItemView.selfContent=(TextView)view.findViewById(R.id.pp_message_self_content);
		listItemView.selfImage=(ImageView)view.findViewById(R.id.pp_message_self_image);
		listItemView.selfamr=(ImageView)view.findViewById(R.id.pp_message_self_audio);
		listItemView.selfAudioLength=(TextView)view.findViewById(R.id.pp_message_self_audio_size);
		
		listItemView.content.setOnLongClickListener(CopyListener);
	    listItemView.selfContent.setOnLongClickListener(CopyListener);
	    // Self-side audio icon. It uses the mirrored animation resource, unlike the other-side
	    // listener.
	    listItemView.selfamr.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Stops and rewinds the icon that was playing before, so it does not keep
				// animating beside the new one.
				if(anima!=null){
					anima.stop();
					anima.selectDrawable(0);				}
				
				//语音
				if(parentMsgDetailInfo.getContentType() == 1){
					if("audio".equals(MediaUtils.getContentType(format))){
						
						// Only this self-side listener sets the status to "2"; the other-side
						// listener leaves the status as it is.
						parentMsgDetailInfo.setStatus("2"); // 已播放
						
						ImageView audioIcon=(ImageView)v;
						// Setting the animation resource and reading back getDrawable gives the
						// AnimationDrawable. It is looped but left stopped at frame 0, so it
						// starts only when playMusic posts message 0 after prepare succeeds.
						audioIcon.setImageResource(R.anim.audio_animation_asc_r);
			           anima = (AnimationDrawable)audioIcon.getDrawable();  
						anima.setOneShot(false);  
						anima.stop();  
						anima.selectDrawable(0);
						playMusic(audioURL);
					}
				}
				
			}
	    	
	    });
	    
	    listItemView.otheramr.setOnClickListener(new View.OnClickListener(){
	    	
			@Override
			public void onClick(View v) {
				if(anima!=null){
					anima.stop();
					anima.selectDrawable(0);
				}
				
				//语音
				if(parentMsgDetailInfo.getContentType() == 1){
					if("audio".equals(MediaUtils.getContentType(format))){
						ImageView audioIcon=(ImageView)v;
						audioIcon.setImageResource(R.anim.audio_animation_asc);
			          anima = (AnimationDrawable)audioIcon.getDrawable();  
						anima.setOneShot(false);  
						anima.stop();  
						anima.selectDrawable(0);
						playMusic(audioURL);
					}
				}
				
			}
	    	
	    });
	    
		//设置文本和图片
		view.setTag(listItemView);
		listItemView.createTime.setText(parentMsgDetailInfo.getCreateTime());
		listItemView.createTime.setTag(parentMsgDetailInfo);
		listItemView.otherName.setText(parentMsgDetailInfo.getTeacherName());
		listItemView.content.setText(parentMsgDetailInfo.getContent());
		// Both audio icons start on their still first-frame images.
		listItemView.otheramr.setImageResource(R.drawable.audio0);
		
		listItemView.myName.setText(parentMsgDetailInfo.getTeacherName());
		listItemView.selfContent.setText(parentMsgDetailInfo.getContent());
		listItemView.selfamr.setImageResource(R.drawable.audior0);
		
		// Content type 2 swaps the text views for the image views. Every other type keeps the text
		// visible.
		if(parentMsgDetailInfo.getContentType()==2){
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
		// Audio icons and lengths are hidden or blank by default. They show only for content type
		// 1 with an audio format, which also blanks the text, for example a content length of 5
		// displays as 5".
		listItemView.selfamr.setVisibility(View.GONE);
		listItemView.otheramr.setVisibility(View.GONE);
		listItemView.otherAudioLength.setText("");
		listItemView.selfAudioLength.setText("");
		
		if (parentMsgDetailInfo.getContentType() == 1) {
			if("audio".equals(MediaUtils.getContentType(format))){
				listItemView.selfamr.setVisibility(View.VISIBLE);
				listItemView.otheramr.setVisibility(View.VISIBLE);
				listItemView.selfContent.setText("");
				listItemView.content.setText("");
				listItemView.otherAudioLength.setText(parentMsgDetailInfo.getContentLength() + "\"");
				listItemView.selfAudioLength.setText(parentMsgDetailInfo.getContentLength() + "\"");
				
				
			}
		}
		
		// The preview path gives the image URL. Its format decides between loading the picture
		// ("photo") and the placeholder drawable.
		final String imgURL = URLs.getInstance().URL_IMAGE_HOST +  parentMsgDetailInfo.getContentPreview();
		final String attFormat = FileUtils.getFileFormat(imgURL); //附件格式
	 // For roles 4 and 16, entries of type "4" or "16" sit on the self side and the rest show the
	 // student name on the other side. For any other role, type "3" sits on the self side and the
	 // rest show the teacher name.
	 if(userRole == 4 || userRole == 16){
		 if("4".equals(parentMsgDetailInfo.getType()) || "16".equals(parentMsgDetailInfo.getType())){
			    listItemView.otherRly.setVisibility(View.GONE);
				listItemView.selfRly.setVisibility(View.VISIBLE);
				// Replaces the teacher name set on myName earlier with the fixed self label.
				listItemView.myName.setText(R.string.message_comment_self);
				listItemView.myName.setTag(parentMsgDetailInfo);
				if(parentMsgDetailInfo.getContentType() == 2){//如果是图片格式
					if ("photo".equals(MediaUtils.getContentType(attFormat))) {
						
						bmpManager.loadBitmap(imgURL, listItemView.selfImage);
					} else {
						listItemView.selfImage.setImageResource(R.drawable.img_btn);
					}
			}
			}else{
				listItemView.otherName.setText(parentMsgDetailInfo.getStudentName());//孩子名称
				listItemView.otherRly.setVisibility(View.VISIBLE);
				listItemView.selfRly.setVisibility(View.GONE);
				listItemView.otherName.setTag(parentMsgDetailInfo);
				if(parentMsgDetailInfo.getContentType() == 2){//如果是图片格式
					if ("photo".equals(MediaUtils.getContentType(attFormat))) {
						bmpManager.loadBitmap(imgURL, listItemView.otherImage);
					} else {
						listItemView.otherImage.setImageResource(R.drawable.img_btn);
					}
			}
			}
		}else{
			if("3".equals(parentMsgDetailInfo.getType())){
				listItemView.myName.setText(R.string.message_comment_self);
				listItemView.otherRly.setVisibility(View.GONE);
				listItemView.selfRly.setVisibility(View.VISIBLE);
				listItemView.myName.setTag(parentMsgDetailInfo);
				if(parentMsgDetailInfo.getContentType() == 2){//如果是图片格式
					if ("photo".equals(MediaUtils.getContentType(attFormat))) {
						bmpManager.loadBitmap(imgURL, listItemView.selfImage);
					} else {
						listItemView.selfImage.setImageResource(R.drawable.img_btn);
					}
			}
			}else{			 
				listItemView.otherName.setText(parentMsgDetailInfo.getTeacherName());//老师名称
				listItemView.otherRly.setVisibility(View.VISIBLE);
				listItemView.selfRly.setVisibility(View.GONE);
				listItemView.otherName.setTag(parentMsgDetailInfo);
				if(parentMsgDetailInfo.getContentType() == 2){//如果是图片格式
					if ("photo".equals(MediaUtils.getContentType(attFormat))) {
						bmpManager.loadBitmap(imgURL, listItemView.otherImage);
					} else {
						listItemView.otherImage.setImageResource(R.drawable.img_btn);
					}
				}
			}
		}
		return view;
	}

	static class ListItemView{				//自定义控件集合  
		 public RelativeLayout otherRly;
		 public RelativeLayout selfRly;
                public TextView createTime;
		
		 public TextView otherName;		//昵称
		 private ImageView otherImage;
		 public TextView content;
		 private ImageView otheramr;
		 public  TextView otherAudioLength;
		 public  TextView myName;		//昵称
		 public TextView selfContent;
		 private ImageView selfImage;
		 private ImageView selfamr;
		 public  TextView selfAudioLength;
	}
	
	@SuppressLint("HandlerLeak")
	private void playMusic(final String url) {
		// Created on the thread that calls playMusic, the UI thread for the click listeners, so
		// handleMessage runs there. Message 0 starts the animation, 1 stops and rewinds it, and -1
		// shows the failure toast.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {             
				if (msg.what == 0 && anima!= null)
					anima.start();
				if (msg.what == 1 && anima!= null){
					anima.stop();
					 anima.selectDrawable(0);			}
				if (msg.what == -1)
					Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
				super.handleMessage(msg);
			}

		};
		// setDataSource and prepare block while the URL loads, so they run on a new thread.
		new Thread(new Runnable() {
			public void run() {
				// One worker at a time uses the shared player: a later tap waits, then resets it.
				synchronized (ListViewParentMsgDetailAdapter.this) {
				try {
					// Recreates the player if the field holds null.
					if (mMediaPlayer == null) {
						mMediaPlayer = new MediaPlayer();
					}
					// Returns the player to its idle state. This stops any clip still playing and
					// lets setDataSource be called again.
					mMediaPlayer.reset();
					try {
						mMediaPlayer.setDataSource(url);
						mMediaPlayer.prepare();
					} catch (Exception e) {
						handler.sendEmptyMessage(-1);
						return;
					}
					handler.sendEmptyMessage(0);
					mMediaPlayer.start();
					// Listeners are attached after start. Completion posts 1 so the icon stops and
					// returns to its first frame.
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									handler.sendEmptyMessage(1);
								}
							});
					mMediaPlayer
							.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								// Resets the player and posts 1. Returning false makes MediaPlayer
								// also call the completion listener.
								public boolean onError(MediaPlayer mp, int what,
										int extra) {
									mp.reset();
									handler.sendEmptyMessage(1);
									return false;
								}
							});
				} catch (Exception e) {
					// Any other failure only stops the animation, with no toast.
					handler.sendEmptyMessage(1);
				}
				}
			}
		}).start();
	}
	
	/**
	 * 销毁
	 */
	public void destroy()
	{
		// stop can throw when the player is not prepared or playing. The finally block releases
		// the player in either case.
		try {
			mMediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mMediaPlayer.release();
		}
	}
}
