/*
 * Shows the user's traffic packets (UserHongBaoDto items) in a grid filtered by mobile operator,
 * and lets the user pick one to exchange, give away or self-charge, depending on the "flowType"
 * extra. onCreate binds the views, shows used and remaining traffic from shared preferences,
 * labels the screen for the flow type, then fetches the packet list. The full response is kept in
 * hb and filtered into list, which backs the grid adapter. Tapping an operator tab refilters hb
 * locally, and tapping a cell records the chosen packet's code, volume and price for the action
 * button. After a successful action, list is cleared and fetched again.
 */
package com.drarano.bb.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.bb.LLBBApplication;
import com.drarano.bb.ParentFragment;
import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.adapter.LLGridviewAdapter;
import com.drarano.bb.bean.UserHongBaoDto;
import com.drarano.bb.handler.SendRequst;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.http.MyHttpCilentImpl;
import com.drarano.bb.response.UserHongBaoInfoResponse;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.ToolLog;
import com.drarano.bb.util.ToolString;
import com.drarano.bb.util.Utils;

import java.util.ArrayList;

public class FlowStockActivity extends ParentFragmentActivity {
	private GridView gridView;
	/**
	 * Code of the selected packet; null or empty means nothing is selected, and the action button
	 * then only shows a toast. It is reset when the list reloads or the operator tab changes.
	 */
	private String Id;
	private String vaules;
	private String VOLUME;
	private Button flowBtn;
	private String param="{\"code\":\"300221\",\"state\":\"2\",\"isp\":\"3\"}";
	private MyHttpCilentImpl httpImpl;
	private int position;
	/**
	 * Packets of the current operator, sorted by volume. The grid adapter is built on this same
	 * list, so it is cleared before each refetch because user200091 only appends to it.
	 */
	private ArrayList<UserHongBaoDto> list=new ArrayList<UserHongBaoDto>();
	private String TMPRICE="";
	private ArrayList<TextView> textViews=new ArrayList<TextView>();
	private LLGridviewAdapter  adapter;
	private SharedPreferencesUtil sp;
	private TextView flow_used,flow_surplus_one,flow_move,flow_uincom,flow_telecom;
	private String flowType;
	private ImageView moveImg,unicomImg,telecomImg,flow_no_img;
	private  View viewline1,viewline2,viewline3;
	/**用戶的紅包*/
	private ArrayList<UserHongBaoDto> hb;
	/**廣播接收對象*/
	private  BroadcastReceiver mhongbaoZCReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent arg1) {
			// Only the balance texts are refreshed from shared preferences; the packet list is not
			// fetched again.
			if("drarano.bb.broadcast.getYEXXBroadcast".equals(arg1.getAction())){
				initData();
			}
		}
	};
	/**當前用戶運營商*/
	private String typeIsp="1";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_stack);
		this.httpImpl=new MyHttpCilentImpl(this);
		sp=SharedPreferencesUtil.getInstance(this);
		// initView must run first: initData and receiverType write into the views it looks up, and
		// the action button's text is set by receiverType.
		initView();
		initData();
		receiverType();
		user200091();
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// activity's whole lifetime.
		regReceiver();
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 0 and 1 are handled the same way. When the child screen returns the extra
		// "result" equal to "result", the selection is dropped, an adapter is set on the emptied
		// list so no stale cells show while loading, and the list is fetched again.
		switch (resultCode) {
		case 0:
			if(data!=null && data.getStringExtra("result").equals("result")){
				list.clear();
				Id="";
				adapter=new LLGridviewAdapter(this, list);
				gridView.setAdapter(adapter);
				user200091();
			}
		
			break;
		case 1:
			if(data!=null && data.getStringExtra("result").equals("result")){
				Id="";
				list.clear();
				adapter=new LLGridviewAdapter(this, list);
				gridView.setAdapter(adapter);
				user200091();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void regReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("drarano.bb.broadcast.getYEXXBroadcast");
		registerReceiver(mhongbaoZCReceiver, intentFilter);
		
	}
	private void initView(){
		flow_used=(TextView) findViewById(R.id.flow_used);
		flow_surplus_one=(TextView) findViewById(R.id.flow_surplus_one);
		flow_move=(TextView) findViewById(R.id.flow_move);
		flow_uincom=(TextView) findViewById(R.id.flow_uincom);
		flow_telecom=(TextView) findViewById(R.id.flow_telecom);
		textViews.add(flow_move);
		textViews.add(flow_uincom);
		textViews.add(flow_telecom);
		gridView=(GridView) findViewById(R.id.flow_gridView);
		adapter=new LLGridviewAdapter(this, list);
		gridView.setAdapter(adapter);
		moveImg=(ImageView) findViewById(R.id.flow_move_img);
		unicomImg=(ImageView) findViewById(R.id.flow_unicom_img);
		telecomImg=(ImageView) findViewById(R.id.flow_telecom_img);
		flow_no_img=(ImageView) findViewById(R.id.flow_no_img);
		viewline1=findViewById(R.id.line1);
		viewline2=findViewById(R.id.line2);
		viewline3=findViewById(R.id.line3);
		findViewById(R.id.meb_move_group).setOnClickListener(this);
		findViewById(R.id.meb_unicom_group).setOnClickListener(this);
		findViewById(R.id.meb_telecom_group).setOnClickListener(this);
		flowBtn=(Button) findViewById(R.id.flow_btn);
		flowBtn.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				position = arg2;
				// Keeps the tapped packet's code, volume and price for the action button; vaules
				// copies the volume for the give screen.
				Id=list.get(arg2).getCode();
				VOLUME=list.get(arg2).getVolume();
				flow_price=list.get(arg2).getPrice();
				if(flowType.equals("EXCHANGE")){
					
				}else{
					
				}
				vaules=VOLUME;
				// Marks the tapped position in the adapter and redraws the grid.
				adapter.setSeclection(arg2);
				adapter.notifyDataSetChanged();
				
			}
		});
	}
	private String flow_price;
	private void initData(){
		// Both values are shown with an "M" suffix below 1024 and passed through
		// ToolString.flowFomate from 1024 up. For example, used 2048 and surplus 300 give
		// flowFomate("2048") and "300M".
		int surplus=sp.getSharedInt("Surplus");
		int used=sp.getSharedInt("Used");
		if(used>=1024 && surplus >=1024){
			flow_used.setText(ToolString.flowFomate(""+used));
			flow_surplus_one.setText(ToolString.flowFomate(""+surplus));
		}else if(used>=1024){
			flow_used.setText(ToolString.flowFomate(""+used));
			flow_surplus_one.setText(surplus+"M");
		}else if (surplus>=1024){
			flow_surplus_one.setText(ToolString.flowFomate(""+surplus));
			flow_used.setText(used+"M");
		}else{
			flow_used.setText(used+"M");
			flow_surplus_one.setText(surplus+"M");
		}
	}
	
	private void receiverType(){
		Intent intent=getIntent();
		// flowType chooses the heading passed to dynamicSetHelp, the button text and the three tab
		// labels. Any value other than the three handled leaves the labels as the layout defines
		// them.
		String type = intent.getExtras().getString("flowType");
		flowType=type;
		if (type.equals("EXCHANGE")) {//流量兑换
			dynamicSetHelp("流量兑换",this);
			flowBtn.setText(getResources().getString(R.string.exchang_now));
			flow_move.setText("兑移动流量");
			flow_uincom.setText("兑联通流量");
			flow_telecom.setText("兑电信流量");
		} else if (type.equals("GIVE")) {//流量赠送
			dynamicSetHelp("流量赠送",this);
			flowBtn.setText(getResources().getString(R.string.donation_now));
			flow_move.setText("赠移动流量");
			flow_uincom.setText("赠联通流量");
			flow_telecom.setText("赠电信流量");
		} else if (type.equals("SELFCHARGE")) {//流量充值
			dynamicSetHelp("流量充值",this);
			flowBtn.setText(getResources().getString(R.string.self_recharge));
			flow_move.setText("充移动流量");
			flow_uincom.setText("充联通流量");
			flow_telecom.setText("充电信流量");
		}
	}
	/**
	 * Refilters the cached hb response for one operator code without a network call, skipping
	 * packets whose isp is empty. A new adapter is set before filtering, so the previous
	 * operator's cells disappear even when hb is null or empty.
	 */
	private void changeDatas(String type){
		list.clear();
			adapter=new LLGridviewAdapter(this, list);
			gridView.setAdapter(adapter);
		if(hb!=null && hb.size()>0){
			for (int i = 0; i < hb.size(); i++) {
				UserHongBaoDto userHongBaoDto = hb.get(i);
				String isp=userHongBaoDto.getIsp();
				if(!isp.equals("") && isp.equals(type)){
						list.add(userHongBaoDto);
				}
			}
			sortlist(list);
			adapter.setData(list);
		}
			// The empty-list image is updated on both paths, including when hb has not been loaded
			// yet.
			if(list.isEmpty()){
				flow_no_img.setVisibility(View.VISIBLE);
			}else{
				flow_no_img.setVisibility(View.GONE);
			}
	}
	/**
	 * Sorts in place by ascending volume, using pairwise swaps. For volumes 500, 30 and 100: at
	 * i=0, 500 and 30 swap, giving 30, 500, 100; at i=1, 500 and 100 swap, giving 30, 100, 500.
	 * Volumes go through Integer.parseInt, so a non-numeric volume throws NumberFormatException.
	 */
	private void sortlist(ArrayList<UserHongBaoDto> list){
		for (int i = 0; i < list.size(); i++) {
			for (int j = i+1; j<list.size(); j++) {
				if(Integer.parseInt(list.get(i).getVolume())>Integer.parseInt(list.get(j).getVolume())){
					UserHongBaoDto userHongBaoDto=list.get(i);
					list.set(i, list.get(j));
					list.set(j, userHongBaoDto);
				}
			}
		}
	}
	/**获取用户红包列表*/
	private void user200091() { 
		// The request JSON, sent with isp 0 and state 2, is encrypted with the key stored in
		// shared preferences before it is sent.
		String desKye = SharedPreferencesUtil.getInstance(
				getApplicationContext()).getSharedString(
				"SHAREDPREFERENCES_DES_KEY");
		String param ="{\"code\":\"200091\",\"isp\":\"0\",\"state\":\"2\"}";
		String eparam = Utils.Encrypt(param, desKye);
		httpImpl.user200091(eparam, new AdapterCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				loading("正在获取商品列表,请稍等...");
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				destroyDialog();

				UserHongBaoInfoResponse hbInof = (UserHongBaoInfoResponse) result;
				// The whole response is cached in hb so the operator tabs can refilter it. Only
				// packets whose isp matches the current typeIsp are appended to list.
				hb = hbInof.getHb();
				if (hb != null) {
					if(hb.size()>0){
						for (int i = 0; i < hb.size(); i++) {
							UserHongBaoDto userHongBaoDto=hb.get(i);
							String isp=userHongBaoDto.getIsp();
							if(!isp.equals("") && isp.equals(typeIsp)){
									list.add(userHongBaoDto);
							}
						}
						ToolLog.lw("user200091"+ "wwwwwwwwwwwwwwww"+list.size());
						sortlist(list);
						adapter.setData(list);
					}
					
				} 
					if(list.isEmpty()){
						flow_no_img.setVisibility(View.VISIBLE);
						ToolLog.le("user200091"+ "vvv");
					}else{
						flow_no_img.setVisibility(View.GONE);
						ToolLog.le("user200091"+ "gggg");
					}
					
				}

			@Override
			public void onFailure(Object result) {
				super.onFailure(result);
				destroyDialog();
				String msg = (String) result;
				// On MWC:0005, this same request is registered as the retry action and then
				// getAgainKey is called. Any other failure is shown as a toast, and the empty-list
				// image is set from whatever list already holds.
				if ("MWC:0005".equals(msg)) {
					setOneAgainLister(new ParentFragment.OneAgain() {

						@Override
						public void doOneAgain() {
							user200091();
						}
					});
					getAgainKey();
				} else {
					ToastUtil.showTextToast(FlowStockActivity.this, msg);
					
					if(list.isEmpty()){
						flow_no_img.setVisibility(View.VISIBLE);
						ToolLog.le("user200091"+ "vvv");
					}else{
						flow_no_img.setVisibility(View.GONE);
						ToolLog.le("user200091"+ "gggg");
					}
					
				}
			}

		});
	}
	/**
	 * Charges the packet with code id directly. The isp sent is worked out by Utils.getISP from
	 * the stored username, not from the selected tab.
	 */
	private void user200011(final String id) {
		String desKye = SharedPreferencesUtil.getInstance(
				getApplicationContext()).getSharedString(
				"SHAREDPREFERENCES_DES_KEY");
		String phone = SharedPreferencesUtil.getInstance(getApplicationContext()).getSharedString("username");
		String isp = Utils.getISP(phone);
		String param = "{\"code\":\"200011\",\"flowId\":\""+id+"\",\"isp\":\""+isp+"\"}";
		String eparam = Utils.Encrypt(param, desKye);
		httpImpl.user200011(eparam, new AdapterCallBack() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				// The selection and the list are cleared before the refetch, because user200091
				// appends to list.
				list.clear();
				Id="";
				adapter=new LLGridviewAdapter(FlowStockActivity.this, list);
				gridView.setAdapter(adapter);
				user200091();
				// The balances are asked for once the charge is done, so the figures include it.
				SendRequst.sendBroadcast(FlowStockActivity.this, httpImpl);
				ToastUtil.showTextToast(FlowStockActivity.this, "流量红包提交成功");
				
			}

			@Override
			public void onFailure(Object result) {
				super.onFailure(result);
				destroyDialog();
				String msg = (String) result;
				if ("MWC:0005".equals(msg)) {
					setOneAgainLister(new ParentFragment.OneAgain() {

						@Override
						public void doOneAgain() {
							// The retry sends the packet first asked for, whatever is selected now.
							user200011(id);
						}
					});
					getAgainKey();
				} else {
					ToastUtil.showTextToast(FlowStockActivity.this, msg);
				}
			}

		});
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mhongbaoZCReceiver);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.meb_move_group://移动
			// A tab acts only while its underline is hidden, so tapping the active tab does
			// nothing. Each switch clears Id, so the user must pick again before the action button
			// proceeds.
			if(viewline1.getVisibility() == View.GONE){
				viewline1.setVisibility(View.VISIBLE);
				viewline2.setVisibility(View.GONE);
				viewline3.setVisibility(View.GONE);
				moveImg.setImageResource(R.drawable.yidong_02);
				unicomImg.setImageResource(R.drawable.liantong_01);
				telecomImg.setImageResource(R.drawable.dianxin_01);
				// The index follows the order in which initView added the labels: 0 mobile, 1
				// unicom, 2 telecom.
				settextcolor(0);
				// Tab-to-code mapping is mobile 1, unicom 3, telecom 2. typeIsp keeps the code so
				// a later refetch filters for the same operator.
				typeIsp="1";
				Id="";
				changeDatas("1");
			}
			
			break;
		case R.id.meb_unicom_group://联通
			if(viewline2.getVisibility() == View.GONE){
				viewline2.setVisibility(View.VISIBLE);
				viewline1.setVisibility(View.GONE);
				viewline3.setVisibility(View.GONE);
				moveImg.setImageResource(R.drawable.yidong_01);
				unicomImg.setImageResource(R.drawable.liantong_02);
				telecomImg.setImageResource(R.drawable.dianxin_01);
				typeIsp="3";
				Id="";
				settextcolor(1);
				changeDatas("3");
			}
			break;
		case R.id.meb_telecom_group://电信
			if(viewline3.getVisibility() == View.GONE){
				viewline3.setVisibility(View.VISIBLE);
				viewline2.setVisibility(View.GONE);
				viewline1.setVisibility(View.GONE);
				moveImg.setImageResource(R.drawable.yidong_01);
				unicomImg.setImageResource(R.drawable.liantong_01);
				telecomImg.setImageResource(R.drawable.dianxin_02);
				typeIsp="2";
				Id="";
				settextcolor(2);
				changeDatas("2");
			}
			break;
		case R.id.flow_btn://兑换，赠送，充值
			// Each branch first requires a selected packet. EXCHANGE and GIVE open another screen
			// with request code 1, whose result comes back to onActivityResult; SELFCHARGE sends
			// the charge request from here.
			if(!flowType.isEmpty()){
				if (flowType.equals("EXCHANGE")) {//流量兑换
					if(Id==null || Id.equals("")){
						ToastUtil.showTextToast(getApplicationContext(), "请选择流量包");
					 	 return;
					}
					// yuer is the surplus text exactly as displayed, so it carries the "M" suffix
					// or the flowFomate output, not a bare number.
					String	yuer=flow_surplus_one.getText().toString();
					Intent intent = new Intent(this, ExchangeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("VOLUME", VOLUME);
					bundle.putString("id", Id);
					bundle.putString("discount",LLBBApplication.getsInstance().getDiscount());
					bundle.putString("yuer", yuer);
					bundle.putString("flow_price", flow_price);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					
				} else if (flowType.equals("GIVE")) {//流量赠送
					if (!flowType.isEmpty()) {
						if(Id==null || Id.equals("")){
							ToastUtil.showTextToast(getApplicationContext(), "请选择流量包");
						 return;
					}
					if (Id != null&& !Id.equals("")) {
						Intent intent = new Intent(this, TrafficAddActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("vaules", vaules);
						bundle.putString("id", Id);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
					}
				} else if (flowType.equals("SELFCHARGE")) {//流量充值
					if (!flowType.isEmpty()) {
						if(Id==null || Id.equals("")){
							ToastUtil.showTextToast(getApplicationContext(), "请选择流量包");
						return;
					}
					if (Id != null && !Id.equals("")) {
						user200011(Id);
					}
					}
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * The label at index i gets the isp_select colour and every other label gets isp_unselect.
	 */
	private void settextcolor(int i){
		for (int j = 0; j < textViews.size(); j++) {
			if(j == i){
				textViews.get(j).setTextColor(getResources().getColor(R.color.isp_select));
			}else{
				textViews.get(j).setTextColor(getResources().getColor(R.color.isp_unselect));
			}
		}
		
	}
	
	
}
