/*
 * Lists sign-card records, one row per SignCardRecord, showing its cTime and location strings
 * exactly as stored. Rows are recycled through convertView, with a ListItemView holder kept as the
 * view tag so each inflated row is looked up only once.
 */
package com.dalrotia.jiaxt.app.adapter.gl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.gl.SignCardRecord;

import java.util.List;

public class ListViewSignCardRecordAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<SignCardRecord> listItems;

	public ListViewSignCardRecordAdapter(Context context, List<SignCardRecord> data,
			int resource) {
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
		// Inflation and view lookup happen only for a new row. A recycled row gets its holder back
		// from the tag set below.
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.time = (TextView) convertView
					.findViewById(R.id.sign_record_listitem_date);
			listItemView.location = (TextView) convertView
					.findViewById(R.id.sign_record_listitem_location);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字
		SignCardRecord signCardRecord = listItems.get(position);
		// Both fields are written on every call, because a recycled row still shows the previous
		// record's text.
		listItemView.time.setText(signCardRecord.getcTime());
		listItemView.location.setText(signCardRecord.getLocation());

		return convertView;
	}

	/**
	 * The two view references here are filled once per inflated row.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView time;
		public TextView location;
	}
}
