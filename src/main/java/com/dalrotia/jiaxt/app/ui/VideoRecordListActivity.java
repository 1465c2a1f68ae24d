/*
 * Lists the cameras that have recorded video, built on the shared list screen. The overrides
 * supply the layout, title, adapter and footer views, and fetch each page through
 * appContext.getVideoCameraList. Tapping a camera row opens VideoFileListActivity with that
 * camera's info.
 */
package com.dalrotia.jiaxt.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewVideoRecordAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.VideoCameraInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

public class VideoRecordListActivity extends AbstractListActivity {

	@Override
	protected void getListViewControl() {
		// The views and adapter are assigned into fields the base class works with; the two flags
		// turn off its date selection and mark the list as video.
		lvBeanRecordAdapter = new ListViewVideoRecordAdapter(this,
				lvBeanRecordData, R.layout.video_record_listitem);
		lvBeanRecord_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer
				.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer
				.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_video_record_date_range);
		lvBeanRecord = (PullToRefreshListView) findViewById(R.id.frame_listview_video_record);
		// 没有日期选择
		isShowDate = false;
		isVideo = true;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.video_record_main;
	}

	@Override
	protected int getListVewTitleId() {
		return R.string.title_video_record;
	}

	@Override
	protected BaseListBean getBaseListBean(int catalog, int pageIndex,
			boolean isRefresh, Date startDate, Date endDate) throws AppException {

		// Page request with the date range formatted by StringUtils.DateToString; catalog, page
		// index and the refresh flag pass through unchanged.
		return appContext.getVideoCameraList(catalog,
				pageIndex, isRefresh, StringUtils.DateToString(startDate),
				StringUtils.DateToString(endDate), null);
	}

	@Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvBeanRecord_footer)
					return;

				VideoCameraInfo vci = null;
				// A row may be a bare TextView carrying the camera as its tag, or a layout whose
				// camera TextView carries it.
				if (view instanceof TextView) {
					vci = (VideoCameraInfo) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.video_record_listitem_classCamera);
					// 摄像机
					vci = (VideoCameraInfo) tv.getTag();
				}

				// Rows without a tag open nothing.
				if (vci != null) {
					UIHelper.showActivity(VideoRecordListActivity.this, VideoFileListActivity.class,
							vci);
				}
			}
		});
	}
}
