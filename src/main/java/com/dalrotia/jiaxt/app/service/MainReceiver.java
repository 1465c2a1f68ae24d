package com.dalrotia.jiaxt.app.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.bean.Notice;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.User;
import com.dalrotia.jiaxt.app.common.UIHelper;

import java.util.List;

public class MainReceiver extends BroadcastReceiver{

	private AppContext ac = null;
	private String role;
	@Override
	public void onReceive(final Context context, Intent intent) {
		System.out.println("intent=="+intent.getAction());
		String screen_on = "com.dalrotia.jiaxt.app.action.SCREEN_ON";
		if(!intent.getAction().equals(screen_on) && !intent.getAction().equals(Intent.ACTION_SCREEN_ON) 
				&& !intent.getAction().equals(Intent.ACTION_USER_PRESENT) && !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			return;
		}else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && !isWifiAvailable(context)){
			return;
		}
		
		ac = (AppContext)(context.getApplicationContext());
		User user = ac.getLoginInfo();
		if(user == null){
			return ;
		}
		this.role = user.getcUserRole();
		if(ac.isLogin()){
			getHome();
		}
	}
	
	private void getHome() {
		new Thread() {
			public void run() { 
				try {
					Notice notice = null;
					// 1024: 园长, 4: 教师
					if("1024".equals(role)){
						notice =  ApiClient.getPrincipalHome(ac, null);
					}else if("4".equals(role)){
						notice =  ApiClient.getTeacherHome(ac);
					}else{
						notice = ApiClient.getHome(ac);
					}
					if(notice!=null){
						Result res = notice.getValidate();
						if (res.OK()) {
							if (notice.getCourseEvalutionCount() > 0 || notice.getParentMessageCount() > 0 || notice.getPublicInfoCount() > 0 || notice.getTeacherMessageCount() > 0) {
								if(isBackground(ac)){					
									UIHelper.showNotification(ac, R.drawable.ic_launcher, getNotice(notice), ac.getProperty(AppConfig.CURREN_CLIENT_HOST),getNotice(notice));
								}
							}
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void login(String account,String pwd,boolean isRememberMe,boolean isAutoLogin){
		new Thread() {
			public void run() { 
				Message msg = new Message();
				try {			
					User user = ac.loginVerify(account, pwd);				
					user.setcLoginName(account);
					user.setcPassword(pwd);
					user.setRememberMe(isRememberMe);
					user.setAutoLogin(isAutoLogin);
					Result res = user.getResult();
					if(res.OK()){				
						ac.saveLoginInfo(user);//保存登录信息					
						ApiClient.cleanCookie();
						//发送通知广播,通知登录成功
						Intent intent = new Intent();
						intent.putExtra("LOGIN", true);
						ac.sendBroadcast(intent);
						
						//登录后获取未读消息
						getHome();
					}
				}catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
			}
		}.start();	
	}
	
	private String getNotice(Notice notice){
		String send = "新:";
		System.out.println(notice.getPublicInfoCount()+":"+notice.getTeacherMessageCount()+":"+notice.getCourseEvalutionCount());
		if(notice.getPublicInfoCount()>0){
			send = send+"公告"+notice.getPublicInfoCount()+"条 ";
		}
		if(notice.getTeacherMessageCount()>0){
			send = send+"消息"+notice.getTeacherMessageCount()+"条 ";
		}
		if(notice.getCourseEvalutionCount()>0){
			send = send+"评论"+notice.getCourseEvalutionCount()+"条 ";
		}
		if(notice.getParentMessageCount()>0){
			send = send+"回复"+notice.getParentMessageCount()+"条";
		}
		return send;
	}

	public static boolean isBackground(final Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if(appProcess.processName.equals(context.getPackageName())){
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {  
					return true;
				} else {
					return false;
				}
			}
			
		}
		return false;
	}
		
	public static boolean isWifiAvailable(Context context) { 
	    ConnectivityManager  mConnectivity = null; 
	    try { 
	        mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	        NetworkInfo.State state_wifi = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 

	        if ((null != state_wifi) && (NetworkInfo.State.CONNECTED == state_wifi)) { 
	                return true;                                             
	        } else { 
	                return false; 
	            } 
	    } catch (Exception e) { 
	        return false; 
	    }                 
	 } 
}
