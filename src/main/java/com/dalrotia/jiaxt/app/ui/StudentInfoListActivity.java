/*
 * Shows one child's profile and two lists, course or record rows and cost records, all from a
 * single StudentInfoList fetched on a worker thread. onCreate picks the layout from the user's
 * show type, binds views and adapters, and then loads once. The handler from getLvHandler copies
 * both lists into the adapters' backing lists, fills the profile TextViews, and totals payments
 * once per run of the same receipt number. A footer progress layout is shown while loading and
 * hidden when the handler runs or the thread fails. Show type "1" switches the layout, the row
 * layout and the title.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewCostRecordAdapter;
import com.dalrotia.jiaxt.app.adapter.ListViewCourseRecordAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.CostRecord;
import com.dalrotia.jiaxt.app.bean.Notice;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.StudentInfoList;
import com.dalrotia.jiaxt.app.bean.User;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 孩子资料
 *
 */
public class StudentInfoListActivity extends BannerActivity 
{
	protected int pageIndex = 0;
	/**
	 * Backing list of the course or record adapter, refilled in place by handleLvData.
	 */
	protected List lvBeanRecordData = new ArrayList();
	/**
	 * Backing list of the cost adapter, refilled the same way.
	 */
	protected List lvCostRecordData = new ArrayList();
	
	protected ListView lvBeanRecord;
	protected BaseAdapter lvBeanRecordAdapter;
	/**
	 * Receives the fetch result on the UI thread.
	 */
	protected Handler lvBeanRecordHandler;
	/**
	 * Progress shown while the fetch runs.
	 */
	private LinearLayout footProgressLayout;
	protected AppContext appContext;
	protected ListView lvCostRecord;
	protected ListViewCostRecordAdapter listViewCostRecordAdapter;
	protected TextView studentInfoName;
	protected TextView studentInfoSchool;
	protected TextView studentInfoClassname;
	protected TextView studentInfoSmstel;
	protected TextView studentInfoLivePlace;
	protected TextView costTotal;
	/**
	 * Show type from the login info. "1" selects the course layouts; any other value, or null,
	 * selects the new layouts.
	 */
	private String showType = null;
	
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Must run before setContentView, because getViewId depends on the showType read here.
		initProperty();
		setContentView(getViewId());
		super.onCreate(savedInstanceState);
		super.setTextTitle(getListVewTitleId());
		footProgressLayout = (LinearLayout)findViewById(R.id.foot_progress_layout);
		// Binds views and adapters, then starts the first load.
		initFrameListView();
	}
	
	/**
	 * 初始化属性
	 */
	private void initProperty() {
		appContext = (AppContext)getApplication();
		// With no logged-in user, showType stays null, which picks the layouts for types other
		// than "1".
		User sessionUser = appContext.getLoginInfo();
		if(sessionUser != null){
			showType = sessionUser.getcShowType();
		}
	}
	/**
	 * 取得当前的父版面项目
	 */
	private int getViewId() {
		return showType!=null&&showType.equals("1")?R.layout.student_info_main:R.layout.student_info_main_new;
		
	}


	private int getViewItemId() {
		return showType!=null&&showType.equals("1")?R.layout.course_record_listitem:R.layout.student_info_record_listitem;
	}

	protected void initFrameListView()
	{ 
		// Order matters: views and adapters must exist before they are attached and before the
		// handler captures them.
		getListViewControl();
		initBeanRecordListView();
		initFrameListViewData();
	}
	
	private void initBeanRecordListView(){
		// Failures here are only printed, and the lists are left without adapters.
		try{
			lvBeanRecord.setAdapter(lvBeanRecordAdapter);
			lvCostRecord.setAdapter(listViewCostRecordAdapter);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void initFrameListViewData(){
		try{
			lvBeanRecordHandler = this.getLvHandler(lvBeanRecord,lvBeanRecordAdapter,lvCostRecord,listViewCostRecordAdapter);
			// Loads only when there is no data yet, and action 1 does not force a refresh.
			if(this.lvBeanRecordData.isEmpty()){
				loadLvBeanRecordData(0,0,lvBeanRecordHandler,1);
			}	
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler getLvHandler(final ListView lv,final BaseAdapter adapter,final ListView costLv,final BaseAdapter costAdapter)
	{	
		return new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Progress is hidden for every outcome.
				footProgressLayout.setVisibility(View.GONE);
				try{
					// what 1 means success and -100 means the login expired. -1 carries an
					// AppException. Any other code comes from Result.getErrorCode and only sets a
					// tag on the list.
					if(msg.what == 1)
					{
						// Copies the data into the backing lists first, so the
						// notifyDataSetChanged calls in randerLvHandlerData show the new rows.
						handleLvData(msg.what,msg.obj,msg.arg2,msg.arg1);
						BaseListBean nlist = (BaseListBean)msg.obj;
						randerLvHandlerData(adapter,nlist,costAdapter);
					}else if(msg.what == -100){
						UIHelper.login_expired(StudentInfoListActivity.this);
					}else if(msg.what == -1){
						lv.setTag(Integer.valueOf(1));
						((AppException)msg.obj).makeToast(StudentInfoListActivity.this);
					}else{
						lv.setTag(Integer.valueOf(4));
					}					
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * catalog and pageIndex are not used; the fetch always asks for page 0.
	 */
	private void loadLvBeanRecordData(int catalog,final int pageIndex,final Handler handler,final int action)
	{		
		getLoadLvBeanRecordDataTread(handler,action).start();
	}

	private Thread getLoadLvBeanRecordDataTread(final Handler handler,final int action)
	{		
		// Progress is made visible on the calling thread before the worker starts.
		footProgressLayout.setVisibility(View.VISIBLE);
		return new Thread(){
			public void run() 
			{
				try{
					Message msg = new Message();
					boolean isRefresh = false;
					// actions 2 and 3 force a refresh
					if(action == 2 || action == 3)
						isRefresh = true;
					try {
						// Always asks for page 0 with no dates, so the whole profile comes back in
						// one response.
						BaseListBean list = appContext.getStudentInfoList(0,isRefresh,null,null);
						msg.obj = list;
						Result res = list.getResult();
						if(res.OK())
						{
							msg.what = 1;
							msg.obj = list;
						}
						else
						{
							// On failure the error code becomes what, so an error code of -100
							// reaches the login-expired branch of the handler.
							msg.what = res.getErrorCode();
							msg.obj = res.getErrorMessage();
						}
					}catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					// arg1 carries the action and arg2 is fixed at 1; handleLvData receives both
					// and ignores them.
					msg.arg1 = action;
					msg.arg2 = 1;
					handler.sendMessage(msg);

				}catch(Exception e){
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							StudentInfoListActivity.this.footProgressLayout.setVisibility(View.GONE);
						}
					});
				}
			}
		};
	}
	
	private Notice handleLvData(int what,Object obj,int objtype,int actiontype)
	{
		// Always returns null. Only obj is used, and it must be a StudentInfoList.
		Notice notice = null;
		
		StudentInfoList nlist = (StudentInfoList)obj;
		lvBeanRecordData.clear();//先清除原有数据
		lvBeanRecordData.addAll(nlist.getBeanList());
		lvCostRecordData.clear();//先清除原有数据
		lvCostRecordData.addAll(nlist.getCostRecordList());
		
		return notice;
	}
	
	protected void getListViewControl(){
		// The course adapter also receives showType, along with the row layout picked for it.
		lvBeanRecordAdapter = new ListViewCourseRecordAdapter(this,lvBeanRecordData, getViewItemId(),showType);
		lvBeanRecord = (ListView)this.findViewById(R.id.frame_listview_student_info);
		listViewCostRecordAdapter = new ListViewCostRecordAdapter(this,lvCostRecordData,R.layout.cost_record_listitem);
		lvCostRecord =  (ListView)this.findViewById(R.id.frame_listview_cost_list);
		costTotal =  (TextView)this.findViewById(R.id.frame_listview_cost_total);
		studentInfoName = (TextView)this.findViewById(R.id.student_info_name);
		studentInfoSchool = (TextView)this.findViewById(R.id.student_info_school);
		studentInfoClassname = (TextView)this.findViewById(R.id.student_info_classname);
		studentInfoSmstel = (TextView)this.findViewById(R.id.student_info_smstel);
		studentInfoLivePlace = (TextView)this.findViewById(R.id.student_info_livePlace);
		
		
		// Both scroll listeners are empty.
		lvBeanRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
			}
		});
		
		lvCostRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
			}
		});
		
	}
	protected int getListVewTitleId(){
		return showType!=null&&showType.equals("1")?R.string.title_zmyl:R.string.title_syks;
	}
	
	protected void randerLvHandlerData(BaseAdapter adapter,BaseListBean nlist,BaseAdapter costAdapter){
		StudentInfoList studentInfoList = (StudentInfoList)nlist;
		// The grade code is turned into a name by GetGradeString before it is shown.
		studentInfoName.setText(studentInfoList.getName());
		studentInfoSchool.setText(studentInfoList.getSchool());
		studentInfoClassname.setText(GetGradeString(studentInfoList.getClassname()));
		studentInfoSmstel.setText(studentInfoList.getSmstel());
		studentInfoLivePlace.setText(studentInfoList.getLivePlace());
		
		adapter.notifyDataSetChanged();
		costAdapter.notifyDataSetChanged();
		// The total is formatted with StringUtils.fmtMicrometer and shown in yuan.
		costTotal.setText(StringUtils.fmtMicrometer(Double.toString(getCostTotal(studentInfoList)))+"(元)");
	}
	
	protected void setLvBeanRecordItemCln() {

	}
	/**
	 * 计算缴费总金额
	 * @param studentInfoList
	 * @return
	 */
	private double getCostTotal(StudentInfoList studentInfoList){
		// Adjacent records with the same receipt number count once: receipts A(100), A(100), B(50)
		// give 150. Only the previous record is compared, so A, B, A adds A twice. Commas are
		// stripped before parsing, so "1,200.00" adds 1200. A pay value that fails to parse is
		// skipped, and a record with a null receipt number is not added.
		double costTotal = 0.0;
		
		String receiptNo = "";
		List<CostRecord> list = studentInfoList.getCostRecordList();
		for(int i = 0; i < list.size(); i++){
			CostRecord costRecord = list.get(i);
			if(null != costRecord.getReceiptNo() && !receiptNo.equals(costRecord.getReceiptNo())){
				try{
					String payFact = costRecord.getPayFact().replace(",", "");
					costTotal += Double.parseDouble(payFact);
				}catch (Exception e){
					
				}
			}
			// Remembered for comparison with the next record.
			receiptNo = costRecord.getReceiptNo();
		}
		return costTotal;
	}
	
	/**
	 * 不同年级的年级名称字符串
	 */
	private String GetGradeString(String grade)
	{
		// A grade that is null or not a number leaves code 0, which gives 幼小班.
		int gradeCode=0;
		String gradeName = "";
		try{
			gradeCode = Integer.parseInt(grade);
		}catch(NumberFormatException e){
		}
		// Codes without a case, such as 14 or 20, give an empty string.
		switch(gradeCode){
			case 0:	gradeName = "幼小班";
				break;
			case 1:	gradeName = "一年级";
				break;
			case 2:	gradeName = "二年级";
				break;
			case 3:	gradeName = "三年级";
				break;
			case 4:	gradeName = "四年级";
				break;
			case 5:	gradeName = "五年级";
				break;
			case 6:	gradeName = "六年级";
				break;
			case 7:	gradeName = "初一";
				break;
			case 8:	gradeName = "初二";
				break;
			case 9:	gradeName = "初三";
				break;
			case 10: gradeName = "高一";
				break;
			case 11: gradeName = "高二";
				break;	
			case 12: gradeName = "高三";
				break;
			case 13: gradeName = "大学";
				break;
			// Code 21 gives the same name as code 0.
			case 21: gradeName = "幼小班";
				break;
			case 22: gradeName = "幼中班";
				break;
			case 23: gradeName = "幼大班";
				break;	
			case 31: gradeName = "成人";
		}
		return gradeName;
	}
}
