/*
 * Shows teacher messages in a pull-to-refresh list and opens a tapped one in
 * TeacherMsgDetailActivity. The base list activity drives it through three hooks.
 * getListViewControl fills the inherited adapter, footer and view fields. getBaseListBean fetches
 * each page through appContext. setLvBeanRecordItemCln wires the row taps.
 */
package com.dalrotia.jiaxt.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewTeacherMessageAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.TeacherMessage;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

/**
 * 我的消息列表
 * 
 */
public class TeacherMessageListActivity extends AbstractListActivity{
	
	@Override
	protected void getListViewControl() {
		lvBeanRecordAdapter = new ListViewTeacherMessageAdapter(this, lvBeanRecordData, R.layout.teacher_message_listitem);
		lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_news_date_range);		
        lvBeanRecord = (PullToRefreshListView) findViewById(R.id.main_listview);
        frame_beanRecord_date_range_btn = (Button) findViewById(R.id.frame_date_range_btn);
        isShowDate=false;
	}
	@Override
	protected int getContentViewId() {
		return R.layout.list_main;
	}
	@Override
	protected int getListVewTitleId() {		
		return R.string.title_wdxx;
	}
	@Override
	protected BaseListBean getBaseListBean(int catalog,int pageIndex,boolean isRefresh,Date startDate,Date endDate)throws AppException {
		// The catalog argument is ignored. The two dates are turned into strings with
		// StringUtils.DateToString before the request.
		return appContext.getTeacherMessageList(pageIndex, isRefresh, StringUtils.DateToString(startDate), StringUtils.DateToString(endDate));
	}
	@Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row carries no message tag, so a tap on it or on position 0 is
				// dropped before any tag is read.
				if(position == 0 || view == lvBeanRecord_footer) return;
				TeacherMessage teacherMessage=null;
				// The message comes from a view tag: the row itself when it is a TextView,
				// otherwise the teacher-name TextView inside it. The adapter has to tag that view
				// for a tap to do anything.
				if(view instanceof TextView){
					teacherMessage =  (TeacherMessage) view.getTag();
				}else{
					TextView teacherMessage_name = (TextView)view.findViewById(R.id.teacher_message_listitem_teacherName);
					teacherMessage = (TeacherMessage) teacherMessage_name.getTag();
				}
				if(teacherMessage!=null){
					UIHelper.showActivity(TeacherMessageListActivity.this, TeacherMsgDetailActivity.class, teacherMessage);
					// Once the detail screen is opened, the row's flag view is hidden at once.
					// Rows without a flag view are left as they are.
					View flag = view.findViewById(R.id.teacher_message_listitem_flag);
					if(flag != null) flag.setVisibility(View.GONE);
				}				
			}
		});
	}
}
