/*
 * Shows the paged list of parent messages and lets the user write a new message to a chosen
 * teacher. The inherited list code loads pages through getBaseListBean, and this class supplies
 * the adapter, the list views and the item clicks. A tapped row opens ParentMessageDetail with
 * that row's ParentMessage. The new-message button opens a dialog whose teacher spinner is filled
 * on a worker thread by fillTeacherSpinner. Its send button posts the text through
 * sendParentMessage, which on success clears the saved draft and refreshes the list. Both worker
 * threads report back to Handlers created on the UI thread, with what 1 for success and 0 or -1
 * for failures.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.adapter.ListViewParentMessageAdapter;
import com.dalrotia.jiaxt.app.bean.BaseListBean;
import com.dalrotia.jiaxt.app.bean.ParentMessage;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.bean.TeacherShiftInfo;
import com.dalrotia.jiaxt.app.bean.TeacherShiftInfoList;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 家长留言列表
 *
 */
public class ParentMessageListActivity extends AbstractListActivity 
{
	
	private InputMethodManager imm;
	/**
	 * Text of the message being sent. It is set on the UI thread in sendParentMessage and read by
	 * that method's worker thread.
	 */
	private String _content;
	/**
	 * Progress dialog shown while a message is sent; both handlers dismiss it if it is set.
	 */
	private ProgressDialog mProgress;
	/**
	 * Key for the dialog's draft text. UIHelper's text watcher saves the draft under it, and
	 * AppContext removes it after a successful send.
	 */
	private String tempCommentKey = AppConfig.TEMP_COMMENT;
	private EditText mFootEditer;
	/**
	 * The new-message dialog. It is rebuilt on each showAddNewMsgDialog call and cancelled by
	 * send, cancel or the back key.
	 */
	private Dialog dialog;
	private Button newMsgBtn = null;//新建留言按钮
	private Spinner teacherShiftSp;
	/**
	 * A new adapter is built over teacherShifts each time the dialog is built.
	 */
	private ArrayAdapter<TeacherShiftInfo> teacherShiftInfoAdapter;
	/**
	 * Shared backing list for the spinner adapter; it is only refilled in place and never
	 * replaced.
	 */
	private List<TeacherShiftInfo> teacherShifts = new ArrayList<TeacherShiftInfo>();
	
	@Override
	protected void initFrameListView() {
		super.initFrameListView();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 新建留言：日期栏左侧的按钮（日期段按钮仍不显示）
		findViewById(R.id.frame_date_layout).setVisibility(View.VISIBLE);
		frame_beanRecord_date_range_btn.setVisibility(View.GONE);
		// The frame's left date-bar button serves as the new-message button in this screen.
		newMsgBtn = (Button) findViewById(R.id.frame_date_left_btn);
		newMsgBtn.setVisibility(View.VISIBLE);
		newMsgBtn.setOnClickListener(newMsgBtnClickListener);
	}
	
	@SuppressLint("HandlerLeak")
	private void fillTeacherSpinner(){
		// Created on the UI thread, so handleMessage runs there. Only what == 1 changes the
		// spinner; 0 and -1 show the error.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismisses any progress dialog left over from sendParentMessage, because
				// fillTeacherSpinner shows none of its own.
				if (mProgress != null) mProgress.dismiss();
		            if (msg.what == 1)
		            {
		            	TeacherShiftInfoList tshiftList = ((TeacherShiftInfoList)msg.obj);
		                // A null bean list leaves the teachers already in the spinner unchanged.
		                if (tshiftList.getBeanList() != null) {
		                	// Clear and addAll instead of assigning a new list, because the
		                	// adapter holds a reference to teacherShifts.
		                	teacherShifts.clear();
		                	teacherShifts.addAll(tshiftList.getBeanList());
		            		teacherShiftInfoAdapter.notifyDataSetChanged();
		                }
		            } else if (msg.what == 0) {
		            	UIHelper.ToastMessage(ParentMessageListActivity.this, (String) msg.obj);
		            } else if (msg.what == -1) {
		            	((AppException) msg.obj).makeToast(ParentMessageListActivity.this);
		            }
			}
		};
        new Thread()
        {
            public void run() {
                Message msg = new Message();
                try {
                	AppContext ac = (AppContext)getApplication();
                	// The fetch runs off the UI thread. A failed Result becomes what = 0 with its
                	// error message, and an AppException becomes what = -1 with the exception as
                	// obj.
                	TeacherShiftInfoList teacherShiftInfoList = ac.getTeacherShiftInfoList();
                	Result res = teacherShiftInfoList.getResult();
                    if(res.OK()){
                    	msg.what = 1;
                    	msg.obj = teacherShiftInfoList;
                    }else{
                    	msg.what = 0;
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
	
	@Override
	protected void getListViewControl(){
		// Rows are drawn with parent_message_listitem over the inherited lvBeanRecordData.
		lvBeanRecordAdapter = new ListViewParentMessageAdapter(this,lvBeanRecordData, R.layout.parent_message_listitem);
		
		lvBeanRecord_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvBeanRecord_foot_more = (TextView)lvBeanRecord_footer.findViewById(R.id.listview_foot_more);
		lvBeanRecord_foot_progress = (ProgressBar)lvBeanRecord_footer.findViewById(R.id.listview_foot_progress);
		txv_beanRecord_date_range = (TextView)this.findViewById(R.id.frame_news_date_range);
		lvBeanRecord = (PullToRefreshListView)this.findViewById(R.id.main_listview);
		frame_beanRecord_date_range_btn = (Button)this.findViewById(R.id.frame_date_range_btn);
		
		// Hides the date bar and clears isShowDate; initFrameListView makes the bar visible again
		// so the new-message button can be seen.
		this.findViewById(R.id.frame_date_layout).setVisibility(View.GONE);
		isShowDate = false;
	}

	@Override
	protected int getContentViewId(){
		return R.layout.list_main;
	}
	
	@Override
	protected int getListVewTitleId() 
	{
		// Role code "4" picks title_jsly; any other role, null included, picks title_jzly.
		return "4".equals(user.getcUserRole())?R.string.title_jsly:R.string.title_jzly;
	}
	
	@Override
	protected BaseListBean getBaseListBean(int catalog, int pageIndex, boolean isRefresh, Date startDate,Date endDate) throws AppException {
		// catalog is not used; only the page, the refresh flag and the two dates formatted as
		// strings are passed on.
		return appContext.getParentMessageList(pageIndex,isRefresh,StringUtils.DateToString(startDate),StringUtils.DateToString(endDate));
	}
	@Override
	protected void setLvBeanRecordItemCln() {
		lvBeanRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// Clicks at position 0 or on the footer view are ignored.
				if(position == 0 || view == lvBeanRecord_footer) return;
				
				ParentMessage _item = null;
				// The ParentMessage comes from a view tag: the clicked view's own tag when it is a
				// TextView, otherwise the tag of the name TextView inside the row.
				if(view instanceof TextView){
					_item = (ParentMessage)view.getTag();
				}else{
					TextView title_view = (TextView)view.findViewById(R.id.parent_message_listitem_name);
					_item = (ParentMessage)title_view.getTag();
				}

				if(_item != null){
					UIHelper.showActivity(ParentMessageListActivity.this,ParentMessageDetail.class,_item);
					// Hides the row's flag image after the detail opens; rows without that image
					// are left alone.
					ImageView iv = (ImageView)view.findViewById(R.id.news_listitem_flag);
					if(iv != null) iv.setVisibility(View.GONE);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void sendParentMessage(View v) 
	{
		final AppContext ac = (AppContext)getApplication();
		// Kept in a field so the worker thread below can read it.
		_content = mFootEditer.getText().toString();
		
		if(StringUtils.isEmpty(_content)){
			UIHelper.ToastMessage(v.getContext(), getString(R.string.message_comment_hint));
			return;
		}
		// No teacher to write to while the list is loading or failed to load.
		if(teacherShiftSp.getSelectedItem() == null){
			UIHelper.ToastMessage(v.getContext(), getString(R.string.load_error));
			return;
		}
		
		// Indeterminate and cancelable; the handler dismisses it when the send returns.
		mProgress= ProgressDialog.show(v.getContext(), null, getString(R.string.comment_progress_hint),true,true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (mProgress != null){
					mProgress.dismiss();
				}
				if (msg.what == 1) {
					Result res = (Result)msg.obj;
					// The result's message is toasted whether or not the send succeeded.
					UIHelper.ToastMessage(ParentMessageListActivity.this,res.getErrorMessage());
					if(res.OK()){
						// On success the editor and the stored draft are cleared, and the list is
						// reloaded through clickRefresh.
						mFootEditer.clearFocus();
						mFootEditer.setText("");
						ac.removeProperty(tempCommentKey);
						lvBeanRecord.clickRefresh();
					}
				}else{
					((AppException)msg.obj).makeToast(ParentMessageListActivity.this);
				}
			}
		};
		new Thread(){
			public void run() {
					Message msg = new Message();
					Result res = new Result();
				// The teacher id and shift name come from the spinner item that is selected when
				// the thread runs.
				int teacher_id = ((TeacherShiftInfo)teacherShiftSp.getSelectedItem()).getTeacherId();
				String teacherandshift = ((TeacherShiftInfo)teacherShiftSp.getSelectedItem()).getShiftName(); 
	        	try {
	        		res = ac.saveParentComment(teacher_id,teacherandshift, _content);
	        		msg.what = 1;
		            msg.obj = res;
	        	} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
	        	handler.sendMessage(msg);
			}
		}.start();
	}

	private void showAddNewMsgDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.faceback, null);   //加载dialog布局
		builder.setView(view);
		dialog = builder.create();
		
		Button footCancelBtn = (Button)view.findViewById(R.id.foot_cancel_btn);//cancel button
		Button footSendBtn = (Button)view.findViewById(R.id.foot_send_btn);//send button
	
		footSendBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Only non-empty text is sent, and sendParentMessage checks again with
				// StringUtils.isEmpty.
				if(mFootEditer.getText().toString().length()>0)
				{
					sendParentMessage(v);
					// The dialog closes as soon as the send starts, before its result comes back.
					dialog.cancel();
				}
				else
				{
					Toast.makeText(v.getContext(), R.string.message_comment_value_null,Toast.LENGTH_SHORT).show();
				}
			}			
		});
	
		footCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		mFootEditer = (EditText)view.findViewById(R.id.news_detail_foot_editer);
		mFootEditer.setOnKeyListener(new TextView.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// The back key in the editor closes the dialog; returning false leaves the event
				// to the default handling.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					dialog.cancel();
				}	
				return false;
			}
		});		
		// Edits are saved as a draft under tempCommentKey, and any saved draft is put back into
		// the editor.
		mFootEditer.addTextChangedListener(UIHelper.getTextWatcher(this,tempCommentKey));
		UIHelper.showTempEditContent(this,mFootEditer,tempCommentKey);

		teacherShiftSp = (Spinner)view.findViewById(R.id.frame_parent_message_teacher_spinner);
		// Wraps teacherShifts directly, so the in-place refill in fillTeacherSpinner shows up here.
		teacherShiftInfoAdapter = new ArrayAdapter<TeacherShiftInfo>(this, R.layout.item, teacherShifts);
		teacherShiftSp.setAdapter(teacherShiftInfoAdapter);
		// Teachers are fetched again each time the dialog opens. Until they arrive the spinner is
		// empty, and sendParentMessage refuses to send.
		fillTeacherSpinner();
		
		dialog.show();
	}
	
	private View.OnClickListener newMsgBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			showAddNewMsgDialog();
		}
	};
}
