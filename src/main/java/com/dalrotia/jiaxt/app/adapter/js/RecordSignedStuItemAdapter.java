/*
 * Shows students' sign-in records as read-only rows: a name, a background that tells charged from
 * uncharged, and either a signed-in label or the absence cause. The overridden
 * notifyDataSetChanged recounts signed-in, charged and total entries on every call and reports
 * them to an optional onSumChangeListener. Callers must therefore call notifyDataSetChanged after
 * changing the list to get fresh totals, and a listener set later hears nothing until the next
 * call.
 */
package com.dalrotia.jiaxt.app.adapter.js;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.js.SignInfo;

import java.util.List;

public class RecordSignedStuItemAdapter extends BaseAdapter {  
	private LayoutInflater listContainer;
    private int itemViewResource;
    private List<SignInfo> listItems;
    private onSumChangeListener sumChangeListener;
    private Context context;
    private Dialog dialog;

    public RecordSignedStuItemAdapter(Context context, List<SignInfo> data,int resource)
    {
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ListItemView  listItemView;
         if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
        	listItemView = new ListItemView();
        	
        	listItemView.name = (TextView)convertView.findViewById(R.id.stu_name_listitem);
        
        	
        	listItemView.isCost = (ImageView)convertView.findViewById(R.id.fees_check_item);
        	listItemView.type = (TextView)convertView.findViewById(R.id.type_check_item);
        	convertView.setTag(listItemView);
        } else {
        	listItemView = (ListItemView)convertView.getTag(); 
        }
         // Any exception while binding is printed, and the view is returned as it stands, so a
         // recycled row may still show the previous entry.
         try{
         final SignInfo info =  listItems.get(position);
         
         
         System.out.println("position=="+position);
         // A null entry leaves the row's views untouched.
         if(info != null){
         	// Both use the constant-first form, so a null fee counts as not charged and a null
         	// attendance as not signed in.
         	if("1".equals(info.getIfCost())){
             	listItemView.isCost.setBackgroundResource(R.drawable.sign_fees);
             }else{
             	listItemView.isCost.setBackgroundResource(R.drawable.sign_fees_p);
             }
         	if("1".equals(info.getAttendance())){
         		listItemView.type.setText("已签到");
         	}else{
         		// The cause is shown as is for every entry not signed in, so a null cause shows
         		// empty text.
         		listItemView.type.setText(info.getCause());
         	}
            //设置文字
         	listItemView.name.setText(info.getName());
      
         }
         }catch(Exception e){
        	 e.printStackTrace();
         }
		return convertView;
	}
	
	public SignInfo getNewFromList(int position){
		// Only the upper bound is checked: with 5 entries, position 4 returns the entry and
		// position 5 returns null.
		return position > this.getCount()-1 ? null : listItems.get(position);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The list refresh is requested before the totals are recounted and reported.
		super.notifyDataSetChanged();
		// For example, attendances "1", "0", null and fees "1", "1", "0" give ok=1, fees=2 and
		// shouldSign=3; shouldSign counts every entry.
		int ok = 0,fees = 0,shouldSign = 0;
		for(SignInfo info : listItems){
			shouldSign++;
			 if("1".equals(info.getAttendance())) ok++;
			 if("1".equals(info.getIfCost())) fees++;
		}
		if(sumChangeListener != null){
			sumChangeListener.showSum(ok, fees,shouldSign);
		}
	}
	
	public void setSumChangeListener(onSumChangeListener sumChangeListener){
		this.sumChangeListener = sumChangeListener;
	}
	
	/**
	 * Receives the three totals after each notifyDataSetChanged.
	 */
	public interface onSumChangeListener{
		public void showSum(int ok, int fees, int shouldSign);
	}
	
	public static class ListItemView{				//自定义控件集合      
           public TextView name;
           public ImageView isCost;
           public TextView type;
           public TextView more;
    }
	
}
