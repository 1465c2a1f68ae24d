/*
 * Shows one lesson's student attendance list, lets the teacher mark each student present or
 * charged, and submits those changes, a cancellation or a reversal of a held lesson to the server.
 * loadDetailData fetches the list on a worker thread and posts it to the handler. The handler
 * calls initListData, which copies the rows, snapshots their original attendance, charge and cause
 * fields, and posts a status code that relabels the buttons and title. The two buttons set opt,
 * prepare value or memo, and call send, whose worker thread posts SEND_OK back so the handler
 * reloads the list and broadcasts ACTION_REFRESH. The status field, read from the intent first and
 * then from each loaded course, decides which actions each button allows.
 */
package com.dalrotia.jiaxt.app.ui.js;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.js.RecordStuItemAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.js.AttendanceResult;
import com.dalrotia.jiaxt.app.bean.js.CauseInfo;
import com.dalrotia.jiaxt.app.bean.js.SignInfo;
import com.dalrotia.jiaxt.app.bean.js.SignInfoList;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractDetailActivity;
import com.dalrotia.jiaxt.app.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/*
 * 记录点名--学生列表详细
 */
public class JSRecordStuItemActivity extends AbstractDetailActivity {
	
	/**
	 * Relabel codes posted to the handler; they sit apart from 1, 0, -1, -100 and SEND_OK, which
	 * the same handler also receives.
	 */
	private static final int STATUS_NO = 201;//状态：未上课
	private static final int STATUS_YES = 202;//状态：已上课
	private static final int STATUS_CANCEL = 203;//状态：已取消
	/**
	 * Handler code for a successful submission from send.
	 */
	private static final int SEND_OK = 200;
	/**
	 * The opt value is passed to sendStudentSign as the operation; OPT_INIT turns a held lesson
	 * back into not held.
	 */
	private static final int OPT_INIT = -1;//反确认上课
	private static final int OPT_CONFIRM = 1;//确认上课
	private static final int OPT_CANCEL = 2;//取消上课
	/**
	 * Read from the Course extra in initData, then overwritten with the loaded course's ID in
	 * initListData; both the load and submit requests use it.
	 */
	private int cId;//课程ID,传参过来的
	private Button sendBtn;
	private Button cancelBtn;
	private ListView lvBeanRecord;
	protected RecordStuItemAdapter lvBeanRecordAdapter;
	/**
	 * Rows shown by the adapter; the adapter and the select-all box edit these objects in place,
	 * so they hold the teacher's unsaved changes.
	 */
	private List<SignInfo> lvBeanRecordData = new ArrayList<SignInfo>();
	/**
	 * Copy of each row's attendance, charge and cause ID as loaded, in the same order as
	 * lvBeanRecordData; initSendValue compares the two lists index by index.
	 */
	private List<SignInfo> lvBeanRecordDataTemp = new ArrayList<SignInfo>();
	/**
	 * Shared with the adapter by reference and refilled in place on each load, so the adapter sees
	 * the new causes.
	 */
	private List<CauseInfo> causeInfos = new ArrayList<CauseInfo>();
	private CheckBox checkAll = null;
	private TextView studentSumTv = null;
	private TextView costSumTv = null;
	private ProgressDialog mProgress;
	/**
	 * Reason box, created only on the cancel path for a not-held lesson; getMemoValue reads it and
	 * resets it to null.
	 */
	private EditText cancelCause = null;
	/**
	 * Change string that showSendDialog builds and send passes to the server as-is.
	 */
	private String value = null;
	private String memo = null;
	/**
	 * Operation code passed to sendStudentSign, set by whichever button opened the current dialog.
	 */
	private int opt;
	/**
	 * Latest present and charged counts reported by the adapter; showSendDialog needs their sum to
	 * be above zero to confirm a not-held lesson.
	 */
	private int _studentSum = 0;
	private int _costSum = 0;
	/**
	 * Lesson status: 0 not held, 1 held, 2 cancelled, matching the codes initListData posts; a
	 * value that cannot be parsed becomes 0.
	 */
	private int status=0;

	@Override
	protected int getContentViewId() {
		return  R.layout.js_record_stu_detail;//记录点名
	}

	@Override
	protected int getListVewTitleId(){
		return R.string.title_xslb;//记录需要点名的学生
	}

	@Override
	protected void initView() {
		lvBeanRecordAdapter = new RecordStuItemAdapter(
				this, lvBeanRecordData,causeInfos,
				R.layout.record_stu_listitem);//学生行的layout
		lvBeanRecord = (ListView) findViewById(R.id.js_frame_stu_detail_list);

		checkAll = (CheckBox)findViewById(R.id.sign_checkbox_item);//全选
		studentSumTv = (TextView)findViewById(R.id.student_sum);//学生总人数
		costSumTv = (TextView)findViewById(R.id.cost_sum);//计费总人数
		// The adapter reports new totals here; the cached values are what showSendDialog checks.
		lvBeanRecordAdapter.setSumChangeListener(new RecordStuItemAdapter.onSumChangeListener() {
			@Override
			public void showSum(int studentSum,int costSum) {
				_studentSum = studentSum;
				_costSum = costSum;
				studentSumTv.setText(studentSum + "人");
				costSumTv.setText(costSum + "人");
			}
		});//更新出勤、计费的人数
		
		// Checking sets every row present and charged ("1") and clears its cause; unchecking sets
		// both fields to "0" and keeps the causes. Rows changed this way differ from the snapshot
		// and will be submitted.
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String checke = "0";//全部取消
				if (isChecked) {
					checke = "1";
				}
				int size = lvBeanRecordData.size();
				for(int i=0;i<size;i++){
					lvBeanRecordData.get(i).setAttendance(checke);
					lvBeanRecordData.get(i).setIfCost(checke);
					if(isChecked){//全选时清除缺课原因
						lvBeanRecordData.get(i).setCause("");
						lvBeanRecordData.get(i).setCauseID(0);
					}
				}
				lvBeanRecordAdapter.notifyDataSetChanged();
			}
		});
		
		sendBtn = (Button)findViewById(R.id.frame_send_btn);
		sendBtn.setOnClickListener( new View.OnClickListener(){//确认上课
			@Override
			public void onClick(View v) {
				showSendDialog();
			}
		});
		cancelBtn = (Button)findViewById(R.id.frame_cancel_btn);
		cancelBtn.setOnClickListener( new View.OnClickListener(){//取消上课
			@Override
			public void onClick(View v) {
                // opt is set before the dialog opens; when status is 1 the confirm click replaces
                // it with OPT_INIT.
                opt=OPT_CANCEL;//取消
				String title="";
                // Status 0 asks for a reason in a text box, status 1 asks whether to revert to not
                // held, and any other status only warns that the lesson is already cancelled.
                if(status==0){
					title="请输入取消该堂课的原因";
					cancelCause=new EditText(JSRecordStuItemActivity.this);// EditText对象
                } else if (status == 1) {
					title="确认将该堂课恢复成未上课吗？";
				}
				else {
					UIHelper.showToast("该课程已取消了", Toast.LENGTH_LONG);
					return;
				}
				CustomDialog customDialog = CustomDialog.getCustomDialog(JSRecordStuItemActivity.this);
				customDialog.setTextTitle(title);
				if(cancelCause!=null)
				  customDialog.addLayout(cancelCause);
				customDialog.setTitleIcon(android.R.drawable.ic_dialog_info);
				customDialog.setSureListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(status==1) {//点击恢复的按钮
							opt=OPT_INIT;
						}
					  send();
					}
				});
				customDialog.show();
			}
		});
		
		lvBeanRecord.setAdapter(lvBeanRecordAdapter);
	}
	
	@Override
	protected void initData() {
		// Requires the launching intent to carry a Course under "Course". Only the held state is
		// relabeled here; the other states are relabeled once the list loads.
		Course course = (Course) getIntent().getSerializableExtra("Course");
		this.cId = course.getcId();
		this.status = StringUtils.toInt(course.getStatus(), 0);
		if (this.status == 1)
			handler.sendEmptyMessage(STATUS_YES);
	}

	/* 加载详细数据 */
	@Override
	protected void loadDetailData() {
		// The bar stays visible until the handler receives any message.
		mProgressbar.setVisibility(View.VISIBLE);		
		new Thread() {
			public void run() {
				Message msg = new Message();
				SignInfoList signInfoList = null;	
				Result res = new Result();
				try {
					// Runs off the UI thread. Success posts 1 with the list, a server failure
					// posts its error code with its message, and an exception posts -1 with the
					// exception.
					signInfoList = appContext.getSignInfoList(cId);//从服务器获取数据
					res = signInfoList.getResult();
					if(res.OK()) {
						msg.what = 1;
						msg.obj = signInfoList;//返回的数据
					}
					else {
						msg.what = res.getErrorCode();
						msg.obj = res.getErrorMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()//只处理收到的消息码
	{
		public void handleMessage(Message msg) {
			mProgressbar.setVisibility(View.GONE);
			if (mProgress != null) {
				mProgress.dismiss();
			}
			try {
				if (msg.what == 1){
					BaseListBean nlist = (BaseListBean) msg.obj;
					initListData(nlist);//已到、请假人数、不计费人数都在此处重新设置

				}
				else if(msg.what == SEND_OK){
					// Reloading after a successful submit makes the snapshot match the server
					// again; ACTION_REFRESH tells other screens listening for it to refresh.
					AttendanceResult attendanceResult = (AttendanceResult)msg.obj;
					UIHelper.showToast("提交成功 " + attendanceResult.getResult().getErrorMessage(), Toast.LENGTH_SHORT);
					loadDetailData();
					Intent intent = new Intent(ACTION_REFRESH);
					sendBroadcast(intent);
				}
				else if (msg.what == 0)
					UIHelper.showToast("请求失败 :" + msg.obj.toString(), Toast.LENGTH_SHORT);
				else if (msg.what == -100)//登录过期
					try {
						UIHelper.login_expired(JSRecordStuItemActivity.this);
					} catch (Exception e) {
					}
			    else if(msg.what == STATUS_NO ){
					// Not held: the buttons confirm and cancel the lesson.
					sendBtn.setText("确认上课");
					cancelBtn.setText("取消上课");
					setTextTitle(getString(getListVewTitleId())+"(未上课)");//需要考勤的学生
			    }
				else if(msg.what == STATUS_YES ){
					// Held and cancelled use the same button labels; only the title differs.
					sendBtn.setText("确定");
					cancelBtn.setText("反确认上课");
					setTextTitle(getString(getListVewTitleId())+"(已上课)");//考勤学生列表
				 }
				else if(msg.what == STATUS_CANCEL ){
					sendBtn.setText("确定");
					cancelBtn.setText("反确认上课");
					setTextTitle(getString(getListVewTitleId())+"(已取消)");
				}
							
				else
				if (msg.what == -100)
				   isGet = true;
				 else if (msg.what == -1)
				    ((AppException) msg.obj).makeToast(JSRecordStuItemActivity.this);
			} 
			catch (Exception e) {
				// Any failure here, such as msg.obj not having the expected type, ends in a
				// generic toast showing msg.obj's text.
				UIHelper.showToast("非常抱歉，出错了" + msg.obj.toString(), Toast.LENGTH_SHORT);
			}
		}
	};
	
	//初始化已到、请假人数.不计费人数
	private void initListData(BaseListBean nlist) {
		// Refilled in place because the adapter holds this list object.
		lvBeanRecordData.clear();
		lvBeanRecordData.addAll(nlist.getBeanList());
		// A fresh snapshot is built from the loaded values, copying only the ID and the three
		// fields initSendValue compares.
		lvBeanRecordDataTemp = new ArrayList<SignInfo>();
		lvBeanRecordDataTemp.clear();
		// Totals are reset to zero and change again only when the adapter calls showSum.
		_studentSum = 0;
		_costSum = 0;
		for(int i=0;i<lvBeanRecordData.size();i++){
			SignInfo signInfo = new SignInfo();
			signInfo.setcId(lvBeanRecordData.get(i).getcId());
			signInfo.setIfCost(lvBeanRecordData.get(i).getIfCost());
			signInfo.setCauseID(lvBeanRecordData.get(i).getCauseID());
			signInfo.setAttendance(lvBeanRecordData.get(i).getAttendance());
			lvBeanRecordDataTemp.add(signInfo);
		}
		// The course status picks the relabel code. For example, "2" posts STATUS_CANCEL, and
		// anything other than 1 or 2 posts STATUS_NO.
		SignInfoList bean = (SignInfoList)nlist;
		cId = bean.getCourse().getcId();
		this.status = StringUtils.toInt(bean.getCourse().getStatus(), 0);
		if( this.status == 1)
		    handler.sendEmptyMessage(STATUS_YES);
		else if( this.status == 2)
		    handler.sendEmptyMessage(STATUS_CANCEL);
		else
		    handler.sendEmptyMessage(STATUS_NO);
		 
		causeInfos.clear();
		causeInfos.addAll(bean.getCauseInfos());
		lvBeanRecordAdapter.notifyDataSetChanged();
	}	
	
	/**
	 * Cancelled lessons are refused. With nobody present or charged, a not-held lesson is refused
	 * and a held lesson switches to reversal. Example: status 1 with counts 0 and 0 sets opt to
	 * OPT_INIT and leaves value empty.
	 */
	private void showSendDialog() {//确认上课按钮
		String title;
		opt=OPT_CONFIRM;
		if (this.status == 2) {
			UIHelper.showToast("该课程已取消了", Toast.LENGTH_SHORT);
			return;
		}
		else
        if((_studentSum + _costSum)<=0 && this.status == 0){
			UIHelper.showToast("必须先选中一名学生出勤或计费！", Toast.LENGTH_SHORT);
			return;
		}
		else if((_studentSum + _costSum)<=0 && this.status == 1){
			opt=OPT_INIT;
		    title = "未选中一名学生，是否反确认上课！";
		}
		else title="是否确认上课？";

		// Only confirmation sends per-student changes; a confirm with no changed row stops before
		// the dialog.
		value = "";
		if(opt==OPT_CONFIRM)
		    value = initSendValue();//将各学生的考勤字段连接起来
		if(value==null)
			return;
		if(value.equals("") && opt==OPT_CONFIRM) {
			UIHelper.showToast("未修改一项，无需提交", Toast.LENGTH_SHORT);
			return;
		}		
		CustomDialog customDialog = CustomDialog.getCustomDialog(this);
		customDialog.setTextTitle(title);
		customDialog.setTitleIcon(android.R.drawable.ic_dialog_info);
		customDialog.setSureListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			   send();
		   }
		});
		customDialog.show();
	}
	
	//将考勤修改结果提交到服务器
	private void send(){
		// getMemoValue consumes the reason box, so memo is null unless the cancel dialog created
		// one; the handler dismisses this progress dialog.
		memo = getMemoValue();//取消原因
		mProgress = ProgressDialog.show(JSRecordStuItemActivity.this,null,"提交中···",true,true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				AttendanceResult attendanceResult = new AttendanceResult();
				Result res = new Result();
				try {
					// cId, value, opt and memo are read from the fields when the thread runs.
					attendanceResult = appContext.sendStudentSign(cId,value,opt,memo);
					res = attendanceResult.getResult();
					if(res.OK()){
						msg.what = SEND_OK;
						msg.obj = attendanceResult;
					}
					else
					{
						msg.what = res.getErrorCode();
						msg.obj = res.getErrorMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	//与加载时的数据对比,有变化的学生以“,”分隔连接起来
	private String initSendValue() {
		// Each changed row adds "cId|attendance|ifCost|causeID|," in list order. Example: row 12
		// changed to present and charged with cause 0 adds "12|1|1|0|,". Unchanged rows add
		// nothing, so no edits give "".
		String value = "";
		try {
			SignInfo bean = null;
			SignInfo beanTemp = null;
			for(int i=0;i<lvBeanRecordData.size();i++){
				bean = lvBeanRecordData.get(i);
				// Depends on the snapshot having the same length and order as the rows; any
				// exception returns what was built so far.
				beanTemp = lvBeanRecordDataTemp.get(i);
				if((!TextUtils.equals(bean.getAttendance(), beanTemp.getAttendance())||!TextUtils.equals(bean.getIfCost(), beanTemp.getIfCost())||
						bean.getCauseID()!=beanTemp.getCauseID()) && opt==OPT_CONFIRM){//没有变化的项目则不收集提交
					value += bean.getcId()+"|";
					value += bean.getAttendance()+"|";//是否出勤|0缺勤|1出勤
					value += bean.getIfCost()+"|";//是否计费|0不计费|1计费
					value += bean.getCauseID()+"|";//缺课原因ID
					value += ",";//表示下一个学生考勤信息
				}
			}
			
			return value;
		} catch (Exception e) {
			return value;
		}
	}
	
	/**
	 * Returns the reason box text and clears the field so the next dialog starts without a box;
	 * returns null when no box exists.
	 */
	private String getMemoValue() {
		String memo = null;
		try {
			if(cancelCause!=null) {
				memo = cancelCause.getText().toString();
				cancelCause = null;
			}
		} catch (Exception e) {			
		}
		return memo;
	}

}
