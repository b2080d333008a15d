/*
 * Shows a grid of data packages bought with the stored coin balance, filtered by one of three ISP
 * tabs, and buys the selected one. onCreateView reads the balance from shared preferences, binds
 * views in initView, requests the package list through user200041 and registers a balance-update
 * receiver that onDestroy unregisters. The full server list is kept in flows, and each tab click
 * rebuilds lists, the grid's data, from it by ISP value and ascending volume. Grid clicks store
 * the chosen MODEL and TMPRICE, which buyLL checks against the balance before user200061 sends the
 * purchase.
 */
package com.drarano.bb.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.bb.ParentFragment;
import com.drarano.bb.R;
import com.drarano.bb.adapter.DHLLGridViewAdapter;
import com.drarano.bb.bean.User200041Dto;
import com.drarano.bb.handler.SendRequst;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.MyHttpCilentImpl;
import com.drarano.bb.response.User200041Response;
import com.drarano.bb.response.User200061Response;
import com.drarano.bb.ui.widget.MebDialog;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.ToolLog;
import com.drarano.bb.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends ParentFragment {
	private View view;
	private TextView meb_surplus_count;
	private TextView meb_move;
	private TextView meb_unicom;
	private TextView meb_telecom;
	private GridView gridView;
	/**
	 * Balance as text, read from shared preferences at creation and replaced by the broadcast
	 * receiver; buyLL parses it as a double.
	 */
	private String mbcoin;//梦币
	private TextView meb_price;
	/**
	 * Price of the selected package; empty means nothing is selected, and tab switches reset it so
	 * buyLL asks for a selection.
	 */
	private String TMPRICE = "";
	/**
	 * Packages shown in the grid for the current ISP, a filtered and sorted subset of flows; grid
	 * positions index into it.
	 */
	private ArrayList<User200041Dto> lists = new ArrayList<User200041Dto>();
	/**
	 * Unfiltered list from the last successful user200041 response; null until then, in which case
	 * changeDatas just shows the empty image.
	 */
	private ArrayList<User200041Dto> flows;
	private ImageView moveImg, unicomImg, telecomImg, flow_no_img;
	private View viewline1, viewline2, viewline3;
	/**
	 * Model of the selected package, sent in the purchase request; null until an item is clicked.
	 */
	private String MODEL;
	private MyHttpCilentImpl httpImpl;
	private DHLLGridViewAdapter adapter;
	private MebDialog dialogone;
	/**
	 * ISP value of the active tab: the meb_move group sets 1, meb_telecom 2 and meb_unicom 3.
	 */
	private String selectedIsp = "3";
	private int selectedPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.meb_fragment, container, false);
		mbcoin = SharedPreferencesUtil.getInstance(getActivity()).getSharedString("mbcoin");
		//http初始化
		httpImpl = new MyHttpCilentImpl(getActivity());
		// initView must run before user200041 and the item listener, since both use adapter,
		// gridView and flow_no_img, which it assigns.
		initView();
		user200041();
		regReceiver();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				selectedPosition = position;
				// Position indexes lists, which matches the grid because the adapter is always
				// given lists when it is rebuilt.
				MODEL = lists.get(position).getMODEL();
				TMPRICE = lists.get(position).getTMPRICE();
				// Marks the item in the adapter; notifyDataSetChanged redraws the grid so the mark
				// shows.
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
				meb_price.setText(TMPRICE+"梦币");

			}

		});
		return view;
	}

	/**
	 * 余额更新广播
	 */
	private BroadcastReceiver mhongbaoZCReceiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the balance-update action is handled; the new balance is read back from shared
			// preferences, not from the intent, and copied into mbcoin so buyLL compares against
			// it.
			if ("drarano.bb.broadcast.getYEXXBroadcast".equals(intent
					.getAction())) {
				String meb = SharedPreferencesUtil.getInstance(context)
						.getSharedString("mbcoin");
				meb_surplus_count.setText(meb+"个");
				mbcoin = meb;
			}
		}
	};

	/**
	 * Registered against the activity, so onDestroy must unregister this same receiver instance.
	 */
	private void regReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("drarano.bb.broadcast.getYEXXBroadcast");
		getActivity().registerReceiver(mhongbaoZCReceiver1, intentFilter);
	}
	
	/**
	 * Fetches the full package list; the JSON request is encrypted with the key kept in shared
	 * preferences before sending.
	 */
	private void user200041() {
		String desKye = SharedPreferencesUtil.getInstance(getActivity())
				.getSharedString("SHAREDPREFERENCES_DES_KEY");// 密钥
		String param = "{\"code\":\"200041\"}";

		String eparam = Utils.Encrypt(param, desKye);
		httpImpl.user200041(eparam, new AdapterCallBack() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				destroyDialog();
				User200041Response response = (User200041Response) data;
				flows= response.getFlows();
				// A fresh list replaces lists; this first load keeps only entries with ISP 1,
				// skipping empty ISP values. Each entry's ISP must be non-null because equals is
				// called on it.
				lists  = new ArrayList<User200041Dto>();
				if(flows != null && flows.size() > 0){
					for (int i = 0; i < flows.size(); i++) {
						User200041Dto dto1 = flows.get(i);
						String isp = dto1.getISP();
						if(!isp.equals("")){
							if(isp.equals("1")){
								lists.add(dto1);
							}
						}
					}
					sortlist(lists);
					adapter.setData(lists);
				}
				// The placeholder image shows whenever nothing matches, including when the
				// response has no flows.
				if(lists.isEmpty()){
					flow_no_img.setVisibility(View.VISIBLE);
				}else {
					flow_no_img.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				destroyDialog();
				String str = (String) data;
				// The failure code MWC:0005 registers this same request as the retry callback and
				// then calls getAgainKey, instead of showing a toast.
				if("MWC:0005".equals(str)){
					setOneAgainLister(new OneAgain() {
						@Override
						public void doOneAgain() {
							user200041();
						}
					});
					getAgainKey();
				}else{
					// Any other failure keeps whatever list is already shown and toasts the
					// returned message.
					if(lists.isEmpty()){
						flow_no_img.setVisibility(View.VISIBLE);
						ToolLog.le("user200091vvv");
					}else{
						flow_no_img.setVisibility(View.GONE);
						ToolLog.le("user200091gggg");
					}
					ToastUtil.showTextToast(getActivity(), str);
				}
				
			}
		});
	}
	
	private void initView() {
		meb_surplus_count = (TextView) view.findViewById(R.id.meb_surplus_count);
		meb_surplus_count.setText(mbcoin+"个");
		gridView = (GridView) view.findViewById(R.id.meb_gridView);
		// The adapter is built on lists, so later additions to that list reach the grid.
		adapter = new DHLLGridViewAdapter(getActivity(), lists);
		gridView.setAdapter(adapter);
		meb_price = (TextView) view.findViewById(R.id.meb_price);
		meb_move =(TextView) view.findViewById(R.id.meb_move);
		meb_unicom =(TextView) view.findViewById(R.id.meb_unicom);
		meb_telecom =(TextView) view.findViewById(R.id.meb_telecom);
		moveImg =(ImageView) view.findViewById(R.id.meb_move_img);
		unicomImg =(ImageView) view.findViewById(R.id.meb_unicom_img);
		telecomImg =(ImageView) view.findViewById(R.id.meb_telecom_img);
		flow_no_img =(ImageView) view.findViewById(R.id.flow_no_img);
		view.findViewById(R.id.meb_move_group).setOnClickListener(this);
		view.findViewById(R.id.meb_unicom_group).setOnClickListener(this);
		view.findViewById(R.id.meb_telecom_group).setOnClickListener(this);
		view.findViewById(R.id.meb_buynow).setOnClickListener(this);
		view.findViewById(R.id.meb_exchang_note).setOnClickListener(this);
		viewline1 = view.findViewById(R.id.line1);
		viewline2 = view.findViewById(R.id.line2);
		viewline3 = view.findViewById(R.id.line3);
		// Dialog clicks go to dialogclickListener; as a field initializer it is already set when
		// this line runs.
		dialogone = new MebDialog(getActivity(), dialogclickListener);

	}
	
	/**
	 * Rebuilds the grid for selectedIsp from flows: lists is cleared in place and a new adapter is
	 * set, which drops any earlier highlight. Example: flows with ISP values 2, 1, 2 and
	 * selectedIsp 2 leave two entries.
	 */
	private void changeDatas(List<User200041Dto> list,String selectedIsp) {
		lists.clear();
		adapter = new DHLLGridViewAdapter(getActivity(), lists);
		gridView.setAdapter(adapter);
		if(flows != null && flows.size() > 0){
			for (int i = 0; i < flows.size(); i++) {
				User200041Dto dto1 = flows.get(i);
				String isp = dto1.getISP();
				if(!isp.equals("")){
					if(isp.equals(selectedIsp)){
						lists.add(dto1);
					}
				}
			}
			sortlist(lists);
			adapter.setData(lists);
		}
		if(lists.isEmpty()){
			flow_no_img.setVisibility(View.VISIBLE);
		}else{
			flow_no_img.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sorts in place by VOLUME ascending, parsed as int, swapping whenever an earlier entry is
	 * larger. Example: 500, 100, 300 becomes 100, 500, 300 after i=0 and 100, 300, 500 after i=1.
	 * VOLUME must be an integer string or parseInt throws NumberFormatException.
	 */
	private void sortlist(ArrayList<User200041Dto> list){
		 for(int i=0;i<list.size();i++){ 
		        for(int j=i+1;j<list.size();j++){  
		            if(Integer.parseInt(list.get(i).getVOLUME())>Integer.parseInt(list.get(j).getVOLUME())){  
		            	User200041Dto tmp = list.get(i); 
		                list.set(i, list.get(j));
		                list.set(j, tmp);  
		               } 
		            } 
		        } 
	}

	/**
	 * Checks run in order: a price must be selected, the balance must be at least the price, then
	 * MODEL must be set. mbcoin must be a numeric string or Double.valueOf throws. Example:
	 * balance 10 and price 12.5 compare negative, so the low-balance toast shows and no request is
	 * sent; equal values pass.
	 */
	private void buyLL() {
		double MBCoin = Double.valueOf(mbcoin);
		if(!TMPRICE.equals("")){
			double TMPrice = Double.valueOf(TMPRICE);
			int retval = Double.compare(MBCoin,TMPrice);
			if(retval<0){
				ToastUtil.showTextToast(getActivity(), "当前梦币余额不足");
			}else{
				if(MODEL == null || MODEL.equals("")){
					ToastUtil.showTextToast(getActivity(), "请选择流量包");
				}else{
					user200061();
				}
			}
		}else{
			ToastUtil.showTextToast(getActivity(), "请选择流量包");
		}
	}

	private void user200061() {
		String desKye = SharedPreferencesUtil.getInstance(getActivity()).getSharedString(
				"SHAREDPREFERENCES_DES_KEY");//密钥
		// Requests one unit of the selected MODEL, inserted directly into the JSON text before
		// encryption.
		String param = "{\"code\":\"200061\",\"num\":\"1\",\"model\":\""+MODEL+"\"}";
		String eparam = Utils.Encrypt(param, desKye);
		httpImpl.user200061(eparam,new AdapterCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				loading("正在获取商品列表,请稍等...");
			}
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				destroyDialog();
				User200061Response response = (User200061Response) data;
				// The shown balance comes from the response; mbcoin itself changes only when the
				// balance broadcast reaches the receiver.
				meb_surplus_count.setText(response.getBalance()+"个");
				SendRequst.sendBroadcast(getActivity(),httpImpl);
				ToastUtil.showTextToast(getActivity(), "购买成功");
				// Clears the grid highlight after a successful purchase.
				adapter.setSeclection(-1);
			}
			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				destroyDialog();
				String str = (String) data;
				// The same MWC:0005 handling as user200041: this purchase is registered as the
				// retry and getAgainKey is called.
				if("MWC:0005".equals(str)){
					setOneAgainLister(new OneAgain() {	
						@Override
						public void doOneAgain() {
							user200061();			
						}
					});
					getAgainKey();
				}else{
					ToastUtil.showTextToast(getActivity(), str);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.meb_move_group:
			// Each tab acts only while its underline is hidden, so clicking the active tab again
			// does nothing; otherwise it swaps icons and colors, clears the price and refilters.
			if(viewline1.getVisibility() == View.GONE){
				viewline1.setVisibility(View.VISIBLE);
				viewline2.setVisibility(View.GONE);
				viewline3.setVisibility(View.GONE);
				moveImg.setImageResource(R.drawable.yidong_02);
				unicomImg.setImageResource(R.drawable.liantong_01);
				telecomImg.setImageResource(R.drawable.dianxin_01);
				meb_move.setTextColor(getResources().getColor(R.color.isp_select));
				meb_unicom.setTextColor(getResources().getColor(R.color.isp_unselect));
				meb_telecom.setTextColor(getResources().getColor(R.color.isp_unselect));
				TMPRICE = "";
				selectedIsp = "1";
				meb_price.setText("");
				changeDatas(lists,selectedIsp);
			}
			break;
		case R.id.meb_unicom_group:
			if(viewline2.getVisibility() == View.GONE){
				viewline2.setVisibility(View.VISIBLE);
				viewline1.setVisibility(View.GONE);
				viewline3.setVisibility(View.GONE);
				moveImg.setImageResource(R.drawable.yidong_01);
				unicomImg.setImageResource(R.drawable.liantong_02);
				telecomImg.setImageResource(R.drawable.dianxin_01);
				meb_move.setTextColor(getResources().getColor(R.color.isp_unselect));
				meb_unicom.setTextColor(getResources().getColor(R.color.isp_select));
				meb_telecom.setTextColor(getResources().getColor(R.color.isp_unselect));
				TMPRICE = "";
				selectedIsp = "3";
				meb_price.setText("");
				changeDatas(lists,selectedIsp);
			}
			break;
		case R.id.meb_telecom_group:
			if(viewline3.getVisibility() == View.GONE){
				viewline3.setVisibility(View.VISIBLE);
				viewline2.setVisibility(View.GONE);
				viewline1.setVisibility(View.GONE);
				moveImg.setImageResource(R.drawable.yidong_01);
				unicomImg.setImageResource(R.drawable.liantong_01);
				telecomImg.setImageResource(R.drawable.dianxin_02);
				meb_move.setTextColor(getResources().getColor(R.color.isp_unselect));
				meb_unicom.setTextColor(getResources().getColor(R.color.isp_unselect));
				meb_telecom.setTextColor(getResources().getColor(R.color.isp_select));
				TMPRICE = "";
				selectedIsp = "2";
				meb_price.setText("");
				changeDatas(lists,selectedIsp);
			}
			break;
		case R.id.meb_buynow:
			// All purchase checks and the request happen in buyLL.
			buyLL();
			break;
		case R.id.meb_exchang_note:
			// Its sure button dismisses the dialog through dialogclickListener.
			dialogone.show();
			break;
		default:
			break;
		}
	}
	
	
	private View.OnClickListener dialogclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sure:
				dialogone.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with regReceiver in onCreateView; the fragment must still have its activity here
		// for unregistering to work.
		getActivity().unregisterReceiver(mhongbaoZCReceiver1);
	}
}
