/*
 * Shows one grid cell per User200041Dto, labelled with its volume in M or G, and highlights the
 * one cell whose position was last passed to setSeclection. Cells are recycled through a
 * ViewHolder kept in each view's tag, so getView resets both the label and the styling on every
 * call.
 */
package com.drarano.bb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarano.bb.R;
import com.drarano.bb.bean.User200041Dto;

import java.util.ArrayList;

public class DHLLGridViewAdapter extends BaseAdapter{
	private Context mcontext;
	private ArrayList<User200041Dto> lists;
	
	/**
	 * Position of the highlighted cell; -1 matches no position, so nothing is highlighted at
	 * first. setSeclection does not call notifyDataSetChanged, so a new value shows only when the
	 * grid next redraws.
	 */
	private int clickTemp = -1;
	//标识选择的Item  
	public void setSeclection(int position) {
	     clickTemp = position;
	} 
	
	public DHLLGridViewAdapter(Context context,ArrayList<User200041Dto> list){
		this.mcontext=context;
		this.lists=list;
	}
	
	public void setData(ArrayList<User200041Dto> list){
		this.lists=list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int arg0) {
		return lists.get(arg0);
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
	       User200041Dto enty=lists.get(index);
	       // VOLUME is a number string in M; from 1024 up it is divided by 1024 and printed as a
	       // double, so "1536" reads "1.5G" and "1024" reads "1.0G", while "500" stays "500M". A
	       // non-numeric string makes parseDouble throw.
	       if (Double.parseDouble(enty.getVOLUME())>=1024) {
	    	   double d=Double.parseDouble(enty.getVOLUME())/1024;
	    	   viewHolder.btn_gv.setText(d+"G");
		} else {
			 viewHolder.btn_gv.setText(enty.getVOLUME()+"M");
		}
	       
	       // Both branches set background and text colour because a recycled cell may still carry
	       // the previous cell's style.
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
