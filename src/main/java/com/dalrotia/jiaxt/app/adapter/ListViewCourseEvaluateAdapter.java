/*
 * Lists CourseEvaluate rows, reusing row views through a ListItemView holder kept in each view's
 * tag. Each row shows the evaluation status, class time, class name, room, teacher and
 * lastCommonTime, plus a new-item image that is hidden only when the status is 已查看. The list is
 * held by reference and read by position on every getView call.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.CourseEvaluate;

import java.util.List;

/**
 * Listview Adapter
 */
public class ListViewCourseEvaluateAdapter extends BaseAdapter {
	
    private Context context;
    
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<CourseEvaluate> listItems;

	static class ListItemView {  //自定义控件集合                

	        public TextView isEvaluate;
	        public TextView classDateTime;
	        public TextView className;
	        public TextView teacherName;
	        public TextView lastCommonTime;
			public TextView tx1;
			public TextView classRoom;
			/**
			 * Image shown for rows whose status is not 已查看.
			 */
			public ImageView newFlag;
	   }

	public ListViewCourseEvaluateAdapter(Context context, List<CourseEvaluate> data,int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文

		this.itemViewResource = resource;
		this.listItems = data;
	}
	
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Always null, as getItemId is always 0, so callers must take the record from their own list.
	 */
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
		// 自定义视图
				ListItemView  listItemView = null;
				
				if (convertView == null) {
					//获取list_item布局文件的视图
					convertView = listContainer.inflate(this.itemViewResource, null);
					
					//获取控件对象
					listItemView = new ListItemView();
					listItemView.isEvaluate= (TextView)convertView.findViewById(R.id.course_evaluate_listitem_isEvaluate);
					listItemView.classDateTime= (TextView)convertView.findViewById(R.id.course_evaluate_listitem_classDateTime);
					listItemView.className= (TextView)convertView.findViewById(R.id.course_evaluate_listitem_className);
					listItemView.teacherName= (TextView)convertView.findViewById(R.id.course_evaluate_list_teacherName);
					listItemView.lastCommonTime= (TextView)convertView.findViewById(R.id.course_evaluate_listitem_lastCommonTime);
					listItemView.tx1= (TextView)convertView.findViewById(R.id.course_evaluate_listitem_tx1);
					listItemView.classRoom= (TextView)convertView.findViewById(R.id.course_evaluate_listitem_classRoom);
					listItemView.newFlag = (ImageView)convertView.findViewById(R.id.course_evaluate_news_listitem_flag);
					
					//设置控件集到convertView
					convertView.setTag(listItemView);
				}else {
					// A recycled row carries the holder set when it was first inflated.
					listItemView = (ListItemView)convertView.getTag();
				}
				
				//设置文字和图片
				CourseEvaluate courseEvaluate = listItems.get(position);
				
				listItemView.isEvaluate.setText(courseEvaluate.getIsEvaluate());
				listItemView.classDateTime.setText(courseEvaluate.getClassDateTime());
				listItemView.className.setText(courseEvaluate.getClassName());
				listItemView.classRoom.setText(courseEvaluate.getClassRoom());
				listItemView.teacherName.setText(courseEvaluate.getTeacherName());
				// Stores the record on the teacherName view so code holding that view can get it
				// back.
				listItemView.teacherName.setTag(courseEvaluate);
				listItemView.lastCommonTime.setText(courseEvaluate.getLastCommonTime());
				listItemView.isEvaluate.setText(courseEvaluate.getIsEvaluate());
				
				// Any other value, including null, shows the flag; equals is called on the literal
				// so a null status cannot throw. Visibility is set both ways because rows are
				// recycled.
				if(("已查看").equals(courseEvaluate.getIsEvaluate())){
					listItemView.newFlag.setVisibility(View.GONE);
				}else{
					listItemView.newFlag.setVisibility(View.VISIBLE);
				}

				return convertView;
	}


}
