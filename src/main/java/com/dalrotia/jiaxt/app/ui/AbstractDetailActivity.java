package com.dalrotia.jiaxt.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.bean.User;

/**
 * 抽象类详细界面
 */
public abstract class AbstractDetailActivity extends BannerActivity{

	public AppContext appContext;
    
    public ProgressBar mProgressbar;
    
  	public static boolean isSelect = false;
	
	//判断是否登录后刷新页面
	protected boolean isGet = false;
	
	protected User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initProperty();
		
		setContentView(getContentViewId());
		
		super.onCreate(savedInstanceState);
		
		super.setTextTitle(getListVewTitleId());

		mProgressbar = (ProgressBar) findViewById(R.id.head_progress);
		
		initView();
		
		initData();
		
		loadDetailData();
	}
	
	private void initProperty(){
		appContext = (AppContext) getApplication();
		user = appContext.getLoginInfo();
	}
	
	protected void initData(){
				
	}
	
	@Override
	protected void onBaseReceiver(Intent intent) {
		super.onBaseReceiver(intent);
		// 登录成功之后查看信息详情处理
		if (intent.getAction().equals(ACTION_LOGIN) && isGet) {
			loadDetailData();
			isGet = false;
		}
	}
	
	/**
	 * 布局文件标识
	 * @return
	 */
	protected abstract int getContentViewId();
	
	/**
	 * 标题文件标识
	 * @return
	 */
	protected abstract int getListVewTitleId();
	
	/**
	 * 初始化布局组件
	 */
	protected abstract void initView();
	
	/**
	 * 加载数据
	 */
	protected abstract void loadDetailData();
}
