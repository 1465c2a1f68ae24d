/*
 * Shows StudentInfo items as grid cells with a name and a checkbox that mirrors each item's check
 * flag, and lets the user toggle that flag. Tapping either the whole cell or the checkbox flips
 * the flag on the item object held in the shared list. The handler writes that item back at the
 * same position and calls notifyDataSetChanged, so getView redraws every cell from the model.
 * Cells are recycled through a ListItemView holder kept in the view's tag, and the list passed to
 * the constructor is the one whose items get changed.
 */
package com.dalrotia.jiaxt.app.adapter.js;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;

import java.util.ArrayList;

public class GridShiftStudentsAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private Context mContext;
    private ArrayList<StudentInfo> list;
    private int itemViewResource;

    public GridShiftStudentsAdapter(Context context,
                         ArrayList<StudentInfo> data,int res) {
        this.list = data;
        mContext=context;
        this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
        this.itemViewResource = res;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView , ViewGroup parent) {
        ListItemView  listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.checkbox=(CheckBox) convertView.findViewById(R.id.checkbox_item);
            listItemView.name = (TextView) convertView.findViewById(R.id.name_listitem);
            convertView.setTag(listItemView);
        }
        else{
            listItemView = (ListItemView)convertView.getTag();
        }
        final StudentInfo info = list.get(position);
        // The checkbox state is taken from the model on every bind, so a recycled cell never keeps
        // the tick of the student it showed earlier.
        listItemView.checkbox.setChecked(info.isChcek());
        listItemView.name.setText(info.getcName());
        // Listeners are set again on each bind, replacing the ones from the cell's previous
        // position, so the captured info and position always match what the cell now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info.isChcek()){
                    info.setChcek(false);
                }else{
                    info.setChcek(true);
                }

                // The flag was already flipped on the same object in place; set stores that same
                // object back at its index, and the refresh then redraws the tick.
                list.set(position,info);
                GridShiftStudentsAdapter.this.notifyDataSetChanged();
            }
        });
        // The clickable checkbox receives its own taps instead of the cell, so it needs the same
        // toggle. The CheckBox also toggles itself, but the refresh resets it from the model so
        // the two agree.
        listItemView.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(info.isChcek()){
                    info.setChcek(false);
                }else{
                    info.setChcek(true);
                }
                list.set(position,info);
                GridShiftStudentsAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ListItemView{
        public TextView name;
        public CheckBox checkbox;
    }
}
