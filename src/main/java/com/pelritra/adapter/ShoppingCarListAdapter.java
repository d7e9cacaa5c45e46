/*
 * Shows shopping-cart items with a checkbox, quantity buttons and a picture, and keeps a
 * caller-supplied total-price TextView in step with them. getView binds each row and stamps its
 * position into the add, minus and image views. The adapter is their shared click listener and
 * uses that index to open goods details or change a quantity. A change in quantity or checked
 * state updates the item in the shared list, and refreshprice then recomputes the total from the
 * checked items.
 */
package com.pelritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.bean.ShoppingCarItem;
import com.pelritra.customview.MyImageView;
import com.pelritra.tea.R;

import java.util.List;

public class ShoppingCarListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<ShoppingCarItem>itemlist;
	private ImageLoader loader;
	private TextView totalprice;
	private DisplayImageOptions options;
	
	
	class ViewHolder{
		MyImageView img;
		TextView goodsname;
		TextView price;		
		TextView attribute;
		TextView numbers;
		CheckBox check;
		MyImageView add;
		MyImageView minus;	
		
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.shoppingcarlistitem, null);
			holder = new ViewHolder();
			holder.img = (MyImageView) convertView.findViewById(R.id.itemimg);
			holder.goodsname = (TextView) convertView.findViewById(R.id.itemgoodstitle);
			holder.price = (TextView) convertView.findViewById(R.id.itemprice);
			holder.attribute = (TextView) convertView.findViewById(R.id.itemattrbitute);
			holder.numbers = (TextView) convertView.findViewById(R.id.itemgoodsnum);
			holder.check = (CheckBox) convertView.findViewById(R.id.itemcheckbox);
			holder.minus = (MyImageView) convertView.findViewById(R.id.itemminus);
			holder.minus.setIsAdd(false);
			holder.add = (MyImageView) convertView.findViewById(R.id.itemadd);
			holder.add.setIsAdd(true);
			// One adapter-wide listener serves all rows; it finds the clicked row from the index
			// set on each bind, not from where the view sits in the list.
			holder.add.setOnClickListener(this);
			holder.minus.setOnClickListener(this);
			holder.img.setOnClickListener(this);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A blank URL and the literal text "null" both fall back to the bundled default picture
		// instead of starting a load.
		if (itemlist.get(position).getImgurl()!=null&&!itemlist.get(position).getImgurl().equals("")
				&&!itemlist.get(position).getImgurl().equals("null")) {
			loader.displayImage(itemlist.get(position).getImgurl(), holder.img, options);
		}else {
			holder.img.setImageResource(R.drawable.default120x120);
		}
		
		holder.goodsname.setText(itemlist.get(position).getGoodsname());
		holder.price.setText(itemlist.get(position).getPrice());
		holder.attribute.setText(itemlist.get(position).getAttribute());
		holder.numbers.setText(itemlist.get(position).getGoodsNumber()+"");
		
		// Indexes are reset on every bind because a recycled row's views still hold the position
		// of the row they showed before.
		holder.add.setIndex(position);
		holder.minus.setIndex(position);
		holder.img.setIndex(position);
		// The listener is swapped in before setChecked, so the state change fires this row's
		// listener rather than one left over from the recycled view's earlier position; it writes
		// the same state back and recomputes the total.
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				itemlist.get(position).setCheckstate(isChecked);
				refreshprice();
			}
		});
		if (itemlist.get(position).getCheckstate()) {
			holder.check.setChecked(true);
		}else {
			holder.check.setChecked(false);
		}
		
		return convertView;
	}
	
	public ShoppingCarListAdapter(Context context,List<ShoppingCarItem>itemlist,TextView tprice){

		this.context = context;
		this.itemlist = itemlist;
		totalprice = tprice;
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.img1)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
		
	}
	
	/**
	 * Sums price times quantity over checked items only, reading each price after dropping its
	 * first character; a checked "¥12.5" with quantity 2 adds 25.0. A price that does not parse
	 * after that throws NumberFormatException.
	 */
	private void refreshprice(){
		float tprice=0,toldprice = 0;
		for (int i = 0; i < itemlist.size(); i++) {
			if (itemlist.get(i).getCheckstate()) {
				toldprice += Float.valueOf(itemlist.get(i).getOldprice().substring(1));
				tprice += Float.valueOf(itemlist.get(i).getPrice().substring(1))*itemlist.get(i).getGoodsNumber();
			}
			
		}
		// Float concatenation always prints a decimal part, so a total of 25 shows as "¥25.0".
		totalprice.setText("¥"+tprice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.itemimg:
			int imgindex = ((MyImageView)v).getIndex();
		    Intent intent = new Intent(context,GoodsDetailActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putString("goodsId", itemlist.get(imgindex).getGoodsId());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.itemadd:
			int addindex = ((MyImageView)v).getIndex();
			// notifyDataSetChanged redraws the quantity text, and refreshprice then updates the
			// total, which counts the new quantity only if the item is checked.
			itemlist.get(addindex).setGoodsNumber(
					itemlist.get(addindex).getGoodsNumber()+1);
			notifyDataSetChanged();
			refreshprice();
			break;
		case R.id.itemminus:
			int index = ((MyImageView)v).getIndex();
			// This button never takes a quantity below 1; at 1, a click changes nothing.
			if (itemlist.get(index).getGoodsNumber()>1) {
				itemlist.get(index).setGoodsNumber(
						itemlist.get(index).getGoodsNumber()-1);
				notifyDataSetChanged();
				refreshprice();
			} 
			break;
		
		default:
			break;
		}
		
	}
	
	

}
