/*
 * Turns an array of drawable resource ids into a grid of image cells, one per id, in array order.
 * The item is the resource id itself and the item id is the position, so click handlers tell cells
 * apart by position.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 底部"更多"面板的图标网格：每格一个图片按钮，顺序与传入的图片资源一致，
 * 页面按position区分点击的是哪一个。
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private int[] imageIds;// 图片资源

	public GridViewAdapter(Context context, int[] imageIds) {
		this.context = context;
		this.imageIds = imageIds;
	}

	public int getCount() {
		return imageIds.length;
	}

	public Object getItem(int position) {
		return Integer.valueOf(imageIds[position]);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView handed back by the grid is reused. Anything else, including null, gets
		// a new view with the fixed size, scaling and padding, which a reused view already
		// carries.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setPadding(8, 8, 8, 8);
		}
		// The image is set on every call, because a reused cell still shows the id of the position
		// it held before.
		imageView.setImageResource(imageIds[position]);
		return imageView;
	}
}
