/*
 * A dialog themed with Theme_dialog that inflates alert_dialog and looks up its title, icon,
 * content container and two buttons. Callers fill it through the setters: a title (text or
 * resource) and icon, content views added to content_layout, and which buttons are hidden. Each
 * button runs its optional listener first. Cancel then always dismisses the dialog, while sure
 * dismisses it only when the dismiss flag is true. getCustomDialog keeps at most one instance in a
 * static field, dismissing the old one before making a new one.
 */
package com.dalrotia.jiaxt.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;

public class CustomDialog extends Dialog {

	/**
	 * Holds the last dialog made by getCustomDialog; it is replaced on each call.
	 */
	private static CustomDialog customDialog = null;
	
	private TextView txtTitle = null;
	private TextView btn_ll = null;
	private ImageView titleIcon = null;
	private Button btnCancle = null;
	private Button btnSure = null;
	private LinearLayout content_layout = null;
	private LinearLayout title_llyout = null;
	private LinearLayout btn_layout = null;
	private View.OnClickListener cancleListener = null;
	private View.OnClickListener sureListener = null;
	/**
	 * Read only by the sure button handler; cancel ignores it.
	 */
	private boolean dismiss = true;
	
	public CustomDialog(Context context) {
		super(context, R.style.Theme_dialog);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		RelativeLayout layout=(RelativeLayout)inflater.inflate(R.layout.alert_dialog,null);
		// A very large minimum width makes the layout take as much width as its window allows.
		layout.setMinimumWidth(10000);  
		
        setContentView(layout);
        
        titleIcon = (ImageView)findViewById(R.id.title_icon);
        txtTitle = (TextView) findViewById(R.id.title);
        btnCancle = (Button) findViewById(R.id.cancle);
        btnSure = (Button) findViewById(R.id.sure);
        btn_ll = (TextView) findViewById(R.id.btn_ll);
        title_llyout = (LinearLayout) findViewById(R.id.title_layout);
        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
        // findViewById returns null for ids missing from the layout, so each listener is attached
        // only when its button exists.
        if(btnCancle != null){
        	btnCancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(cancleListener != null){
						cancleListener.onClick(v);
					}
					// Runs after the listener, so a cancel listener can still read the dialog's
					// views before it closes.
					dismiss();
				}
			});
        }
        if(btnSure != null){
        	btnSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(sureListener != null){
						sureListener.onClick(v);
					}
					// If setDismiss(false) was called, the dialog stays open after sure and the
					// caller must close it.
					if(dismiss){
						dismiss();
					}
				}
			});
        }
        
	}
	
	/**
	 * Dismisses any dialog held in customDialog, then always returns a new instance, held there in turn.
	 */
	public static CustomDialog getCustomDialog(Context context){
		// The old dialog is dismissed and dropped, so two dialogs from this factory are never
		// shown at once.
		if(customDialog != null){
			customDialog.dismiss();
			customDialog = null;
		}
		return customDialog = new CustomDialog(context);
	}
	
	/**
	 * Returns the display density, the scale from dp to pixels, which is 2.0 on a 320 dpi screen.
	 */
	private float getDensity(Context context){
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();   
		return dm.density;
	}
	
	/**
	 * The title layout is shown as well, so an icon can appear even when no title text is set.
	 */
	public void setTitleIcon(int res_id){
		if(title_llyout != null){
			title_llyout.setVisibility(View.VISIBLE);
		}
		if(titleIcon != null){
			titleIcon.setVisibility(View.VISIBLE);
			titleIcon.setImageDrawable(getContext().getResources().getDrawable(res_id));
		}
	}
	
	public void setTextTitle(int res_id){
		if(title_llyout != null){
			title_llyout.setVisibility(View.VISIBLE);
		}
		if(txtTitle != null){
			txtTitle.setText(res_id);
			txtTitle.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTextTitle(String strTitle){
		if(title_llyout != null){
			title_llyout.setVisibility(View.VISIBLE);
		}
		if(txtTitle != null){
			txtTitle.setText(strTitle);
			txtTitle.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Views are added in order below any added before; the call is ignored if the layout has no
	 * content_layout.
	 */
	public void addLayout(View view){
		if(content_layout != null){
			content_layout.addView(view);
		}
	}
	public void addLayout(View view,WindowManager.LayoutParams params){
		if(content_layout != null){
			content_layout.addView(view,params);
		}
	}
	/**
	 * Only hides views and never shows them again. (true,false) hides cancel and the btn_ll
	 * divider, while (false,false) also hides btn_layout. Nothing changes if sure, cancel or
	 * btn_ll is missing.
	 */
	public void setIsShowBtn(boolean isSure,boolean isCancle){
		if(btnSure != null && btnCancle != null && btn_ll != null){
			if(btn_layout != null){
				if((!isCancle) && (!isSure)){
					btn_layout.setVisibility(View.GONE);
				}
			}
			if(!isSure){
				btnSure.setVisibility(View.GONE);
				btn_ll.setVisibility(View.GONE);
			}
			if(!isCancle){
				btnCancle.setVisibility(View.GONE);
				btn_ll.setVisibility(View.GONE);
			}
			
		}
	}

	public void setCancleListener(View.OnClickListener cancleListener) {
		this.cancleListener = cancleListener;
	}

	public void setSureListener(View.OnClickListener sureListener) {
		this.sureListener = sureListener;
	}

	public boolean isDismiss() {
		return dismiss;
	}

	/**
	 * Pass false to keep the dialog open after sure; cancel still closes it.
	 */
	public void setDismiss(boolean dismiss) {
		this.dismiss = dismiss;
	}
	
}
