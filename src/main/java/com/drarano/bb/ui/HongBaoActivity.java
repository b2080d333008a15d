/*
 * Shows a received mobile-data gift for one carrier and lets the user claim it. onCreate reads the
 * claim code, carrier id and volume from the launching intent's extras, then picks the logo and
 * label text. The claim button runs getHb, which encrypts a request with the DES key stored in
 * shared preferences and sends it through httpImpl. A "DELIVRD" reply sends two broadcasts, opens
 * HBSucceedActivity with the same three values and closes this screen. A failure of "MWC:0005"
 * arms a retry of getHb and calls getAgainKey.
 */
package com.drarano.bb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.bb.ParentFragment;
import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.handler.SendRequst;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.response.ResponseJSON;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.Utils;

public class HongBaoActivity extends ParentFragmentActivity {
	private String code;	//领取码
	private String isp;		//运营商
	private String VOLUME;
	private TextView hb_rec_info;
	private TextView tv_title;
	private TextView tv_content;
	private Button lq_btn;
	private FrameLayout hb_back;
	private String alertString;
	private String notificationTileString;
	private ImageView hb_logo_isp;
	/**
	 * Set to the latest created activity in onCreate and cleared in onDestroy, so it is non-null
	 * only while an instance is alive.
	 */
	public static HongBaoActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hong_bao);
		instance = this;
		Intent it = getIntent();
		// The launching intent must carry extras with "code", "isp" and "VOLUME"; isp must be
		// non-null because it is compared with equals below.
		Bundle bundle = it.getExtras();		
		code =bundle.getString("code");   //领取码
		isp = bundle.getString("isp");		//运营商
		VOLUME =bundle.getString("VOLUME");	//流量大小
		hb_logo_isp = (ImageView) findViewById(R.id.hb_logo_isp);
		hb_rec_info = (TextView) findViewById(R.id.hb_rec_info);
		
		// The carrier id picks the icon and label: for example isp "2" with VOLUME "50" shows the
		// telecom icon and 电信全网50M. Any value other than "1", "2" or "3" leaves the layout's own
		// logo and text.
		if(isp.equals("1")){
			hb_logo_isp.setBackgroundResource(R.drawable.mobile_hongbao_icon);
			hb_rec_info.setText("移动全网"+VOLUME+"M");
		}else if(isp.equals("2")){
			hb_logo_isp.setBackgroundResource(R.drawable.telecom_hongbao_icon);
			hb_rec_info.setText("电信全网"+VOLUME+"M");
		}else if(isp.equals("3")){
			hb_logo_isp.setBackgroundResource(R.drawable.hongbao_unicom_icon);
			hb_rec_info.setText("联通全网"+VOLUME+"M");
		}
		//领取红包
		lq_btn=(Button) findViewById(R.id.button1);
		lq_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				getHb();
			}
		});
		hb_back=(FrameLayout) findViewById(R.id.hb_back);
		hb_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
	}

	private void getHb(){
		// The key comes from shared preferences, where LoginActivity stores it after fetching it
		// from the server.
		String desKye = SharedPreferencesUtil.getInstance(this).getSharedString("SHAREDPREFERENCES_DES_KEY");
		// The claim code is concatenated into the JSON as is, and the whole request is encrypted
		// with that key.
		String param = "{\"code\":\"200031\",\"flowId\":\""+code+"\"}";
		String eparam = Utils.Encrypt(param, desKye);
		// onStart shows the loading dialog, and both onSuccess and onFailure dismiss it before
		// handling the reply.
		httpImpl.user200031(eparam, new AdapterCallBack()
		{
			 @Override
			public void onSuccess(Object o) {
				HongBaoActivity.this.destroyDialog();	
				ResponseJSON Json = (ResponseJSON) o;
		        // Only mc "DELIVRD" counts as a successful claim; any other mc just shows a short
		        // failure toast.
		        if(Json.getMc().equals("DELIVRD")){
		        		Intent succeedIntent = new Intent(HongBaoActivity.this,HBSucceedActivity.class);
		        		Bundle bundle = new Bundle();		        		
		                bundle.putString("code", code);
		                bundle.putString("isp", isp);
		                bundle.putString("VOLUME", VOLUME);
		        		// The values travel as a nested bundle under the key "bundle", not as
		        		// top-level extras like the ones this activity reads.
		        		succeedIntent.putExtra("bundle", bundle);
						// Both broadcasts are sent before the success screen starts.
						Intent intent = new Intent("PULLMESSAGE");
		  	     		sendBroadcast(intent);		    			
    	        		SendRequst.sendBroadcast(context, httpImpl);
		        		startActivity(succeedIntent);
		        		// Finishing removes this screen, so going back from the success screen
		        		// does not return to an already claimed gift.
		        		finish();
		        }else{
		        	Toast.makeText(getApplicationContext(), "领取红包失败", Toast.LENGTH_SHORT).show();
		        }
			}

			 @Override
			public void onStart() {
					HongBaoActivity.this.loading("正在加载数据，请稍等...");
			}
			@Override
			public void onFailure(Object o) {
				HongBaoActivity.this.destroyDialog();
				// The failure object is cast to String, so the callback must deliver a message
				// string.
				String str = (String) o;
				// For "MWC:0005" the retry listener is registered before getAgainKey is called, so
				// the refreshed key can trigger getHb again.
				if ("MWC:0005".equals(str)) {
					HongBaoActivity.this
							.setOneAgainLister(new ParentFragment.OneAgain() {

								@Override
								public void doOneAgain() {
									HongBaoActivity.this
											.getHb();
								}
							});
					HongBaoActivity.this.getAgainKey();
				} else {
					ToastUtil.showTextToast(getApplicationContext(), str);
				}
			}
		});		
	
	}
	 
	@Override
	public void onDestroy() {
		super.onDestroy();  //执行父类的方法
		instance = null;
	}

}
