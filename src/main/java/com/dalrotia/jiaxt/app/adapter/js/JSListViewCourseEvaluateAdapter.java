/*
 * Fills list rows for Course items with the lesson date, weekday and time, the class name, the
 * room, an evaluated-over-attendance count and a new-reply marker. getView inflates the row layout
 * only when no recycled view is supplied, caching the child views in a ListItemView holder stored
 * in the view's tag. It then rebinds every shown field from the course at that position. getItem
 * returns null and getItemId returns 0 for all positions, so code that needs the course must read
 * it from its own list or from the views' tags.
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
 * 教师课程评论适配器
 */
public class JSListViewCourseEvaluateAdapter extends BaseAdapter{


	private Context context;//运行上下文
	private List<Course> listItems;//数据集合

	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;//自定义项视图源

	

	/**
	 * Holder stored in the row's tag so the findViewById lookups run only once per inflated row.
	 */
	static  class ListItemView{				//自定义控件集合
		public TextView isEvaluate;
		public TextView teacherName;
		public ImageView newFlag;			//新回复标志
		public TextView lastCommonTime;

		public TextView tx1;
		
		public TextView classDateTime; 		// 课程时间
        public TextView className; 			// 课程班级名称
        public TextView classRoom; 			// 教室
        public TextView count; 				// 已评人数/出勤人数
	}

	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public JSListViewCourseEvaluateAdapter(Context context,List<Course> data,int resource) {
		this.context = context;			
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}
	
	@Override
	public int getCount() {			
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Always null rather than the course at that position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports the same id, 0.
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//自定义视图
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			//获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			
			listItemView = new ListItemView();		
			//获取控件对象
			listItemView.classDateTime = (TextView) convertView.findViewById(R.id.course_evaluate_listitem_classDateTime);
            listItemView.className = (TextView)convertView.findViewById(R.id.course_evaluate_listitem_className);
            listItemView.classRoom = (TextView) convertView.findViewById(R.id.course_evaluate_listitem_classRoom);
            listItemView.newFlag = (ImageView) convertView.findViewById(R.id.course_evaluate_news_listitem_flag);
			listItemView.count = (TextView) convertView.findViewById(R.id.course_evaluate_listitem_count);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
        final Course curCourse =  listItems
                .get(position);
		//设置文字和图片
		listItemView.classDateTime.setText(StringUtils.getTimeMD(curCourse.getStartTime())+ "("+StringUtils.CaculateWeekDay(curCourse.getStartTime()) + ")"+ curCourse.getClassDateTime());
		
		listItemView.className.setText(curCourse.getcShiftName());
		// The course object is attached to the name and room views, so a handler given one of
		// those views can reach the course without a position.
		listItemView.className.setTag(curCourse);
		listItemView.classRoom.setText(curCourse.getClassRoom());
		listItemView.classRoom.setTag(curCourse);
		// Shows evaluated count over attendance, for example 12 evaluations with 30 present gives
		// "12/30".
		listItemView.count.setText(curCourse.getcEvaluateCount()+"/"+curCourse.getAttendance());

		// Both branches set visibility so a recycled row never keeps another course's marker. Any
		// reply count above 0 shows it, while 0 or a negative count hides it.
		if(curCourse.getcNewReply()>0)
		{
			listItemView.newFlag.setVisibility(View.VISIBLE);
		}
		else {
			listItemView.newFlag.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
