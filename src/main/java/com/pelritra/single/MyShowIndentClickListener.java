/*
 * A lazily created singleton click listener that holds a Context and a list of row maps; clicking
 * does nothing.
 */
package com.pelritra.single;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

public class MyShowIndentClickListener implements View.OnClickListener {

	private Context context;
	private List<Map<String, Object>> itemlist;

	public List<Map<String, Object>> getItemlist() {
		return itemlist;
	}

	public void setItemlist(List<Map<String, Object>> itemlist) {
		this.itemlist = itemlist;
	}

	private static MyShowIndentClickListener instance = null;

	private MyShowIndentClickListener(Context context) {
		this.context = context;
	}

	/**
	 * The context is kept only from the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static MyShowIndentClickListener getInstance(Context context) {
		if (instance == null) {
			instance = new MyShowIndentClickListener(context);
		}
		return instance;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
	}
}
