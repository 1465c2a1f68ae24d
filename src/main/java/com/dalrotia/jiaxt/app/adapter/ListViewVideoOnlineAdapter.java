/*
 * Binds a list of VideoCameraInfo objects to the rows of an Android list. The constructor keeps
 * the caller's list, an inflater and the row layout id. getCount reports the list size, and
 * getView fills one row per position with the course start time, shift name and camera name. Rows
 * are recycled through a ListItemView holder kept in the row's tag, so the three view lookups run
 * only when a row is first inflated. getNewFromList lets callers fetch the item behind a position
 * with an upper-bound check.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.VideoCameraInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.util.List;

public class ListViewVideoOnlineAdapter extends BaseAdapter {
	private Context context;//运行上下文
	/**
	 * The caller's list is stored by reference, so later changes to it reach the rows once the
	 * adapter is told its data changed.
	 */
	private List<VideoCameraInfo> listItems;//要显示数据的数据源
	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;//每个item的视图资源id

	/**
	 * Caches the row's three text views so a recycled row can be refilled without searching its
	 * layout again.
	 */
	public static class ListItemView{				//自定义控件集合
		public TextView classDateTime;
		public TextView className;
		public TextView classCamera;
	}

	/**
	 * 实例化listViewAdapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewVideoOnlineAdapter(Context context,List<VideoCameraInfo> data, int resource) {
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
			convertView = listContainer.inflate(this.itemViewResource, null);//获得item的layout视图
			listItemView = new ListItemView();
			//初始化每个item的元素
			listItemView.classDateTime = (TextView) convertView.findViewById(R.id.video_online_listitem_classDateTime);
			listItemView.className = (TextView) convertView.findViewById(R.id.video_online_listitem_className);
			listItemView.classCamera = (TextView) convertView.findViewById(R.id.video_online_listitem_classCamera);

			convertView.setTag(listItemView);//设置控件集到convertView
		}else {
			// A recycled row already carries the holder set in the inflate branch, so the cast
			// holds only for rows this adapter inflated itself.
			listItemView = (ListItemView)convertView.getTag();
		}

		//设置每个item的值
		VideoCameraInfo videoCameraInfo = listItems.get(position);
		listItemView.classDateTime.setText(StringUtils.getStringTime(videoCameraInfo.getVideoCourseInfo().getStartTime()));
		// The whole item is attached to the date and camera views, so code holding only one of
		// those views can get the item back.
		listItemView.classDateTime.setTag(videoCameraInfo);
		listItemView.className.setText(videoCameraInfo.getVideoCourseInfo().getShiftName());
		listItemView.classCamera.setText(videoCameraInfo.getName());
		listItemView.classCamera.setTag(videoCameraInfo);

		return convertView;
	}

	/**
	 * 获取对象中的某个元素     
	 * @param position
	 * @return
	 */
	public VideoCameraInfo getNewFromList(int position){
		// With 3 items, position 3 gives 3 > 2 and returns null; a negative position is not caught
		// and goes straight to listItems.get.
		if(position>getCount()-1)
			return null;
		return listItems.get(position);
	}
}
