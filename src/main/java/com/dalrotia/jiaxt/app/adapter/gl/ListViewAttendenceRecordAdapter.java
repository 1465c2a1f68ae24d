/*
 * Displays attendance records as list rows. The constructor keeps the list, an inflater and the
 * row layout id. getView inflates a row once and caches its views in a ListItemView holder held in
 * the row's tag, then reuses that holder whenever the list recycles the row. Each record fills the
 * date, scheduled time, actual time and type texts. An empty time is shown as "--", and the
 * direction flag picks one of two icons.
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
import com.dalrotia.jiaxt.app.bean.gl.AttendanceRecordInfo;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.util.List;

public class ListViewAttendenceRecordAdapter extends BaseAdapter {
	private Context context;//运行上下文
	private List<AttendanceRecordInfo> listItems;//要显示数据的数据源
	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;//每个item的视图资源id

	/**
	 * Caches the row's views between getView calls; only the five views looked up in the inflate
	 * branch are filled there.
	 */
	static class ListItemView{				//自定义控件集合
		public ImageView flagIcon;//进出标记
		public TextView date;
		public TextView oughtTime;
		public TextView id;//打卡id
		public TextView realTime;
		public TextView inOut;
		public TextView type;
	}

	/**
	 * 实例化listViewAdapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewAttendenceRecordAdapter(Context context,List<AttendanceRecordInfo> data, int resource) {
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
            // Inflation and view lookups happen only for a new row; a recycled row keeps the views
            // found the first time.
            convertView = listContainer.inflate(this.itemViewResource, null);//获得item的layout视图
        	listItemView = new ListItemView();
        	//初始化每个item的元素         	
        	listItemView.flagIcon = (ImageView) convertView.findViewById(R.id.attendance_record_img_flag);
        	listItemView.date = (TextView) convertView.findViewById(R.id.record_listitem_date);
        	listItemView.oughtTime = (TextView) convertView.findViewById(R.id.default_record_listitem_time);
        	listItemView.realTime = (TextView) convertView.findViewById(R.id.real_record_listitem_time);
        	listItemView.type = (TextView) convertView.findViewById(R.id.attendance_listitem_instructions);

	        convertView.setTag(listItemView);//设置控件集到convertView
	    }else {
	    	listItemView = (ListItemView)convertView.getTag();
	    }
		
	    //设置每个item的值
        AttendanceRecordInfo attendanceRecordInfo = listItems.get(position);
	    listItemView.date.setText(attendanceRecordInfo.getDate());
	    listItemView.oughtTime.setText(attendanceRecordInfo.getOughtTime());
	    // An empty scheduled time replaces the text just set with "--", so the row never shows a
	    // blank slot.
	    if(StringUtils.isEmpty(attendanceRecordInfo.getOughtTime()))
	    	listItemView.oughtTime.setText("--");
	    listItemView.realTime.setText(attendanceRecordInfo.getRealTime());
	    // The actual time gets the same rule: an empty value is shown as "--" instead.
	    if(StringUtils.isEmpty(attendanceRecordInfo.getRealTime()))
	    	listItemView.realTime.setText("--");
	    listItemView.type.setText(attendanceRecordInfo.getType());
        // Only the exact string "1" selects the in icon; any other value, including null, falls to
        // the out icon. Both branches set an image, so a recycled row never keeps the icon from
        // its earlier record.
        if("1".equals(attendanceRecordInfo.getInOut()))//进校
        	listItemView.flagIcon.setImageResource(R.drawable.sign_record_in);
        else//出校
        	listItemView.flagIcon.setImageResource(R.drawable.sign_record_out);

        return convertView;
	}

}
