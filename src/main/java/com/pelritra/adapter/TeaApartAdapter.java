/*
 * Lists tea houses with picture, name, distance, tag, address and phone, and responds to taps in
 * each row. getView binds a row and writes its position into the image, address and phone views,
 * which are custom views that carry an index. onClick reads that index back to find the TeaApart.
 * Tapping the picture or the address opens the map screen with the place's coordinates and
 * address, and tapping the phone starts a call.
 */
package com.pelritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelritra.activity.TeaApartMapActivity;
import com.pelritra.bean.TeaApart;
import com.pelritra.customview.MyIndexImageView;
import com.pelritra.customview.MyIndexTextView;
import com.pelritra.tea.R;

import java.util.List;

public class TeaApartAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<TeaApart>infolist;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	class ViewHolder{
		TextView name;
		TextView distance;
		TextView tag;
		MyIndexTextView showMap;
		MyIndexTextView phoneCall;
		MyIndexImageView imageView;
	}
	
	@Override
	public int getCount() {
		return infolist.size();
	}

	@Override
	public Object getItem(int position) {
		return infolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.teaapart_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_apart_name);
			holder.distance = (TextView) convertView.findViewById(R.id.item_apart_distance);
			holder.tag = (TextView) convertView.findViewById(R.id.item_tag);
			holder.showMap = (MyIndexTextView) convertView.findViewById(R.id.apartaddress);
			holder.phoneCall = (MyIndexTextView) convertView.findViewById(R.id.call_teaapart);
			// Listeners are attached only when a view is first inflated; later binds change only
			// the index that the shared handler reads.
			holder.showMap.setOnClickListener(this);
			holder.phoneCall.setOnClickListener(this);
			holder.imageView = (MyIndexImageView) convertView.findViewById(R.id.apartimage);
			holder.imageView.setOnClickListener(this);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}		
		// An image is requested only when the URL is non-null and non-empty; otherwise a recycled
		// row drops its earlier item's picture and any load still running for it.
		if (infolist.get(position).getImageUrl()!=null&&!infolist.get(position).getImageUrl().equals("")) {
			loader.displayImage(infolist.get(position).getImageUrl(), holder.imageView, options);
		}else{
			loader.cancelDisplayTask(holder.imageView);
			holder.imageView.setImageDrawable(null);
		}
		// Every bind resets the index, because a recycled view would otherwise point at the row it
		// showed before.
		holder.imageView.setIndex(position);
		holder.tag.setText(infolist.get(position).getTag());
		holder.name.setText(infolist.get(position).getName());
		// The distance is shown as given with an "m" suffix, so 350 becomes "350m"; no unit
		// conversion happens.
		holder.distance.setText(infolist.get(position).getDistance()+"m");
		holder.showMap.setText(infolist.get(position).getAddress());
		holder.showMap.setIndex(position);
		holder.phoneCall.setText(infolist.get(position).getPhone());
		holder.phoneCall.setIndex(position);
		return convertView;
	}

	public TeaApartAdapter(Context context, List<TeaApart> infolist) {
		this.context = context;
		this.infolist = infolist;
		// The same default drawable covers both loading and failure. EXACTLY_STRETCHED scales the
		// decoded image to the target size and enlarges small images when needed.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnLoading(R.drawable.default120x120) 
		.showImageOnFail(R.drawable.default120x120)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
	}

	@Override
	public void onClick(View v) {
		int index;
		
		switch (v.getId()) {
		// The picture and the address lead to the same map screen with the same three extras: lat
		// and lng as doubles, plus the address string.
		case R.id.apartimage:
			index = ((MyIndexImageView)v).getIndex();		
			Intent mapIntent = new Intent(context,TeaApartMapActivity.class);
			Bundle mapBundle = new Bundle();
			mapBundle.putDouble("lat", infolist.get(index).getLatitude());
			mapBundle.putDouble("lng", infolist.get(index).getLongitude());
			mapBundle.putString("address", infolist.get(index).getAddress());
			mapIntent.putExtras(mapBundle);
			context.startActivity(mapIntent);
			break;

		case R.id.call_teaapart:
			Intent callIntent = new Intent();
			index = ((MyIndexTextView)v).getIndex();
			callIntent.setAction(Intent.ACTION_CALL);//CALL系统平台自带拨打电话的意图动作
		 	String phone = infolist.get(index).getPhone();
			// A null, empty or literal "null" phone skips the call, and no activity starts.
			if (phone!=null&&!phone.equals("")&&!phone.equals("null")) {
				if (infolist.get(index).getPhone().contains(",")) {//如果有多个电话号码，默认只拨出第一个
				  // For "123,456", the number dialed is "123".
				  phone = phone.substring(0,phone.indexOf(","));
				}
				callIntent.setData(Uri.parse("tel:"+phone));//设置拨打的电话号码
				// ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
				// permission; without it, startActivity throws a SecurityException.
				context.startActivity(callIntent);
			}
			break;

		case R.id.apartaddress:
			index = ((MyIndexTextView)v).getIndex();		
		    Intent intent = new Intent(context,TeaApartMapActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putDouble("lat", infolist.get(index).getLatitude());
		    bundle.putDouble("lng", infolist.get(index).getLongitude());
		    bundle.putString("address", infolist.get(index).getAddress());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;

		default:
			break;
		}
		
	}

}
