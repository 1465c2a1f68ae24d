/*
 * Lists the course evaluation records in the base class's pull-to-refresh list, loading each page
 * for the chosen date range. Tapping a course row opens the student evaluation screen for that
 * course. It also hides the row's flag icon right away.
 */
package com.dalrotia.jiaxt.app.ui.js;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.js.JSListViewCourseEvaluateAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.Date;

/**
 * 课程评价
 */
public class JSCourseEvaluateListActivity extends AbstractListActivity {

    @Override
    protected void getListViewControl() {
        // The adapter is bound to the base class's lvBeanRecordData and uses the
        // js_course_evaluate_listitem row layout.
        lvBeanRecordAdapter = new JSListViewCourseEvaluateAdapter(this, lvBeanRecordData, R.layout.js_course_evaluate_listitem);

        lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
        lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);

        txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_news_date_range);
        lvBeanRecord = (PullToRefreshListView) findViewById(R.id.main_listview);
        frame_beanRecord_date_range_btn = (Button) findViewById(R.id.frame_date_range_btn);
        
        isShowDate = false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.list_main;
    }

    @Override
    protected int getListVewTitleId() {
        return R.string.title_lspj;
    }

    @Override
    protected BaseListBean getBaseListBean(int catalog, int pageIndex, boolean isRefresh,
            Date startDate, Date endDate) throws AppException {
        // catalog is ignored; only the page, refresh flag and formatted dates reach the request.
        return appContext.getTeacherEvaluateCourseList(pageIndex, isRefresh,StringUtils.DateToString(startDate), StringUtils.DateToString(endDate));
    }

    @Override
    protected void setLvBeanRecordItemCln() {
        lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    final int position, long id) {
                //点击头部、底部栏无效
                try {
                    if (position == 0 || view == lvBeanRecord_footer) return;
                    
                    Course course = null;
                    // The Course comes from a view tag: the row itself when it is a TextView,
                    // otherwise the classRoom TextView inside it. A missing tag leaves course null
                    // and the tap does nothing.
                    if(view instanceof TextView){
                        course = (Course)view.getTag();
                    }else{
                        TextView tv = (TextView) view.findViewById(R.id.course_evaluate_listitem_classRoom);
                        if(tv != null){
                            course = (Course)tv.getTag();
                        }
                    }
                    if(course != null){
                        // The flag icon is hidden in the visible row at once, without reloading
                        // the list.
                        UIHelper.showActivity(JSCourseEvaluateListActivity.this, JSEvaluateStudentListActivity.class, course);
                        ImageView flag = (ImageView)view.findViewById(R.id.course_evaluate_news_listitem_flag);
                        if(flag != null){
                            flag.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
