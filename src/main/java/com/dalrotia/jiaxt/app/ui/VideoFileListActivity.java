/*
 * Lists one camera's recorded video files within its course's time span and opens a tapped file in
 * VideoPlayerActivity. getListViewControl reads the camera from the VideoCameraInfo extra and
 * keeps its name, course times and serial number in fields. getBaseListBean sends those fields
 * with every page request. The click handler copies the camera name onto the chosen file before
 * opening it.
 */
package com.dalrotia.jiaxt.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewVideoFileAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.VideoCameraInfo;
import com.dalrotia.jiaxt.app.bean.VideoFileInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

/**
 * 视频文件列表
 * 
 */
public class VideoFileListActivity extends AbstractListActivity{
	
	/**
	 * serialNo 流水号
	 */
	private String serialNo=null;
	
	private String cameraName=null;
	
	private String startTime=null;

	private String endTime=null;
	
	@Override
	protected void getListViewControl() {
		VideoCameraInfo videoCameraInfo = (VideoCameraInfo) getIntent().getSerializableExtra("VideoCameraInfo");
		// Without the extra, all four fields stay null and are passed as they are. With it, the
		// course info must be non-null, because its times are read without a check.
		if(videoCameraInfo!=null){
			cameraName=videoCameraInfo.getName();
			startTime=videoCameraInfo.getVideoCourseInfo().getStartTime();
			endTime=videoCameraInfo.getVideoCourseInfo().getEndTime();
			serialNo=videoCameraInfo.getSerialNo();
		}
		lvBeanRecordAdapter = new ListViewVideoFileAdapter(this, lvBeanRecordData, R.layout.video_record_file_listitem);
		lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_news_date_range);
        lvBeanRecord = (PullToRefreshListView) findViewById(R.id.main_listview);
        frame_beanRecord_date_range_btn = (Button) findViewById(R.id.frame_date_range_btn);
        // The date-range row is hidden because the request always uses the course times, not the
        // dates from the base class.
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
		return R.string.title_video_record_camera;
	}
	@Override
	protected BaseListBean getBaseListBean(int catalog,int pageIndex,boolean isRefresh,Date startDate,Date endDate)throws AppException {
		// startDate and endDate are ignored. The course start and end times are converted by
		// StringUtils.getStringTimeNum, and catalog is passed through.
		return appContext.getVideoFileList(catalog, pageIndex, isRefresh, StringUtils.getStringTimeNum(startTime), StringUtils.getStringTimeNum(endTime), this.serialNo);
	}
	@Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0 || view == lvBeanRecord_footer) return;
				VideoFileInfo videoFileInfo=null;
				if(view instanceof TextView){
					videoFileInfo =  (VideoFileInfo) view.getTag();
				}else{
					// When the row is not itself a TextView, the file bean is read from the
					// date-time TextView's tag, so the adapter has to store it there.
					TextView video_record_file_dateTime = (TextView)view.findViewById(R.id.video_record_file_dateTime);
					videoFileInfo = (VideoFileInfo) video_record_file_dateTime.getTag();
				}
				if(videoFileInfo!=null){
					// The camera name is copied onto the file bean so the player screen receives
					// it together with the file.
					videoFileInfo.setCameraName(cameraName);
					UIHelper.showActivity(VideoFileListActivity.this, VideoPlayerActivity.class, videoFileInfo);
				}
			}
		});
	}	
}
