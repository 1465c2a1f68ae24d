/*
 * Edits students' sign-in records in a list: each row has a signed-in checkbox, a fee checkbox,
 * the name and a cause text. Clicks change the row's SignInfo in place and call
 * notifyDataSetChanged, which redraws the rows and reports the totals of signed-in and charged
 * entries to an optional listener. Tapping the cause on an unsigned row opens a single-choice
 * dialog built from causeInfos, and the choice writes both the cause name and its ID into the
 * entry. Listeners are attached again on every bind, so each refers to the entry the row currently
 * shows.
 */
package com.dalrotia.jiaxt.app.adapter.js;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.js.CauseInfo;
import com.dalrotia.jiaxt.app.bean.js.SignInfo;
import com.dalrotia.jiaxt.app.common.UIHelper;

import java.util.List;

public class RecordStuItemAdapter extends BaseAdapter {  
	private LayoutInflater listContainer;
    private int itemViewResource;
    private List<SignInfo> listItems;
    private onSumChangeListener sumChangeListener;
    private Context context;
    private Dialog dialog;
    private List<CauseInfo> causeInfos;

    public RecordStuItemAdapter(Context context, List<SignInfo> data,List<CauseInfo> causeInfos,int resource)
    {
    		this.context = context;
    		this.listContainer = LayoutInflater.from(context);
            this.itemViewResource = resource;
            this.listItems = data;
            this.causeInfos = causeInfos;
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
		
		final ListItemView  listItemView;
         if (convertView == null) {
            // The row is inflated without a parent, so its root layout_* attributes are not
            // resolved against the list.
            convertView = listContainer.inflate(this.itemViewResource, null);
        	listItemView = new ListItemView();
        	listItemView.isSign = (CheckBox)convertView.findViewById(R.id.sign_checkbox_item);
        	listItemView.name = (TextView)convertView.findViewById(R.id.stu_name_listitem);
        
        	
        	listItemView.isCost = (CheckBox)convertView.findViewById(R.id.fees_check_item);
        	listItemView.type = (TextView)convertView.findViewById(R.id.type_check_item);
        	convertView.setTag(listItemView);
        } else {
        	listItemView = (ListItemView)convertView.getTag(); 
        }
         try{
         final SignInfo info =  listItems.get(position);
         
         
         System.out.println("position=="+position);
         if(info != null){
        	 // Both checkboxes are reset from the data on every bind, so a recycled row never
        	 // keeps the previous entry's checked state.
        	 if("1".equals(info.getAttendance())){
             	listItemView.isSign.setChecked(true);
             }else{
             	listItemView.isSign.setChecked(false);
             }
         	if("1".equals(info.getIfCost())){
             	listItemView.isCost.setChecked(true);
             }else{
             	listItemView.isCost.setChecked(false);
             }
         	
         	
         	
            //设置文字
         	listItemView.name.setText(info.getName());
            listItemView.type.setText(info.getCause());
           
            //添加状态监听事件
            addListener(position, listItemView,info);
         }
         }catch(Exception e){
        	 // A failure while binding is printed and the row is returned unchanged.
        	 e.printStackTrace();
         }
		return convertView;
	}
	private void addListener(final int position,final ListItemView listItemView,final SignInfo info) {
		
		// The checkbox toggles its own checked state before this runs; the notifyDataSetChanged
		// below rebinds the row, so the box ends up matching the data.
		listItemView.isSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

					// Signing in also marks the fee as charged and clears the cause and its ID,
					// while unsigning also clears the fee. Any attendance other than "1" (a
					// missing one too, shown unchecked) is treated as not signed and becomes "1".
					if(!"1".equals(info.getAttendance())){
						info.setAttendance("1");
						info.setIfCost("1");
						info.setCause("");
						info.setCauseID(0);
		             }else{
		            	 info.setAttendance("0");
		            	 info.setIfCost("0");
		             }
					// info is already the list's element, so this stores the same reference back;
					// the data change comes from the setters above.
					listItems.set(position, info);
	                 notifyDataSetChanged();
			}
		});
		listItemView.isCost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// The fee toggles on its own, so a signed-in student can be marked as not
					// charged, or an unsigned one as charged.
					if(!"1".equals(info.getIfCost())){
						info.setIfCost("1");
		             }else{
		            	 info.setIfCost("0");
		             }
					listItems.set(position, info);
	                 notifyDataSetChanged();
				
			}
		});
		listItemView.type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// This reads the checkbox rather than the data; the two agree because every bind
				// and every sign-in click ends in a rebind.
				if (!listItemView.isSign.isChecked()) {

					// The names follow causeInfos order, so a dialog index maps to both the name
					// and the ID: choosing index 2 stores causeNames[2] and
					// causeInfos.get(2).getId().
					final String[] causeNames = new String[causeInfos.size()];
					for(int i=0;i<causeNames.length;i++){
						causeNames[i]= causeInfos.get(i).getName();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					
					// Item 0 is only shown as selected; nothing is stored until the user taps an
					// item, and dismissing the dialog stores nothing.
					builder.setSingleChoiceItems(causeNames, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The text is set directly and the adapter is not refreshed, since a
							// cause does not change either total.
							listItemView.type.setText(causeNames[which]);
							info.setCause(causeNames[which]);
							info.setCauseID(causeInfos.get(which).getId());
							listItems.set(position, info);
							dialog.cancel();
							
						}
					});
					
					
					// The field holds only the latest dialog and is replaced each time one opens.
					dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				} else {
					// Shows a short toast saying the student has already been signed in, since a
					// cause only applies to unsigned students.
					UIHelper.showToast("该学生已经选择签到", Toast.LENGTH_SHORT);
				}
				
			}
		});
	
	}
	public SignInfo getNewFromList(int position){
		// Only the upper bound is checked: with 5 entries, position 5 returns null.
		return position > this.getCount()-1 ? null : listItems.get(position);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Recounts signed-in and fee-charged entries after every refresh and passes both to the
		// listener, if one is set. A null attendance or ifCost counts as not signed or charged.
		super.notifyDataSetChanged();
		int ok = 0,fees = 0;
		for(SignInfo info : listItems){
			 if("1".equals(info.getAttendance())) ok++;
			 if("1".equals(info.getIfCost())) fees++;
		}
		if(sumChangeListener != null){
			sumChangeListener.showSum(ok, fees);
		}
	}
	
	public void setSumChangeListener(onSumChangeListener sumChangeListener){
		this.sumChangeListener = sumChangeListener;
	}
	
	public interface onSumChangeListener{
		/**
		 * Gets only the signed-in and charged counts, with no total of entries.
		 */
		public void showSum(int ok,int fees);
	}
	
	public static class ListItemView{				//自定义控件集合      
           public CheckBox isSign;
           public TextView name;
           public CheckBox isCost;
           public TextView type;
           public TextView more;
    }
	
}
