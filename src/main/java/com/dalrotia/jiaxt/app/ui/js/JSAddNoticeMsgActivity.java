/*
 * Composes a notice of one of two types for a chosen set of students, with text, an optional
 * image, or both, and sends it. Recipients come from the static studentInfos list, which the
 * student picker screen edits; onResume rebuilds the shown names and a "|"-joined id string from
 * it. The send and cancel buttons post codes to handler, which validates the input and calls
 * saveMsgComment on a worker thread, then handles the reply on the main thread. A chosen or
 * captured picture is processed off the main thread: a compressed thumb_ copy is written under
 * external storage and kept in imgFile for upload, and a small preview bitmap is posted back.
 */
package com.dalrotia.jiaxt.app.ui.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.common.FileUtils;
import com.dalrotia.jiaxt.app.common.ImageUtils;
import com.dalrotia.jiaxt.app.common.MediaUtils;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractDetailActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 添加通知消息
 */
@SuppressLint("HandlerLeak")
public class JSAddNoticeMsgActivity extends AbstractDetailActivity {
	
	private EditText titleEt;
	private EditText contentEt;
	private Button sendBtn;
	private Button addStudentsBtn;
	private Button cancelBtn;
	private EditText studentsEt;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	private RadioGroup radioGroup = null;
	private ImageView imageView = null;
	/**
	 * 0 for homework and 1 for other, set by the radio group. It starts at 0, so the type check in
	 * sendNoticeMsg passes even with no change.
	 */
	private int type = 0;
	private String _subject;
	private String _content;
	private String students = "";
	/**
	 * Recipient ids joined by "|" with no trailing separator, rebuilt in onResume.
	 */
	private String _studentId = "";
	/**
	 * Static and passed to saveMsgComment; nothing in this class assigns it.
	 */
	public static int shiftId;
	private InputMethodManager imm;
	private int contentLength = 0;
	/**
	 * Static list shared with the picker screen; entries with isChcek true are the recipients. It
	 * is cleared by cancel and by a successful send.
	 */
	public static ArrayList<StudentInfo> studentInfos = new ArrayList<StudentInfo>();
	/**
	 * Absolute path of the full-size picture, set when the camera is started or when an album
	 * result is resolved.
	 */
	private String theLarge;
	private String theThumbnail;
	/**
	 * The file that is uploaded; null means no image, which sendNoticeMsg accepts only if the
	 * content is not empty.
	 */
	private File imgFile;
	/**
	 * Both codes differ from 1, which handler treats as a send result.
	 */
	private static final int SEND_MSG = 101;
	private static final int CANCEL_MSG = 102;
	
	private ProgressDialog mProgress;

	@Override
	protected int getContentViewId() {
		return R.layout.add_notice_msg_main;
	}

	@Override
	protected int getListVewTitleId() {
		return R.string.title_tjxx;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		addStudentsBtn = (Button) findViewById(R.id.add_students);
		studentsEt = (EditText) findViewById(R.id.students);
		titleEt = (EditText) findViewById(R.id.title_edit);
		contentEt = (EditText) findViewById(R.id.msg_content);
		radioGroup = (RadioGroup) findViewById(R.id.msg_type);
		sendBtn = (Button) findViewById(R.id.frame_send_btn);
		cancelBtn = (Button) findViewById(R.id.frame_cancel_btn);
		imageView = (ImageView) findViewById(R.id.msg_image);

		// 选择类型
		radioGroup.setOnCheckedChangeListener(listen);
		// 发送
		sendBtn.setOnClickListener(btnListen);
		// 添加学生
		addStudentsBtn.setOnClickListener(addstudentListen);
		// 取消
		cancelBtn.setOnClickListener(btnListen);
		// 点击输入框时转跳
		studentsEt.setOnClickListener(addstudentListen);
		
		// 选择图片
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CharSequence[] items = { getString(R.string.img_from_album),
						getString(R.string.img_from_camera) };
				imageChooseItem(items);
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt from scratch on every resume, so changes made in the picker show up. For
		// example, checked students A (id 3) and B (id 7) give "A;B;" and, after trimming, "3|7".
		this.students = "";
		this._studentId = "";
		for (StudentInfo info : studentInfos) {
			if (info.isChcek()) {
				this.students += info.getcName() + ";";
				this._studentId += info.getcId() + "|";
			}
		}
		// Only the id string loses its trailing separator; the shown names keep their final ";".
		if (this._studentId.endsWith("|")) {
			this._studentId = this._studentId.substring(0,
					this._studentId.length() - 1);
		}
		this.studentsEt.setText(this.students);
	}

	@Override
	protected void loadDetailData() {
	}

	// 设置消息类型
	private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id leaves type unchanged.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.homework:
				type = 0;
				break;
			case R.id.other:
				type = 1;
				break;
			}
		}
	};

	// 添加学生
	private View.OnClickListener addstudentListen = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			UIHelper.showActivity(JSAddNoticeMsgActivity.this, JSNoticeStudentDetailActivity.class);
		}
	};
	/** 添加学生 end **/

	//监听非EditText其他控件点击事件
	private View.OnClickListener btnListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.frame_send_btn:
				handler.sendEmptyMessage(SEND_MSG);
				break;
			case R.id.frame_cancel_btn:
				handler.sendEmptyMessage(CANCEL_MSG);
				break;
			}
		}
	};

	/**
	 * Created in a field initializer, so it runs on the main thread. It dismisses the progress
	 * dialog and re-enables send for every message, including the SEND_MSG and CANCEL_MSG codes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mProgress != null) {
				mProgress.dismiss();
			}
			sendBtn.setEnabled(true);
			// what == 1 carries the Result from the send thread. A message with what -1
			// (AppException) or 0 (null result) only dismisses the dialog.
			if (msg.what == 1) {
				Result res = (Result) msg.obj;
				if (res.OK()) {
					UIHelper.ToastMessage(JSAddNoticeMsgActivity.this, "发送成功");
					//发送成功之后清空内容
					clearText();
					//发送广播
					Intent intent =new Intent(ACTION_REFRESH);
					sendBroadcast(intent);
					//关闭当前窗口
					finish();
				} else {
					UIHelper.ToastMessage(JSAddNoticeMsgActivity.this,
							res.getErrorMessage());
				}
			}
			if (msg.what == SEND_MSG) {
				sendNoticeMsg();
			}
			if (msg.what == CANCEL_MSG) {
				// Each cancel press clears a single field, in the order content, title,
				// recipients. With all three filled, three presses empty them. The image is not
				// cleared here.
				if (!StringUtils.isEmpty(contentEt.getText().toString())) {
					_content = "";
					contentEt.setText("");
				} else if (!StringUtils.isEmpty(titleEt.getText().toString())) {
					_subject = "";
					titleEt.setText("");
				} else if (!StringUtils.isEmpty(studentsEt.getText().toString())) {
					_studentId = "";
					studentsEt.setText("");
					studentInfos.clear();
				}
			}
		}
	};

	/* 发布 */
	private void sendNoticeMsg() {
		_subject = titleEt.getText().toString();
		_content = contentEt.getText().toString();
		// This branch only rejects type values other than 0 and 1.
		if (type == 0 || type == 1) {
		} else {
			UIHelper.ToastMessage(JSAddNoticeMsgActivity.this, "请选择类型");
			return;
		}
		if (StringUtils.isEmpty(_studentId)) {
			UIHelper.ToastMessage(JSAddNoticeMsgActivity.this, "请选择接收人");
			return;
		}
		if (StringUtils.isEmpty(_subject)) {
			UIHelper.ToastMessage(JSAddNoticeMsgActivity.this, "请输入标题");
			return;
		}
		// A notice needs text, an image, or both.
		if (StringUtils.isEmpty(_content) && imgFile == null) {
			UIHelper.ToastMessage(JSAddNoticeMsgActivity.this,
					getString(R.string.message_comment_hint));
            return;
        }
		// Send stays disabled and a cancelable progress dialog shows until handler gets the
		// worker's message.
		sendBtn.setEnabled(false);
		mProgress = ProgressDialog.show(JSAddNoticeMsgActivity.this, null,
				"发送中···", true, true);
		new Thread() {
			public void run() {
				// If saveMsgComment returns null, msg keeps what 0 and handler only resets the UI.
				Message msg = new Message();
				Result res = new Result();
				try {
					res = appContext.saveMsgComment(type, shiftId,
							_studentId, _subject, _content, imgFile);
					if (res != null) {
						msg.what = 1;
						msg.obj = res;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Resets the fields, the shared recipient list and the image. theLarge and theThumbnail keep
	 * their last values.
	 */
	private void clearText() {
		contentEt.clearFocus();
		titleEt.clearFocus();
		_content = "";
		_subject = "";
		_studentId = "";
		imgFile = null;
		contentEt.setText("");
		titleEt.setText("");
		studentsEt.setText("");
		studentInfos.clear();
		imageView.setImageBitmap(null);
	}

	// ======inset picture============================================

	/**
	 * 图片选择
	 * 
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.ui_insert_image)
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 0 opens the album with request code 0; item 1 opens the camera with
						// request code 1. onActivityResult tells the two apart by these codes.
						if (item == 0) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
						} else if (item == 1) {
							// 判断SD卡是否可用
							String savePath = "";
							// The camera path is used only when external storage is mounted;
							// otherwise savePath stays empty and the toast below stops the
							// capture.
							if (Environment.getExternalStorageState()
									.equals(Environment.MEDIA_MOUNTED)) {
								savePath = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/XIAOET/Camera/";
								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
							}
							// 没有挂载SD卡，无法保存文件
							if (StringUtils.isEmpty(savePath)) {
								UIHelper.ToastMessage(JSAddNoticeMsgActivity.this, "无法保存照片，请检查SD卡是否挂载");
								return;
							}
							// The name is stamped to the second, so two captures in the same
							// second share one file name.
							String timeStamp = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date());
							String fileName = "xet_" + timeStamp + ".jpg";// 照片命名
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);
							// theLarge is set before the capture because the request 1 branch of
							// onActivityResult reads only this path, not the returned intent.
							theLarge = savePath + fileName;// 该照片的绝对路径
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 1);
						}
					}
				}).create();
		imageDialog.show();
	}

	// 打开图片路径并显示
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Cancelled or failed results are ignored, so any earlier image and imgFile stay.
		if (resultCode == Activity.RESULT_OK) {
			// A local handler made on the main thread carries the preview bitmap back; inside this
			// method it hides the field handler.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1 && msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					}
				}
			};
			// 获取图片路径
			new Thread() {
				@Override
				public void run() {
					Bitmap bmp = null;
					if (requestCode == 0) {
						if (data == null)
							return;
						// The non-standard URI helper is tried first; an empty result falls back
						// to a media lookup by URI.
						Uri thisUri = data.getData();
						String thePath = ImageUtils
								.getAbsolutePathFromNoStandardUri(thisUri);
						// 如果是标准Uri
						if (StringUtils.isEmpty(thePath)) {
							theLarge = ImageUtils.getAbsoluteImagePath(
									JSAddNoticeMsgActivity.this, thisUri);
						} else {
							theLarge = thePath;
						}
						String fileFormat = FileUtils
								.getFileFormat(theLarge);
						// 选择的不是图片
						if (!"photo".equals(MediaUtils.getContentType(
								fileFormat))) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(JSAddNoticeMsgActivity.this,
											getString(R.string.choose_image),
											Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						// On ECLAIR_MR1 or later, a micro thumbnail from the media store is tried
						// first. Otherwise, or if that gives null, the file itself is decoded at
						// 100 by 100.
						if (AppContext.isMethodsCompat(Build.VERSION_CODES.ECLAIR_MR1)) {
							// 从媒体库获取缩略图
							String imgName = FileUtils.getFileName(theLarge);
							bmp = ImageUtils.loadImgThumbnail(JSAddNoticeMsgActivity.this, imgName, MediaStore.Images.Thumbnails.MICRO_KIND);
						}
						if (bmp == null && !StringUtils.isEmpty(theLarge)) {
							bmp = ImageUtils.loadImgThumbnail(theLarge, 100, 100);
						}
					} else if (requestCode == 1) {
						if (bmp == null && !StringUtils.isEmpty(theLarge)) {
							bmp = ImageUtils.loadImgThumbnail(theLarge, 100,
									100);
						}
					}

					// The upload copy is prepared only when a preview bitmap was obtained.
					if (bmp != null) {
						// 保存图片
						String savePath = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/XIAOET/Camera/";
						File savedir = new File(savePath);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
						String largeFileName = FileUtils.getFileName(theLarge);
						String largeFilePath = savePath + largeFileName;
						// 判断是否已存在缩略图
						if (largeFileName.startsWith("thumb_")
								&& new File(largeFilePath).exists()) {
							theThumbnail = largeFilePath;
							imgFile = new File(theThumbnail);
						} else {
							// 生成上传的800宽度的图片
							String thumbFileName = "thumb_" + largeFileName;
							theThumbnail = savePath + thumbFileName;
							if (new File(theThumbnail).exists()) {
								imgFile = new File(theThumbnail);
							} else {
								try {
									// 压缩上传的图片
									ImageUtils.createImageThumbnail(
											JSAddNoticeMsgActivity.this, theLarge,
											theThumbnail, 800, 80);
									imgFile = new File(theThumbnail);
								} catch (IOException e) {
									e.printStackTrace();
									return;
								}
							}
						}
						// 发送获得缩略图的消息
						Message msg = new Message();
						msg.what = 1;
						msg.obj = bmp;
						System.out.println("theLarge======>" + theLarge);
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	// ======inset picture end============================================
}
