/*
 * A Button subclass adding an int field, index, with getter and setter; it changes nothing about
 * how the button looks or behaves, and the constructors forward to Button so XML inflation works.
 */
package com.pelritra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button holding an int index (a list row) so one shared listener can tell views apart. The
 * index is 0 until set.
 */
public class MyIndexButton extends Button {
	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public MyIndexButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyIndexButton(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public MyIndexButton(Context context) {
		super(context);
	}

}
