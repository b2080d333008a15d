/*
 * Lists gift records (User200101Dto) either as sent or as received, chosen once by the type string
 * given to the constructor. Each row shows a title, the volume in M, the begin time and an
 * operator icon. Rows are recycled through a ViewHolder stored in the view's tag and fully
 * refilled on every getView call, and setData swaps in a new list and triggers a redraw.
 */
package com.drarano.bb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.bb.R;
import com.drarano.bb.bean.User200101Dto;

import java.util.ArrayList;

public class GiftToAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<User200101Dto> lists=new ArrayList<User200101Dto>();
	/**
	 * "1" selects the sent-gift wording; any other value, including null, selects the
	 * received-gift wording, since the comparison below calls equals on the constant.
	 */
	private String type;
	
	public GiftToAdapter(Context context,ArrayList<User200101Dto> list,String type){
		this.mcontext=context;
		this.lists=list;
		this.type=type;
	}
	
	
	public void setData(ArrayList<User200101Dto> list){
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
	           convertView = LayoutInflater.from(mcontext).inflate(R.layout.re_gift_item, null);
	           viewHolder.tv_title=(TextView) convertView.findViewById(R.id.gift_receiver_name);//标题
	           viewHolder.tv_llb=(TextView) convertView.findViewById(R.id.gift_receiver_flow);//流量包
	           viewHolder.tv_time=(TextView) convertView.findViewById(R.id.gift_receiver_date);//时间
	           viewHolder.imageView=(ImageView) convertView.findViewById(R.id.re_gift_img);
	           convertView.setTag(viewHolder);
	       }else {
	           viewHolder = (ViewHolder) convertView.getTag();
	       }
	       User200101Dto enty=lists.get(index);
	        if ("1".equals(type)) {
	        	 
	        	 viewHolder.tv_title.setText("赠送给"+enty.getTo()+"红包");
	     		 viewHolder.tv_llb.setText(enty.getVolume()+"M");//流量包
	     		 // getBegin() must return a non-null value here, as toString is called on it.
	     		 viewHolder.tv_time.setText(enty.getBegin().toString());//时间
	     		 // getIsp must be non-null because equals is called on it; a code other than "1",
	     		 // "2" or "3" sets no image, so a recycled row keeps whatever icon it showed
	     		 // before.
	     		 if (enty.getIsp().equals("1")) {//运营商 
	     			 viewHolder.imageView.setImageResource(R.drawable.hongbao_mobile_white_icon); 
	     		 }else if (enty.getIsp().equals("2")) {
	     			 viewHolder.imageView.setImageResource(R.drawable.hongbao_telecom_white_icon); 
	     		 }else if (enty.getIsp().equals("3")) {
	     			 viewHolder.imageView.setImageResource(R.drawable.unicom_white_hongbao_icon); 
				}
			} else {
				// The sender's display name is preferred; when it is null or empty the title falls
				// back to getFrom.
				if (TextUtils.isEmpty(enty.getFname())) {
					viewHolder.tv_title.setText("收到来自"+enty.getFrom()+"的红包");
				} else {
					viewHolder.tv_title.setText("收到来自"+enty.getFname()+"的红包");
				}
				viewHolder.tv_llb.setText(enty.getVolume()+"M");//流量包
				viewHolder.tv_time.setText(enty.getBegin().toString());//时间
				if (enty.getIsp().equals("1")) {//运营商 1.中国移动，2.中国电信，3.联通
					viewHolder.imageView.setImageResource(R.drawable.hongbao_mobile_white_icon); 
				}else if (enty.getIsp().equals("2")) {
					viewHolder.imageView.setImageResource(R.drawable.hongbao_telecom_white_icon); 
				}else if (enty.getIsp().equals("3")) {
					viewHolder.imageView.setImageResource(R.drawable.unicom_white_hongbao_icon); 
				}
			}
	     		 
	   return convertView;
	}
		
	    /**
	     * Holds the row's widgets so a recycled view skips the findViewById lookups.
	     */
	    public static class ViewHolder {
	    	public TextView tv_llb;
	    	public TextView tv_title;
	    	public TextView tv_time;
	    	public ImageView imageView;
	    }

	    
	
}
