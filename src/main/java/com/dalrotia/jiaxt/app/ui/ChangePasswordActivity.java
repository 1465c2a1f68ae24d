/*
 * Lets the logged-in user change their password. The three fields are checked locally, the old
 * password is compared with the one in the saved login info, and only then is
 * ApiClient.changePassword called on a background thread. Its result comes back through a Handler,
 * which on success stores the new password in the saved login info and closes the screen.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.User;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;

public class ChangePasswordActivity extends BannerActivity  {

	private AppContext appContext;	
	private User user;
	private EditText oldPassword = null;
	private EditText newPassword = null;
	private EditText newPassword2 = null;
	private Button sure;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_change_password);
		super.onCreate(savedInstanceState);
		super.setTextTitle(R.string.changepassword);

		this.appContext = (AppContext)getApplication();

		//初始化view
		this.initView();

	}

	public void initView(){
		oldPassword = (EditText) findViewById(R.id.strOldPwd);

		newPassword = (EditText) findViewById(R.id.strNewPwd);

		newPassword2 = (EditText) findViewById(R.id.strNewPwd2);

		sure = (Button) findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doChangePassword();
			}
		});
	}

	private void doChangePassword() {
		// Inputs are trimmed, so leading and trailing spaces never reach the server or the
		// comparisons.
		String oldPwd = oldPassword.getText().toString().trim();
		String newPwd = newPassword.getText().toString().trim();
		String newPwd2 = newPassword2.getText().toString().trim();
		user = appContext.getLoginInfo();
		// Checks run in order: any empty field first, then new and confirm differing; e.g. new b
		// with confirm c shows the mismatch toast.
		if (StringUtils.isEmpty(oldPwd) || StringUtils.isEmpty(newPwd) || StringUtils.isEmpty(newPwd2)) {
			UIHelper.showToast(getString(R.string.change_password_full_input), Toast.LENGTH_SHORT);
		} else if(!newPwd.equals(newPwd2)){
			UIHelper.showToast(getString(R.string.change_password_newpwd_err), Toast.LENGTH_SHORT);
		} else {	
			user = appContext.getLoginInfo();
			// 该账号不允许修改密码
			if ("sampleuser".equals(user.getcLoginName())){
				UIHelper.showToast("该用户暂不可以进行该操作", Toast.LENGTH_SHORT);
				return;
			}
			// The old password is compared with the locally stored copy, so a wrong entry never
			// makes a network call.
			if (user != null && oldPwd.equals(user.getcPassword())){
				changePassword(oldPwd, newPwd);
			}else{
				UIHelper.showToast(getString(R.string.change_password_oldpwd_err), Toast.LENGTH_SHORT);
			}				
		}
	}

	@SuppressLint("HandlerLeak")
	private void changePassword(String oldPwd, String newPwd) {

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1 ) {
					try {
						// The cached user gets the new password and is saved, so the stored copy
						// matches the next time the old password is checked.
						user.setcPassword(newPwd);
						appContext.saveLoginInfo(user);
						UIHelper.ToastMessage(ChangePasswordActivity.this, msg.obj+getString(R.string.change_password_keep_your_pwd));
						ChangePasswordActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Covers both a failed result (what 0, server message) and an AppException
					// (what -1), whose text is appended by string concatenation.
					UIHelper.ToastMessage(ChangePasswordActivity.this, getString(R.string.change_password_fail)+msg.obj);
				}				
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					Result res = ApiClient.changePassword(ac, oldPwd, newPwd);
					if (res.OK()) {
						msg.what = 1;
						// The success toast starts with this server message text.
						msg.obj = res.getErrorMessage();
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
