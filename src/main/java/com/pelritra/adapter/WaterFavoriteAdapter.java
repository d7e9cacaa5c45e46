/*
 * Feeds a list with one row per WaterShop, showing its logo, name and address plus a call button.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, loads the logo through
 * the shared ImageLoader and stamps the row position onto the button. The adapter is every
 * button's click listener, so onClick reads that position back and places a call to that shop. The
 * list given to the constructor is stored as is, so later changes to it show up only after the
 * adapter is notified.
 */
package com.pelritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.bean.WaterShop;
import com.pelritra.customview.MyIndexButton;
import com.pelritra.tea.R;

import java.util.ArrayList;

public class WaterFavoriteAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Holds a row's child views so a recycled row skips findViewById; it is stored as the row's
	 * tag.
	 */
	class ViewHolder {
		ImageView img;
		TextView title;
		TextView itemtext2;
		ImageView location;
		MyIndexButton callnow;
	}
	private ArrayList<WaterShop> mData;
	private Context context;

	private DisplayImageOptions options;
	private ImageLoader loader;
	public WaterFavoriteAdapter(Context context,
			ArrayList<WaterShop> data){
		mData = data;
		this.context = context;

		// Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel; a
		// failed load shows the default drawable.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.default290x200).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int index) {
		return mData.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return (position % 2 == 0 ? 0 : 1);
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if(view == null){
			view = View.inflate(context, R.layout.favoritewaterlist_item, null);
			holder = new ViewHolder();
			holder.img =(ImageView)view.findViewById(R.id.itemimg);
			holder.title =(TextView) view.findViewById(R.id.itemtitle);
			holder.itemtext2 =(TextView) view.findViewById(R.id.itemtext2);
			holder.location =(ImageView) view.findViewById(R.id.itemlocation);
			holder.callnow=(MyIndexButton) view.findViewById(R.id.water_call_now);
			// One listener serves all buttons; rows are told apart only by the index set on each
			// bind.
			holder.callnow.setOnClickListener(this);
			view.setTag(holder);
		}
		else{
			holder = (ViewHolder)view.getTag();
		}
		// Must run on every bind, since a recycled button still carries the position of the row it
		// showed before.
		holder.callnow.setIndex(index);
		holder.location.setVisibility(View.VISIBLE);
		loader.displayImage(mData.get(index).getLogo_url(), holder.img,options);

		holder.title.setText(mData.get(index).getShopName());
		holder.itemtext2.setTextSize(14);
		holder.itemtext2.setText(mData.get(index).getAddress());


		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.water_call_now:
			int index = ((MyIndexButton)v).getIndex();  
			
			Intent in = new Intent();
			
			in.setAction(Intent.ACTION_CALL);
			// Builds a URI such as "tel:" followed by the shop's phone; ACTION_CALL dials at once
			// and needs the call-phone permission.
			in.setData(Uri.parse("tel:"+mData.get(index).getPhone()));
			context.startActivity(in);
			break;

		default:
			break;
		}
		
	}
}
