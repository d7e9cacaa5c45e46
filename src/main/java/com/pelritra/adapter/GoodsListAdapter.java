/*
 * Binds a list of GoodsInfo items to goods_list_item rows, each showing a thumbnail loaded through
 * the shared ImageLoader, the name, the sold count and a yuan price. When a search key has been
 * set through setSearchkey, the name comes from processGoodsTitleColor, which gets the key's
 * positions from findIndexArray and paints the key red and the other text black.
 * addGoodsToshopCart checks the connection and the saved login flag, sends a signed add-to-cart
 * request on a new thread, and sends a broadcast on success. The list and the Context passed to
 * the constructor are kept by reference.
 */
package com.pelritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.GoodsInfo;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListAdapter extends BaseAdapter {

	// 商品列表项
	private List<GoodsInfo> goodslist;
	// 上下文对象
	private Context context;
	// 图片加载类
	private DisplayImageOptions options;
	private ImageLoader loader;

	/**
	 * Null means no highlighting. getView reads it on every bind, so after changing it the list
	 * must be redrawn (for example with notifyDataSetChanged) for visible rows to update.
	 */
	private String searchkey;

	public String getSearchkey() {
		return searchkey;
	}

	public void setSearchkey(String searchkey) {
		this.searchkey = searchkey;
	}

	@Override
	public int getCount() {
		return goodslist.size();
	}

	@Override
	public Object getItem(int position) {
		return goodslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list offers no recycled view; otherwise the ViewHolder
		// kept in the tag saves the findViewById lookups. Image, name, sold count and price are
		// written on every call, so a recycled row shows none of the data from the row it last
		// held.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.goods_list_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
			holder.name = (TextView) convertView.findViewById(R.id.itemname);
			holder.commontsnum = (TextView) convertView
					.findViewById(R.id.itemcommontsnum);
			holder.solds = (TextView) convertView.findViewById(R.id.itemsoldnum);
			holder.price = (TextView) convertView.findViewById(R.id.itemprice);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();		
		loader.displayImage(goodslist.get(position).getImg_url(),
				holder.img, options);
		// The highlighted path sets a SpannableStringBuilder. The plain path sets the raw name,
		// which replaces any spans left from an earlier highlighted bind.
		if(searchkey != null)
		{
			holder.name.setText(processGoodsTitleColor(goodslist.get(position).getName(), searchkey));
		}else
		{
			holder.name.setText(goodslist.get(position).getName());
		}	
		holder.solds
				.setText("已售 " + goodslist.get(position).getSoldNum());
		holder.price.setText("¥ " + goodslist.get(position).getPrice());

		return convertView;
	}

	// 添加商品至购物车
		protected void addGoodsToshopCart(final int index) {
			// Stops with a toast when there is no connection, or when the loginstate flag in the
			// private USER_INFO preferences is false, which is also the result when the key is
			// missing.
			if (!NetworkUtil.isNetworkConnected(context)) {
				Toast.makeText(context, "网络连接不可用", Toast.LENGTH_LONG).show();
			} else {
				SharedPreferences sp = context.getSharedPreferences(
						"USER_INFO", Context.MODE_PRIVATE);
				boolean isLogined = sp.getBoolean("loginstate", false);
				if (!isLogined) {
					Toast.makeText(context, "未登录", 300)
							.show();
				} else {
					// The request runs on a new thread because HttpUtils.doget is called directly
					// and its result is parsed right after. goodslist is read again on that
					// thread, both for the request and for the broadcast.
					new Thread(new Runnable() {

						@Override
						public void run() {
							JSONObject obj;
							RequestParams params = new RequestParams();
							params.put("uid", "" + MyLoderApplication.uid);
							params.put("goods_id", goodslist.get(index).getId());
							params.put("goods_num", "" + 1);
							params.put("time",
									new Date().getTime() + "");
							// The sign is computed from params.toString() at this point, so it
							// covers uid, goods_id, goods_num and time only. The c and a routing
							// params are added after it and stay outside the signature; moving
							// them above this line would change the signed string.
							params.put("sign", CommonUtils
									.signConstruct(params.toString(), context));
							params.put("c", "shop_cart");
							params.put("a", "addGoodsToCart");
							try {
								String resultStr = HttpUtils.doget(
										context.getString(R.string.serverurl),
										params, "UTF-8");
								obj = new JSONObject(resultStr);
								String code = obj.getString("code");
								// Only code 1 counts as success. It broadcasts
								// "com.pelritra.tea.updateshopcarnum" with the goods id so the cart
								// count can update. Other codes and JSON errors end silently.
								if (Integer.valueOf(code) == 1) // 成功添加购物车
								{
									Intent broadcast = new Intent(
											"com.pelritra.tea.updateshopcarnum");
									Bundle bd = new Bundle();
									bd.putString("goodsid", goodslist.get(index).getId());
									broadcast.putExtras(bd);
									context.sendBroadcast(broadcast);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			}
		}

		public GoodsListAdapter(List<GoodsInfo> list, Context context) {
			this.goodslist = list;
			this.context = context;
			// Thumbnails stretch to fill the view, show default120x120 while loading, are cached
			// in memory and on disk, and decode as RGB_565, which uses two bytes per pixel instead
			// of four.
			options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.showImageOnLoading(R.drawable.default120x120)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			loader = ImageLoader.getInstance();
			
			// The color spans are created once here and reused by every processGoodsTitleColor
			// call.
			normalSpan = new ForegroundColorSpan(Color.BLACK);
			redSpan = new ForegroundColorSpan(Color.RED);
			normalSpan1 = new ForegroundColorSpan(Color.BLACK);
		}

		class ViewHolder {
			ImageView img;
			TextView name;
			TextView commontsnum;
			TextView solds;
			TextView price;
		}
		
		/**
		 * Collects the start positions of target in src as returned by indexOf. Each search
		 * resumes just past the end of the previous match, so the positions come out ascending and
		 * non-overlapping, which processGoodsTitleColor relies on.
		 */
		private List<Integer> findIndexArray(String src, String target)
		{
			List<Integer> indexes = new ArrayList<Integer>();
			int startindex = 0;
			while(src.indexOf(target, startindex) != -1)
			{			
				indexes.add(src.indexOf(target, startindex));
				startindex = src.indexOf(target, startindex)+target.length();
				if(startindex < src.length())
				{
					break;
				}
			}
			return indexes;
		}
		
		ForegroundColorSpan normalSpan, redSpan, normalSpan1;
		SpannableStringBuilder builder;
		private SpannableStringBuilder processGoodsTitleColor(String goodsName,String searchkey)
		{			
			List<Integer> keypos = findIndexArray(goodsName, searchkey);		
			SpannableStringBuilder ssb = new SpannableStringBuilder(goodsName);
			// start marks the end of the last painted range. Example: name "green tea", key "tea",
			// positions [6]. Range 0..6 is painted black and 6..9 red, and start becomes 9, which
			// equals the length, so no black tail is added.
			int start = 0;
			for(Integer i : keypos)
			{
				if(start != i)
				{
					ssb.setSpan(normalSpan, start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					start = i;
				}
				ssb.setSpan(redSpan, start, start+searchkey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start += searchkey.length();
			}
			
			// Any text after the last match gets the black span. With no matches, this paints the
			// whole name black from 0.
			if(start != goodsName.length())
				ssb.setSpan(normalSpan, start, goodsName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssb;
		}
}
