/*
 * Lists leave records, one row per LevalItemInfo, showing start time, end time and the type text
 * with surrounding whitespace trimmed. Rows are recycled through convertView, with the looked-up
 * TextViews kept in a ListItemView stored as the view tag. getItem and getItemId return fixed
 * values, so rows are addressed only by position.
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
import com.dalrotia.jiaxt.app.bean.gl.LevalItemInfo;

import java.util.List;

public class ListViewVacationRecordAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<LevalItemInfo> listItems;

	public ListViewVacationRecordAdapter(Context context,
			List<LevalItemInfo> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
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

		// 自定义视图
		ListItemView listItemView = null;
		// The layout is inflated and its three TextViews are looked up only for a new row. A
		// recycled row takes its holder from the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.startTime = (TextView) convertView
					.findViewById(R.id.start_record_listitem_time);
			listItemView.endTime = (TextView) convertView
					.findViewById(R.id.end_record_listitem_time);
			listItemView.type = (TextView) convertView
					.findViewById(R.id.vacation_listitem_instructions);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		LevalItemInfo leaveItemInfo = listItems.get(position);
		// Every shown field is rewritten on each call, because a recycled row still holds the
		// previous record's text.
		listItemView.startTime.setText(leaveItemInfo.getStartTime());
		listItemView.endTime.setText(leaveItemInfo.getEndTime());
		// trim drops leading and trailing whitespace, so " sick " displays as "sick". A null type
		// throws a NullPointerException here.
		listItemView.type.setText(leaveItemInfo.getType().trim());

		return convertView;
	}

	/**
	 * Stored as the row tag. getView fills only startTime, endTime and type.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView id;
		public TextView startTime;
		public ImageView flagIcon;
		public TextView endTime;
		public TextView type;

	}
}
