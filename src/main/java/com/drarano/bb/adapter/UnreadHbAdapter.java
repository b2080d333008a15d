/*
 * Lists received flow records (User200051Dto) as rows with an info line naming the sender and the
 * volume, a time text, and a month/day label. The time string is used twice: its first 19
 * characters are shown directly, and it is also parsed by strToDate and reformatted by dateToStr
 * to get the month and day. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.drarano.bb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarano.bb.R;
import com.drarano.bb.bean.User200051Dto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnreadHbAdapter extends BaseAdapter {

	private List<User200051Dto> list = new ArrayList<User200051Dto>();
	private Context mcontext;

	public UnreadHbAdapter(Context context, List<User200051Dto> list) {
		this.mcontext = context;
		this.list = list;
	}

	public void setData(List<User200051Dto> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int index, View reView, ViewGroup parent) {
		ViewHolder viewHolder;
        if(reView == null){
            viewHolder = new ViewHolder();
            reView = LayoutInflater.from(mcontext).inflate(R.layout.lq_list_item, null);
            viewHolder.Hb_Date = (TextView)reView.findViewById(R.id.Hb_Date);
            viewHolder.Hb_Time = (TextView)reView.findViewById(R.id.Hb_Time);
            viewHolder.Hb_Info = (TextView)reView.findViewById(R.id.Hb_Info);
            reView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)reView.getTag();
        }
        User200051Dto enty= list.get(index);
        // Fname is preferred; a null or empty Fname falls back to getFrom in the message.
        if (enty.getFname()==null || enty.getFname().equals("")) {
        	viewHolder.Hb_Info.setText("收到"+enty.getFrom()+"发送给你的"+enty.getVolume()+"M流量");
		} else {
			
			viewHolder.Hb_Info.setText("收到"+enty.getFname()+"发送给你的"+enty.getVolume()+"M流量");
		}
        
        // Keeps the first 19 characters, the length of a yyyy-MM-dd HH:mm:ss stamp, and drops any
        // trailing part such as fractional seconds; a shorter string throws
        // StringIndexOutOfBoundsException.
        String STR = new StringBuffer(enty.getTime()).substring(0,19);
        viewHolder.Hb_Time.setText(STR);
        
        Date date= strToDate(enty.getTime());
		String datastr=dateToStr(date);
		// dateToStr yields zero-padded MM-dd, so splitting on "-" gives the month and then the
		// day, for example "03-05" becomes "03" and "05".
		String[] datas=datastr.split("-");
		String month=datas[0];
		String day=datas[1];
        
        viewHolder.Hb_Date.setText(month+"月"+day+"日");  
		return reView;
	}

	public static class ViewHolder {
		public TextView message;
		public TextView Hb_Date, Hb_Time, Hb_Info;
	}

	/**
	 * Parses with the default time zone; on any failure it prints the stack trace and returns null
	 * instead of throwing.
	 */
	public static Date strToDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
          // 日期转换为字符串
          public static String dateToStr(Date date) {
              SimpleDateFormat format = new SimpleDateFormat("MM-dd");
              String str = format.format(date);
              return str;
          }
}
