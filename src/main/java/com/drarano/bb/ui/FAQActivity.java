/*
 * A static screen that sets the FAQ layout and passes a fixed title to dynamicSetHelp; it has no
 * other logic.
 */
package com.drarano.bb.ui;

import android.os.Bundle;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;

public class FAQActivity extends ParentFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		dynamicSetHelp("常见问题",this);
		
	}

}
