/*
 * ImageView that carries an int index which callers set and later read back, for instance from one
 * click listener shared by many images. The index starts at 0, and all three constructors only
 * forward to ImageView.
 */
package com.pelritra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyIndexImageView extends ImageView {
	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public MyIndexImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyIndexImageView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public MyIndexImageView(Context context) {
		super(context);
	}

}
