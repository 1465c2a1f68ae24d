/*
 * Binds a list of TeacherMessage objects to list rows, inflating the given row layout only when no
 * recycled view is offered and caching its child views in a ListItemView holder kept in the view's
 * tag. Each row shows the subject, creation time, class name, a read count and a type icon. The
 * list is held by reference, not copied, so getCount and getView read its current contents.
 */
package com.dalrotia.jiaxt.app.adapter.js;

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

public class ListViewNoticeMsgAdapter extends BaseAdapter {  
	private LayoutInflater listContainer;
    private int itemViewResource;
    private List<TeacherMessage> listItems;
    private Context context;
    public ListViewNoticeMsgAdapter(Context context, List<TeacherMessage> data,int resource)
    {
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

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView  listItemView = null;
         if (convertView == null) {
            // Inflating without a parent means the row root's layout_* attributes are not resolved
            // against the list.
            convertView = listContainer.inflate(this.itemViewResource, null);
            
        	listItemView = new ListItemView();
        	listItemView.cShiftName = (TextView)convertView.findViewById(R.id.teacher_message_listitem_shiftname);
        	listItemView.type = (ImageView)convertView.findViewById(R.id.teacher_message_listitem_type);
        	listItemView.createTime = (TextView)convertView.findViewById(R.id.teacher_message_listitem_createTime);
        	listItemView.subject = (TextView)convertView.findViewById(R.id.teacher_message_listitem_subject);
        	listItemView.count = (TextView)convertView.findViewById(R.id.teacher_message_listitem_count);
        	listItemView.flag = (ImageView)convertView.findViewById(R.id.teacher_message_listitem_flag);
        	// The holder rides on the view's tag, so a recycled row skips the findViewById
        	// lookups; the else branch relies on every recycled view having come from this branch.
        	convertView.setTag(listItemView);
        } else {
        	listItemView = (ListItemView)convertView.getTag(); 
        }
         TeacherMessage info =  listItems.get(position);
		listItemView.subject.setText(info.getSubject());
		listItemView.createTime.setText(info.getCreateTime());
		listItemView.cShiftName.setText(info.getClassName());
		// Code holding the class-name view can get the row's message back through getTag.
		listItemView.cShiftName.setTag(info);
		// For example, 12 readers out of 30 students shows "12/30".
		listItemView.count.setText(info.getIsReadCount() + "/" + info.getStudentCount());
		// The icon is hidden first because a recycled row keeps its earlier visibility; without
		// this reset, a row that once showed type 0 would keep the icon.
		listItemView.type.setVisibility(View.GONE);
		if(info.getTypeId()==0){
			listItemView.type.setVisibility(View.VISIBLE);
		}
		return convertView;
		
	}
	static class ListItemView{
      public TextView cShiftName;
      public ImageView type;
      public TextView  createTime;
      public TextView  subject;
      public TextView count;
      public ImageView flag;
   }
}
