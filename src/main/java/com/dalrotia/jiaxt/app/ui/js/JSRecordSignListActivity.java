/*
 * Shows a teacher's courses in a pull-to-refresh list, loaded page by page for a chosen date
 * range, and opens a course's record screen when a row is tapped. getListViewControl binds the
 * adapter, the footer with its "more" text and progress bar, and the list views to fields
 * inherited from AbstractListActivity. getBaseListBean fetches each page through
 * appContext.getTeacherCourseList, passing the start and end dates as strings. onResume triggers a
 * list refresh when the inherited isRefresh flag is set.
 */
package com.dalrotia.jiaxt.app.ui.js;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.js.RecordSignListAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

public class JSRecordSignListActivity extends AbstractListActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the refresh, so returning to the screen does not reload the
        // list again.
        if(isRefresh){
            lvBeanRecord.clickRefresh();
            isRefresh=false;
        }
    }

    @Override
	protected void getListViewControl() {
		lvBeanRecordAdapter=new RecordSignListAdapter(this, lvBeanRecordData,
				R.layout.js_record_listitem);

		lvBeanRecord_footer =getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvBeanRecord_foot_more =(TextView)lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress =(ProgressBar)lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range=(TextView)findViewById(R.id.frame_news_date_range);
		lvBeanRecord =(PullToRefreshListView)findViewById(R.id.main_listview);
		frame_beanRecord_date_range_btn=(Button)findViewById(R.id.frame_date_range_btn);
        findViewById(R.id.frame_date_layout).setVisibility(View.GONE);
        // The date-range choices come from the dateRange1 array rather than from the date layout,
        // which is hidden.
        isShowDate = true;
        setSpinnerItems(getResources().getStringArray(R.array.dateRange1));
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.list_main;
	}

    @Override
    protected int getListVewTitleId() {
        return R.string.title_skdd;
    }

    @Override
    protected BaseListBean getBaseListBean(int catalog, int pageIndex, boolean isRefresh,Date startDate, Date endDate) throws AppException {
        return appContext.getTeacherCourseList(pageIndex,isRefresh, StringUtils.DateToString(startDate),StringUtils.DateToString(endDate));
    }
    @Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0|| view == lvBeanRecord_footer)
					return;

				Course item=null;
				
				//判断是否是TextView
				if(view instanceof TextView){
					item =(Course)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.course_listitem_className); 
					item =(Course)tv.getTag();
				}
				
				// A row without a tag opens nothing.
				if(item!=null){
					UIHelper.showActivity(JSRecordSignListActivity.this, JSRecordStuItemActivity.class, item);
				}
			}
		});
	}

}
