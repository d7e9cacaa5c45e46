/*
 * Binds GoodsInfo items to storebabyitem rows showing a thumbnail, a title, the current price and
 * the old price struck through. Images come from the shared ImageLoader, which shows
 * default120x120 while loading and on failure. The list is kept by reference and can be swapped
 * through setItemlist.
 */
package com.pelritra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelritra.bean.GoodsInfo;
import com.pelritra.tea.R;

import java.util.List;

public class MyBabyListAdapter extends BaseAdapter {

	// 发现宝贝项
	private List<GoodsInfo> itemlist;
	// 上下文对象
	private Context context;
	// 图片加载类
	private DisplayImageOptions options;
	private ImageLoader loader;

	public List<GoodsInfo> getItemlist() {
		return itemlist;
	}

	/**
	 * Replacing the list does not redraw anything by itself; the caller has to call
	 * notifyDataSetChanged afterwards. From then on, getCount and getView read the new list.
	 */
	public void setItemlist(List<GoodsInfo> itemlist) {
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
		// A new row is inflated only when none is recycled. Otherwise the ViewHolder stored in its
		// tag is reused, and all four views are rebound below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.storebabyitem, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
			holder.title = (TextView) convertView
					.findViewById(R.id.itemtitle);
			holder.price = (TextView) convertView.findViewById(R.id.itemprice);
			holder.priceold = (TextView) convertView.findViewById(R.id.itempriceold);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		loader.displayImage(itemlist.get(position).getImg_url(),
				holder.img, options);
		holder.title.setText(itemlist.get(position).getName());
		holder.price.setText(itemlist.get(position).getPrice());	
		holder.priceold.setText(itemlist.get(position).getOldprice());	
		// Set on every bind, so a recycled row also keeps the strike-through line on the old
		// price.
		holder.priceold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 给原价加删除线

		return convertView;
	}

	public MyBabyListAdapter(Context context, List<GoodsInfo> infolist) {
		this.context = context;
		itemlist = infolist;
		// Both loading and failure show default120x120. Images stretch to the view and are cached
		// in memory and on disk as RGB_565.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.default120x120)
				.showImageOnFail(R.drawable.default120x120)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView price;
		TextView priceold;
	}
}
