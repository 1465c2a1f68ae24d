/*
 * Lists a week of course sessions: each row shows the weekday and month-day of the class date, the
 * class name, the time and a status icon. Rows are reused through a holder in the view tag, so
 * every field set for one status is reset for the others. Tapping the attendance text opens the
 * sign-in record screen for a held class with students, and shows a toast otherwise.
 */
package com.dalrotia.jiaxt.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.js.JSStuSignedRecordActivity;

import java.util.List;

/**
 * 
 * 课程周列表
 * 
 */
public class ListViewCourseWeekAdapter extends BaseAdapter {

	/**
	 * Cast to Activity when the attendance text is tapped, so the adapter has to be built with an
	 * Activity context.
	 */
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Course> listItems;

	public ListViewCourseWeekAdapter(Context context, List<Course> data,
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

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.classStatus = (ImageView) convertView
					.findViewById(R.id.course_listitem_classStatus);
			listItemView.classWeek = (TextView) convertView.findViewById(R.id.class_week);
			listItemView.classDate = (TextView) convertView.findViewById(R.id.class_data);
			listItemView.className = (TextView) convertView
					.findViewById(R.id.course_listitem_className);
			listItemView.classDateTime = (TextView) convertView
					.findViewById(R.id.course_listitem_classDateTime);

			listItemView.signedNumber = (TextView) convertView
					.findViewById(R.id.signed_record);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final Course course = listItems.get(position);

		// A new listener is set on each bind and replaces the one from the row's previous
		// position, so the captured course always matches the row on screen.
		listItemView.signedNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {					
					// Both conditions are needed: status "已上课" and a non-zero student count.
					// Anything else, such as a held class with 0 students, shows the "没有签到记录"
					// toast.
					if ("已上课".equals(course
							.getClassStatus())
							&& course.getStudentCount() != 0)
						UIHelper.showActivity((Activity) context,JSStuSignedRecordActivity.class, course);
					else
						UIHelper.ToastMessage(context,"没有签到记录", Toast.LENGTH_SHORT);
			}
		});

		listItemView.classWeek.setText(StringUtils.getWeekDay(course.getClassDate()));
		listItemView.classDate.setText(StringUtils.getTimeMMDD(course.getClassDate()));
		listItemView.className.setText(course.getClassName());
		listItemView.className.setTag(course);
		listItemView.classDateTime
				.setText(StringUtils.getClassDateTime(course
						.getClassDateTime()));
		// Only the three known statuses set an icon; for any other value the image view keeps what
		// it showed before.
		if ("未上课".equals(course.getClassStatus())) {
			listItemView.classStatus
					.setImageResource(R.drawable.course_not);
		} else if ("已上课".equals(course
				.getClassStatus())) {
			listItemView.classStatus
					.setImageResource(R.drawable.course_done);
			// Shows attendance out of student count, underlined to look tappable, e.g. 18 of 20
			// gives "18/20".
			listItemView.signedNumber.setText(Html.fromHtml("<u>"
					+ course.getAttendance() + "/"
					+ course.getStudentCount() + "</u>"));
		} else if ("已取消".equals(course
				.getClassStatus())) {
			listItemView.classStatus
					.setImageResource(R.drawable.course_cancel);
		}

		// Cleared for every other status, so a recycled row does not keep the count of a held
		// class.
		if (!"已上课".equals(course
				.getClassStatus())) {
			listItemView.signedNumber.setText("");
		}
		return convertView;
	}
	
	static class ListItemView { // 自定义控件集合
		public ImageView classStatus;
		public TextView classWeek;
		public TextView classDate;
		public TextView className;
		public TextView classDateTime;
		public TextView signedNumber;
	}

}
