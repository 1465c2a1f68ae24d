/*
 * Binds a list of StudentInfo objects to rows of an Android list. getView inflates the row layout
 * only when no recycled view is passed in. It then caches the row's two TextViews in a
 * ListItemView holder stored as the view's tag, and recycled rows reuse that holder. Every call
 * then writes the student's name and attaches the StudentInfo to the name view.
 */
package com.dalrotia.jiaxt.app.adapter.xg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;

import java.util.List;

public class XGListViewStudentListAdapter extends BaseAdapter {

	private Context context;					
	private LayoutInflater listContainer;		
	private int itemViewResource;				
	/**
	 * Held by reference, not copied, so getCount and getView see later changes to the caller's
	 * list.
	 */
	private List<StudentInfo> listItems;			
	
	public XGListViewStudentListAdapter(Context context, List<StudentInfo> data,
			int resource) {
		this.context = context;			
		this.listContainer = LayoutInflater.from(context);	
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
		
		ListItemView  listItemView = null;
		
		// A null convertView means nothing is being recycled, so the layout is inflated and its
		// views looked up once; recycled rows skip both and read the holder back from the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null); 
			
			listItemView = new ListItemView();					
			listItemView.name = (TextView)convertView.findViewById(R.id.stu_listitem_name);
			listItemView.time = (TextView)convertView.findViewById(R.id.stu_listitem_time);
			
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		// position must lie between 0 and getCount() - 1, or List.get throws.
		StudentInfo studentInfo = listItems.get(position);
		listItemView.name.setText(studentInfo.getcName());
		// The StudentInfo stays reachable from the name view itself as its tag.
		listItemView.name.setTag(studentInfo);			
		return convertView;
	}

	
	
	static class ListItemView{			
		public TextView name;
		public TextView time;
	}
}
