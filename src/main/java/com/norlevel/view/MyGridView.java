package com.norlevel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's grid; it sits in a scroll view, so it shows all its rows.
 */
public class MyGridView extends NoScrollGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
