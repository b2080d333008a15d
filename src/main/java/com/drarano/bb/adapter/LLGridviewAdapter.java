/*
 * Grid cells for UserHongBaoDto items, each showing its volume in M below 1024 and in G from 1024
 * up, with one cell styled as selected. A ViewHolder in each view's tag lets recycled cells skip
 * the lookups, and every call restyles the cell fully.
 */
package com.drarano.bb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarano.bb.R;
import com.drarano.bb.bean.UserHongBaoDto;

import java.util.ArrayList;

public class LLGridviewAdapter extends BaseAdapter {
	
	private Context mcontext;
	private ArrayList<UserHongBaoDto> list ;
	
	public LLGridviewAdapter(Context context,ArrayList<UserHongBaoDto> list){
		this.mcontext=context;
		this.list=list;
	}
	
	/**
	 * Selected position, starting at -1 so no cell matches; changing it through setSeclection
	 * takes effect on the next redraw, for example after setData or notifyDataSetChanged.
	 */
	private int clickTemp = -1;
	//标识选择的Item  
	public void setSeclection(int position) {
	     clickTemp = position;
	} 
	
	public void setData(ArrayList<UserHongBaoDto> list){
		this.list=list;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
	       if(convertView == null){
	           viewHolder = new ViewHolder();
	           convertView = LayoutInflater.from(mcontext).inflate(R.layout.gridview_item, null);
	           viewHolder.btn_gv = (TextView) convertView.findViewById(R.id.btn_gv);
	           convertView.setTag(viewHolder);
	       }else {
	           viewHolder = (ViewHolder) convertView.getTag();
	       }
	       UserHongBaoDto enty=list.get(index);
	       // getVolume must parse as a double; "2048" becomes 2048 / 1024 = 2.0 and shows "2.0G",
	       // while "300" shows "300M" from the raw string.
	       if (Double.parseDouble(enty.getVolume())>=1024) {
	    	  double s = Double.parseDouble(enty.getVolume())/1024;
	    	  viewHolder.btn_gv.setText(s+"G");
		} else {
			viewHolder.btn_gv.setText(enty.getVolume()+"M");
		}
	        
	        // The else branch resets the style so that a recycled cell that was selected does not
	        // stay highlighted.
	        if (clickTemp==index) {
				viewHolder.btn_gv.setBackground(mcontext.getResources().getDrawable(R.drawable.box_selected_bg));
				viewHolder.btn_gv.setTextColor(mcontext.getResources().getColor(R.color.button_blue));
			} else {
				viewHolder.btn_gv.setBackgroundResource(R.drawable.button_kz);
				viewHolder.btn_gv.setTextColor(mcontext.getResources().getColor(R.color.product_list_item));
		    }
	   return convertView;
	}
		
	    public static class ViewHolder {
	    	public TextView btn_gv;
	    }

}
