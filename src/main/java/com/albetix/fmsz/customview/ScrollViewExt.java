/*
 * Scroll view that forwards each scroll-position change to one optional listener, passing itself
 * with the new and old offsets.
 */
package com.albetix.fmsz.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.albetix.fmsz.listener.ScrollViewListener;

/**
 * 滚动时通知ScrollViewListener的ScrollView
 */
public class ScrollViewExt extends ScrollView {
	/**
	 * At most one listener: setting another replaces it, and null turns notification off.
	 */
	private ScrollViewListener scrollViewListener = null;

	public ScrollViewExt(Context context) {
		super(context);
	}

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The superclass runs first, so the view's own handling is done before the listener sees
		// the offsets.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
