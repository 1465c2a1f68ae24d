/*
 * Binds a list of News items to rows built from a given layout resource. Each row's child views
 * are looked up once and cached in a ListItemView, kept as the row's tag, so reused rows skip
 * findViewById. The adapter holds the caller's list reference, so changes to that list appear once
 * the adapter is notified.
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
import com.dalrotia.jiaxt.app.bean.News;

import java.util.List;

/**
 * 学校公告列表适配器
 */
public class ListViewNewsAdapter extends BaseAdapter {
	private Context context;					//运行上下文
	private List<News> listItems;				//数据集合
	private LayoutInflater listContainer;		//视图容器
	private int itemViewResource;				//自定义项视图源

	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public ListViewNewsAdapter(Context context, List<News> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	/**
	 * getItem always returns null and getItemId always 0, so click handlers get the News from the
	 * title view's tag instead.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * 获取数据集视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// Inflated with a null parent, so the layout_* parameters on the layout's root view
			// are not applied.
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.news_listitem_title);
			listItemView.author = (TextView) convertView.findViewById(R.id.news_listitem_author);
			listItemView.date = (TextView) convertView.findViewById(R.id.news_listitem_date);
			listItemView.flag = (ImageView) convertView.findViewById(R.id.news_listitem_flag);
			convertView.setTag(listItemView);
		} else {
			// A recycled row already carries the holder it was given when first inflated.
			listItemView = (ListItemView) convertView.getTag();
		}

		News news = listItems.get(position);
		listItemView.title.setText(news.getcTitle());
		// 列表点击时从标题的tag取公告
		listItemView.title.setTag(news);
		listItemView.author.setText(news.getcFullName());
		listItemView.date.setText(news.getcCreateDate());
		// 未读标志：与消息一致，服务器标为"已读"的不显示；行会复用，两种情况都要设置
		if (!"已读".equals(news.getIsRead())) {
			listItemView.flag.setVisibility(View.VISIBLE);
		} else {
			listItemView.flag.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holder for one row's child views, stored as that row's tag.
	 */
	static class ListItemView {
		public TextView title;		//标题
		public TextView author;		//发布者
		public TextView date;		//发布时间
		public ImageView flag;		//未读
	}
}
