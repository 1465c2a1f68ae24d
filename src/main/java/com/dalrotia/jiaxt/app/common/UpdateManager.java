/*
 * Checks whether the server offers a newer build than the installed one, asks the user, downloads
 * the package to external storage and opens the system installer. checkAppUpdate reads the
 * installed versionCode and fetches the server's version info on a worker thread, then posts the
 * result to a Handler on the calling thread. That Handler compares the versions and shows the
 * notice dialog; accepting it opens the download dialog and starts the downloadApk thread. That
 * thread writes progress, sizes and paths into shared fields and posts DOWN_* codes to mHandler,
 * which updates the bar, reports a failure or calls installApk. One shared instance keeps mUpdate
 * and apkUrl from the check, and the download depends on both.
 */
package com.dalrotia.jiaxt.app.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.bean.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 应用程序更新：取服务器上的版本信息（app/MobileAppVersion.xml），版本号比当前安装的大时提示更新，
 * 确认后下载安装包（先存为临时文件，下载完整后改名），再打开安装界面。
 */
public class UpdateManager {

	/**
	 * The what codes the download thread posts to mHandler; each one selects a single branch of
	 * its handleMessage.
	 */
	private static final int DOWN_NOSDCARD = 0;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	/**
	 * Created on the first getUpdateManager call and reused afterwards, so context, dialogs and
	 * download fields carry over between checks.
	 */
	private static UpdateManager updateManager;

	private Context mContext;
	// 检查更新时的进度框（只在手动检查时显示）
	private ProgressDialog mProDialog;
	/**
	 * Tested by checkAppUpdate so that no new check starts while a download is on screen.
	 */
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	/**
	 * Percent from 0 to 100, written by the download thread and read by mHandler on DOWN_UPDATE.
	 */
	private int progress;
	/**
	 * Both sizes are formatSize strings: the bytes written so far and the total length the server
	 * reports.
	 */
	private String tmpFileSize;
	private String apkFileSize;
	// 取消下载
	private boolean interceptFlag;
	/**
	 * Set only when the server version is newer, so it stays empty until a check finds an update.
	 */
	private String apkUrl = "";
	/**
	 * Filled by the download thread; installApk later opens apkFilePath.
	 */
	private String apkFilePath = "";
	private String tmpFilePath = "";
	/**
	 * If the package lookup fails, this keeps its previous value, which is 0 before the first
	 * successful read.
	 */
	private int curVersionCode;
	/**
	 * Set from a successful check; the notice text and the download file name both come from it.
	 */
	private Update mUpdate;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * @param context
	 * @param isShowMsg 是否提示检查中、已是最新版本、检查失败（手动检查时为true，打开首页时的自动检查为false）
	 */
	@SuppressLint("HandlerLeak")
	public void checkAppUpdate(Context context, final boolean isShowMsg) {
		// Nothing new is checked while a check or a download is still on screen.
		if ((mProDialog != null && mProDialog.isShowing()) || (downloadDialog != null && downloadDialog.isShowing()))
			return;
		this.mContext = context;
		// The installed version is read before the worker starts, so the handler has it ready to
		// compare.
		getCurrentVersion();
		// The progress box is shown only for manual checks, and it is cancelable, which the
		// handler relies on to drop late results.
		final ProgressDialog checking = isShowMsg
				? ProgressDialog.show(mContext, null, "正在检测，请稍后...", true, true) : null;
		mProDialog = checking;
		// The Handler is bound to the calling thread's Looper, so the dialogs it shows run on that
		// thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (checking != null) {
					// 手动检查被用户取消（进度框已关闭）时不再提示结果
					if (!checking.isShowing())
						return;
					checking.dismiss();
				}
				// The worker sets what to 1 only when checkVersion returned; after an exception it
				// stays 0 and takes the failure branch.
				if (msg.what == 1) {
					mUpdate = (Update) msg.obj;
					// Example: installed 12 and server 13 shows the notice; server 12 says
					// "already latest" only on a manual check and stays silent otherwise.
					if (mUpdate.getVersionCode() > curVersionCode) {
						apkUrl = mUpdate.getDownloadUrl();
						showNoticeDialog();
					} else if (isShowMsg) {
						showMessage("您当前已经是最新版本");
					}
				} else if (isShowMsg) {
					showMessage("无法获取版本更新信息");
				}
			}
		};
		final AppContext ac = (AppContext) context.getApplicationContext();
		new Thread() {
			public void run() {
				// This Message starts with what 0, so any exception before the assignment below
				// reports as "cannot get update info".
				Message msg = new Message();
				try {
					Update update = ApiClient.checkVersion(ac);
					msg.what = 1;
					msg.obj = update;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取当前客户端版本号
	 */
	private void getCurrentVersion() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			curVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}

	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("系统提示");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.sure, null);
		builder.create().show();
	}

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.update_msg, null);
		TextView msgText = (TextView) view.findViewById(R.id.update_msg_text);
		String log = mUpdate.getUpdateLog();
		// Example: version name "2.1" with an empty log shows "新版本 2.1"; a non-empty log is added
		// on a new line.
		msgText.setText("新版本 " + mUpdate.getVersionName() + (StringUtils.isEmpty(log) ? "" : "\n" + log));
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setView(view);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The notice is dismissed first, then the download dialog opens and the download
				// starts at once.
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示下载对话框，并开始下载
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载新版本");
		builder.setView(v);
		// Both the cancel button and a back-key cancel set interceptFlag; the download loop checks
		// it before every read.
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		// Touching outside does not close it, so only the two paths above can stop the download.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();
		// Cleared after the dialog is shown and before the thread starts, so an earlier cancel
		// does not stop this download.
		interceptFlag = false;
		downloadApk();
	}

	/**
	 * Bound to the Looper of the thread that built this instance; it turns the download thread's
	 * codes into UI changes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// Shows the values last written by the download thread, which posts once per
				// 4096-byte chunk.
				mProgress.setProgress(progress);
				mProgressText.setText(tmpFileSize + "/" + apkFileSize);
				break;
			case DOWN_OVER:
				// Also reached when a complete apk for this version already exists and no download
				// took place.
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_NOSDCARD:
				downloadDialog.dismiss();
				UIHelper.ToastMessage(mContext, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_LONG);
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				// msg.obj holds the exception message, e.g. "HTTP 404" or "incomplete 800/1000".
				UIHelper.ToastMessage(mContext, "下载失败：" + msg.obj);
				break;
			}
		}
	};

	/**
	 * 下载安装包线程：存到SD卡 XIAOET/Update/ 下，下载中用 .tmp 文件，完成后改名为 .apk；
	 * 同一版本已下载完整时直接安装。
	 */
	private void downloadApk() {
		new Thread() {
			public void run() {
				// Without mounted external storage, nothing is downloaded and only DOWN_NOSDCARD
				// is posted.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					mHandler.sendEmptyMessage(DOWN_NOSDCARD);
					return;
				}
				String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/XIAOET/Update/";
				File dir = new File(savePath);
				if (!dir.exists())
					dir.mkdirs();
				// Example: versionName "2.1" gives XIAOET_2.1.apk and, while downloading,
				// XIAOET_2.1.tmp.
				String apkName = "XIAOET_" + mUpdate.getVersionName() + ".apk";
				apkFilePath = savePath + apkName;
				tmpFilePath = savePath + apkName.replace(".apk", ".tmp");
				File apkFile = new File(apkFilePath);
				// The .apk name is created only by the rename after a full download, so an
				// existing file is reused and installed directly.
				if (apkFile.exists()) {
					mHandler.sendEmptyMessage(DOWN_OVER);
					return;
				}
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// A connect or read stall longer than 20 seconds throws and ends as DOWN_FAIL.
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					// Any status other than 200 becomes an IOException, so an error page is never
					// saved as the package.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new IOException("HTTP " + conn.getResponseCode());
					// This can be -1 when the server sends no length; progress then stays 0 and
					// the completeness check below is skipped.
					int length = conn.getContentLength();
					apkFileSize = formatSize(length);
					File tmpFile = new File(tmpFilePath);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(tmpFile);
					int count = 0;
					byte[] buf = new byte[4096];
					try {
						int numread;
						// The loop ends on cancel or at end of stream; the flag is checked before
						// each read, so one more chunk at most is written after a cancel.
						while (!interceptFlag && (numread = is.read(buf)) != -1) {
							fos.write(buf, 0, numread);
							count += numread;
							tmpFileSize = formatSize(count);
							// The division is done in float, so count*100 never overflows an int;
							// e.g. 2,097,152 of 4,194,304 bytes gives 50.
							progress = length > 0 ? (int) ((float) count / length * 100) : 0;
							mHandler.sendEmptyMessage(DOWN_UPDATE);
						}
					} finally {
						// Both streams are closed even when a write throws, before the file is
						// deleted or renamed.
						fos.close();
						is.close();
					}
					// A cancelled download leaves no file behind; a complete one becomes the apk.
					if (interceptFlag || (length > 0 && count != length)) {
						tmpFile.delete();
						if (!interceptFlag)
							throw new IOException("incomplete " + count + "/" + length);
					} else if (tmpFile.renameTo(apkFile)) {
						mHandler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(DOWN_FAIL, e.getMessage()));
				} finally {
					// The connection is released on every path: success, cancel or failure.
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	/**
	 * Bytes to megabytes with two decimals, e.g. 1,572,864 gives "1.50MB".
	 */
	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format((float) size / 1024 / 1024) + "MB";
	}

	/**
	 * 打开安装界面
	 */
	private void installApk() {
		// Returns quietly if the apk is gone by the time DOWN_OVER is handled.
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists())
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type lets the system package installer open it.
		intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		// NEW_TASK lets the intent start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
