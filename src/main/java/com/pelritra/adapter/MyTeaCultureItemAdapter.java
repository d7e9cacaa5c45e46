/*
 * Binds TeaArticle items to teacultureitem rows showing a picture, the title and the publish time.
 * Articles without a usable image URL get default120x90 set directly; the others go through the
 * shared ImageLoader, which shows the same default while loading or on failure. Rows are reused
 * through a ViewHolder in the view tag. The list is kept by reference and swapped through
 * setItemlist, after which notifyDataSetChanged is needed.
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

public class MyTeaCultureItemAdapter extends BaseAdapter {

	// 茶文化文章项
	private List<TeaArticle> itemlist;
	// 上下文对象
	private Context context;
	// 图片加载类
	private DisplayImageOptions options;
	private ImageLoader loader;

	public List<TeaArticle> getItemlist() {
		return itemlist;
	}

	public void setItemlist(List<TeaArticle> itemlist) {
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
			convertView = View.inflate(context, R.layout.teacultureitem, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
			holder.title = (TextView) convertView.findViewById(R.id.itemtitle);
			holder.date = (TextView) convertView.findViewById(R.id.itemdate);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		// A URL counts as missing when it is null, empty or the literal text "null". An imgurl of
		// "null" therefore shows the default picture, with no request made.
		if (itemlist.get(position).getImgurl() == null
				|| itemlist.get(position).getImgurl().equals("")
				|| itemlist.get(position).getImgurl().equals("null")) // 没有图片时,使用默认图片
		{
			holder.img.setImageResource(R.drawable.default120x90);
		} else {
			loader.displayImage(itemlist.get(position).getImgurl(),
					holder.img, options);
		}
		holder.title.setText(itemlist.get(position).getName());
		holder.date.setText(itemlist.get(position).getPublishTime());
		return convertView;
	}

	public MyTeaCultureItemAdapter(Context context, List<TeaArticle> infolist) {
		this.context = context;
		itemlist = infolist;
		// Images stretch to fill the view, are cached in memory and on disk, and decode as
		// RGB_565, which uses half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.default120x90)
				.showImageOnFail(R.drawable.default120x90)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();

	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView date;
	}
}
