/*
 * Binds VideoCameraInfo objects to rows of a recorded-video list, using the same flow as the
 * online adapter but with its own row view ids. The constructor stores the list, an inflater and
 * the row layout. getView either inflates a row and caches its three text views in a ListItemView
 * holder, or reuses a recycled row's holder. It then writes the formatted start time, shift name
 * and camera name. getNewFromList returns the item at a position, or null past the end.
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

public class ListViewVideoRecordAdapter extends BaseAdapter {
	private Context context;//运行上下文
	/**
	 * Held by reference rather than copied, so getCount and getView always read the caller's
	 * current contents.
	 */
	private List<VideoCameraInfo> listItems;//要显示数据的数据源
	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;//每个item的视图资源id

	/**
	 * Caches the three text views of one row, stored in the row's tag between getView calls.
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
	public ListViewVideoRecordAdapter(Context context,List<VideoCameraInfo> data, int resource) {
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
            // Inflating with a null parent means the new row gets no layout params from the list
            // at this point.
            convertView = listContainer.inflate(this.itemViewResource, null);//获得item的layout视图
        	listItemView = new ListItemView();
        	//初始化每个item的元素
        	listItemView.classDateTime = (TextView) convertView.findViewById(R.id.video_record_listitem_classDateTime);
        	listItemView.className = (TextView) convertView.findViewById(R.id.video_record_listitem_className);
        	listItemView.classCamera = (TextView) convertView.findViewById(R.id.video_record_listitem_classCamera);
        	
	        convertView.setTag(listItemView);//设置控件集到convertView
	    }else {
	    	// Reusing the cached holder avoids three findViewById calls on each scroll; it depends
	    	// on every row having been tagged in the branch above.
	    	listItemView = (ListItemView)convertView.getTag();
	    }
		
	    //设置每个item的值
	    VideoCameraInfo videoCameraInfo = listItems.get(position);
	    listItemView.classDateTime.setText(StringUtils.getStringTime(videoCameraInfo.getVideoCourseInfo().getStartTime()));
	    // The item rides along on the date and camera views, so whoever holds either view can read
	    // back the item it shows.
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
		// Only the upper bound is checked: with 5 items, position 5 returns null and positions 0
		// to 4 return items.
		if(position>getCount()-1)
			return null;
		return listItems.get(position);
	}
}
