/*
 * Fetches a list of User200051Dto records from the server with an encrypted request, shows them in
 * a ListView, and opens HongBaoActivity with the code, isp and VOLUME of a tapped row. onCreate
 * starts the request, registers a broadcast receiver and attaches the adapter. The receiver turns
 * three broadcast actions into Handler messages. The Handler then either reloads the list or
 * removes the row that was last tapped. The click listener, the network callback and the Handler
 * all work on the shared hbBean and position fields.
 */
package com.drarano.bb.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarano.bb.LLBBApplication;
import com.drarano.bb.ParentFragment;
import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.adapter.UnreadHbAdapter;
import com.drarano.bb.bean.User200051Dto;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.response.User200051Response;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PullMessageActivity extends ParentFragmentActivity{
	private ListView listView;
	private int position;
	private UnreadHbAdapter adapter; 
	private List<User200051Dto> hbBean = new ArrayList<User200051Dto>();
	public static PullMessageActivity instance = null;
	private String code;
	private String isp;
	private String VOLUME;
	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_message);
		//获取红包消息列表
		getHbMsg();
		dynamicSetHelp("消息", PullMessageActivity.this);
		// Static reference to the live activity, set on every onCreate and cleared in onDestroy.
		instance = this ;
		listView = (ListView)findViewById(R.id.listView1);
		imageView = (ImageView)findViewById(R.id.no_pull);
		//注册广播
		regReceiver();
		adapter = new UnreadHbAdapter(getApplicationContext(),hbBean);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped index is kept so that a later delete broadcast (what 20) knows which
				// row to remove.
				PullMessageActivity.this.position = position;
				code = hbBean.get(position).getCode();
				isp = hbBean.get(position).getIsp();
				VOLUME = hbBean.get(position).getVolume();
				Bundle bundle = new Bundle();
				bundle.putString("code", code);
				bundle.putString("isp", isp);
				bundle.putString("VOLUME", VOLUME);
				Intent intent = new Intent(PullMessageActivity.this,HongBaoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	//请求红包消息列表
		private void getHbMsg() {
			//获取得到des密钥
		    String desKye = SharedPreferencesUtil.getInstance(this)
						.getSharedString(
								"SHAREDPREFERENCES_DES_KEY");
			 // The plain JSON request body is encrypted with the key stored in shared preferences
			 // before it is sent.
			 String param = "{\"code\":\"200051\"}";
		     String eparam = Utils.Encrypt(param, desKye);
			 httpImpl.user200051(eparam, new AdapterCallBack() {
				
				@Override
				public void onSuccess(Object data) {
					destroyDialog();
					User200051Response response = (User200051Response)data;
					// A null list from the server becomes an empty list, so the size check below
					// never sees null. The field is reassigned, and the click listener and Handler
					// read the field, so they see this new list.
					hbBean = response.getHb() == null ? new ArrayList<User200051Dto>() : response.getHb();
					// onSuccess uses adapter, which onCreate assigns only after calling getHbMsg,
					// so this callback must arrive after onCreate returns.
					adapter.setData(hbBean);
					if(hbBean == null || hbBean.size() == 0){
						listView.setEmptyView(imageView);
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("hbBean", response);
					intent.putExtras(bundle);
					// The whole response is handed back to the caller as result code 1.
					setResult(1, intent);  
					
					
				}
				@Override
				public void onFailure(Object error) {
					destroyDialog();
					String mwc = (String)error;
		  	    	// Only this error string triggers a retry: getHbMsg is registered to rerun
		  	    	// once getAgainKey has fetched a key. Any other error just closes the dialog.
		  	    	if("MWC:0005".equals(mwc)){
						//key异常,请求key第二次从头再来
		  	    		setOneAgainLister(new ParentFragment.OneAgain() {
		  					
		  					@Override
		  					public void doOneAgain() {
		  						getHbMsg();
		  					}
		  				});
						getAgainKey();
					}
			}
				@Override
				public void onStart() {
					loading("正在加载数据，请稍等...");
				}
			 });
			
		}
	
	 @Override
	    public void onPause() {
	        super.onPause();
	    }
	 @Override
	    public void onResume() {
	        super.onResume();
	    }
	 
	 //注册广播
	 private void regReceiver() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("drarano.bb.broadcast.getUnreadHongbaoBroadcast");
			intentFilter.addAction("drarano.bb.broadcast.deleteHongbaoBroadcast");
			intentFilter.addAction("PULLMESSAGE");
			// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly
			// as long as the activity.
			registerReceiver(mhongbaoZCReceiver, intentFilter);
		}
	// 广播接收，刷新未读红包列表
		private BroadcastReceiver mhongbaoZCReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				if ("drarano.bb.broadcast.getUnreadHongbaoBroadcast".equals(intent
						.getAction())) {
					String result = intent.getStringExtra(
							"INTENT_KEY_CZLIST");
					Message msg = new Message();
					// With what 10 the handler reloads the list from the server, as for 30.
					msg.what = 10;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} else if ("drarano.bb.broadcast.deleteHongbaoBroadcast"
						.equals(intent.getAction())) {
					Message msg = new Message();
					// A delete broadcast carries no data. The row removed is the one at the last
					// tapped position.
					msg.what = 20;
					mHandler.sendMessage(msg);
				}else if("PULLMESSAGE".equals(intent.getAction())){
					mHandler.sendEmptyMessage(30);
				}
			}

		};
	 private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 20:
					// remove(Object) drops the first element equal to the item at that row. For
					// example, after tapping row 2, the item at row 2 is removed. If no element
					// matches, the list is unchanged.
					hbBean.remove(listView.getItemAtPosition(position));
					adapter.notifyDataSetChanged();
					// When the last row is gone, the unread-message broadcast is sent app-wide.
					if(hbBean.size() == 0){
						Intent intent = new Intent("drarano.bb.broadcast.unreadMessageBroadcast");
						LLBBApplication.getsInstance().sendBroadcast(intent);	
					}
					break;

				case 10:
				case 30:
					// The list is cleared before reloading. The string in msg.obj for what 10 is
					// not read.
					hbBean.clear();
					getHbMsg();
					break;
				default:
					break;
				}
			}
		};
		@Override
	    public void onDestroy() {
	        super.onDestroy();
	        // 注销广播
	        unregisterReceiver(mhongbaoZCReceiver);
	        instance = null;
	    }
}
