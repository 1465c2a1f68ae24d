/*
 * Lists conversations with parents: each row shows a name, a preview of the last message, its
 * time, and a flag when there are new messages. Rows are reused through a holder in the view tag.
 * The preview is set in steps, each overriding the one before: first the raw last content, then a
 * prompt to start a message when that is empty, then "[图片]" or "[语音]" when its file format is a
 * photo or audio.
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
import com.dalrotia.jiaxt.app.bean.ParentMessage;
import com.dalrotia.jiaxt.app.common.FileUtils;
import com.dalrotia.jiaxt.app.common.MediaUtils;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.util.List;

/**
 * 与家长对话列表
 * 此类负责把数据显示到活动窗口(listView)中
 *
 */
public class ListViewParentMessageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<ParentMessage> listItems;

	public ListViewParentMessageAdapter(Context context,
			List<ParentMessage> data, int resource) {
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
		ListItemView listItemView = null;

		// A new row finds its views once and keeps them in the tag; a recycled row reads them
		// back.
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.name = (TextView) convertView
					.findViewById(R.id.parent_message_listitem_name);
			listItemView.content = (TextView) convertView
					.findViewById(R.id.parent_message_listitem_content);
			listItemView.lastTime = (TextView) convertView
					.findViewById(R.id.parent_message_listitem_createTime);
			listItemView.newFlag = (ImageView) convertView
					.findViewById(R.id.news_listitem_flag);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		ParentMessage parentMessage = listItems.get(position);
		if(parentMessage!=null) {
			// The name and its tag are set only when the name is non-empty; otherwise both are
			// cleared, as on a new row.
			if(!StringUtils.isEmpty(parentMessage.getName())) {
				listItemView.name.setText(parentMessage.getName());
				listItemView.name.setTag(parentMessage);
			} else {
				listItemView.name.setText("");
				listItemView.name.setTag(null);
			}

			listItemView.content.setText(parentMessage.getLastContent());
			listItemView.lastTime.setText(parentMessage.getLastTime());
		}
		if(StringUtils.isEmpty(parentMessage.getLastContent())) {
			// The name is embedded in the prompt, e.g. a name of "A" gives "[可以给A新建留言]".
			listItemView.content.setText("[可以给"+parentMessage.getName()+"新建留言]");
		}
		// The last content is treated as a file path, and its format decides whether the preview
		// is replaced by an attachment label.
		String attFormat = FileUtils.getFileFormat(parentMessage.getLastContent());
		if ("photo".equals(MediaUtils.getContentType(attFormat))){
			listItemView.content.setText("[图片]");
		}
		if ("audio".equals(MediaUtils.getContentType(attFormat))){
			listItemView.content.setText("[语音]");
		}


		// Both branches set the visibility, so a recycled row never keeps the flag of its previous
		// position.
		if(parentMessage.getNewCount()>0)
			listItemView.newFlag.setVisibility(View.VISIBLE);
		else
			listItemView.newFlag.setVisibility(View.GONE);

		return convertView;
	}
	
	static class ListItemView { // 自定义控件集合
		public TextView name;
		public TextView content;
		public TextView lastTime;
		public ImageView newFlag;
		public TextView  tx1;
		public TextView tx2;
	}

}
