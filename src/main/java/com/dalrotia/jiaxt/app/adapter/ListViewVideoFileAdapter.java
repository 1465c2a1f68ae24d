/*
 * Lists surveillance recording files by time, reusing recycled rows through a ListItemView kept in
 * each row's tag. getNewFromList gives the file for a position, or null when the position is past
 * the end.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.VideoFileInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.util.List;

/**
 * 监控录像文件列表适配器
 * 
 */
public class ListViewVideoFileAdapter extends BaseAdapter {
	private Context context;					//运行上下文
	private List<VideoFileInfo> listItems;	//数据集合
	private LayoutInflater listContainer;		//视图容器
	private int itemViewResource;				//自定义项视图源
	
	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewVideoFileAdapter(Context context, List<VideoFileInfo> data,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);	
		this.itemViewResource = resource;	
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	/**
	 * ListView Item设置
	 */
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * 获取数据集视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// Only a new row gets its time view looked up. A recycled row gets it back from its tag.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);	
			listItemView = new ListItemView();
			listItemView.dateTime = (TextView)convertView.findViewById(R.id.video_record_file_dateTime);  
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag(); 
		}
		VideoFileInfo videoFileInfo = listItems.get(position);
		// StringUtils.getStringTime turns the file's time into the displayed text. The tag keeps
		// the whole VideoFileInfo on that view.
		listItemView.dateTime.setText(StringUtils.getStringTime(videoFileInfo.getTime()));	
		listItemView.dateTime.setTag(videoFileInfo);
		return convertView;
	}
	
	public VideoFileInfo getNewFromList(int position){
		// Positions at or past the end give null. For example, with 3 files, position 3 gives 3 >
		// 2 and returns null. A negative position passes this check and goes to listItems.get.
		if(position > getCount()-1){
			return null;
		}else{
			return listItems.get(position);
		}
	}
	
	static public class ListItemView{				
		public TextView dateTime;
	}
}
