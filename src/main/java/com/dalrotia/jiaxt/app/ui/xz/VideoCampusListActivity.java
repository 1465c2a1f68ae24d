/*
 * A campus list for video monitoring, built by filling in the hooks of AbstractListActivity.
 * getBaseListBean pages through all campuses, filtered only by the formatted date range.
 * getListViewControl builds the CampusListAdapter and the footer, and binds the list and date
 * label. Tapping a campus passes its id, as a string, to UIHelper.showVideoCameraList.
 */
package com.dalrotia.jiaxt.app.ui.xz;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.xz.CampusListAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.xz.Campus;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

/**
 * 视频监控明细
 */
public class VideoCampusListActivity extends AbstractListActivity {

	@Override
	protected BaseListBean getBaseListBean(int catalog,int pageIndex,
			boolean isRefresh,Date startDate, Date endDate) throws AppException {
		// Unlike the camera list, this request takes no id, only the page, the refresh flag and
		// the two date strings.
		return appContext
				.getVideoCompusList(catalog,pageIndex, isRefresh,
							StringUtils.DateToString(startDate), StringUtils.DateToString(endDate));
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.video_compus_main;
	}
	
	@Override
	protected int getListVewTitleId() {
		return R.string.title_video_compus;
	}
	
	/**
	 * 获取listview控件
	 */
	@Override
	protected void getListViewControl() {

		// Rows use video_compus_item, and each one tags its video_compus_name view with its
		// Campus.
		this.lvBeanRecordAdapter = new CampusListAdapter(this,
				this.lvBeanRecordData,R.layout.video_compus_item);

		this.lvBeanRecord_footer = this.getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		this.lvBeanRecord_foot_more = (TextView) this.lvBeanRecord_footer
				.findViewById(R.id.listview_foot_more);
		this.lvBeanRecord_foot_progress = (ProgressBar) this.lvBeanRecord_footer
				.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_video_record_date_range);
		lvBeanRecord = (PullToRefreshListView) findViewById(R.id.frame_listview_video_record);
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

				Campus sInfo = null;
				// Placeholder TextView rows carry the Campus directly; normal rows keep it on the
				// name child.
				if (view instanceof TextView) {
					// 无网络、无数据的时候显示
					sInfo = (Campus) view.getTag();
				} else {
					TextView txv_name = (TextView) view
							.findViewById(R.id.video_compus_name);
					sInfo = (Campus) txv_name.getTag();
				}

				// getId() is joined with "" to get a string, so an id of 7 is passed on as "7".
				if (sInfo != null) {
					// 点击跳转到二级菜单界面
					UIHelper.showVideoCameraList(view.getContext(),
							sInfo.getId()+"");
					
				}
			}
		});
	}
}
