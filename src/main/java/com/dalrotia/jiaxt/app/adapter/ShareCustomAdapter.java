/*
 * Shows a list of AppInfo entries as rows with an icon and a name. The constructor keeps the
 * caller's list, an inflater and the row layout id. getView inflates a row once and caches its
 * image and text views in a ListItemView holder stored in the row's tag. For a recycled row it
 * reuses that holder, and in both cases it writes the app's drawable and name.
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
import com.dalrotia.jiaxt.app.bean.AppInfo;

import java.util.List;

public class ShareCustomAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<AppInfo> listItems;//要显示数据的数据源
	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;//每个item的视图资源id

	/**
	 * Holds the icon and name views of one row, so refilling a recycled row needs no new lookups.
	 */
	static class ListItemView{				//自定义控件集合
		public TextView appName;
		public ImageView appIcon;
	}

	/**
	 * 实例化listViewAdapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ShareCustomAdapter(Context context,List<AppInfo> data, int resource) {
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
        	listItemView.appIcon = (ImageView) convertView.findViewById(R.id.share_item_icon);
        	listItemView.appName = (TextView) convertView.findViewById(R.id.share_item_name);

	        convertView.setTag(listItemView);//设置控件集到convertView
	    }else {
	    	// The tag set when the row was first inflated is read back here, so only rows created
	    	// by this adapter can be passed in.
	    	listItemView = (ListItemView)convertView.getTag();
	    }
		
	    //设置每个item的值
	    AppInfo appInfo = listItems.get(position);
	    listItemView.appIcon.setImageDrawable(appInfo.getAppIcon());
	    listItemView.appName.setText(appInfo.getAppName());
	    // The AppInfo is tagged onto both views, so a handler on either the icon or the name can
	    // recover the app it shows.
	    listItemView.appIcon.setTag(appInfo);
	    listItemView.appName.setTag(appInfo);
        return convertView;
	}
}
