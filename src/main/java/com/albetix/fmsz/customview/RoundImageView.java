/*
 * Another pass-through subclass of the hdodenhof circular image view, not a rounded-corner view;
 * each constructor only calls the library's.
 */
package com.albetix.fmsz.customview;

import android.content.Context;
import android.util.AttributeSet;

public class RoundImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
