/*
 * Lets the user set the server host and port. The form is prefilled from saved preferences, or
 * else by splitting Constant.HTTPCLIENT_IP at its last colon. Confirming saves both values and
 * rebuilds the global request and file URLs in Constant, so later requests in this process use the
 * new address.
 */
package com.drarano.bb.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.constant.Constant;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;

public class SetIpActivity extends ParentFragmentActivity {

	private EditText editText;
	private EditText  edit_port;
	private int p = 0;
	private SharedPreferencesUtil shareIP;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_ip);
		dynamicSetHelp("配置", this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		editText= (EditText) findViewById(R.id.edit_ip);
		edit_port = (EditText) findViewById(R.id.edit_port);
		shareIP = SharedPreferencesUtil.getInstance(getApplicationContext());
		String ip=shareIP.getSharedString("Service_IP");
		String port=shareIP.getSharedString("Service_PORT");
		if(null==ip||"".equals(ip)){
			String url =Constant.HTTPCLIENT_IP;
			// Split at the last colon: "host.example:8080" gives ip "host.example" and port
			// "8080".
			ip = url.substring(0, url.lastIndexOf(":"));
			port = url.substring(url.lastIndexOf(":")+1, url.length());
		}
		editText.setText(ip);
		edit_port.setText(port);
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String ipString=editText.getText().toString().trim();
			String port=edit_port.getText().toString().trim();
			// Both trimmed fields must be non-empty; the port is not checked to be numeric.
			if(!"".equals(ipString)&&!"".equals(port)){
				shareIP.setSharedString("Service_IP", ipString);
				shareIP.setSharedString("Service_PORT", port);
				// The base address is rebuilt from the entered values, and both derived URLs are
				// rebuilt from it so that all three stay consistent.
				Constant.HTTPCLIENT_IP = "http://"+ipString + ":"+port;
				Constant.HTTPCLIENT_URL = Constant.HTTPCLIENT_IP + Constant.HTTPCLIENT_URL1;
				Constant.File_SERVICE_URL = Constant.HTTPCLIENT_IP + Constant.File_SERVICE_URL1;
				ToastUtil.showTextToast(this, "服务器IP端口保存成功。");
				finish();
				
			}else{
				ToastUtil.showTextToast(this, "请填写IP地址和端口！");
			}
			break;

		default:
			break;
		}
		// The parent handler runs after the local handling, including after finish has been
		// called.
		super.onClick(v);
	}

}
