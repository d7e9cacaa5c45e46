/*
 * Binds CommentInfo items to commontslistitem rows showing the commenter, the comment time, the
 * text and a star rating. Rows are reused through a ViewHolder kept in the view tag, and all four
 * views are rebound on every getView call, so a recycled row shows only the current comment. The
 * list is kept by reference; after setItemlist, the caller must call notifyDataSetChanged for the
 * list to redraw.
 */
package com.pelritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelritra.bean.CommentInfo;
import com.pelritra.tea.R;

import java.util.List;

public class MyCommontsListAdapter extends BaseAdapter {

	// 评论项
	private List<CommentInfo> itemlist;
	// 上下文对象
	private Context context;

	public List<CommentInfo> getItemlist() {
		return itemlist;
	}

	public void setItemlist(List<CommentInfo> itemlist) {
		this.itemlist = itemlist;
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.commontslistitem, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.itemusername);
			holder.date = (TextView) convertView
					.findViewById(R.id.itemcommontdate);
			holder.commonts = (TextView) convertView
					.findViewById(R.id.itemcommonts);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.itemratingbar);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		holder.name.setText(itemlist.get(position).getCommenter());
		holder.date.setText(itemlist.get(position).getCommentTime());
		holder.commonts.setText(itemlist.get(position).getCommentContent());
		// getCommentStars feeds RatingBar.setRating, which takes a float. The bar's star count and
		// step size from the layout decide how the value is drawn.
		holder.ratingBar.setRating(itemlist.get(position).getCommentStars());
		return convertView;
	}

	public MyCommontsListAdapter(Context context, List<CommentInfo> infolist) {
		this.context = context;
		itemlist = infolist;
	}

	class ViewHolder {
		TextView name;
		TextView date;
		TextView commonts;
		RatingBar ratingBar;
	}
}
