/*
 * Shows Campus objects as single-text rows in an Android list. getView inflates the row layout
 * only for a new row and keeps its TextView in a ListItemView holder set as the view's tag, so
 * recycled rows skip inflation and lookup. Each bind writes the campus name and tags the text view
 * with the Campus. getNewFromList offers an index lookup that returns null past the end.
 */
package com.dalrotia.jiaxt.app.adapter.xz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.xz.Campus;

import java.util.List;

public class CampusListAdapter extends BaseAdapter{

	private Context context;					
	private LayoutInflater listContainer;		
	private int itemViewResource;				
	private List<Campus> listItems;			

	
	public CampusListAdapter(Context context, List<Campus> data,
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
		
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null); 
			
			listItemView = new ListItemView();					
			listItemView.compusName = (TextView)convertView.findViewById(R.id.video_compus_name);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		Campus campus = listItems.get(position);
		listItemView.compusName.setText(campus.getName());
		// Tagging the view with its Campus keeps the bound object reachable from the row.
		listItemView.compusName.setTag(campus);

		return convertView;
	}

	/**
	 * Any pos past the last index gives null; with 3 campuses, pos 3 gives null and pos 2 the last
	 * one. A negative pos still reaches List.get, which throws.
	 */
	public Campus getNewFromList(int pos) {
		return pos > getCount() - 1 ? null : listItems.get(pos);
	}
	
	public static class ListItemView{			
		public TextView compusName;
	}
}
