/*
 * Displays one lesson's attendance record with expected, present and charged totals. initData
 * reads the lesson ID and status from the Course extra, and loadDetailData fetches the student
 * list on a worker thread. The handler passes the list to initListData, which refills the rows
 * shared with the adapter, snapshots each row's attendance fields and refreshes the cause list.
 * Server and request errors end as toasts or a login-expired prompt in the handler.
 */
package com.dalrotia.jiaxt.app.ui.js;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.js.RecordSignedStuItemAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.js.CauseInfo;
import com.dalrotia.jiaxt.app.bean.js.SignInfo;
import com.dalrotia.jiaxt.app.bean.js.SignInfoList;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.ui.AbstractDetailActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * 记录点名--学生列表详细
 */
public class JSStuSignedRecordActivity extends AbstractDetailActivity {	
	/**
	 * initListData posts these from the course status; the handler has no branch for them, so they
	 * only hide the progress bar.
	 */
	private static final int STATUS_NO = 201;//状态：未上课
	private static final int STATUS_YES = 202;//状态：已上课
	private static final int STATUS_CANCEL = 203;//状态：已取消
	/**
	 * Set from the Course extra, then replaced by the loaded course's ID.
	 */
	private int cId;//课程ID,传参过来的

	private ListView lvBeanRecord;
	protected RecordSignedStuItemAdapter lvBeanRecordAdapter;

	/**
	 * Shared by reference with the adapter and refilled in place on each load.
	 */
	private List<SignInfo> lvBeanRecordData = new ArrayList<SignInfo>();
	/**
	 * Copy of each row's ID, charge, cause ID and attendance as loaded, in row order.
	 */
	private List<SignInfo> lvBeanRecordDataTemp = new ArrayList<SignInfo>();
	private List<CauseInfo> causeInfos = new ArrayList<CauseInfo>();
	private TextView shouldStudentTv = null;
	private TextView studentSumTv = null;
	private TextView costSumTv = null;
	private ProgressDialog mProgress;

	private int opt;
	/**
	 * Totals last reported by the adapter through showSum.
	 */
	private int _shouldStudentSum = 0;
	private int _studentSum = 0;
	private int _costSum = 0;
	/**
	 * 0 not held, 1 held, 2 cancelled; a value that cannot be parsed becomes 0.
	 */
	private int status=0;

	@Override
	protected int getContentViewId() {
		return  R.layout.js_signed_record_stu_detail;//记录点名
	}

	@Override
	protected int getListVewTitleId(){
		return R.string.title_signed_Record;//点名记录
	}

	@Override
	protected void initView() {
		lvBeanRecordAdapter = new RecordSignedStuItemAdapter(
				this, lvBeanRecordData,
				R.layout.record_stu_listitem_signed);//学生行的layout
		lvBeanRecord = (ListView) findViewById(R.id.js_frame_stu_detail_list);

		studentSumTv = (TextView)findViewById(R.id.student_sum);//学生总人数
		costSumTv = (TextView)findViewById(R.id.cost_sum);//计费总人数
		shouldStudentTv = (TextView)findViewById(R.id.should_student_sum);//应到总人数
		// The adapter reports all three totals at once; each label shows its count followed by 人.
		lvBeanRecordAdapter.setSumChangeListener(new RecordSignedStuItemAdapter.onSumChangeListener() {
			@Override
			public void showSum(int studentSum,int costSum,int shouldStudentSum) {
				_shouldStudentSum = shouldStudentSum;
				_studentSum = studentSum;
				_costSum = costSum;
				shouldStudentTv.setText(shouldStudentSum + "人");
				studentSumTv.setText(studentSum + "人");
				costSumTv.setText(costSum + "人");
			}
		});//更新应到、出勤、计费的人数
		
		lvBeanRecord.setAdapter(lvBeanRecordAdapter);
	}
	
	@Override
	protected void initData() {
		// Requires the launching intent to carry a Course under "Course".
		Course course = (Course) getIntent().getSerializableExtra("Course");
		this.cId = course.getcId();
		this.status = StringUtils.toInt(course.getStatus(), 0);
		if (this.status == 1)
			handler.sendEmptyMessage(STATUS_YES);
	}

	/* 加载详细数据 */
	@Override
	protected void loadDetailData() {
		mProgressbar.setVisibility(View.VISIBLE);		
		new Thread() {
			public void run() {
				Message msg = new Message();
				SignInfoList signInfoList = null;	
				Result res = new Result();
				try {
					// Off the UI thread. Success posts 1 with the list, a server failure posts its
					// error code with its message, and an exception posts -1.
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
		// Every message hides the progress bar first. A code that matches no branch and carries no
		// String does nothing else.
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
				else if (msg.what == 0)
					UIHelper.showToast("请求失败 :" + msg.obj.toString(), Toast.LENGTH_SHORT);
				else if (msg.what == -100)//登录过期
					try {
						UIHelper.login_expired(JSStuSignedRecordActivity.this);
					} catch (Exception e) {
					}

				else
				if (msg.what == -100)
				   isGet = true;
				 else if (msg.what == -1)
				    ((AppException) msg.obj).makeToast(JSStuSignedRecordActivity.this);
				 else if (msg.obj instanceof String)// 其他错误码：服务器的错误信息
				    UIHelper.showToast("请求失败 :" + msg.obj, Toast.LENGTH_SHORT);
			} 
			catch (Exception e) {
				UIHelper.showToast("非常抱歉，出错了" + msg.obj.toString(), Toast.LENGTH_SHORT);
			}
		}
	};
	
	//初始化已到、请假人数.不计费人数
	private void initListData(BaseListBean nlist) {
		// Refilled in place because the adapter holds this list object.
		lvBeanRecordData.clear();
		lvBeanRecordData.addAll(nlist.getBeanList());
		lvBeanRecordDataTemp = new ArrayList<SignInfo>();
		lvBeanRecordDataTemp.clear();
		int size = lvBeanRecordData.size();
		for(int i=0;i<size;i++){
			SignInfo signInfo = new SignInfo();
			signInfo.setcId(lvBeanRecordData.get(i).getcId());
			signInfo.setIfCost(lvBeanRecordData.get(i).getIfCost());
			signInfo.setCauseID(lvBeanRecordData.get(i).getCauseID());
			signInfo.setAttendance(lvBeanRecordData.get(i).getAttendance());
			lvBeanRecordDataTemp.add(signInfo);
		}
		// The course status picks the posted code: 1 held, 2 cancelled, anything else not held.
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

}
