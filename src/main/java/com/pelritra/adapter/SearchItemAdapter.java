/*
 * Fills a grid of goods categories, each cell holding an image and a name, from a list of
 * GoodsCategoryInfo. The constructor builds one set of display options and takes the shared image
 * loader. getView reuses cells through a tagged ViewHolder and asks the loader to put each
 * category's image into its cell.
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
import com.pelritra.bean.GoodsCategoryInfo;
import com.pelritra.tea.R;

import java.util.List;

public class SearchItemAdapter extends BaseAdapter {
private Context context;
private List<GoodsCategoryInfo> itemlist;
private ImageLoader loader;
private DisplayImageOptions options;
	
	public List<GoodsCategoryInfo> getItemlist() {
	return itemlist;
}

/**
 * Replaces the backing list without redrawing; the grid shows the new items only after
 * notifyDataSetChanged is called.
 */
public void setItemlist(List<GoodsCategoryInfo> itemlist) {
	this.itemlist = itemlist;
}

	class ViewHolder{
		TextView title;
		ImageView img;		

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
			convertView = View.inflate(context, R.layout.searchgriditem, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
			holder.title = (TextView) convertView.findViewById(R.id.itemtext);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind; with memory and disk caching on, repeat URLs are served from cache,
		// and the placeholder shows while an image loads.
		loader.displayImage(itemlist.get(position).getImgUrl(), holder.img, options);
		holder.title.setText(itemlist.get(position).getCategoryName());
		
		return convertView;
	}
	
	public SearchItemAdapter(Context context,List<GoodsCategoryInfo> itemlist){
		this.context = context;
		this.itemlist = itemlist;
		// RGB_565 stores two bytes per pixel instead of four and has no alpha channel, which
		// halves bitmap memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default120x120) 
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
	}

}
