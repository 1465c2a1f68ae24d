/*
 * Shows CostRecord rows, reusing row views through a ListItemView holder stored in each view's
 * tag. When a record has the same date, receipt number and payment method as the record just above
 * it, those three columns are left blank, so several lines of one payment read as a single block.
 * Rows alternate white and light blue backgrounds by position.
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
import com.dalrotia.jiaxt.app.bean.CostRecord;

import java.util.List;

/**
 * Listview Adapter
 */ 
public class ListViewCostRecordAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<CostRecord> listItems;

	static class ListItemView { // 自定义控件集合
		public TextView costDate;
		public TextView receiptNo;
		public TextView payFact;
		public TextView shiftName;
		public TextView amount;
	}

	public ListViewCostRecordAdapter(Context context, List<CostRecord> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文

		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		// Returns null, and getItemId returns 0, for every row, so callers must read the record
		// from the list they passed in.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			// 获取控件对象
			listItemView = new ListItemView();
			listItemView.costDate = (TextView) convertView.findViewById(R.id.cost_record_listitem_costDate);
			listItemView.receiptNo = (TextView) convertView.findViewById(R.id.cost_record_listitem_receiptNo);
			listItemView.payFact = (TextView) convertView.findViewById(R.id.cost_record_listitem_payFact);
			listItemView.shiftName = (TextView) convertView.findViewById(R.id.cost_record_listitem_shiftName);
			listItemView.amount = (TextView) convertView.findViewById(R.id.cost_record_listitem_amount);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// A recycled row carries the holder set when it was first inflated.
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		CostRecord costRecord = listItems.get(position);
		// 判断是否有交易日期,交易号,付款方式相同,相同则不显示
		boolean hasDuplitData = false;
		// Only the immediately previous record is compared. Example: three lines sharing date,
		// receipt and payment show those fields on the first row and blanks on the next two. The
		// current record's three fields must be non-null, since equals is called on them.
		if (position > 0) {
			CostRecord preCostRecord = listItems.get(position -1);
			if (costRecord.getCostDate().equals(preCostRecord.getCostDate())
					&& costRecord.getReceiptNo().equals(preCostRecord.getReceiptNo())
					&& costRecord.getPayFact().equals(preCostRecord.getPayFact())) {
				hasDuplitData = true;
			}			
		}
		
		// Set even when blank, so a recycled row never keeps text from an earlier record.
		listItemView.costDate.setText(hasDuplitData == true ? "": costRecord.getCostDate());
		listItemView.receiptNo.setText(hasDuplitData == true ? "": costRecord.getReceiptNo());
		listItemView.payFact.setText(hasDuplitData == true ? "": costRecord.getPayFact());
		listItemView.shiftName.setText(costRecord.getShiftName());
		listItemView.amount.setText(costRecord.getAmount());

		// Even positions get white and odd ones 0xDBEEF4; for example position 3 gives mask 1.
		int mask = (position % 2 == 0) ? 0 : 1;
		int[] colors = new int[] {
				Color.rgb(0xFF, 0xFF, 0xFF),
				Color.rgb(0xDB, 0xEE, 0xF4) };
		convertView.setBackgroundColor(colors[mask]);

		return convertView;
	}

}
