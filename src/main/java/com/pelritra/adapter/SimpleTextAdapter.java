/*
 * Shows one line of text per row, taken from the "itemtext" entry of each map in the list. Row
 * views are reused through a tagged ViewHolder.
 */
package com.pelritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritra.tea.R;

import java.util.List;
import java.util.Map;

public class SimpleTextAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>>itemlist;
	private Context context;
	
	private class ViewHolder{
		TextView item;
	}

	@Override
	public int getCount() {	
		return itemlist.size();
	}

	@Override
	public Object getItem(int position) {
		
		return itemlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.text_list_item, null);
			holder = new ViewHolder();
			holder.item = (TextView) convertView.findViewById(R.id.itemtext);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A map without "itemtext" gives null here and toString throws a NullPointerException; a
		// non-String value shows its toString form.
		holder.item.setText(itemlist.get(position).get("itemtext").toString());
		
		return convertView;
	}

	public SimpleTextAdapter(List<Map<String, Object>> itemlist, Context context) {
		this.itemlist = itemlist;
		this.context = context;
		
	}

}
