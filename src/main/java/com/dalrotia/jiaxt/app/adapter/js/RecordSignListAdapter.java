/*
 * Binds Course objects to the rows of a teacher's class sign-in list, reusing rows through a
 * ListItemView holder stored in the view tag. Each row shows the classroom, class name, a
 * start~end time range, attendance over student count and a status icon. The icon comes from the
 * status string, and the count text is replaced by a fixed marker once attendance reaches the
 * student count.
 */
package com.dalrotia.jiaxt.app.adapter.js;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.util.List;

/**
 * 教师端上课签到 adapter
 *
 */
public class RecordSignListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
    private int itemViewResource;
	private Context context;
	private List<Course> listItems;
	
	public RecordSignListAdapter(Context context, List<Course> data,int resource)
    {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.listItems = data;
        
    }

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView  listItemView = null;
         if (convertView == null) {
            // The row is inflated without a parent, so its root layout_* attributes are not
            // resolved against the list.
            convertView = listContainer.inflate(this.itemViewResource, null);
            
          
         	listItemView = new ListItemView();
         	listItemView.classStatus = (ImageView)convertView.findViewById(R.id.course_listitem_classStatus);
         	listItemView.classRoom = (TextView)convertView.findViewById(R.id.course_listitem_classroom);
         	listItemView.classDateTime = (TextView)convertView.findViewById(R.id.course_listitem_classDateTime);
         	listItemView.className = (TextView)convertView.findViewById(R.id.course_listitem_className);
         	listItemView.studentNum = (TextView)convertView.findViewById(R.id.course_listitem_student_num);
         	
        
         	// Storing the holder lets the else branch reuse the looked-up views; every recycled
         	// view must have been created here.
         	convertView.setTag(listItemView);
         } else {
        	 listItemView = (ListItemView)convertView.getTag(); 
         }
         Course course =  listItems.get(position);
         listItemView.classRoom.setText(course.getClassRoom());
         // The same Course is tagged on both the classroom and class-name views, so code holding
         // either view can get the row's course back.
         listItemView.classRoom.setTag(course);
         listItemView.className.setText(course.getcShiftName());
         listItemView.className.setTag(course);
         // Both times go through StringUtils.getTimeHM and are joined with "~", giving text of the
         // form "start~end".
         listItemView.classDateTime.setText(StringUtils.getTimeHM(course.getStartTime()) + "~" + StringUtils.getTimeHM(course.getEndTime()));
         
         // This text is set first and may be overwritten below, so the order of the two steps
         // matters.
         listItemView.studentNum.setText(course.getAttendance() + "/" + course.getStudentCount());
         
         
         //课程设置状态
			if ("0".equals(course.getStatus())) {//未开始
				// Status values other than "0", "1" and "2", null included, set no icon here.
				listItemView.classStatus.setImageResource(R.drawable.course_not);
				
			} else if ("1".equals(course.getStatus())) {//正常（完成)
				listItemView.classStatus.setImageResource(R.drawable.course_done);
				
			} else if ("2".equals(course.getStatus())) {//取消
				listItemView.classStatus.setImageResource(R.drawable.course_cancel);
				
			}
			// For example, 30 of 30 shows the marker then "/30", while 28 of 30 keeps "28/30"; a
			// course with 0 students and 0 attendance also takes the marker, since 0 >= 0.
			if(course.getAttendance() >= course.getStudentCount()) {
				listItemView.studentNum.setText("齐"+"/"+course.getStudentCount());			
			}
         return convertView;
		
	}
	
	static class ListItemView{
		 public ImageView classStatus;
         public TextView classRoom;
         public TextView className;
         public TextView classDateTime;
         public TextView studentNum;
         public ImageView todayFlag;
      }
	
	
}
