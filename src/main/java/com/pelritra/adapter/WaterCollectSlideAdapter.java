/*
 * Binds favourite water shops to rows of the waterlistitem layout. getView reuses row views
 * through a ViewHolder and fills the logo, name and address from the WaterShop at that index.
 * Logos are fetched by the application-wide ImageLoader with one options object, built in the
 * constructor, that caches images in memory and on disk.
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
import com.pelritra.bean.WaterShop;
import com.pelritra.tea.R;

import java.util.ArrayList;

/**
 * Lists the user's favourite water shops (logo, name, address) for the swipe list; deleting and
 * opening a shop are done by the list's owner.
 */
public class WaterCollectSlideAdapter extends BaseAdapter{
	private Context context;
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView itemtext2;
		ImageView location;
	}
	/**
	 * The caller's list itself; add or remove items through it, then call notifyDataSetChanged so
	 * that getCount and getView see the change.
	 */
	private ArrayList<WaterShop> mData;

	private DisplayImageOptions options;
	private ImageLoader loader;
	public WaterCollectSlideAdapter(Context context, ArrayList<WaterShop> list) {
		this.context = context;
		mData = list;

		// Failed loads show the default placeholder. RGB_565 drops alpha and uses half the bitmap
		// memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default120x90).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The singleton must already be initialised; MyLoderApplication does that when the process
		// starts.
		loader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {		
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = View.inflate(context, R.layout.waterlistitem, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.itemimg);
			holder.title = (TextView) view.findViewById(R.id.itemtitle);
			holder.itemtext2 = (TextView) view.findViewById(R.id.itemtext2);
			holder.location = (ImageView) view.findViewById(R.id.itemlocation);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The favourites show the location icon, which the record list hides in the same layout.
		holder.location.setVisibility(View.VISIBLE);
		loader.displayImage(mData.get(index).getLogo_url(), holder.img,options);
		holder.title.setText(mData.get(index).getShopName());
		// Set on every bind, in scaled pixels, because the same layout serves other lists and a
		// recycled row must not keep another size.
		holder.itemtext2.setTextSize(14);
		holder.itemtext2.setText(mData.get(index).getAddress());
		return view;
	}
}
