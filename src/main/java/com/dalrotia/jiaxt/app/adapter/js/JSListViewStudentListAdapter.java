/*
 * Lists StudentInfo rows with the student's name, score, a one-line summary of the teacher's
 * comment and a new-reply marker. getView inflates the row layout only when no recycled view is
 * passed in, and caches the child views in a ListItemView holder stored as the view's tag. It then
 * rebinds the name, score, comment summary and marker from the student at that position. getItem
 * returns null and getItemId returns 0 for every position.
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
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.common.FileUtils;
import com.dalrotia.jiaxt.app.common.MediaUtils;
import com.dalrotia.jiaxt.app.common.StringUtils;

import java.util.List;

/**
 * 学生评语列表适配器
 */
public class JSListViewStudentListAdapter extends BaseAdapter{


	private Context context;//运行上下文
	private List<StudentInfo> listItems;//数据集合

	private LayoutInflater listContainer;//视图容器
	private int itemViewResource;//自定义项视图源

	

	/**
	 * Holder kept in the row's tag so the view lookups run once per inflated row.
	 */
	static  class ListItemView{				//自定义控件集合
		public TextView name;		
		public TextView cAttendance;
		public ImageView newFlag;
		public TextView score;
		public TextView content;
		public TextView time;
	}

	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
	public JSListViewStudentListAdapter(Context context,List<StudentInfo> data,int resource) {
		this.context = context;			
		this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		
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

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//自定义视图
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			//获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			
			listItemView = new ListItemView();		
			//获取控件对象
			listItemView.name = (TextView) convertView.findViewById(R.id.evaluate_stu_listitem_name);
			listItemView.time = (TextView) convertView.findViewById(R.id.evaluate_stu_listitem_time);
			listItemView.score = (TextView) convertView.findViewById(R.id.evaluate_stu_listitem_score);
			listItemView.content = (TextView) convertView.findViewById(R.id.evaluate_stu_listitem_content);
			listItemView.newFlag = (ImageView) convertView.findViewById(R.id.news_listitem_flag);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		//设置文字和图片
		StudentInfo info = listItems.get(position);
		listItemView.name.setText(info.getcName());
		listItemView.name.setTag(info);
		// A non-empty score gets the 分 suffix, so "90" shows as "90分"; an empty score shows
		// nothing.
		listItemView.score.setText(StringUtils.isEmpty(info.getcScore())?"":info.getcScore()+"分");
		listItemView.content.setText(info.getcComment());
		// The summary is chosen in order: the raw comment, then the [写评语] prompt if the comment is
		// empty, then [图片] or [语音] if the comment's file format is a photo or audio. Later checks
		// overwrite earlier ones.
		if(StringUtils.isEmpty(info.getcComment()))
		{
			listItemView.content.setText("[写评语]");
		}
		// The format is read from the comment string itself, so a comment holding a photo or audio
		// file name is shown only as its label.
		String format = FileUtils.getFileFormat(info.getcComment());
		if ("photo".equals(MediaUtils.getContentType(format))) {
			listItemView.content.setText("[图片]");
		}
		if ("audio".equals(MediaUtils.getContentType(format))) {
			listItemView.content.setText("[语音]");
		}
		// Both branches set visibility so a recycled row never keeps another student's marker.
		// Only a count above 0 shows it.
		if(info.getcNewReply()>0)
		{
			listItemView.newFlag.setVisibility(View.VISIBLE);
		}else {
			listItemView.newFlag.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
}
