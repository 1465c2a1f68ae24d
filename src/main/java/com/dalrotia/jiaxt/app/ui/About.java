package com.dalrotia.jiaxt.app.ui;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.common.ImageUtils;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;

import java.io.File;
import java.io.IOException;

public class About extends BannerActivity {
	
	private TextView mVersion;
	private ImageView qrcodeIcon;
	private AppContext appContext;
	private ProgressDialog progressDialog=null;
     
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        setContentView(R.layout.about); 
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplicationContext();
        ((TextView) findViewById(R.id.about_center_tv)).setText(appContext.getProperty(AppConfig.CURREN_CLIENT_HOST));
        super.setTextTitle("关于我们");
        try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersion = (TextView) findViewById(R.id.about_version);
			mVersion.setText(getString(R.string.about_versionName)+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
        qrcodeIcon = (ImageView)findViewById(R.id.qrcode_icon);
        qrcodeIcon.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				shareImage();
				return true;
			}
		});
    } 
    
    private void shareImage(){
    	String imagPath = appContext.getProperty(AppConfig.DEFAULT_SHARE_IMAG_PATH);
    	File defaultShareImageFile = null;
    	if(imagPath!=null){
    		defaultShareImageFile = new File(imagPath);
    	}
    	if(imagPath!=null && defaultShareImageFile.exists()){//缓存处理
    		Message msg = new Message();
    		msg.what = 1;
    		msg.obj = imagPath;
    		handler.sendMessage(msg);
    	}else{
    		progressDialog = ProgressDialog.show(this, null, "处理中...", true, true);
    		new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					String imagePath =  saveImage();
					if(!StringUtils.isEmpty(imagePath)){
						msg.what = 1;
						msg.obj = imagePath;
					}else{
						msg.what = 0;
					}
					handler.sendMessage(msg);
					
				}
			}).start();
    	}
    }
    private String saveImage(){
    	String saveImagepath = null;
    	try {
    		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_image);
			String path = appContext.getSaveImagePath()+"dalrotia_share.png";
			ImageUtils.saveImageToSD(this, path, bitmap, 100);
			appContext.setProperty(AppConfig.DEFAULT_SHARE_IMAG_PATH, path);
			saveImagepath = path;
		} catch (IOException e) {
		}
    	return saveImagepath;
    }
    
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				if(msg.what ==1){
					String path = msg.obj.toString();
					UIHelper.shareDialog(About.this,"请选择分享方式",
							"校e通",
							getString(R.string.main_share_msg)
							+appContext.getProperty(AppConfig.CURREN_CLIENT_HOST_CODE),
							path,
							true);
				}else{
					UIHelper.ToastMessage(About.this, "分享图片保存失败");
				}
			}catch (Exception e) {}
		}
	};
}
