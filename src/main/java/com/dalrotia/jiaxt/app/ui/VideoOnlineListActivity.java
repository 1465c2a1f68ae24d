/*
 * Lists the cameras for online viewing and opens a tapped camera in VideoPlayerActivity.
 * getListViewControl binds the adapter and views to the inherited list fields and hides the date
 * row. getBaseListBean loads each page of cameras through appContext. The click listener hands the
 * tagged VideoCameraInfo to the player.
 */
package com.dalrotia.jiaxt.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewVideoOnlineAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.VideoCameraInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

/**
 * 在线视频列表
 * 
 */
public class VideoOnlineListActivity extends AbstractListActivity{

	@Override
	protected void getListViewControl() {
		lvBeanRecordAdapter = new ListViewVideoOnlineAdapter(this, lvBeanRecordData, R.layout.video_online_listitem);
		lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_news_date_range);
        lvBeanRecord = (PullToRefreshListView) findViewById(R.id.main_listview);
        frame_beanRecord_date_range_btn = (Button) findViewById(R.id.frame_date_range_btn);
        findViewById(R.id.frame_date_layout).setVisibility(View.GONE);
        isShowDate=false;
        isVideo=true;
	}
	@Override
	protected int getContentViewId() {
		return R.layout.list_main;
	}
	@Override
	protected int getListVewTitleId() {		
		return R.string.title_video_online;
	}
	@Override
	protected BaseListBean getBaseListBean(int catalog,int pageIndex,boolean isRefresh,Date startDate,Date endDate)throws AppException {
		// The cameras are requested with the base class's dates, formatted by
		// StringUtils.DateToString even though the date row is hidden, and with a null last
		// argument.
		return appContext.getVideoCameraList(catalog, pageIndex, isRefresh, StringUtils.DateToString(startDate), StringUtils.DateToString(endDate),null);
	}
	@Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer carries no camera tag, so a tap on it or on position 0 is ignored.
				if(position == 0 || view == lvBeanRecord_footer) return;
				VideoCameraInfo videoCameraInfo=null;
				// The camera comes from the row's tag when the row is a TextView, otherwise from
				// the class-camera TextView inside it. A missing tag leaves the tap with no
				// effect.
				if(view instanceof TextView){
					videoCameraInfo =  (VideoCameraInfo) view.getTag();
				}else{
					TextView video_online_listitem_classCamera = (TextView)view.findViewById(R.id.video_online_listitem_classCamera);
					videoCameraInfo = (VideoCameraInfo) video_online_listitem_classCamera.getTag();
				}
				if(videoCameraInfo!=null)UIHelper.showActivity(VideoOnlineListActivity.this, VideoPlayerActivity.class, videoCameraInfo);
			}
		});
	}	
}
