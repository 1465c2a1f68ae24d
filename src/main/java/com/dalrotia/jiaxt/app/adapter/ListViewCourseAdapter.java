/*
 * Lists Course rows with teacher, time, class name, date with weekday, a status icon, a today
 * marker and an attendance count, reusing row views through a ListItemView holder kept in the
 * view's tag. The count is shown, underlined, only when the status is 已上课 and the student count is
 * non-zero. Tapping it opens JSStuSignedRecordActivity for that course under the same condition,
 * and otherwise shows a toast. The stored Context must be an Activity because the click handler
 * casts it.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.js.JSStuSignedRecordActivity;

import java.util.List;

/**
 * Listview Adapter
 */
public class ListViewCourseAdapter extends BaseAdapter {
	
    private Context context;
    
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Course> listItems;

	static class ListItemView {  //自定义控件集合                
	        public TextView teacherName;
	        public TextView classDateTime;
	        public TextView className;
	        public TextView classDate;
	        public TextView studentNumber;
	        public ImageView classStatus;
	        public ImageView todayFlag;
	   }

	public ListViewCourseAdapter(Context context, List<Course> data,int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文

		this.itemViewResource = resource;
		this.listItems = data;
	}
	
	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
				//设置文字和图片
				final Course course = listItems.get(position);
		// 自定义视图
				ListItemView  listItemView = null;
				
				if (convertView == null) {
					//获取list_item布局文件的视图
					convertView = listContainer.inflate(this.itemViewResource, null);
					
					//获取控件对象
					listItemView = new ListItemView();
					listItemView.classStatus = (ImageView)convertView.findViewById(R.id.course_listitem_classStatus);
					listItemView.teacherName = (TextView)convertView.findViewById(R.id.course_listitem_teacherName);
					listItemView.classDateTime= (TextView)convertView.findViewById(R.id.course_listitem_classDateTime);
					listItemView.className= (TextView)convertView.findViewById(R.id.course_listitem_className);
					listItemView.classDate= (TextView)convertView.findViewById(R.id.course_listitem_classDate);
					listItemView.todayFlag= (ImageView)convertView.findViewById(R.id.course_listitem_today_flag);
					listItemView.studentNumber= (TextView)convertView.findViewById(R.id.course_listitem_number);
					
					
					//设置控件集到convertView
					convertView.setTag(listItemView);
				}else {
					listItemView = (ListItemView)convertView.getTag();
				}
				
				// A new listener is set on every bind, replacing the one from a recycled row, so a
				// tap refers to this position's course, captured as final above.
				listItemView.studentNumber.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Same test as for the underlined count below; calling equals on the
						// literal keeps a null status from throwing.
						if(("已上课").equals(course.getClassStatus()) && course.getStudentCount() != 0){
							// The cast needs the adapter's Context to be an Activity; any other
							// Context throws ClassCastException.
							UIHelper.showActivity(((Activity)ListViewCourseAdapter.this.context), 
									JSStuSignedRecordActivity.class, course);
						}else{
							UIHelper.ToastMessage(ListViewCourseAdapter.this.context, "没有签到记录", Toast.LENGTH_SHORT);
						}

					}
				});
				
				listItemView.teacherName.setText(course.getTeacherName());
				// Stores the Course on the teacherName view so code holding that view can get the
				// record back.
				listItemView.teacherName.setTag(course);
				listItemView.classDateTime.setText(course.getClassDateTime());
				listItemView.className.setText(course.getClassName());
				// Both the month-day text and the weekday in parentheses come from StringUtils,
				// computed from the same classDate string.
				listItemView.classDate.setText(StringUtils.getTimeMD(course.getClassDate())+"("+StringUtils.CaculateWeekDay(course.getClassDate())+")");
				
				if(("未上课").equals(course.getClassStatus())){
					listItemView.classStatus.setImageResource(R.drawable.course_not);
				}else if(("已上课").equals(course.getClassStatus())){
					listItemView.classStatus.setImageResource(R.drawable.course_done);
					if(course.getStudentCount() != 0)
					listItemView.studentNumber.setText(Html.fromHtml("<u>"+course.getAttendance() + "/" + course.getStudentCount()+"</u>"));
					else
					listItemView.studentNumber.setText("");
				}else if(("已取消").equals(course.getClassStatus())){
					listItemView.classStatus.setImageResource(R.drawable.course_cancel);
				}
				
				// Visibility is set both ways because a recycled row may still show the flag from
				// an earlier date.
				if(StringUtils.isToday(course.getClassDate())){
					listItemView.todayFlag.setVisibility(View.VISIBLE);

				}else{
					listItemView.todayFlag.setVisibility(View.GONE);

				}
				
				// Every status other than 已上课 clears the count, so a recycled row never shows an
				// old figure; the 已上课 branch above has already set it.
				if(("已上课").equals(course.getClassStatus())){
				}else{
					listItemView.studentNumber.setText("");
				}

				return convertView;
	}


}
