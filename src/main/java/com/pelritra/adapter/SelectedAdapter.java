/*
 * Backs a list of plain strings in which one row can be marked. The owner calls
 * setSelectedPosition on a tap, and getView then draws that row white, with a visible line and
 * green text. Every other row is drawn grey with the line hidden. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.pelritra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritra.tea.R;

import java.util.List;

/**
 * List adapter of plain texts that highlights at most one row, like SelectedAdapterLine does for
 * regions. selectedPos is -1 when nothing is selected.
 */
public class SelectedAdapter extends BaseAdapter {
/**
 * The caller's list is held, not copied; after changing it, call notifyDataSetChanged.
 */
private List<String>infolist;
private Context context;
/**
 * Compared with each position in getView; a value that no row has, such as -1 or one past the end,
 * highlights nothing.
 */
private int selectedPos = -1;
	public SelectedAdapter(Context context,List<String>objects) {
		this.context = context;
		this.infolist = objects;
	}
	public void setSelectedPosition(int pos){
		selectedPos = pos;
		// Redraws every visible row so the old highlight is cleared and the new one is drawn.
		notifyDataSetChanged();
	}

	class ViewHolder{
		TextView text;
		ImageView line;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ViewHolder keeps the two looked-up views, so findViewById runs only when a row is
		// first inflated.
		ViewHolder holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.province_list_line, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.itemtext);
			holder.line = (ImageView) convertView.findViewById(R.id.itemline);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the line, background and text colour, because a recycled row would
		// otherwise keep the styling of the row it last showed.
		if(selectedPos==position){
			holder.line.setVisibility(View.VISIBLE);
			holder.text.setBackgroundColor(Color.parseColor("#FFFFFF"));
			holder.text.setTextColor(context.getResources().getColor(R.color.green_back));
		}else{
			holder.text.setBackgroundColor(Color.parseColor("#f7f7f7"));
			holder.text.setTextColor(context.getResources().getColor(R.color.black_text_2));
			holder.line.setVisibility(View.GONE);
		}
		
		holder.text.setText(infolist.get(position));
		
		return convertView;
	}

	@Override
	public int getCount() {
		return infolist.size();
	}

	@Override
	public Object getItem(int position) {
		return infolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

}
