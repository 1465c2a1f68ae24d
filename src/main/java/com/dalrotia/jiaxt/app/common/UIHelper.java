/*
 * Gathers static helpers that screens call for feedback and navigation: toasts, starting
 * activities with extras, confirm, share and date-range dialogs, an image viewer, draft saving,
 * notifications and re-login after an expired session. None of them keeps state of its own: drafts
 * and login data live in AppContext. Results from background threads come back through Handlers
 * made on the calling thread, so every method that builds a Handler or a dialog must be called on
 * the UI thread. Dialog helpers report through callbacks, broadcasts or a Thread the caller
 * supplies rather than through return values.
 */
package com.dalrotia.jiaxt.app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.AppManager;
import com.dalrotia.jiaxt.app.adapter.ShareCustomAdapter;
import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.AppInfo;
import com.dalrotia.jiaxt.app.bean.User;
import com.dalrotia.jiaxt.app.ui.AbstractDetailActivity;
import com.dalrotia.jiaxt.app.ui.BaseActivity;
import com.dalrotia.jiaxt.app.ui.LoginActivity;
import com.dalrotia.jiaxt.app.ui.MainActivity;
import com.dalrotia.jiaxt.app.ui.Setting;
import com.dalrotia.jiaxt.app.ui.xz.VideoCameraListActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 应用程序UI工具包：封装UI相关的一些操作（提示、跳转、对话框、通知等）
 */
public class UIHelper {

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	/** A failure a worker handed on: an AppException's own message, or the server's error text. */
	public static void ToastError(Context cont, Object error) {
		// An AppException shows its own toast through makeToast; anything else becomes text via
		// String.valueOf, so a null error shows the word null.
		if (error instanceof AppException)
			((AppException) error).makeToast(cont);
		else
			ToastMessage(cont, String.valueOf(error));
	}

	/**
	 * 用应用程序Context弹出Toast（调用方不必持有Context，须在UI线程调用）
	 * @param time Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
	 */
	public static void showToast(String msg, int time) {
		Toast.makeText(AppContext.getInstance(), msg, time).show();
	}

	/**
	 * 打开界面
	 */
	public static void showActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 打开界面并带上一个对象：以对象的类名（如 "Course"）为extra的键，目标界面按此键 getSerializableExtra；
	 * 对象为null时不带extra（如家长的课表没有所选学生）
	 */
	public static void showActivity(Context context, Class<?> cls, Serializable obj) {
		Intent intent = new Intent(context, cls);
		// The key is the runtime class's simple name, so a Course object is stored under "Course",
		// a subclass instance changes the key, and the target must read that same key.
		if (obj != null)
			intent.putExtra(obj.getClass().getSimpleName(), obj);
		context.startActivity(intent);
	}

	/**
	 * 校区的摄像头列表，校区编号放在extra "id"
	 */
	public static void showVideoCameraList(Context context, String id) {
		Intent intent = new Intent(context, VideoCameraListActivity.class);
		// The receiving screen reads the campus id as a String under this key.
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	/**
	 * 系统设置界面
	 */
	public static void showSetting(Context context) {
		context.startActivity(new Intent(context, Setting.class));
	}

	/**
	 * 退出程序确认
	 */
	public static void ShowExitDialog(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.main_menu_exit);
		builder.setMessage("确定退出程序吗？");
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppManager.getAppManager().AppExit(context);
			}
		});
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 分享：面板列出分享方式（R.array.app_share_items：短信、邮件、其他应用，图标为处理该方式的应用的图标），
	 * 点选后把内容交给对应的应用；图片只随"其他应用"（系统的选择界面）发送
	 * @param title 面板标题
	 * @param subject 分享主题（如应用名）
	 * @param text 分享文字
	 * @param imagePath 图片文件路径，只在 withImage 为 true 时使用
	 * @param withImage 是否分享图片
	 */
	public static void shareDialog(final Activity context, String title, String subject, String text,
			String imagePath, boolean withImage) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// With no image path, the intent falls back to text/plain even when withImage is true.
		if (withImage && !StringUtils.isEmpty(imagePath)) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		// 与 app_share_items 的各项一一对应
		final Intent[] ways = { new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text),
				new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, subject)
						.putExtra(Intent.EXTRA_TEXT, text),
				Intent.createChooser(intent, title) };
		PackageManager pm = context.getPackageManager();
		String[] items = context.getResources().getStringArray(R.array.app_share_items);
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (int i = 0; i < items.length; i++) {
			AppInfo app = new AppInfo();
			app.setAppName(items[i]);
			// resolveActivity finds the activity that would handle each way; when none exists, the
			// icon is left null and a later click ends in the toast below.
			ResolveInfo ri = pm.resolveActivity(ways[i], 0);
			app.setAppIcon(ri == null ? null : ri.loadIcon(pm));
			apps.add(app);
		}
		final View panel = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
		((TextView) panel.findViewById(R.id.title)).setText(title);
		GridView grid = (GridView) panel.findViewById(R.id.share_list);
		grid.setAdapter(new ShareCustomAdapter(context, apps, R.layout.popup_share_item));
		// A BaseActivity hosts the panel in its own view through showView, and any other Activity
		// gets a plain Dialog; dialog is null exactly in the BaseActivity case, which is how
		// closeSharePanel picks the matching way to close it.
		final Dialog dialog = context instanceof BaseActivity ? null : new Dialog(context);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				closeSharePanel(context, dialog);
				try {
					// The panel closes first and the chosen intent starts after; when no app
					// handles it, the panel stays closed and only the toast appears.
					context.startActivity(ways[position].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (ActivityNotFoundException e) {
					ToastMessage(context, "没有可用于分享的应用");
				}
			}
		});
		// A touch outside the list closes the panel.
		panel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeSharePanel(context, dialog);
			}
		});
		if (dialog == null) {
			((BaseActivity) context).showView(panel);
		} else {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(panel);
			dialog.show();
		}
	}

	private static void closeSharePanel(Activity context, Dialog dialog) {
		if (dialog != null)
			dialog.dismiss();
		else
			((BaseActivity) context).closeView();
	}

	/**
	 * 按时间段查询的对话框：下拉选择预设时间段（items 最后一项为"自定义"，保留给定日期），或点开始、结束日期自行选择。
	 * 确定后把日期放进 params（"startDate"、"endDate"），详情界面置 AbstractDetailActivity.isSelect，再启动 thread 加载。
	 * @param spinnerItems 为 null 时用 R.array.dateRange（往前查的记录类时间段）；R.array.dateRange1 为课表类时间段
	 */
	public static void showSelectorDialog(final Activity context, final Thread thread, Date startDate, Date endDate,
			final Map<String, Object> params, String[] spinnerItems) {
		// With no items given, the record ranges are used; courseRange is true only when the items
		// equal R.array.dateRange1 element by element, which switches setPresetRange to week and
		// month ranges.
		final String[] items = spinnerItems != null ? spinnerItems
				: context.getResources().getStringArray(R.array.dateRange);
		final boolean courseRange = Arrays.equals(items, context.getResources().getStringArray(R.array.dateRange1));
		final Calendar start = Calendar.getInstance();
		final Calendar end = Calendar.getInstance();
		// A null date leaves that end at the current moment, so both buttons may start on today.
		if (startDate != null)
			start.setTime(startDate);
		if (endDate != null)
			end.setTime(endDate);

		View layout = LayoutInflater.from(context).inflate(R.layout.date_range_selector_dialog, null);
		final Button startBtn = (Button) layout.findViewById(R.id.date_range_selector_start_date);
		final Button endBtn = (Button) layout.findViewById(R.id.date_range_selector_end_date);
		startBtn.setText(StringUtils.DateToString(start.getTime()));
		endBtn.setText(StringUtils.DateToString(end.getTime()));
		startBtn.setOnClickListener(getDatePickListener(context, start, startBtn));
		endBtn.setOnClickListener(getDatePickListener(context, end, endBtn));

		Spinner spinner = (Spinner) layout.findViewById(R.id.date_range_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Starts on "custom", so the dates handed in are shown unchanged.
		spinner.setSelection(items.length - 1);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The last item is custom and keeps whatever dates are set; the initial selection
				// made above also arrives here and changes nothing.
				if (position < items.length - 1) {
					setPresetRange(position, courseRange, start, end);
					startBtn.setText(StringUtils.DateToString(start.getTime()));
					endBtn.setText(StringUtils.DateToString(end.getTime()));
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.select_data);
		builder.setView(layout);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Builder buttons close the dialog after this listener returns, so on a reversed
				// range nothing is saved or loaded and the user has to open the dialog again.
				if (start.after(end)) {
					ToastMessage(context, "开始日期不能晚于结束日期");
					return;
				}
				// Date objects, not strings, go into params, still carrying the time of day from
				// when the calendars were made.
				params.put("startDate", start.getTime());
				params.put("endDate", end.getTime());
				if (context instanceof AbstractDetailActivity)
					AbstractDetailActivity.isSelect = true;
				// A Thread can be started only once, so each showing of this dialog needs a fresh,
				// unstarted thread; a second start throws IllegalThreadStateException.
				thread.start();
			}
		});
		builder.setNegativeButton(R.string.cancle, null);
		builder.show();
	}

	/**
	 * 预设时间段。记录类（dateRange）：0 最近一周，1 最近一个月，2 最近三个月，3 最近半年，都截止到今天；
	 * 课表类（dateRange1）：0 本周，1 下周（周一至周日），2 本月，3 下月（1日至月末）。
	 */
	static void setPresetRange(int position, boolean courseRange, Calendar start, Calendar end) {
		// Both calendars are reset to now first, so every preset keeps the current time of day and
		// only the date moves.
		Calendar today = Calendar.getInstance();
		start.setTime(today.getTime());
		end.setTime(today.getTime());
		if (!courseRange) {
			// Record ranges end today: position 0 goes back 7 days, 1 one month, 2 three months
			// and any other position six months, each to the same day of the month where possible.
			if (position == 0)
				start.add(Calendar.DAY_OF_MONTH, -7);
			else
				start.add(Calendar.MONTH, position == 1 ? -1 : position == 2 ? -3 : -6);
		} else if (position <= 1) {
			// Monday is the first day of the week: Sunday steps back 6 days, Monday 0.
			int offset = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			start.add(Calendar.DAY_OF_MONTH, -offset + 7 * position);
			end.setTime(start.getTime());
			// The week ends six days after its Monday, on Sunday.
			end.add(Calendar.DAY_OF_MONTH, 6);
		} else {
			// Position 2 is this month and 3 the next, each running from the 1st to
			// getActualMaximum, for example 28 or 29 for February.
			start.set(Calendar.DAY_OF_MONTH, 1);
			start.add(Calendar.MONTH, position - 2);
			end.setTime(start.getTime());
			end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}

	private static View.OnClickListener getDatePickListener(final Context context, final Calendar date,
			final Button button) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months are 0-based like Calendar's, so they pass straight
						// through; set keeps the time of day already in date, and this shared
						// Calendar is what the OK button later reads.
						date.set(year, month, day);
						button.setText(StringUtils.DateToString(date.getTime()));
					}
				}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
			}
		};
	}

	/**
	 * 图片放大查看：网址先下载（下载中显示进度），本地路径直接读取；读不到时提示并关闭。点图片关闭。
	 * 本地路径是详情界面待发的图片：显示发送按钮，点后发 BaseActivity.ACTION_SEND 广播由界面发出。
	 */
	@SuppressLint("HandlerLeak")
	public static void showImageZoomDialog(final Context context, final String imgUrl) {
		View layout = LayoutInflater.from(context).inflate(R.layout.image_zoom_dialog, null);
		final ViewSwitcher switcher = (ViewSwitcher) layout.findViewById(R.id.imagezoomdialog_view_switcher);
		final ImageView image = (ImageView) layout.findViewById(R.id.imagezoomdialog_image);
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The URLs.HTTP and URLs.HTTPS prefixes decide the source: remote images go through
		// BitmapManager's shared cache, and anything else is read as a local file path, so imgUrl
		// must not be null.
		final boolean remote = imgUrl.startsWith(URLs.HTTP) || imgUrl.startsWith(URLs.HTTPS);
		final View send = layout.findViewById(R.id.btn_send);
		// Sending is left to the screen that receives ACTION_SEND; this dialog only closes and
		// broadcasts.
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				context.sendBroadcast(new Intent(BaseActivity.ACTION_SEND));
			}
		});
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The user may close the dialog before loading ends; the result is then dropped
				// rather than shown or toasted.
				if (!dialog.isShowing())
					return;
				if (msg.obj != null) {
					image.setImageBitmap((Bitmap) msg.obj);
					switcher.showNext();
					// The send button is changed only after a successful load: hidden for remote
					// images and shown for local ones.
					send.setVisibility(remote ? View.GONE : View.VISIBLE);
				} else {
					ToastMessage(context, context.getString(R.string.msg_load_image_fail));
					dialog.dismiss();
				}
			}
		};
		// Shown before the thread starts, so the isShowing check above sees it open.
		dialog.show();
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				if (remote)
					msg.obj = BitmapManager.getBitmap(imgUrl);
				else
					msg.obj = ImageUtils.loadImgThumbnail(imgUrl, dm.widthPixels, dm.heightPixels);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 在输入框中显示未发送的草稿（由 getTextWatcher 按 tempKey 保存）
	 */
	public static void showTempEditContent(Activity context, EditText editer, String tempKey) {
		String tempContent = ((AppContext) context.getApplication()).getProperty(tempKey);
		if (!StringUtils.isEmpty(tempContent)) {
			editer.setText(tempContent);
			// Puts the cursor after the restored text.
			editer.setSelection(tempContent.length());
		}
	}

	/**
	 * 输入框内容变化时按 tempKey 保存草稿，清空时删除草稿
	 */
	public static TextWatcher getTextWatcher(final Activity context, final String tempKey) {
		return new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				AppContext ac = (AppContext) context.getApplication();
				// An emptied box removes the draft so showTempEditContent has nothing to restore;
				// any other change overwrites it on every edit.
				if (s.length() == 0)
					ac.removeProperty(tempKey);
				else
					ac.setProperty(tempKey, s.toString());
			}
		};
	}

	/**
	 * 复制文字到剪贴板
	 */
	public static void setClipBoard(Context context, String content) {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(content);
	}

	/**
	 * 设置文字是否加粗
	 */
	public static void setBold(TextView tv, boolean bold) {
		TextPaint tp = tv.getPaint();
		// Fake bold draws thicker strokes with the current typeface, and invalidate makes the view
		// redraw with it.
		tp.setFakeBoldText(bold);
		tv.invalidate();
	}

	/**
	 * 在通知栏显示消息（编号0，首页显示时清除），点击打开首页
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, int icon, String tickerText, String title, String content) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and finishes the
		// activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setTicker(tickerText)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.build();
		// The id is always 0, so a newer notification replaces the one already shown.
		nm.notify(0, notification);
	}

	/**
	 * 登录过期：用保存的帐号密码在后台重新登录，成功后发登录广播（界面收到后重新加载）；
	 * 没有保存密码或重新登录失败时注销（否则登录界面会当作已登录直接进首页）并打开登录界面。
	 */
	@SuppressLint("HandlerLeak")
	public static void login_expired(final Activity activity) {
		ToastMessage(activity, activity.getString(R.string.app_menu_loginExpired));
		final AppContext ac = (AppContext) activity.getApplication();
		final User saved = ac.getLoginInfo();
		// Without a saved login name and password there is nothing to retry with, so the user goes
		// straight to login.
		if (saved == null || StringUtils.isEmpty(saved.getcLoginName()) || StringUtils.isEmpty(saved.getcPassword())) {
			showLogin(activity);
			return;
		}
		// Built on the calling thread, so this method must be called from the UI thread; what 1
		// means the silent re-login worked.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Intent intent = new Intent(BaseActivity.ACTION_LOGIN);
					intent.putExtra("LOGIN", true);
					activity.sendBroadcast(intent);
				} else {
					showLogin(activity);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The new user gets the saved name, password and remember/auto-login flags
					// before it is saved, so the stored login keeps them.
					User user = ac.loginVerify(saved.getcLoginName(), saved.getcPassword());
					user.setcLoginName(saved.getcLoginName());
					user.setcPassword(saved.getcPassword());
					user.setRememberMe(saved.isRememberMe());
					user.setAutoLogin(saved.isAutoLogin());
					if (user.getResult() != null && user.getResult().OK()) {
						ac.saveLoginInfo(user);
						ApiClient.cleanCookie();
						msg.what = 1;
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
				// what stays 0 when the server refuses or an AppException is thrown, which sends
				// the handler to showLogin.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private static void showLogin(Activity activity) {
		((AppContext) activity.getApplication()).Logout();
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}
}
