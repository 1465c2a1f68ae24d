/*
 * Shows course usage records, one row per record, with the class name and the total, used and
 * remaining amounts, each followed by the record's unit. Rows are reused through a holder kept in
 * the view tag, and when showType is "1" their background alternates between two colours.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.CourseRecord;

import java.util.List;

public class ListViewCourseRecordAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<CourseRecord> listItems;
	/**
	 * Only the value "1" changes anything, turning on striped rows; null or any other value leaves
	 * the layout's background.
	 */
	private String showType;

	public ListViewCourseRecordAdapter(Context context,
			List<CourseRecord> data, int resource, String showType) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		this.showType = showType;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		// A new row finds its views once and stores them in the tag; a recycled row gets them back
		// from the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.className = (TextView) convertView
					.findViewById(R.id.course_record_listitem_className);
			listItemView.totalAmount = (TextView) convertView
					.findViewById(R.id.course_record_listitem_totalAmount);
			listItemView.disTimes = (TextView) convertView
					.findViewById(R.id.course_record_listitem_disTimes);
			listItemView.remainTimes = (TextView) convertView
					.findViewById(R.id.course_record_listitem_remainTimes);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		CourseRecord courseRecord = listItems.get(position);
		listItemView.className.setText(courseRecord.getClassName());
		// Number and unit are joined with no space, e.g. 20 and unit "h" give "20h".
		listItemView.totalAmount.setText(String.valueOf(courseRecord
				.getTotalAmount()) + courseRecord.getUnit());
		listItemView.disTimes.setText(String.valueOf(courseRecord
				.getDisTimes()) + courseRecord.getUnit());
		listItemView.remainTimes.setText(String.valueOf(courseRecord
				.getRemainTimes()) + courseRecord.getUnit());

		if(showType!=null && showType.equals("1")) {
			// position % 2 picks the colour: even rows are white and odd ones pale blue, e.g.
			// position 3 gives index 1. The colour is set on every bind, so a recycled row drops
			// the colour of its previous position.
			int []colors = {Color.WHITE,Color.rgb(219, 238, 244)};
			convertView.setBackgroundColor(colors[position %2]);
		}
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public TextView className;
		public TextView totalAmount;
		public TextView disTimes;
		public TextView remainTimes;
	}

}
