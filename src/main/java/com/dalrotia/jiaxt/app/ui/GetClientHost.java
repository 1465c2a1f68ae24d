/*
 * Lets the user type or scan a client host code, asks the server for the matching host and, once
 * the user confirms, stores that host and switches the app to it. A tap on publish checks the
 * text, shows the loading overlay and calls getClientHost, which runs ApiClient on a worker thread
 * and hands the result to a main-thread Handler; a found host opens showSetHostDialog. Scanning
 * starts CaptureActivity, and onActivityResult either fills the code field or opens the scanned
 * text as a URI. The clientHost field is set by the Handler and read by both dialog builders.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.AppManager;
import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.bean.ClientHost;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.CustomDialog;
import com.dalrotia.jiaxt.db.ClientHostDb;

/**
 * The lint warning silenced here concerns the anonymous Handler in getClientHost, which keeps a
 * reference to this activity until its message is delivered.
 */
@SuppressLint("HandlerLeak")
public class GetClientHost extends BaseActivity{
	

	private ImageButton mClose;
	private EditText mEditer;
	private Button mPublish;
	private Button btn_scan;
	private Context mContext;
	/**
	 * Holds the latest server answer; it is written in handleMessage on the main thread before
	 * either dialog reads it.
	 */
	private ClientHost clientHost;
	private Dialog noticeDialog;
	/**
	 * Passed to startActivityForResult for the scanner; onActivityResult does not compare against
	 * it.
	 */
	private int REQUEST_CODE = 1;
	/**
	 * Loading overlay; onKeyDown also reads its visibility to decide whether a key press only
	 * hides it.
	 */
	private RelativeLayout getClientpd = null;
	private Activity thisActivity;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_client_host);
		initView();		
		// Application context used by the worker thread, so the request does not go through the
		// activity itself.
		mContext = this.getApplicationContext();
		thisActivity=this;
	}
	
	private void initView()
	{
		mClose = (ImageButton)findViewById(R.id.feedback_close_button);
		mEditer = (EditText)findViewById(R.id.feedback_content);
		mPublish=(Button)findViewById(R.id.feedback_publish);
		btn_scan=(Button)findViewById(R.id.qrcode_scan);
		getClientpd=(RelativeLayout)findViewById(R.id.get_client_loading);
		mClose.setOnClickListener(closeClickListener);
		mPublish.setOnClickListener(publishClickListener);
		btn_scan.setOnClickListener(qrcodeScanClickListener);
		
	}
	
	private View.OnClickListener publishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String content = mEditer.getText().toString();
			// Empty input only shows a toast; no request is started.
			if (StringUtils.isEmpty(content)) {
				UIHelper.showToast(GetClientHost.this.getString(R.string.client_host_value_kong),Toast.LENGTH_LONG);
			} else {
				// Publish stays disabled until handleMessage re-enables it, so a second request
				// cannot start while one is pending.
				mPublish.setEnabled(false);
				getClientpd.setVisibility(View.VISIBLE);
				AppContext ac = (AppContext)v.getContext().getApplicationContext();	
				getClientHost(ac);
			}
		}
	};
	
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			AppContext ac = (AppContext)GetClientHost.this.getApplication();	
			// A stored, non-empty host code means a host is already set, so closing returns to the
			// previous screen; without one the whole app exits.
			if(ac.getProperty(AppConfig.CURREN_CLIENT_HOST_CODE)!=null&&!"".equals(ac.getProperty(AppConfig.CURREN_CLIENT_HOST_CODE))){
				finish();
			}else{
				AppManager.getAppManager().AppExit(GetClientHost.this.thisActivity);	
			}
		}
	};
	
	private View.OnClickListener qrcodeScanClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {				
					// Both buttons stay disabled until onActivityResult, which re-enables them
					// whatever the result code.
					mPublish.setEnabled(false);
					btn_scan.setEnabled(false);
					Intent intent = new Intent(GetClientHost.this,CaptureActivity.class);
					startActivityForResult(intent, REQUEST_CODE);						
		}
	};
	
	
	
	/**
	 * Must run on the main thread, since the Handler built here uses the calling thread's looper.
	 */
	public void getClientHost(final Context context){
		
		// Message codes: what 1 carries the ClientHost, which may be null; what -1 means ApiClient
		// threw AppException.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {				
				getClientpd.setVisibility(View.GONE);
				mPublish.setEnabled(true);
				// Left with back while the request ran: no window to show a dialog in.
				if (isFinishing()) return;
				if (msg.what == 1) {
					clientHost = (ClientHost)msg.obj;	
					if(clientHost!=null){
						// Only a result of "1" opens the confirm dialog; any other result, a null
						// host or a failure all show the same toast.
						if("1".equals(clientHost.getResult())){
							
							showSetHostDialog();
						}else{
							UIHelper.showToast(getString(R.string.client_host_input_r),Toast.LENGTH_SHORT);
						}
						
					}else{
						UIHelper.showToast(getString(R.string.client_host_input_r),Toast.LENGTH_SHORT);
					}
				} 
				else {
					UIHelper.showToast(getString(R.string.client_host_input_r),Toast.LENGTH_SHORT);
				}
			}
		};
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The field text is read when the thread runs, so that text is the code sent
					// to the server.
					ClientHost clientHost = ApiClient.getClientHost((AppContext)(mContext.getApplicationContext()),mEditer.getText().toString());	        		
	            	msg.what = 1;
	            	msg.obj = clientHost;											
				} catch (AppException e) {				
					msg.what = -1;
					msg.obj = null;				
				}	
				// Delivers the message to handleMessage on the main thread, where the views may be
				// touched.
				handler.sendMessage(msg);
			}
		}.start();		
	}

	/**
	 * Confirm path that, unlike showSetHostDialog, closes every activity and starts LoginActivity;
	 * any exception while building or showing the dialog is only printed.
	 */
	private void showNoticeDialog() {
		// 构造对话框
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.client_host_compay);
			builder.setMessage(clientHost.getClientName());
			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ClientHostDb clientHostDb = new ClientHostDb(GetClientHost.this);
							clientHost.setFlag("1");
							clientHostDb.save(clientHost);
							
							AppContext ac = (AppContext)GetClientHost.this.getApplication();
			    			
			    			ac.setProperty(AppConfig.CURREN_CLIENT_HOST,clientHost.getClientName());
			    			ac.setProperty(AppConfig.CURREN_CLIENT_HOST_URL,clientHost.getUrl());
			    			ac.setProperty(AppConfig.CURREN_CLIENT_HOST_CODE,clientHost.getClientCode());
			    			
			    			GetClientHost.this.finish();
			    			
							dialog.dismiss();
							
							AppManager.getAppManager().finishAllActivity();
							//重新启动
							Intent intent = new Intent(GetClientHost.this,LoginActivity.class);
					        // NEW_TASK is set because this activity and all others were just
					        // finished before the start.
					        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(intent);
							
						}
					});

			builder.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			noticeDialog = builder.create();
			noticeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the found host name in a CustomDialog; only the sure button is wired, and it stores
	 * the host.
	 */
	private void showSetHostDialog(){
		CustomDialog customDialog = new CustomDialog(this);
		customDialog.setTextTitle(R.string.client_host_compay);
		customDialog.setTitleIcon(android.R.drawable.ic_dialog_info);
		View itemView=getLayoutInflater().inflate(R.layout.gethostitem, null);
		TextView textView=(TextView)itemView.findViewById(R.id.host_name_tv);
		textView.setText(clientHost.getClientName());
		customDialog.addLayout(itemView);
        customDialog.setSureListener(new View.OnClickListener() {
                 @Override
                public void onClick(View v) {
                	ClientHostDb clientHostDb = new ClientHostDb(GetClientHost.this);
					clientHost.setFlag("1");
					// The host is saved with flag "1" before the app properties are changed.
					clientHostDb.save(clientHost);
					
					AppContext ac = (AppContext)GetClientHost.this.getApplication();
					
					//清空之前登录数据
					ac.Logout();
					
	    			// Once CURREN_CLIENT_HOST_CODE is set, a later close or back on this screen
	    			// finishes it instead of exiting the app.
	    			ac.setProperty(AppConfig.CURREN_CLIENT_HOST,clientHost.getClientName());
	    			ac.setProperty(AppConfig.CURREN_CLIENT_HOST_URL,clientHost.getUrl());
	    			ac.setProperty(AppConfig.CURREN_CLIENT_HOST_CODE,clientHost.getClientCode());
	    			
	    			GetClientHost.this.finish();
                 }
             });
         customDialog.show();
	}
		
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);		                      
		 // Re-enabled before the result is checked, so cancelling the scanner also restores both
		 // buttons.
		 mPublish.setEnabled(true);
		 btn_scan.setEnabled(true);
		 if (resultCode == RESULT_OK) {	
		    try{
		    	// A null intent or missing extras throws here and ends in the failure toast below.
		    	String content = data.getExtras().getString("content");
			     // If no code can be taken from the scanned text, it is opened as a URI, for
			     // example a scanned web link, and this screen closes.
			     String code=StringUtils.toSubCode(content);
			     if(!StringUtils.isEmpty(code)){
			    	 mEditer.setText(code);
			     }else{
			    	Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(content);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.setData(content_url);
					startActivity(intent);		
					GetClientHost.this.finish();
			     }
		    }catch(Exception e){
		    	UIHelper.showToast(this.getString(R.string.client_host_get_fail),Toast.LENGTH_LONG);
		    }		 	
		}				 
	 }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
				
		// While the overlay shows, any key press only hides it and is consumed; the request keeps
		// running, and handleMessage returns early if the screen is finishing.
		if (getClientpd.getVisibility() == View.VISIBLE) {
			getClientpd.setVisibility(View.GONE);
			return true;
		}
		
		// Acts only on the down event of back, so one press does not run finish or exit twice.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			AppContext ac = (AppContext)GetClientHost.this.getApplication();	
			if(ac.getProperty(AppConfig.CURREN_CLIENT_HOST_CODE)!=null&&!"".equals(ac.getProperty(AppConfig.CURREN_CLIENT_HOST_CODE))){
				finish();
			}else{
				AppManager.getAppManager().AppExit(GetClientHost.this.thisActivity);	
			}
		}
		// The event still goes to the superclass after finish or exit, so default back handling
		// also runs.
		return super.onKeyDown(keyCode, event);
	}


}
