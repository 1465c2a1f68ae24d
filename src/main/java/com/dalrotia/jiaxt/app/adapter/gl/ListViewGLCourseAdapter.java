/*
 * Shows Course records as list rows with a status icon, teacher name, class time, class name, a
 * formatted date and a today marker. The constructor keeps the list, an inflater and the row
 * layout id. getView inflates a row once and caches six views in a ListItemView holder stored in
 * the row's tag. It reuses that holder for recycled rows, then writes the course fields.
 * StringUtils turns the class date into the month-day text, the weekday and the today check.
 */
package com.dalrotia.jiaxt.app.adapter.gl;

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

public class ListViewGLCourseAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<Course> listItems;//要显示数据的数据源
	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;//每个item的视图资源id

	/**
	 * Caches the six views of a course row so a recycled row is refilled without new lookups.
	 */
	static class ListItemView{				//自定义控件集合
		public ImageView classStatus;//上课情况
		public TextView teacherName;//老师姓名
		public TextView classDateTime;//上课时间
		public TextView className;//课程名称
		public TextView classDate;//上课日期
		public ImageView todayFlag;//今天标记
	}

	/**
	 * 实例化listViewAdapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewGLCourseAdapter(Context context,List<Course> data, int resource) {
		this.context = context;	
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems= data;
	}

	public int getCount() {
		return listItems.size();//返回数据集长度
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * recover方法：每个item显示内容在这里可以操作具体的item元素的数据，进行初始化和填充
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView  listItemView = null;
		
		if (convertView == null) {
            // A new row is inflated and all six views are looked up here, once per row object
            // rather than once per position.
            convertView = listContainer.inflate(this.itemViewResource, null);//获得item的layout视图
        	listItemView = new ListItemView();
        	//初始化每个item的元素
        	listItemView.classStatus = (ImageView) convertView.findViewById(R.id.course_listitem_classStatus);//上课情况
        	listItemView.teacherName = (TextView) convertView.findViewById(R.id.course_listitem_teacherName);//老师姓名
        	listItemView.classDateTime = (TextView) convertView.findViewById(R.id.course_listitem_classDateTime);//上课时间
        	listItemView.className = (TextView) convertView.findViewById(R.id.course_listitem_className);//课程名称
        	listItemView.classDate = (TextView) convertView.findViewById(R.id.course_listitem_classDate);//上课日期
        	listItemView.todayFlag = (ImageView) convertView.findViewById(R.id.course_listitem_today_flag);//今天标记

	        convertView.setTag(listItemView);//设置控件集到convertView
	    }else {
	    	listItemView = (ListItemView)convertView.getTag();
	    }
		
	    //设置每个item的值
	    Course course = listItems.get(position);
	    listItemView.teacherName.setText(course.getTeacherName());//老师姓名
	    // The Course is tagged onto the teacher name view, so code holding only that view can
	    // recover the course it shows.
	    listItemView.teacherName.setTag(course);//老师姓名
	    listItemView.classDateTime.setText(course.getClassDateTime());//上课时间
	    listItemView.className.setText(course.getClassName());//课程名称
	    // One classDate value feeds two helpers: getTimeMD gives the date text, and
	    // CaculateWeekDay gives the weekday that is appended in parentheses.
	    listItemView.classDate.setText(StringUtils.getTimeMD(course.getClassDate())+"("+StringUtils.CaculateWeekDay(course.getClassDate())+")");//上课日期
	    //根据上课状态设置图标
	    if("未上课".equals(course.getClassStatus()))
	    	listItemView.classStatus.setImageResource(R.drawable.course_not);
	    else if("已上课".equals(course.getClassStatus()))
	    	listItemView.classStatus.setImageResource(R.drawable.course_done);
	    else if("已取消".equals(course.getClassStatus()))
	    	listItemView.classStatus.setImageResource(R.drawable.course_cancel);
	    
	    // Both branches set the visibility, which matters because a recycled row may come from a
	    // row that showed the flag for a different date.
	    if(StringUtils.isToday(course.getClassDate())){
	    	listItemView.todayFlag.setVisibility(View.VISIBLE);
	    }else {
	    	listItemView.todayFlag.setVisibility(View.GONE);
	    }
	    
        return convertView;
	}
}
