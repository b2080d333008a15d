/*
 * TextView that animates its current text in on next(). Over 400 ms the view slides up from one
 * full height below its place while fading from transparent to opaque.
 */
package com.drarano.bb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 滚动消息：next() 让下一条文字从下方滑入
 */
public class AutoTextView extends TextView {

	public AutoTextView(Context context) {
		super(context);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 切到下一条，随后 setText 的内容以动画显示
	 */
	public void next() {
		AnimationSet in = new AnimationSet(true);
		// Y goes from 1f to 0 relative to the view's own height, so the slide starts exactly one
		// view height lower.
		in.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				1f, Animation.RELATIVE_TO_SELF, 0));
		in.addAnimation(new AlphaAnimation(0f, 1f));
		in.setDuration(400);
		startAnimation(in);
	}
}
