/*
 * Exchange screen for a flow package. onCreate reads discount, id, VOLUME, yuer and flow_price
 * from the launching Intent's extras, initView fills the labels from them, and initData then
 * writes the stored balances. Tapping btn_dh sends an encrypted 200071 request carrying the flow
 * id. On DELIVRD the screen shows a toast, broadcasts a refresh through SendRequst, returns result
 * code 0 with a result extra and finishes. An MWC:0005 failure sets up a retry and fetches a new
 * key; other failures are shown as toasts.
 */
package com.drarano.bb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarano.bb.ParentFragment;
import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.handler.SendRequst;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.response.ResponseJSON;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.ToolString;
import com.drarano.bb.util.Utils;

public class ExchangeActivity extends ParentFragmentActivity {
	private TextView exchange_flow;
	private TextView exchange_meb;

	private Button btn_dh;

	private String VOLUME;

	private String discount;
	private String id;
	private String ydll;
	private String llye;
	private TextView yuer;
	private SharedPreferencesUtil sp;
	private TextView textView6;
	private TextView textView5;
	private TextView textView2;
	private String mbcoin;
	private double add;
	private int allcount;
	
	private String flow_price;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);

		dynamicSetHelp(getResources().getString(R.string.flow_meb_title), this);
		Intent intent = getIntent();
		// The screen must be started with extras: getExtras returns null when none were passed,
		// and the getString call on the next line would then throw.
		Bundle bundle = intent.getExtras();
		discount = bundle.getString("discount");
		id = bundle.getString("id");
		VOLUME = bundle.getString("VOLUME");
		ydll = bundle.getString("yuer");
		flow_price = bundle.getString("flow_price");
		sp = SharedPreferencesUtil.getInstance(this);
		// initView must run before the setText calls because it assigns textView2. The ydll text
		// set next is replaced right away by initData with the stored Surplus value.
		initView();
		textView2.setText(ydll);
		initData();
	}

	private void initData() {
		mbcoin = sp.getSharedString("mbcoin");
		yuer.setText(mbcoin);
		// Surplus is stored as an int and turned into a string before formatting; for example,
		// 2048 is passed to flowFomate as "2048".
		allcount = sp.getSharedInt("Surplus");
		textView2.setText(ToolString.flowFomate(allcount + ""));
	}

	/**
	 * 流量兑换
	 */
	private void user200071() {
		String desKye = SharedPreferencesUtil.getInstance(context)
				.getSharedString("SHAREDPREFERENCES_DES_KEY");
		// The JSON is built by hand from code 200071 and the flowId taken from the id extra.
		String param = "{\"code\":\"" + "200071" + "\"" + ","
				+ "\"flowId\":\"" + id.toString() + "\"" + "}";

		String eparam = Utils.Encrypt(param, desKye);
		httpImpl.user200071(eparam, new AdapterCallBack() {

			@Override
			public void onStart() {
				super.onStart();
				loading("正在兑换，请稍等...");
			}

			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);

				ResponseJSON json = (ResponseJSON) o;
				String mc = json.getMc();
				if ("DELIVRD".equals(mc)) {
					destroyDialog();

					Intent intent = new Intent();
					intent.putExtra("result", "result");
					ToastUtil.showTextToast(context, "兑换成功");
					// 发通知剩余流量刷新
					SendRequst.sendBroadcast(ExchangeActivity.this, httpImpl);
					// Result code 0 is Activity.RESULT_CANCELED, so a caller has to check for the
					// result extra, not the code, to detect a completed exchange.
					setResult(0, intent);
					finish();
				}
			}

			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				// The dialog is closed before branching, so it is gone on both the retry path and
				// the error toast path.
				destroyDialog();
				String str = (String) o;
				if ("MWC:0005".equals(str)) {
					setOneAgainLister(new ParentFragment.OneAgain() {

						@Override
						public void doOneAgain() {
							user200071();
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
		exchange_flow = (TextView) findViewById(R.id.exchange_flow);
		exchange_meb = (TextView) findViewById(R.id.exchange_meb);
		btn_dh = (Button) findViewById(R.id.btn_dh);
		yuer = (TextView) findViewById(R.id.textView4);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView2 = (TextView) findViewById(R.id.textView2);

		
		// The discount extra is shown as given, with a percent sign added.
		textView6.setText("折扣:" +discount + "%");
		// The coin cost after discount is flow_price × discount / 100. For example, flow_price 10
		// and discount 80 give 8.0, shown as 8.0个. Double.valueOf throws if either extra is
		// missing or not numeric.
		exchange_meb.setText((Double.valueOf( flow_price) *Double.valueOf(discount )/100)+"个");

		exchange_flow.setText(VOLUME+"M");

		textView5.setText(VOLUME+"M流量包"+"="+flow_price+"梦币");
		
		// Taps go to this activity's onClick, which reacts only to btn_dh.
		btn_dh.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_dh:
			user200071();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
