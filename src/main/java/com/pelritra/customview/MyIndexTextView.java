/*
 * A TextView subclass adding an int field, index, with getter and setter; it changes nothing about
 * how the text is shown, and the constructors forward to TextView so XML inflation works.
 */
package com.pelritra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView holding an int index (a list row) so one shared listener can tell views apart. The
 * index is 0 until set.
 */
public class MyIndexTextView extends TextView {
	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public MyIndexTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyIndexTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public MyIndexTextView(Context context) {
		super(context);
	}

}
