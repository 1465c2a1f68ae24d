/*
 * Shows one row per Course with the weekday and month-day derived from classDate, the class name
 * and a formatted class time. getView reuses convertView when the list supplies one, and keeps the
 * looked-up TextViews in a ListItemView stored as the view tag, so findViewById runs once per
 * inflated row. The row count follows the backing list.
 */
package com.dalrotia.jiaxt.app.adapter.gl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.util.List;

public class ListViewGLCourseWeekAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Course> listItems;

	public ListViewGLCourseWeekAdapter(Context context, List<Course> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;
		// A new row inflates the layout and caches its views. A recycled row reuses the cached
		// holder, so every field below must be set on each call to overwrite the previous course's
		// text.
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.classWeek = (TextView) convertView
					.findViewById(R.id.class_week);
			listItemView.classDate = (TextView) convertView
					.findViewById(R.id.class_data);
			listItemView.className = (TextView) convertView
					.findViewById(R.id.course_listitem_className);
			listItemView.classDateTime = (TextView) convertView
					.findViewById(R.id.course_listitem_classDateTime);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		Course course = listItems.get(position);
		// StringUtils derives both the weekday and the month-day text from the same classDate
		// value.
		listItemView.classWeek.setText(StringUtils.getWeekDay(course
				.getClassDate()));
		listItemView.classDate.setText(StringUtils.getTimeMMDD(course
				.getClassDate()));
		listItemView.className.setText(course.getClassName());
		// The Course is attached to the name view, so the row's course can be recovered from that
		// view.
		listItemView.className.setTag(course);
		listItemView.classDateTime.setText(StringUtils.getClassDateTime(course
				.getClassDateTime()));

		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public TextView classDate;
		public TextView classWeek;
		public TextView className;
		public TextView classDateTime;
		public TextView teacherName;
	}
}
