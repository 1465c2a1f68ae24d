/*
 * Shows a student's attendance records in the base class's pull-to-refresh list, plus a second
 * plain list of leave records on the same screen. Each page is fetched through getBaseListBean,
 * with the start and end dates turned into strings first. randerLvData then copies the leave items
 * out of that same result into the vacation list. getListViewControl fills in the list, adapter,
 * footer and date-range fields inherited from the base class.
 */
package com.dalrotia.jiaxt.app.ui.gl;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.gl.ListViewAttendenceRecordAdapter;
import com.dalrotia.jiaxt.app.adapter.gl.ListViewVacationRecordAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.gl.StudentAttendInfoList;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudentAttendanceListActivity extends AbstractListActivity {

     protected ListView lvVacationRecord;
     protected ListViewVacationRecordAdapter vacationRecordAdapter;
     /**
      * Backing list for vacationRecordAdapter; randerLvData refills it in place, so the adapter
      * keeps the same list reference.
      */
     protected List vactionData = new ArrayList();
     @Override
     protected BaseListBean getBaseListBean(int catalog, int pageIndex,
               boolean isRefresh, Date startDate, Date endDate)
                    throws AppException {
          // The catalog argument is not passed on; only the page, refresh flag and the two
          // formatted dates are.
          return appContext.getStudentAttendanceList(pageIndex, isRefresh,
                    StringUtils.DateToString(startDate),
                    StringUtils.DateToString(endDate));
     }

     @Override
     protected int getContentViewId() {
          return R.layout.gl_student_attendance_main;
     }

     @Override
     protected int getListVewTitleId() {
          return R.string.title_kqyc;
     }

     @Override
     protected void getListViewControl() {

          // The attendance adapter is bound to the base class's lvBeanRecordData, not to
          // vactionData.
          lvBeanRecordAdapter = new ListViewAttendenceRecordAdapter(this,
                    lvBeanRecordData, R.layout.gl_attendance_record_listitem);

          lvBeanRecord_footer = getLayoutInflater().inflate(
                    R.layout.listview_footer, null);
          lvBeanRecord_foot_more = (TextView) lvBeanRecord_footer
                    .findViewById(R.id.listview_foot_more);
          lvBeanRecord_foot_progress = (ProgressBar) lvBeanRecord_footer
                    .findViewById(R.id.listview_foot_progress);

          // The leave list is a plain ListView that gets its adapter here directly, apart from the
          // pull-to-refresh list.
          lvVacationRecord = (ListView) findViewById(R.id.student_vacation_listview);
          vacationRecordAdapter = new ListViewVacationRecordAdapter(this, vactionData,R.layout.vacation_record_listitem);
          lvVacationRecord.setAdapter(vacationRecordAdapter);
          
          txv_beanRecord_date_range = (TextView) findViewById(R.id.frame_date_range);
          lvBeanRecord = (PullToRefreshListView) findViewById(R.id.student_attend_msg_listview);
          frame_beanRecord_date_range_btn = (Button) findViewById(R.id.frame_date_range_btn);
          isShowDate = false;
     }

     @Override
     protected void setLvBeanRecordItemCln() { 
          lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               public void onItemClick(AdapterView<?> parent, final View view,
                         final int position, long id) {
                    //点击头部、底部栏无效
                    if(position == 0 || view == lvBeanRecord_footer) return;
               }
          });
     }

     @Override
     protected void randerLvData(BaseListBean nlist) {
          try {
            // Clearing and then adding all items replaces the leave list with the latest result's
            // items. A failed cast or a null leave list is caught below and only printed.
            vactionData.clear();
            vactionData.addAll(((StudentAttendInfoList) nlist).getLeaveItemInfos());
            vacationRecordAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
     }
}
