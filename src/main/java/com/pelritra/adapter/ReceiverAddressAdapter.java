/*
 * Shows a list of receiver addresses, one map of string keys per row, in rows inflated from a
 * single layout. getView reuses recycled rows through a ViewHolder kept as the row's tag. It then
 * fills in receiver, phone and address, and picks the default-marker label and text color. The
 * list is held by reference, so it is the same list the caller passed in.
 */
package com.pelritra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritra.tea.R;

import java.util.List;
import java.util.Map;

public class ReceiverAddressAdapter extends BaseAdapter {
	/**
	 * Each map must hold itemreceiver, itemphone, itemaddress and isdefault; a missing key yields
	 * null here and toString throws a NullPointerException.
	 */
	private List<Map<String, Object>>itemlist;
	private Context context;
	
	class ViewHolder{
		TextView address;
		TextView adddefault;
		TextView phone;
		TextView receiver;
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
			convertView = View.inflate(context, R.layout.receiveadditem, null);
			holder = new ViewHolder();
			holder.receiver = (TextView) convertView.findViewById(R.id.itemreciever);
			holder.phone = (TextView) convertView.findViewById(R.id.itemphone);
			holder.adddefault = (TextView) convertView.findViewById(R.id.itemdefault);
			holder.address = (TextView) convertView.findViewById(R.id.itemadd);
			convertView.setTag(holder);
		}else{
			// A recycled row carries the holder built when it was first inflated, so findViewById
			// runs only once per row view.
			holder = (ViewHolder) convertView.getTag();
		}		
		
		holder.receiver.setText(itemlist.get(position).get("itemreceiver").toString());
		holder.phone.setText(itemlist.get(position).get("itemphone").toString());
		holder.address.setText("　　　"+itemlist.get(position).get("itemaddress").toString());
		
		// Only the String "1" marks the default entry; an Integer 1 or any other value takes the
		// else branch, because equals compares against a String.
		if (itemlist.get(position).get("isdefault").equals("1")) {
			holder.adddefault.setTextColor(Color.parseColor("#0fae4f"));
			holder.adddefault.setText("[默认]");
		} else {
			holder.adddefault.setTextColor(Color.parseColor("#CCCCCC"));
			holder.adddefault.setText("[设为默认]");
		}
		
		return convertView;
	}

	public List<Map<String, Object>> getItemlist() {
		return itemlist;
	}

	public void setItemlist(List<Map<String, Object>> itemlist) {
		this.itemlist = itemlist;
	}

	public ReceiverAddressAdapter(List<Map<String, Object>> itemlist, Context context) {
		this.itemlist = itemlist;
		this.context = context;
		
	}

}
