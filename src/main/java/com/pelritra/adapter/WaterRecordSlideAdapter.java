/*
 * Adapts a list of WaterRecord entries to rows showing an image, the shop name and a date, reusing
 * row views through a ViewHolder kept as each view's tag. The row's location icon is always
 * hidden, and the image is loaded from a drawable resource rather than from a web address.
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
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pelritra.bean.WaterRecord;
import com.pelritra.tea.R;

import java.util.ArrayList;

public class WaterRecordSlideAdapter extends BaseAdapter{
	private Context context;
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView itemtext2;
		ImageView location;
	}
	private ArrayList<WaterRecord> mData;

	private DisplayImageOptions options;
	private ImageLoader loader;
	public WaterRecordSlideAdapter(Context context, ArrayList<WaterRecord> list) {
		this.context = context;
		mData = list;

		 // EXACTLY_STRETCHED scales the bitmap to the target view's size, stretching if needed;
		 // separate drawables show while loading and on failure, and results are cached in memory
		 // and on disk.
		 options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.default120x90).showImageOnLoading(R.drawable.default120x120).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		loader = ImageLoader.getInstance();
	}

	@Override
	public int getItemViewType(int position) {
		return (position % 2 == 0 ? 0 : 1);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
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
		// A new row is inflated only when none is recycled; the holder built here serves every
		// later bind of that view.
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

		// Hidden on each bind, so no row shows the location icon whatever the layout sets.
		holder.location.setVisibility(View.GONE);
		loader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(mData.get(index).getImageUrl() + ""), holder.img,options);
		holder.title.setText(mData.get(index).getShopName());
		// setTextSize takes sp units, so the date line is 13 sp.
		holder.itemtext2.setTextSize(13);
		holder.itemtext2.setText(mData.get(index).getDate());
		return view;
	}
}
