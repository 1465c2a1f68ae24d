/*
 * Shows the students attached to one notice as a grid. initView binds a GridAdapter to
 * lvBeanRecordData. initData parses the text from getInputStr() of the "TeacherMessage" extra and
 * replaces the list contents, then tells the adapter to refresh. loadDetailData is empty, so all
 * content comes from the intent, and initData relies on the adapter that initView creates.
 */
package com.dalrotia.jiaxt.app.ui.js;

import android.annotation.SuppressLint;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.adapter.js.GridAdapter;
import com.dalrotia.jiaxt.app.bean.TeacherMessage;
import com.dalrotia.jiaxt.app.bean.js.JSNoticeMsgDetailList;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.ui.AbstractDetailActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class JSNoticeMsgStudentCountActivity extends AbstractDetailActivity {

	final String mimeType = "text/html";
	final String encoding = "utf-8";
	private ArrayList<StudentInfo> lvBeanRecordData = new ArrayList<StudentInfo>();
	private BaseAdapter lvBeanRecordAdapter;

	private GridView gridview;

	@Override
	protected int getContentViewId() {
		return R.layout.notice_msg_detail_main;
	}

	@Override
	protected int getListVewTitleId() {
		return R.string.title_jszt;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		gridview = (GridView) findViewById(R.id.grid_more);
		lvBeanRecordAdapter = new GridAdapter(this, lvBeanRecordData,
				R.layout.notice_stu_listitem);
		gridview.setAdapter(lvBeanRecordAdapter);
	}

	@Override
	protected void initData() {
		super.initData();

		// The "TeacherMessage" extra must be present: the next line dereferences it outside the
		// try.
		TeacherMessage _teacherMessage = (TeacherMessage) this.getIntent()
				.getSerializableExtra("TeacherMessage");
		_teacherMessage.getInputStr();
		try {
			JSNoticeMsgDetailList list = JSNoticeMsgDetailList.parse(
					new ByteArrayInputStream(_teacherMessage.getInputStr()
							.getBytes()));
			lvBeanRecordData.clear();
			lvBeanRecordData.addAll(list.getBeanList());
			lvBeanRecordAdapter.notifyDataSetChanged();
		} catch (Exception e) {e.printStackTrace();}
	}

	@Override
	protected void loadDetailData() {
	}

}
