/*
 * Lists teacher notices and homework, reusing recycled rows through a ListItemView kept in each
 * row's tag. Each row shows the subject, teacher name and time, a homework icon when the type is
 * "作业", and an unread mark unless the message is marked "已读".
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
import com.dalrotia.jiaxt.app.bean.TeacherMessage;

import java.util.List;

/**
 * 老师通知和作业适配器
 * 
 */
public class ListViewTeacherMessageAdapter extends BaseAdapter {
	private Context context;					//运行上下文
	private List<TeacherMessage> listItems;	//数据集合
	private LayoutInflater listContainer;		//视图容器
	private int itemViewResource;				//自定义项视图源
	
	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewTeacherMessageAdapter(Context context, List<TeacherMessage> data,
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
		// Views are looked up once when a row is inflated. A recycled row gets them back from its
		// tag.
		if (convertView == null) {
			//获取视图文件信息
			convertView = listContainer.inflate(this.itemViewResource, null);	
			//获取自定义控件集合
			listItemView = new ListItemView();
			listItemView.teacherName = (TextView)convertView.findViewById(R.id.teacher_message_listitem_teacherName);  
			listItemView.type = (ImageView)convertView.findViewById(R.id.teacher_message_listitem_type);  
			listItemView.createTime = (TextView)convertView.findViewById(R.id.teacher_message_listitem_createTime);
			listItemView.subject = (TextView)convertView.findViewById(R.id.teacher_message_listitem_subject);  
			listItemView.tx1 = (TextView)convertView.findViewById(R.id.teacher_message_listitem_tx1);  
			listItemView.tx2 = (TextView)convertView.findViewById(R.id.teacher_message_listitem_tx2);  
			listItemView.tx3 = (TextView)convertView.findViewById(R.id.teacher_message_listitem_tx3);  
			listItemView.flag = (ImageView)convertView.findViewById(R.id.teacher_message_listitem_flag);  
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			//如果缓存不为null，做一次性能优化，不去刷新新的布局
			listItemView = (ListItemView)convertView.getTag(); 
		}
		
		//设置文本和图片
		TeacherMessage teacherMessage = listItems.get(position);
		// Every field is rewritten on each call because a recycled row still shows the previous
		// message.
		listItemView.subject.setText(teacherMessage.getSubject());
		listItemView.teacherName.setText(teacherMessage.getTeacherName());	
		// Stores the message on the name view so it can be read back from that view.
		listItemView.teacherName.setTag(teacherMessage);	
		
		//作业
		listItemView.type.setVisibility(View.GONE);	
		if("作业".equals(teacherMessage.getType())){
			listItemView.type.setVisibility(View.VISIBLE);	
		}
		//时间
		listItemView.createTime.setText(teacherMessage.getCreateTime());	 
                
		
		//已读未读
		if(!"已读".equals(teacherMessage.getIfRead())){
			listItemView.flag.setVisibility(View.VISIBLE);	
		}else{
			listItemView.flag.setVisibility(View.GONE);	
		}
		return convertView;
	}
	
	/**
	 * 自定义控件集合
	 *
	 */        
	static class ListItemView{				
		public TextView teacherName;	//老师姓名
		public ImageView type;			//作业标志
		public TextView createTime;		//创建时间
		public TextView subject;		//消息主题
		public TextView tx1;
		public TextView tx2;
		public TextView tx3;
		/**
		 * Unread mark, visible unless the message is marked "已读".
		 */
		public ImageView flag;			//未读
	}
}
