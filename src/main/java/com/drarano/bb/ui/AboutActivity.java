/*
 * Screen with two actions: one opens ConfirmAgreementActivity, and the other starts a phone call
 * straight away to a fixed number through ACTION_CALL.
 */
package com.drarano.bb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;

public class AboutActivity extends ParentFragmentActivity {
	
	public Button callphone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		dynamicSetHelp("关于贝贝", this);

		findViewById(R.id.about_rule).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(), ConfirmAgreementActivity.class));
			}
		});
		callphone = (Button) findViewById(R.id.callphone);
		callphone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // ACTION_CALL places the call without showing the dialer first, and Android
				 // requires the CALL_PHONE permission for it; without that permission
				 // startActivity throws a SecurityException.
				 Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));  
				   startActivity(intent);
			}
		});
	}

}
