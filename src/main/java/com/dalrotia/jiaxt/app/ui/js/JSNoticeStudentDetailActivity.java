/*
 * Lets a teacher choose a class (shift) and its students for a notice, then passes them back to
 * JSAddNoticeMsgActivity through that class's static fields. loadDetailData fetches the shift list
 * on a worker thread and posts the result to the main-thread handler. The handler builds the
 * dialog's item names and shows the students that came with that list. Choosing a shift in the
 * dialog posts SHIFT_ITEM; the handler then looks up the shift id and calls loadStudent, and the
 * student list it returns replaces the grid data. The select-all checkbox sets the check flag on
 * every loaded student, and the confirm button hands all loaded students and the shift id back
 * before finishing.
 */
package com.dalrotia.jiaxt.app.ui.js;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.js.GridShiftStudentsAdapter;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.js.ShiftInfo;
import com.dalrotia.jiaxt.app.bean.js.ShiftInfoList;
import com.dalrotia.jiaxt.app.bean.js.ShiftStudentList;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractDetailActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class JSNoticeStudentDetailActivity extends
		AbstractDetailActivity {
	/**
	 * Handler message codes; the handler also treats what == 1 as the shift list arriving and -1
	 * as an error to toast.
	 */
	private static final int SHIFT_ITEM =201;
	private static final int SHIFT_STUDENT_LIST_OK =202;

	private GridView gridview;
	
	private BaseAdapter lvBeanRecordAdapter;// 通知
	final String mimeType = "text/html";
    final String encoding = "utf-8";

	/**
	 * Index of the chosen dialog item, used as an index into both mItems and shifts; this works
	 * because mItems is built from shifts in the same order. It starts at 0, so the dialog
	 * preselects the first entry.
	 */
	private int chcekItem = 0;
	/**
	 * Stays 0 until a shift is chosen in the dialog, and is copied back to JSAddNoticeMsgActivity
	 * on confirm.
	 */
	private int shiftId = 0;
	/**
	 * Stays null until a non-empty shift list arrives, and while null the shift button only shows
	 * a toast.
	 */
	private String[] mItems = null;
	private Button sureBtn = null;
	private CheckBox allBtn=null;
	private ArrayList<ShiftInfo> shifts=new ArrayList<ShiftInfo>();
	/**
	 * The adapter is built on this same list, so it is only changed in place with clear and
	 * addAll, followed by notifyDataSetChanged.
	 */
	private ArrayList<StudentInfo> lvBeanRecordData=new ArrayList<StudentInfo>();

	private ArrayList<ShiftInfo> students=new ArrayList<ShiftInfo>();

	@Override
	protected int getContentViewId() {
		return R.layout.notice_studentl_main;
	}
	
	@Override
	protected int getListVewTitleId() {
		return R.string.title_jsxs;
	}

	@Override
	protected void initView() {
		sureBtn=(Button)findViewById(R.id.frame_sure_btn);
		allBtn=(CheckBox)findViewById(R.id.checkbox_all);
		sureBtn.setOnClickListener(btnListener);

		allBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// Each student's flag is set, and the grid is then redrawn once after the loop.
				int count=lvBeanRecordData.size();
				for(int i=0;i<count;i++){
					lvBeanRecordData.get(i).setChcek(isChecked);
				}
				lvBeanRecordAdapter.notifyDataSetChanged();

			}
		});

		final Button selcetDataBtn=(Button)findViewById(R.id.shift_list);
		selcetDataBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItems!=null&&mItems.length>=1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(JSNoticeStudentDetailActivity.this);
					builder.setSingleChoiceItems(mItems, chcekItem,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							String itemValue = mItems[which].toString();
							chcekItem = which;
							// The shift lookup and the network load run in the handler, which
							// reads chcekItem after it is set on the line above.
							handler.sendEmptyMessage(SHIFT_ITEM);
							selcetDataBtn.setText(itemValue);
							dialog.cancel();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}else{
					UIHelper.showToast("没有可选课程", Toast.LENGTH_SHORT);
				}
			}
		});
		gridview = (GridView) findViewById(R.id.grid_more);
		lvBeanRecordAdapter = new GridShiftStudentsAdapter(this,
				lvBeanRecordData, R.layout.notice_stu_listitem);
		gridview.setAdapter(lvBeanRecordAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
									int position, long id) {
			}
		});

	}

	@Override
	protected void initData() {
		super.initData();
	}
	/**
	 * 获取网络数据
	 */
	protected void loadDetailData() {
		mProgressbar.setVisibility(View.VISIBLE);
		// The network call runs off the UI thread. A message is always sent, with what set to 1
		// and the list on success, or to the server error code and message on failure.
		new Thread() {
			public void run() {
				// If the request throws, what is -1 with an AppException, shown as a toast.
				Message msg = new Message();
				Result res = new Result();
				try {
					ShiftInfoList list=appContext.getShiftInfoList();
					res=list.getResult();
					if (res.OK()) {
						msg.what = 1;
						msg.obj = list;
					} else {
						msg.what=res.getErrorCode();
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = AppException.run(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 初始化课程表
	 * 
	 */
	private void initShiftInfoList(ShiftInfoList list) {
		try {
			shifts.clear();
			shifts.addAll(list.getBeanList());
			int count=shifts.size();
			// With an empty list, mItems keeps its earlier value, which is null on first load.
			if(count>0){
				mItems = new String[count];
				for(int i=0;i<count;i++){
					mItems[i]=shifts.get(i).getName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 按课程代码加载学生
	 *
	 */
	private void loadStudent() {
		// The progress bar is hidden again when the handler receives the reply.
		mProgressbar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				Result res = new Result();
				try {
					ShiftStudentList list=appContext.getShiftStudents(shiftId);
					res=list.getResult();
					if(res.OK()){
						msg.what=SHIFT_STUDENT_LIST_OK;
						msg.obj=list;
					}else{
						msg.what=res.getErrorCode();
						msg.obj=res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = AppException.run(e);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 初始化课题学生
	 *
	 */
	private void  initStudentList(List list) {
		lvBeanRecordData.clear();
		lvBeanRecordData.addAll(list);
		lvBeanRecordAdapter.notifyDataSetChanged();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				mProgressbar.setVisibility(View.GONE);
				if (msg.what == 1) {
					ShiftInfoList list=(ShiftInfoList)msg.obj;
					initShiftInfoList(list);
					// The shift-list response also carries an initial set of students, which fills
					// the grid before any shift is chosen.
					initStudentList(list.getStudentInfos());
				} else if (msg.what == SHIFT_ITEM) {// 初始化学生
					// For example, if the second dialog entry is picked, which and chcekItem are
					// 1, so the id comes from shifts.get(1).getcId().
					shiftId = shifts.get(chcekItem).getcId();
					loadStudent();
				} else if (msg.what == SHIFT_STUDENT_LIST_OK) {// 初始化学生
					ShiftStudentList list=(ShiftStudentList)msg.obj;
					initStudentList(list.getBeanList());
				} else if (msg.what == -100) {
					isGet = true;

				} else if (msg.what == -1) {
					UIHelper.ToastError(JSNoticeStudentDetailActivity.this, msg.obj);
				}
			} catch (Exception e) {
				// Any exception while handling a message, such as a failed cast or lookup, is
				// shown as a toast instead of being thrown.
				AppException.run(e).makeToast(JSNoticeStudentDetailActivity.this);
			}
		}
	};
	private View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.frame_sure_btn:
					JSAddNoticeMsgActivity.studentInfos.clear();
					// All loaded students are copied, not only the checked ones; each one's check
					// flag goes with its object.
					JSAddNoticeMsgActivity.studentInfos.addAll(lvBeanRecordData);
					JSAddNoticeMsgActivity.shiftId=JSNoticeStudentDetailActivity.this.shiftId;
					finish();
					break;
				default:
					break;
			}
		}

	};

}
