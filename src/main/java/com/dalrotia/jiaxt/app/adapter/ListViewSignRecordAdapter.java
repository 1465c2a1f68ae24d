/*
 * Shows sign-in and sign-out records, reusing recycled rows through the ListItemView stored in
 * each row's tag. For each record the flag text picks the icon and the flag's background colour,
 * and the mode code picks the label.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.SignRecord;

import java.util.List;

/**
 * 签到签离记录适配器
 * 
 */
public class ListViewSignRecordAdapter extends BaseAdapter {
	private Context context;					//运行上下文
	private List<SignRecord> listItems;	//数据集合
	private LayoutInflater listContainer;		//视图容器
	private int itemViewResource;				//自定义项视图源
	
	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewSignRecordAdapter(Context context, List<SignRecord> data,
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
		//自定义视图
		ListItemView  listItemView = null;
		// Lookups run only when a row is first inflated. A recycled row gets its views back from
		// the tag.
		if (convertView == null) {
			//获取视图文件信息
			convertView = listContainer.inflate(this.itemViewResource, null);	
			//获取自定义控件集合
			listItemView = new ListItemView();
			listItemView.time = (TextView)convertView.findViewById(R.id.sign_record_listitem_date);  
			listItemView.flag = (TextView)convertView.findViewById(R.id.sign_record_listitem_flag);  
			listItemView.mode = (TextView)convertView.findViewById(R.id.sign_record_listitem_mode);
			listItemView.imgFlag = (ImageView)convertView.findViewById(R.id.sign_record_img_flag);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			//如果缓存不为null，做一次性能优化，不去刷新新的布局
			listItemView = (ListItemView)convertView.getTag(); 
		}
		
		//设置文本和图片
		SignRecord signRecord = listItems.get(position);
		// These values are written on every call because a recycled row still shows the previous
		// record's values.
		listItemView.time.setText(signRecord.getcTime());	
		listItemView.flag.setText(signRecord.getcFlag()); 
		// Cleared first, so a mode code other than "0", "99", "1" or "2" leaves the label empty
		// instead of keeping an older record's label.
		listItemView.mode.setText("");
		System.out.println("signRecord.getcMode()"+signRecord.getcMode());
		//签到
		if("签到".equals(signRecord.getcFlag())){
			listItemView.imgFlag.setImageResource(R.drawable.sign_record_in);	
			listItemView.flag.setBackgroundColor(context.getResources().getColor(R.color.green));
			
			// Codes "0" and "99" both count as manual. For example, flag "签到" with mode "99" shows
			// "手工签到", and with mode "2" shows "系统自动签到".
			if("0".equals(signRecord.getcMode()) || "99".equals(signRecord.getcMode())){
				listItemView.mode.setText("手工签到");
			}
			if("1".equals(signRecord.getcMode())){
				listItemView.mode.setText("刷卡签到");
			}
			if("2".equals(signRecord.getcMode())){
				listItemView.mode.setText("系统自动签到");
			}
		}
		//签退
		if("签退".equals(signRecord.getcFlag())){
			// Same mapping as for sign-in, with the sign-out icon, yellow background and 签退
			// labels.
			listItemView.imgFlag.setImageResource(R.drawable.sign_record_out);	
			listItemView.flag.setBackgroundColor(context.getResources().getColor(R.color.yellow));
			if("0".equals(signRecord.getcMode()) || "99".equals(signRecord.getcMode())){
				listItemView.mode.setText("手工签退");
			}
			if("1".equals(signRecord.getcMode())){
				listItemView.mode.setText("刷卡签退");
			}
			if("2".equals(signRecord.getcMode())){
				listItemView.mode.setText("系统自动签退");
			}
		}
		
		return convertView;
	}
	
	/**
	 * 自定义控件集合
	 *
	 */        
	static class ListItemView{				
		public TextView time;
		public TextView flag;
		public TextView mode;
		public ImageView imgFlag;
	}
}
