/*
 * Login screen that collects an account and password, lets the user pick the server unit from
 * locally stored client hosts or from a QR scan, and sends a successful login on to MainActivity.
 * onCreate wires text watchers and checkboxes that write the remember and auto-login flags back
 * through AppContext, then restores saved credentials and may call doLogin straight away. doLogin
 * validates on the UI thread, and login verifies on a worker thread; both report through the
 * handler field by message code, which hides the loading overlay and then navigates or shows a
 * toast. A scan result goes through onActivityResult to getClientHost, whose own handler opens
 * showNoticeDialog to confirm and save the unit.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.AppManager;
import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.bean.ClientHost;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.User;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.ClearEditText;
import com.dalrotia.jiaxt.db.ClientHostDb;

import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity{
	/**
	 * Passed to startActivityForResult for the scanner; onActivityResult checks only resultCode,
	 * not this code.
	 */
	private static final int REQUEST_CODE = 3;
	/**
	 * These three arrays are rebuilt each time the unit chooser opens and run in parallel: index i
	 * in each comes from the same ClientHost, so the choice listener reads all three with the same
	 * which.
	 */
	private CharSequence entries[];
	private CharSequence entryValues[];
	private CharSequence entryValuesUrl[];
	private RelativeLayout loginLoading;
	private Button btn_add = null;
	private Button btn_scan = null;
	private ClearEditText mAccount;
	private ClearEditText mPwd;	
	private CheckBox chb_rememberMe;
	private CheckBox chb_autoLogin;
	private InputMethodManager imm;
	private AppContext appContext;
	private Dialog noticeDialog; 
	/**
	 * Filled by getClientHost's handler and read by showNoticeDialog, which saves it; the dialog
	 * relies on this field being set first.
	 */
	private ClientHost clientHost;
	private AutoCompleteTextView act_companyName;
	/**
	 * Message codes for handler; -1 is also used, for exceptions thrown inside the login thread.
	 */
	private final static int LOGIN_MAIN = 1;
	private final static int LOGIN_SETTING = 2;
	private final static int LOGIN_OTHER = 0;
	private final static int IS_LOGIN = 5;
	private final static int LOGIN_NAME_EMPTY = 6;
	private final static int LOGIN_PWD_EMPTY = 7;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.login);
		appContext = (AppContext)getApplication();

		//未联网
		if(!appContext.isNetworkConnected()){
			UIHelper.showToast(getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
		}
		// With no host configured, GetClientHost is opened on top, and the rest of onCreate still
		// runs so the login screen sits underneath.
		if(StringUtils.isEmpty(appContext.getHOST())){
			Intent intent=new Intent(this,GetClientHost.class);
			startActivity(intent);
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		loginLoading = (RelativeLayout)findViewById(R.id.login_loading);
		mAccount = (ClearEditText) findViewById(R.id.login_username);
		mPwd = (ClearEditText) findViewById(R.id.login_password);
		// Emptying the account field also drops the stored account and password, so a cleared name
		// cannot be paired with an old password.
		mAccount.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            

			@Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // temp stays null until the first onTextChanged, so nothing is cleared before the
                // user edits.
                if(temp!=null){
                	if(temp.length()<=0){
                		appContext.cleanAccount();
                		appContext.cleanPwd();
                	}

                }
            }
        });
		// Emptying only the password field clears just the stored password and keeps the account.
		mPwd.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

			@Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
				temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if(temp!=null){
                   	if(temp.length()<=0){
                		appContext.cleanPwd();                		
                	}
                }

            }
        });
		//记住密码选择
		chb_rememberMe = (CheckBox)findViewById(R.id.login_checkbox_rememberMe);
		//自动登陆选择
		chb_autoLogin = (CheckBox)findViewById(R.id.login_checkbox_autoLogin);
		//记住密码的点击事件
		chb_rememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle reads the current stored User, changes its flags and saves it back,
				// so the two listeners never hold separate copies.
				User user = appContext.getLoginInfo();	
				user.setRememberMe(isChecked);	
				//未记住用户名、密码时自动登陆取消
				if(!isChecked){
					// Auto-login needs a remembered password, so unchecking remember also unchecks
					// auto-login; setChecked fires the other listener, which saves again with the
					// same false value and touches nothing else.
					user.setAutoLogin(isChecked);
					chb_autoLogin.setChecked(isChecked);					
				}
				appContext.saveRememberMe(user);
			}
		});
		//自动登陆的点击事件
		chb_autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				User user = appContext.getLoginInfo();	
				user.setAutoLogin(isChecked);
				// Checking auto-login forces remember on; the remember listener then fires with
				// true and only saves, so the two listeners do not loop.
				if(isChecked){
					//自动登陆时同时记住密码
					user.setRememberMe(isChecked);
					chb_rememberMe.setChecked(isChecked);
				}
				appContext.saveRememberMe(user);
			}
		});
		btn_scan=(Button)findViewById(R.id.qrcode_scan);
		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qrcodeScan(v);
			}
		});
		btn_add=(Button)findViewById(R.id.add_company);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCompany(v);
			
			}
		});
		loginBtn = (Button) findViewById(R.id.login_btn_login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();				
			}
		});


		//单位选择
		act_companyName = (AutoCompleteTextView)findViewById(R.id.login_company);
		// Shows the unit currently stored in AppConfig.CURREN_CLIENT_HOST.
		act_companyName.setText(appContext.getProperty(AppConfig.CURREN_CLIENT_HOST));
		act_companyName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{
					String companyName = appContext.getProperty(AppConfig.CURREN_CLIENT_HOST);
					// Preselected row: stays 0 when no stored name matches, and if several match,
					// the last one wins. An empty list gives empty arrays and a dialog with no
					// rows.
					int chcekItem = 0;
					ClientHostDb clientHostDb = new ClientHostDb(LoginActivity.this);
					List<ClientHost> clientHosList = clientHostDb.getClientHostList();
					int count = clientHosList.size();
					entries = new CharSequence[count];
					entryValues = new CharSequence[count];
					entryValuesUrl = new CharSequence[count];
					for(int i=0;i<count;i++)
					{
						ClientHost clientHost = clientHosList.get(i);
						if(clientHost.getClientName().equals(companyName))
						{
							chcekItem = i;
						}
						entries[i] = clientHost.getClientName();
						entryValues[i] = clientHost.getClientCode();
						entryValuesUrl[i] = clientHost.getUrl();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
			    	builder.setTitle(R.string.login_setting_company); 
			    		    	
	    			builder.setSingleChoiceItems(entries, chcekItem, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//切换单位时，清空当前用户信息
							appContext.Logout();	
							
							// The name, URL and code of the chosen unit are all stored, keeping
							// the three properties consistent for later requests.
							appContext.setProperty(AppConfig.CURREN_CLIENT_HOST, entries[which].toString());
							appContext.setProperty(AppConfig.CURREN_CLIENT_HOST_URL, entryValuesUrl[which].toString());
							appContext.setProperty(AppConfig.CURREN_CLIENT_HOST_CODE, entryValues[which].toString());
								
								
							act_companyName.setText(appContext.getProperty(AppConfig.CURREN_CLIENT_HOST));
							dialog.cancel();
						}
					});
	    		    
	    			
							    	
	    			AlertDialog dialog = builder.create();
	    			dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		
		
		
		
		
		
		// Restores the saved login info, which the earlier listeners and login() keep up to date.
		User user = appContext.getLoginInfo();
		//如果用户名不为空，则加载
		if(!StringUtils.isEmpty(user.getcLoginName())){
			mAccount.setText(user.getcLoginName());
			mAccount.selectAll();
		}
		//保存了用户
		if(user.isRememberMe()){			
			//如果保存了密码  则加载
			if(!StringUtils.isEmpty(user.getcPassword())&&user.isRememberMe())
			{
				mPwd.setText(user.getcPassword());
				//设置自动登陆及记住密码
				chb_autoLogin.setChecked(user.isAutoLogin());		
				chb_rememberMe.setChecked(user.isRememberMe());
			}
			// Auto-login runs only if the box is checked, both fields are non-empty after
			// trimming, and appContext.isBack() is false.
			if(chb_autoLogin.isChecked() && 
					!StringUtils.isEmpty(mAccount.getText().toString().trim())&&
					!StringUtils.isEmpty(mPwd.getText().toString().trim()) && 
					!appContext.isBack()){
				doLogin();
			}
		}
	}
	@Override
	protected void onResume() {
		// Re-reads the unit name so that a change made while another activity was on top shows up
		// on return.
		act_companyName.setText(appContext.getProperty(AppConfig.CURREN_CLIENT_HOST));
		super.onResume();
	}
	/**
	 * 调用二维码扫描
	 * @param v
	 */
	private void qrcodeScan(View v) 
	{
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	/**
	 * 加入单位
	 * @param v
	 */
	private void addCompany(View v) 
	{
		Intent intent = new Intent(this, GetClientHost.class);
		startActivity(intent);
		
		
	}

	/**
	 * 登陆验证
	 */
	private void doLogin(){
		//如果用户已登录则直接跳转到首页
		if(appContext.isLogin() && !appContext.isBack()){
			handler.sendEmptyMessage(IS_LOGIN);
		}else{
			imm.hideSoftInputFromWindow(loginBtn.getWindowToken(), 0);			
			
			// The overlay is shown before validation, and handler hides it for every message code,
			// so an empty-field result must also go through handler rather than return directly.
			if(loginLoading!=null) loginLoading.setVisibility(View.VISIBLE);
			final String account = mAccount.getText().toString();
			final String pwd = mPwd.getText().toString();
			final boolean isRememberMe = chb_rememberMe.isChecked();
			final boolean isAutoLogin = chb_autoLogin.isChecked();
			if(StringUtils.isEmpty(account)){
				handler.sendEmptyMessage(LOGIN_NAME_EMPTY);
			}else if(StringUtils.isEmpty(pwd)){
				handler.sendEmptyMessage(LOGIN_PWD_EMPTY);
			}else{
				login(account,pwd, isRememberMe, isAutoLogin);
			}	
		}	
	}
	
	/**
	 * 登陆
	 * @param account
	 * @param pwd
	 * @param isRememberMe
	 * @param isAutoLogin
	 */
	@SuppressLint("HandlerLeak")
	private void login(final String account,final String pwd,final boolean isRememberMe,
			final boolean isAutoLogin){		
		// Network verification runs off the UI thread. The result is posted to handler, which was
		// created with the activity and therefore handles messages on the main thread, where views
		// may be touched.
		new Thread() {			
			public void run() {
				Message msg = new Message();
				try {					
					AppContext ac = (AppContext) LoginActivity.this.getApplication();
					User user = ac.loginVerify(account, pwd);
					// The returned User is overwritten with the entered credentials and current
					// checkbox flags before saving, so the stored info matches what the user
					// typed.
					user.setcLoginName(account);	
					user.setcPassword(pwd);
					user.setRememberMe(isRememberMe);
					user.setAutoLogin(isAutoLogin);
					Result res = user.getResult();
					if(res.OK()){
						ac.saveLoginInfo(user);	//保存登录信息
						// The cookie is cleared only after a successful verification and after the
						// login info has been saved.
						ApiClient.cleanCookie();

						msg.what = LOGIN_MAIN;
						msg.obj = user;
					}else{
						msg.what = LOGIN_OTHER;
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {					
					e.printStackTrace();
					// -1 carries an AppException built from the failure; handler casts msg.obj to
					// AppException for this code.
					msg.what = -1;
					msg.obj = AppException.run(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private Button loginBtn;
	@SuppressLint("HandlerLeak")
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(Message msg) {
			// Hides the loading overlay first, whatever the message code.
			if(loginLoading!=null) loginLoading.setVisibility(View.GONE);
			if (msg.what == IS_LOGIN) {
				Intent intent=new Intent(LoginActivity.this,MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP plus finish() keeps the login screen out of the back
				// stack, and the LOGIN extra marks the start as coming from a login.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("LOGIN",true);
				startActivity(intent);
				finish();
			}
			else if (msg.what == LOGIN_NAME_EMPTY) 
			{
				mAccount.setShakeAnimation();
				UIHelper.showToast(getString(R.string.msg_login_check_account_null), Toast.LENGTH_SHORT);
			}
			else if (msg.what == LOGIN_PWD_EMPTY) 
			{
				mPwd.setShakeAnimation();
				UIHelper.showToast(getString(R.string.msg_login_pwd_null), Toast.LENGTH_SHORT);
			}
			else if (msg.what == LOGIN_MAIN) {
				User user = (User) msg.obj;
				// Navigates only when the thread attached a User; LOGIN_MAIN is sent only after
				// res.OK().
				if (user != null) {
					//跳转界面
					Intent intent=new Intent(LoginActivity.this,MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("LOGIN",true);
					startActivity(intent);
					finish();
				}
			}
			else if (msg.what == LOGIN_OTHER) {
				// Appends the server's error message to the generic failure text.
				UIHelper.showToast(getString(R.string.msg_login_fail)+msg.obj, Toast.LENGTH_SHORT);
			}else if(msg.what == -1){
				((AppException)msg.obj).makeToast(LoginActivity.this);
			}
		}
	};
	
	//保存返回键的按下时间
	private long exitTime = 0;
	
	/**
	 * Back press handling: when the inherited view field is non-null, the default handling runs.
	 * Otherwise, a first press shows a toast and records its time. For example, with a press at
	 * 10000 ms and another at 11500 ms, the gap of 1500 ms is within 2000 ms, so AppExit runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(view!=null){
				return super.onKeyDown(keyCode, event);
			}
		
			if((System.currentTimeMillis()-exitTime) > 2000){
				UIHelper.showToast(getString(R.string.login_sys_exit), Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
				return true;
			} else {
				AppManager.getAppManager().AppExit(this);
			}			
		}
		// Reached after AppExit and for every other key.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Looks up a unit by scanned code on a worker thread and reports back through a local handler
	 * created on the calling thread. A thrown AppException leaves msg.what at 0, which shows the
	 * error toast. A result of "1" opens the confirmation dialog; any other result shows the "not
	 * recognised" toast.
	 */
	@SuppressLint("HandlerLeak")
	public void getClientHost(final Context context,final String code) {
		
		 final Handler handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						clientHost=(ClientHost)msg.obj;
						if(clientHost!=null){
							if("1".equals(clientHost.getResult())){
								//提示确认单位
								showNoticeDialog();
							}else{
								UIHelper.showToast(getString(R.string.client_host_input_r), Toast.LENGTH_SHORT);
							}
						}
					}else{
						UIHelper.showToast(getString(R.string.client_host_get_err),Toast.LENGTH_SHORT);
					}
				}};
				new Thread(){
					public void run() {
						Message msg=new Message();
						try{
							// Blocking network call, kept off the UI thread.
							ClientHost clientHost=ApiClient.getClientHost((AppContext)appContext.getApplicationContext(),code);
							msg.what=1;
							msg.obj=clientHost;
						}catch(AppException e){
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
	  /**
	   * Asks the user to confirm the fetched unit. On confirm, it saves the unit to ClientHostDb,
	   * makes it the current unit in the three AppConfig properties and refreshes the field; on
	   * cancel, nothing is stored.
	   */
	  private void showNoticeDialog(){
	     //构建对话框
	     try
	     {
	     AlertDialog.Builder builder=new AlertDialog.Builder(this);
	     builder.setTitle(R.string.client_host_compay);
	     builder.setMessage(clientHost.getClientName());
	     //确认：保存并切换到该单位
	     builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
		     @Override
           public void onClick(DialogInterface dialog, int which) {
        	 	ClientHostDb clientHostDb=new ClientHostDb(LoginActivity.this);
        	 	clientHostDb.save(clientHost);
        		AppContext ac = (AppContext) LoginActivity.this.getApplication();
        		ac.setProperty(AppConfig.CURREN_CLIENT_HOST, clientHost.getClientName());
        		ac.setProperty(AppConfig.CURREN_CLIENT_HOST_URL, clientHost.getUrl());
        		ac.setProperty(AppConfig.CURREN_CLIENT_HOST_CODE, clientHost.getClientCode());
        		act_companyName.setText(appContext.getProperty(AppConfig.CURREN_CLIENT_HOST));
		        dialog.dismiss();   
           	} 
           });
	     //取消
	     builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
           @Override
	          public void onClick(DialogInterface dialog, int which) {
	              dialog.dismiss();
		          }});
	      noticeDialog=builder.create();
	     noticeDialog.show();
	     }
	     catch(Exception e)
		 {
        	 e.printStackTrace();
		 }
	  }

	/**
	 * Only resultCode is checked. A null data or bundle throws inside the try block and ends in
	 * the failure toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果
		if (resultCode == RESULT_OK) 
		{
			try
			{
				Bundle bundle = data.getExtras();
				String content = bundle.getString("content");
				// The scanned text is reduced by StringUtils.toSubCode before it is used as the
				// unit code.
				getClientHost(this,StringUtils.toSubCode(content));
			}
			catch (Exception e)
			{
				UIHelper.showToast(getString(R.string.client_host_get_fail),Toast.LENGTH_LONG);
			}

		}
	}
}
