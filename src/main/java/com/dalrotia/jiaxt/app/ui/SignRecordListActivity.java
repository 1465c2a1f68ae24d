/*
 * Shows sign records as a paged list through the inherited list code. This class supplies the row
 * adapter, the list and footer views, the page fetch through AppContext, and an empty item-click
 * hook.
 */
package com.dalrotia.jiaxt.app.ui;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewSignRecordAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

/**
 * 签到记录
 *
 */
public class SignRecordListActivity extends AbstractListActivity{
	
	@Override
	protected void getListViewControl(){
		// Rows are drawn with sign_record_listitem over the inherited lvBeanRecordData.
		lvBeanRecordAdapter = new ListViewSignRecordAdapter(this,lvBeanRecordData, R.layout.sign_record_listitem);
		
		lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBeanRecord_foot_more = (TextView)lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress = (ProgressBar)lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range = (TextView)this.findViewById(R.id.frame_news_date_range);
		lvBeanRecord = (PullToRefreshListView)this.findViewById(R.id.main_listview);
		frame_beanRecord_date_range_btn = (Button)this.findViewById(R.id.frame_date_range_btn);
		isShowDate = false;
	}

	@Override
	protected int getContentViewId(){
		return R.layout.list_main;
	}
	
	@Override
	protected int getListVewTitleId() {
		return R.string.title_qdjl;
	}
	
	@Override
	protected BaseListBean getBaseListBean(int catalog, int pageIndex, boolean isRefresh,Date startDate,Date endDate) throws AppException {
		// catalog is not used; the dates are passed as strings formatted by StringUtils.
		return appContext.getSignRecordList(pageIndex,isRefresh,StringUtils.DateToString(startDate),StringUtils.DateToString(endDate));
	}
	@Override
	protected void setLvBeanRecordItemCln() {

	}
	
}
