/*
 * Lists VideoCameraInfo entries as rows with three texts: the course start time formatted by
 * StringUtils.getStringTime, the course's shift name, and the camera name. Rows follow the holder
 * pattern: inflate and look up the views once, keep them in a ListItemView tagged on the row, and
 * reuse it for recycled rows. After the normal binding, an entry whose course id is 0 has its time
 * and class texts replaced with fixed labels. getNewFromList returns null for indexes past the
 * end.
 */
package com.dalrotia.jiaxt.app.adapter.xz;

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

public class ListViewVideoCameraAdapter extends BaseAdapter {

	private Context context;					
	private LayoutInflater listContainer;		
	private int itemViewResource;				
	private List<VideoCameraInfo> listItems;			

	
	public ListViewVideoCameraAdapter(Context context, List<VideoCameraInfo> data,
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
			listItemView.classDateTime = (TextView)convertView.findViewById(R.id.video_online_listitem_classDateTime);
			listItemView.className = (TextView)convertView.findViewById(R.id.video_online_listitem_className);
			listItemView.classCamera = (TextView)convertView.findViewById(R.id.video_online_listitem_classCamera);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		VideoCameraInfo videoCameraInfo = listItems.get(position);
		// getVideoCourseInfo() is dereferenced here and twice more below, so every entry must
		// carry a non-null course info.
		listItemView.classDateTime.setText(StringUtils.getStringTime(videoCameraInfo.getVideoCourseInfo().getStartTime()));
		listItemView.classDateTime.setTag(videoCameraInfo);

		listItemView.className.setText(videoCameraInfo.getVideoCourseInfo().getShiftName());
		// The same VideoCameraInfo is tagged on both the time and camera views, so either view
		// leads back to the entry.
		listItemView.classCamera.setText(videoCameraInfo.getName());
		listItemView.classCamera.setTag(videoCameraInfo);
		   
	    // This runs after the regular texts are set and only overwrites them. Because every bind
	    // writes all three texts, a recycled row that once showed a course id 0 entry gets its
	    // real time and shift name back when it is rebound to another entry.
	    if (videoCameraInfo.getVideoCourseInfo().getCourseId()==0) {
	    	listItemView.classDateTime.setText("<不限>");
	    	listItemView.className.setText("<公共区域>");
		}
		
		return convertView;
	}

	public VideoCameraInfo getNewFromList(int pos) {
		// With 4 cameras, pos 4 or more yields null; a negative pos is passed on to List.get,
		// which throws.
		return pos > getCount() - 1 ? null : listItems.get(pos);
	}
	
	public static class ListItemView{				
		public TextView classDateTime;
		public TextView className;
		public TextView classCamera;
	}
}
