/*
 * Shows CourseEvaluate records as list rows with the evaluation status, class time and name, room,
 * teacher and last comment time, plus a marker for unviewed items. The constructor keeps the list,
 * an inflater and the row layout id. getView inflates a row once and caches eight views in a
 * ListItemView holder kept in the row's tag. It reuses that holder on recycled rows, fills the
 * texts from the record, and sets the marker's visibility from the status string.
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
import com.dalrotia.jiaxt.app.bean.CourseEvaluate;

import java.util.List;

public class ListViewGLCourseEvaluateAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<CourseEvaluate> listItems;//要显示数据的数据源
	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;//每个item的视图资源id

	/**
	 * Caches the eight views of one row, set once in the inflate branch and read back from the
	 * row's tag afterwards.
	 */
	static class ListItemView{				//自定义控件集合
		public TextView isEvaluate;
		public TextView classDateTime;
		public TextView className;
		public TextView teacherName;
		public TextView lastCommonTime;
		public TextView tx1;
		public TextView classRoom;
		public ImageView newFlag;
	}

	/**
	 * 实例化listViewAdapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewGLCourseEvaluateAdapter(Context context,List<CourseEvaluate> data, int resource) {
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
            // Only a row with no recycled view reaches this inflate; after that, rows are reused
            // through the tag.
            convertView = listContainer.inflate(this.itemViewResource, null);//获得item的layout视图
        	listItemView = new ListItemView();
        	//初始化每个item的元素
        	listItemView.isEvaluate = (TextView) convertView.findViewById(R.id.course_evaluate_listitem_isEvaluate);
        	listItemView.classDateTime = (TextView) convertView.findViewById(R.id.course_evaluate_listitem_classDateTime);
        	listItemView.className = (TextView) convertView.findViewById(R.id.course_evaluate_listitem_className);
        	listItemView.teacherName = (TextView) convertView.findViewById(R.id.course_evaluate_list_teacherName);
        	listItemView.lastCommonTime = (TextView) convertView.findViewById(R.id.course_evaluate_listitem_lastCommonTime);
        	listItemView.tx1 = (TextView) convertView.findViewById(R.id.course_evaluate_listitem_tx1);
        	listItemView.classRoom = (TextView) convertView.findViewById(R.id.course_evaluate_listitem_classRoom);
        	listItemView.newFlag = (ImageView) convertView.findViewById(R.id.course_evaluate_news_listitem_flag);

	        convertView.setTag(listItemView);//设置控件集到convertView
	    }else {
	    	listItemView = (ListItemView)convertView.getTag();
	    }
		
	    //设置每个item的值
	    CourseEvaluate courseEvaluate = listItems.get(position);
	    listItemView.isEvaluate.setText(courseEvaluate.getIsEvaluate());
	    listItemView.classDateTime.setText(courseEvaluate.getClassDateTime());
	    listItemView.className.setText(courseEvaluate.getClassName());
	    listItemView.classRoom.setText(courseEvaluate.getClassRoom());
	    listItemView.teacherName.setText(courseEvaluate.getTeacherName());
	    // The CourseEvaluate is tagged onto the teacher name view, so code holding only that view
	    // can get back the record.
	    listItemView.teacherName.setTag(courseEvaluate);
	    listItemView.lastCommonTime.setText(courseEvaluate.getLastCommonTime());
	    listItemView.isEvaluate.setText(courseEvaluate.getIsEvaluate());
	    //新消息标记
	    if(!"已查看".equals(courseEvaluate.getIsEvaluate())){
	    	listItemView.newFlag.setVisibility(View.VISIBLE);
	    }else {
	    	listItemView.newFlag.setVisibility(View.GONE);
		}
        return convertView;
	}
}
