/*
 * Shows a paged, pull-to-refresh list of card records by filling in the hooks of
 * AbstractListActivity. getListViewControl binds the adapter, footer and views from the
 * gl_card_record_main layout and turns the date display off. getBaseListBean fetches each page
 * through appContext, with the date range passed as strings. Tapping a row does nothing.
 */
package com.dalrotia.jiaxt.app.ui.gl;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.gl.ListViewSignCardRecordAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

public class CardRecordListActivity extends AbstractListActivity{
	
	@Override
	protected void getListViewControl(){
	  // The adapter renders the inherited lvBeanRecordData list with the gl_card_record_listitem
	  // row layout.
	  lvBeanRecordAdapter = new ListViewSignCardRecordAdapter(this, lvBeanRecordData, 
		          R.layout.gl_card_record_listitem);
	  // The footer is inflated without a parent, so its "more" label and progress bar are looked
	  // up inside it rather than in the activity layout.
	  lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
	  lvBeanRecord_foot_more = (TextView)lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
	  lvBeanRecord_foot_progress = (ProgressBar)lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
	  
	  // These ids are found through the activity, so the content view from getContentViewId must
	  // already be set when this runs.
	  txv_beanRecord_date_range=(TextView) findViewById(R.id.frame_sign_record_date_range);
	  lvBeanRecord = (PullToRefreshListView)findViewById(R.id.frame_listview_sign_record);
	  frame_beanRecord_date_range_btn=(Button) findViewById(R.id.frame_sign_record_date_range_btn);
	  
	  isShowDate=false;
	}
	
	@Override
	protected int getContentViewId(){
		return R.layout.gl_card_record_main;
	}
	

	@Override
	protected int getListVewTitleId(){
		return R.string.title_skjl;
	}

	/**
	 * Left empty, so no click listener is set on the card record list.
	 */
	@Override
	protected void setLvBeanRecordItemCln() {
		
	}

  @Override
  protected BaseListBean getBaseListBean(int catalog, int pageIndex, boolean isRefresh, Date startDate, Date endDate) throws AppException {
    // catalog is ignored, and both dates go through StringUtils.DateToString before the request.
    return appContext.getCardRecordList(pageIndex, isRefresh, StringUtils.DateToString(startDate), StringUtils.DateToString(endDate));
  }
}
