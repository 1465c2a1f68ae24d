/*
 * A camera list screen for one campus, built by filling in the hooks of AbstractListActivity.
 * getListViewControl reads the campus id from the launching Intent's "id" extra, builds the
 * adapter and the footer, and binds the list and date label. getBaseListBean sends that campusId
 * with the formatted dates, so each load depends on getListViewControl having run first. Tapping a
 * row opens VideoPlayerActivity with that row's VideoCameraInfo.
 */
package com.dalrotia.jiaxt.app.ui.xz;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.xz.ListViewVideoCameraAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.VideoCameraInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.ui.VideoPlayerActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

public class VideoCameraListActivity extends AbstractListActivity {

	/**
	 * This is null until getListViewControl runs, and stays null if the Intent has no "id" extra.
	 */
	private String campusId;
	
	@Override
	protected BaseListBean getBaseListBean(int catalog,int pageIndex,
			boolean isRefresh,Date startDate, Date endDate) throws AppException {
		// Each page request is filtered by campusId, and the date bounds are passed as strings.
		return appContext
				.getVideoCampusCameraList(catalog,pageIndex, isRefresh,
							StringUtils.DateToString(startDate), StringUtils.DateToString(endDate),campusId);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.video_camera_main;
	}
	
	@Override
	protected int getListVewTitleId() {
		return R.string.title_video_online;
	}
	
	/**
	 * 获取listview控件
	 */
	@Override
	protected void getListViewControl() {

		// getStringExtra returns null when the extra is missing, and that null is then passed on
		// to every list request.
		campusId = this.getIntent().getStringExtra("id");
		
		// Rows use video_online_listitem and are backed by the shared lvBeanRecordData list.
		this.lvBeanRecordAdapter = new ListViewVideoCameraAdapter(this,
				this.lvBeanRecordData,R.layout.video_online_listitem);

		this.lvBeanRecord_footer = this.getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		this.lvBeanRecord_foot_more = (TextView) this.lvBeanRecord_footer
				.findViewById(R.id.listview_foot_more);
		this.lvBeanRecord_foot_progress = (ProgressBar) this.lvBeanRecord_footer
				.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_video_online_date_range);
		lvBeanRecord = (PullToRefreshListView) findViewById(R.id.frame_listview_video_online);
		// 默认不显示时间控件
		this.isShowDate = false;
		this.isVideo = true;
	}

	/**
	 * 列表项点击事件
	 */
	@Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 点击头部,底部事件
				if (position == 0 || view == lvBeanRecord_footer) {
					return;
				}

				VideoCameraInfo sInfo = null;
				// Placeholder TextView rows hold the item in their own tag; normal rows keep it on
				// the classCamera text view.
				if (view instanceof TextView) {
					// 无网络、无数据的时候显示
					sInfo = (VideoCameraInfo) view.getTag();
				} else {
					TextView txv_name = (TextView) view
							.findViewById(R.id.video_online_listitem_classCamera);
					sInfo = (VideoCameraInfo) txv_name.getTag();
				}

				// A row with no VideoCameraInfo tag is ignored, so the player is only opened for
				// real camera entries.
				if (sInfo != null) {
					// 点击跳转到播放界面
					UIHelper.showActivity(VideoCameraListActivity.this,
							VideoPlayerActivity.class, sInfo);
				}
			}
		});
	}
}
