/*
 * Binds a list of StudentInfo items to grid cells that show each student's name and a checkbox
 * reflecting whether the student's read flag is 1. getView inflates the cell layout only when no
 * recycled view is passed in. It caches the two child views in a ListItemView holder stored as the
 * view's tag, and reuses them on later calls. The position doubles as the item id.
 */
package com.dalrotia.jiaxt.app.adapter.js;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private Context mContext;
	private ArrayList<StudentInfo> list;   
	private int itemViewResource;

	public GridAdapter(Context context,
			ArrayList<StudentInfo> data,int res) {
		this.list = data;
		mContext=context;
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.itemViewResource = res;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView , ViewGroup parent) {
		ListItemView  listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();		
			listItemView.checkbox=(CheckBox) convertView.findViewById(R.id.checkbox_item);
			listItemView.name = (TextView) convertView.findViewById(R.id.name_listitem);
			convertView.setTag(listItemView);
		}
		else{
			listItemView = (ListItemView)convertView.getTag();
		}			
		final StudentInfo info = list.get(position);
		// The checkbox is display-only, so it is disabled, and it is cleared first because a
		// recycled cell may still be ticked from the student it showed before.
		listItemView.checkbox.setEnabled(false);
		listItemView.checkbox.setChecked(false);
		// Only a value of exactly 1 ticks the box; 0 or any other value leaves it cleared by the
		// line above.
		if(info.getcIsRead()==1)
		{
			listItemView.checkbox.setChecked(true);
		}
		listItemView.name.setText(info.getcName());
		return convertView;
	}
	
	/**
	 * Holder kept in the cell's tag so findViewById runs once per inflated cell rather than on
	 * every bind.
	 */
	static class ListItemView{		
		public TextView name;
		public CheckBox checkbox;
	}
}
