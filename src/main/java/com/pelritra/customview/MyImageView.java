/*
 * An ImageView subclass adding two fields, index and isAdd, that are stored and read back but
 * never affect drawing or touch handling; the constructors pass through to ImageView so XML
 * inflation works.
 */
package com.pelritra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView holding an int index (a list row) and whether it is the "+" (isAdd true) or the
 * "-" button of a quantity control, so one shared listener can tell views apart. The index is 0
 * and isAdd false until set.
 */
public class MyImageView extends ImageView {
	private int index;
	private boolean isAdd;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The getter is named getIsAdd rather than isAdd, so callers and any reflection-based tools
	 * must use this name.
	 */
	public boolean getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context) {
		super(context);
	}

}
