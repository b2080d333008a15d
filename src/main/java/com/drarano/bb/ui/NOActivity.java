/*
 * Shows the activity_no layout, with a title set to an in-development message through the base
 * class's dynamicSetHelp.
 */
package com.drarano.bb.ui;

import android.os.Bundle;

import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;

public class NOActivity extends ParentFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no);
		dynamicSetHelp("开发中..", this);
	}

}
