/*
 * Lists tea articles as rows of picture, title and publish time from a list of TeaArticle. The
 * constructor sets up one set of display options and takes the shared image loader. getView reuses
 * row views through a tagged ViewHolder and hands each article's image URL to the loader.
 */
package com.pelritra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelritra.bean.TeaArticle;
import com.pelritra.tea.R;

import java.util.List;

public class TeaCultureAdapter extends BaseAdapter {
	private Context context;
	private List<TeaArticle>itemlist;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	
	public List<TeaArticle> getItemlist() {
		return itemlist;
	}

	/**
	 * Swaps the list without a redraw; the rows change only after notifyDataSetChanged or a later
	 * rebind.
	 */
	public void setItemlist(List<TeaArticle> itemlist) {
		this.itemlist = itemlist;
	}

	class ViewHolder{
		TextView title;
		ImageView img;
		TextView date;		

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
			convertView = View.inflate(context, R.layout.teacultureitem, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
			holder.title = (TextView) convertView.findViewById(R.id.itemtitle);
			holder.date = (TextView) convertView.findViewById(R.id.itemdate);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The 120x90 default shows while the image loads and also if loading fails, because the
		// options set it for both cases.
		loader.displayImage(itemlist.get(position).getImgurl(), holder.img, options);
		holder.title.setText(itemlist.get(position).getName());
		// The publish time is shown exactly as the bean returns it, with no formatting here.
		holder.date.setText(itemlist.get(position).getPublishTime());
		
		return convertView;
	}
	
	public TeaCultureAdapter(Context context,List<TeaArticle>list){
		this.context = context;
		itemlist = list;
		// EXACTLY_STRETCHED scales the decoded bitmap to the view's size and enlarges small
		// images; RGB_565 uses two bytes per pixel and has no alpha.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnLoading(R.drawable.default120x90) 
		.showImageOnFail(R.drawable.default120x90)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
	}

}
