/*
 * Screen for giving an amount of flow to another phone number. onCreate reads the flow id from the
 * "id" extra and the amount from the "vaules" extra, then initView shows the amount and wires the
 * button. A click sends request 200021 through httpImpl, encrypted with the key kept in shared
 * preferences. A reply with mc "DELIVRD" returns result code 1, sends a broadcast through
 * SendRequst and closes the screen; a "MWC:0005" failure sets up a retry before getAgainKey, and
 * other failures are toasted.
 */
package com.drarano.bb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarano.bb.ParentFragment;
import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.handler.SendRequst;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.response.ResponseJSON;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.Utils;

/**
 * 流量赠送
 */
public class TrafficAddActivity extends ParentFragmentActivity {
	private EditText llb_phone;
	private Button btn_zz;
	private String id;
	private String volume;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_send);
		dynamicSetHelp("流量转赠", this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras must be present: getExtras returns null when the intent carries none, and
		// then this line throws.
		id = bundle.getString("id");
		volume = bundle.getString("vaules");
		initView();
	}

	public void user200021() {
		String desKye = SharedPreferencesUtil.getInstance(context)
				.getSharedString("SHAREDPREFERENCES_DES_KEY");
		// Values are joined into the JSON text as given; id "12" and volume "50" yield
		// {"code":"200021","flowId":"12","receiver":"<typed text>","volume":"50"}.
		String param = "{\"code\":\"200021\",\"flowId\":\"" + id.toString()
				+ "\",\"receiver\":\"" + llb_phone.getText().toString()
				+ "\",\"volume\":\"" + volume + "\"}";
		// The key is read on every call, so a retry after getAgainKey encrypts with whatever key
		// is stored by then.
		String eparam = Utils.Encrypt(param, desKye);

		httpImpl.user200021(eparam, new AdapterCallBack() {
			public void onStart() {
				super.onStart();
				loading("正在转赠，请稍等...");
			}

			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				destroyDialog();
				ResponseJSON json = (ResponseJSON) object;
				String mc = json.getMc();
				// Any other mc only closes the dialog and leaves the screen open without a
				// message.
				if ("DELIVRD".equals(mc)) {
					Intent intent = new Intent();
					intent.putExtra("result", "result");
					setResult(1, intent);
					SendRequst.sendBroadcast(TrafficAddActivity.this, httpImpl);
					ToastUtil.showTextToast(getApplicationContext(), "转赠成功！");
					finish();
				}
			}

			@Override
			public void onFailure(Object object) {
				super.onFailure(object);
				destroyDialog();
				String str = (String) object;
				if ("MWC:0005".equals(str)) {
					// The retry callback re-runs this whole method, rebuilding the request from
					// the current input field.
					setOneAgainLister(new ParentFragment.OneAgain() {

						@Override
						public void doOneAgain() {
							user200021();
						}
					});
					getAgainKey();
				} else {
					ToastUtil.showTextToast(context, str);
				}
			}
		});
	}

	private void initView() {
		llb_phone = (EditText) findViewById(R.id.give_input);
		btn_zz = (Button) findViewById(R.id.give_btn);
		btn_zz.setOnClickListener(this);

		TextView give_flow = (TextView) findViewById(R.id.give_flow);
		give_flow.setText(volume + "M");

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.give_btn:
			user200021();
			break;
		default:
			break;
		}
	}

}
