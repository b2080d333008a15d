/*
 * Builds a one-button dialog from the meb_dialog layout and pins its window to a fixed place on
 * the screen. Each constructor sets the layout first, then positions the window, then looks up the
 * sure button, because findViewById only finds views once the content view is set. A click
 * listener can be passed at construction or attached later through showDialog, and the
 * three-argument constructor also writes a message into textView2.
 */
package com.drarano.bb.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drarano.bb.R;

public class MebDialog extends Dialog {
	
	// 确定按钮
	private Button sure;
	
	/**
	 * No listener is attached here; showDialog can attach one after construction.
	 */
	public MebDialog(Context context) {
		
		super(context, R.style.signin_dialog_style);
		
		setContentView(R.layout.meb_dialog);
				
		// The context must be an Activity, because the cast is needed to reach its WindowManager;
		// any other Context throws ClassCastException here.
		settingDialogPostion((Activity) context);
		
		sure = (Button) findViewById(R.id.sure);
		
		
	}
	
	public MebDialog(Context context , View.OnClickListener clickListener) {
		
		super(context, R.style.signin_dialog_style);
		
		setContentView(R.layout.meb_dialog);
		
		settingDialogPostion((Activity) context);
		
		sure = (Button) findViewById(R.id.sure);
		
		sure.setOnClickListener(clickListener);
	}
	
	public MebDialog(Context context , View.OnClickListener clickListener,String message) {
		
		super(context, R.style.signin_dialog_style);
		
		setContentView(R.layout.meb_dialog);
		
		settingDialogPostion((Activity) context);
		
		sure = (Button) findViewById(R.id.sure);
		
		sure.setOnClickListener(clickListener);
		
		TextView txtview = (TextView) findViewById(R.id.textView2);
		
		txtview.setText(message);
		
	}
	
	/**
	 * Does not show the dialog; it only replaces the click listener on sure.
	 */
	public void showDialog(View.OnClickListener clickListener) {
		
		sure.setOnClickListener(clickListener);
		
	}
	/**
     * 设置Dialog位置
     */
    @SuppressLint("RtlHardcoded")
	public void settingDialogPostion(Activity context) {

	    Window dialogWindow = this.getWindow();
	    WindowManager m = context.getWindowManager();
	    dialogWindow.setBackgroundDrawableResource(R.color.transparent3);
	    Display d = m.getDefaultDisplay();
	    WindowManager.LayoutParams p = dialogWindow.getAttributes();
	    // Width is 70% of the display and x is 15%, so the left and right margins match: on a
	    // 1080-pixel-wide display, width 756 and x 162 leave 162 pixels on each side.
	    p.width = (int) ((d.getWidth()) * 0.7);
	    p.x = (int) ((d.getWidth()) * 0.15);
	    // Integer arithmetic, multiplying before dividing: a 1920-pixel-high display gives 1920 *
	    // 1 / 3 = 640, minus 50 = 590 pixels from the top.
	    p.y = ((d.getHeight()) * 1 / 3 - 50); // 高度设置为屏幕的1/3
	    p.alpha = 1.0f;
	    // TOP | LEFT makes x and y offsets from the top-left corner; LEFT rather than START is why
	    // the RtlHardcoded lint warning is suppressed.
	    dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
	    // The edits to p take effect only once they are written back here.
	    dialogWindow.setAttributes(p);
    }
}
