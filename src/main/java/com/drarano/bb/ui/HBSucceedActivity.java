/*
 * Confirmation screen for a received packet. It reads isp and VOLUME from the Bundle stored under
 * the "bundle" extra, then shows the matching operator logo and a line such as "移动全网" + VOLUME +
 * "M" when isp is 1.
 */
package com.drarano.bb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;

public class HBSucceedActivity extends ParentFragmentActivity {

	
    private	TextView hb_rec_info;
    private ImageButton hb_back_home;
	/**接入網類型1.移動 2.電信 3.聯通*/
	private String isp;
	
	/**收到紅包內容*/
	private String VOLUME;
	
	/**紅包logo控件*/
	private ImageView	hb_isp_logo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hbsucceed);
		
		Intent intent=getIntent();
		Bundle bundle=intent.getBundleExtra("bundle");
		isp=bundle.getString("isp");
		VOLUME=bundle.getString("VOLUME");
		
		hb_isp_logo=(ImageView) this.findViewById(R.id.hb_isp_logo);
		hb_rec_info = (TextView) this.findViewById(R.id.hb_rec_info);
		// An isp other than "1", "2" or "3" leaves the logo and the text as the layout defines
		// them.
		if(isp.equals("1")){
			hb_isp_logo.setBackgroundResource(R.drawable.mobile_hongbao_icon);
			hb_rec_info.setText("移动全网"+VOLUME+"M");
		}else if(isp.equals("2")){
			hb_isp_logo.setBackgroundResource(R.drawable.telecom_hongbao_icon);
			hb_rec_info.setText("电信全网"+VOLUME+"M");
		}else if(isp.equals("3")){
			hb_isp_logo.setBackgroundResource(R.drawable.hongbao_unicom_icon);
			hb_rec_info.setText("联通全网"+VOLUME+"M");
		}
		
		// button1 closes only this screen.
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
                finish();
			}
		});
		findViewById(R.id.hb_back_home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Also closes the two earlier screens that are still open, through their static
				// instance fields (cleared when a screen is destroyed).
				if (PullMessageActivity.instance != null) {
					PullMessageActivity.instance.finish();
				}
				if (HongBaoActivity.instance != null) {
					HongBaoActivity.instance.finish();
				}
			}
		});
	}
}
