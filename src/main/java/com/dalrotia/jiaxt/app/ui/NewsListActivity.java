/*
 * Shows the school notice list by filling in AbstractListActivity's hooks: the data loader,
 * layout, title, list views and item click handling. The base class drives loading and paging
 * through these hooks.
 */
package com.dalrotia.jiaxt.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewNewsAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.News;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

/**
 * 学校通知
 */
public class NewsListActivity extends AbstractListActivity{

	@Override
	protected BaseListBean getBaseListBean(int catalog,int pageIndex,boolean isRefresh,Date startDate,Date endDate) throws AppException
	{
		// Dates are converted to strings for the query; the final filter argument is always null
		// here.
		return appContext.getNewsList(catalog, pageIndex, isRefresh, StringUtils.DateToString(startDate), StringUtils.DateToString(endDate),null);
	}

	@Override
	protected int getContentViewId() { return R.layout.list_main;}

	@Override
	protected int getListVewTitleId() {return R.string.title_xxgg;}

	@Override
	protected void getListViewControl() 
	{
		// Assigns the adapter, footer views and list widgets that the base class reads; it must
		// run before the base class uses them.
		this.lvBeanRecordAdapter = new ListViewNewsAdapter(this, lvBeanRecordData,R.layout.news_listitem);
		this.lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		this.lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
		this.lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
		this.txv_beanRecord_date_range = (TextView)findViewById(R.id.frame_news_date_range);
		this.lvBeanRecord = (PullToRefreshListView) findViewById(R.id.main_listview);
		this.frame_beanRecord_date_range_btn = (Button)findViewById(R.id.frame_date_range_btn);
		//默认不显示日期
		isShowDate=false;
	}

	@Override
	protected void setLvBeanRecordItemCln() 
	{
		this.lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) 
			{
				// Position 0 and the footer row hold no News and are ignored.
				if (position == 0|| view == lvBeanRecord_footer){
					return;
				}
				News news = null;
				// The News is tagged on the row itself when the row is a TextView, and otherwise
				// on its title TextView.
				if (view instanceof TextView) {
					news = (News) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.news_listitem_title);
					news = (News) tv.getTag();
				}
				if(news == null)
					return;
				// Opens the detail screen for the tapped notice, passing the News object.
				UIHelper.showActivity(NewsListActivity.this,NewsDetailActivity.class,news);
				//设置文章为已读
				ImageView img =  (ImageView)view.findViewById(R.id.news_listitem_flag);
				img.setVisibility(View.GONE);
			}
		});
	}
}
