/*
 * LinearLayout that carries a String index which callers set and later read back, for instance
 * from a click listener shared by many rows. The index is null until set, and all three
 * constructors only forward to LinearLayout.
 */
package com.pelritra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyIndexLinearLayout extends LinearLayout {
	private String index;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public MyIndexLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyIndexLinearLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public MyIndexLinearLayout(Context context) {
		super(context);
	}

}
