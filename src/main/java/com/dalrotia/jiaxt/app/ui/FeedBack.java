/*
 * Collects feedback text and optional contact details and submits them on a worker thread. A tap
 * on send checks the text, builds a FeedbackInfo with device and app version, opens a cancelable
 * progress dialog and sends through appContext.saveFeedBack. The result goes back to a handler
 * made for that tap, which closes the dialog and then either finishes the screen or toasts the
 * error. mProgress is the state shared between the tap, the dialog and the handler.
 */
package com.dalrotia.jiaxt.app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.bean.FeedbackInfo;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.common.UIHelper;

public class FeedBack extends BannerActivity{
    private ProgressDialog mProgress;
    private AppContext appContext;
    /**
     * Only the content field is required; QQ, phone and mail are sent as typed, possibly empty.
     */
    private EditText mEditer,qq_et,tel_et, mail_et;
    private Button mPublish;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.feedback);
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplicationContext();
        setTextTitle("意见反馈");
        //初始化界面
        initView();
      
    }
    private void initView() {
    	mEditer = (EditText)findViewById(R.id.feedback_content);
    	qq_et=(EditText)findViewById(R.id.feedback_qq);
    	tel_et = (EditText)findViewById(R.id.feedback_tel);
    	mail_et = (EditText)findViewById(R.id.feedback_mail);
    	mPublish = (Button)findViewById(R.id.feedback_send);
    	mPublish.setOnClickListener(publishClickListener);
    }
    private View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final String content = mEditer.getText().toString();
            // Empty feedback stops here with a toast, before any dialog or thread is created.
            if(StringUtils.isEmpty(content)){
                UIHelper.ToastMessage(v.getContext(), "反馈信息不能为空");
                return;
            }
            final FeedbackInfo feedBack = new FeedbackInfo();
            try {
            	// sys joins the device model and release with a colon, so model M with release 10
            	// gives "M:10". If any getter throws, the trace is printed and the partly filled
            	// FeedbackInfo is still sent.
            	feedBack.setSys(appContext.getModel() +":" + appContext.getRelease());
            	feedBack.setVer(appContext.getVersionName());
            	feedBack.setContent(content);
            	feedBack.setMail(mail_et.getText().toString());
            	feedBack.setQq(qq_et.getText().toString());
            	feedBack.setTel(tel_et.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
            // Created inside the click, which runs on the UI thread, so its messages are handled
            // there and it can touch the dialog and views.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(mProgress!=null){
                        mProgress.dismiss();
                        mProgress = null;
                    }
                    if (msg.what == 1) {
                        UIHelper.ToastMessage(FeedBack.this, "反馈成功");
                        FeedBack.this.finish();
                    } else {
                        // obj here is the server's error message or, when the request threw, the
                        // fixed text 发送出错.
                        UIHelper.ToastMessage(FeedBack.this, "发送失败："+msg.obj.toString());
                    }
                }
            };
            // A dialog that is already held is reused rather than opened again; the last argument
            // lets the user cancel it without stopping the send.
            if(mProgress==null){
                mProgress = ProgressDialog.show(FeedBack.this, null, "发送中···", true, true);
            }
            new Thread(){
                public void run() {
                    Message msg = new Message();
                    try {
                        Result result = appContext.saveFeedBack(appContext,feedBack);
                        if (result.OK()) {
                            msg.what = 1;
                            msg.obj = result;
                        } else {
                            // The handler treats any code other than 1 as failure, including codes
                            // the server sends.
                            msg.what = result.getErrorCode();
                            msg.obj = result.getErrorMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = -1;
                        msg.obj = "发送出错";
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    };
}
