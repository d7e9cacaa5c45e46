/*
 * A LinearLayout that adds one string field, goodsid, with plain get and set; the three
 * constructors pass straight through to LinearLayout, so the view can be made in code or inflated
 * from XML.
 */
package com.pelritra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that carries a goods id, so a click handler can read back which item it shows.
 * The id is null until set.
 */
public class MyGoodsItemLinearLayout extends LinearLayout {


	private String goodsid;

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public MyGoodsItemLinearLayout(Context context) {
		super(context);
	}

	public MyGoodsItemLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGoodsItemLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
