/*
 * Shows promotion items in a ListView that it finds through the host activity. init sets up the
 * image loader, attaches the adapter to an empty list, and then fillList adds five entries that
 * alternate between two titles and two banner drawables. The adapter reads infolist directly, so
 * the list must exist before the adapter is queried, and notifyDataSetChanged follows the
 * additions. Each item's button only shows a toast.
 */
package com.pelritra.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pelritra.tea.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeaActivityFragment extends Fragment {
	/**
	 * Each map holds imgurl, a drawable resource id stored as a string, and itemtitle.
	 */
	private List<Map<String, Object>> infolist;
	private ListView mlistview;
	private Activity activity;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new rows are inflated and their child views looked up; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.teaactivityitem,
						null);

				holder = new ViewHolder();

				holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
				holder.title = (TextView) convertView
						.findViewById(R.id.itemtitle);
				holder.show = (Button) convertView
						.findViewById(R.id.showrightnow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (infolist.get(position).get("imgurl") != null) {
				loader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(""
						+ infolist.get(position).get("imgurl")), holder.img,
						options);
			}
			holder.title
					.setText(infolist.get(position).get("itemtitle").toString());
			// A new listener is set on every bind and replaces the one left from the row's
			// previous position.
			holder.show.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(activity, "建设中···", 1000).show();
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView title;
			Button show;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return infolist.get(position);
		}

		@Override
		public int getCount() {
			return infolist.size();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();

		mlistview = (ListView) this.activity
				.findViewById(R.id.teaactivitylistview);
		// Created empty before setAdapter, so getCount returns 0 until fillList adds items.
		infolist = new ArrayList<Map<String, Object>>();
		mlistview.setAdapter(adapter);
		fillList();
	}

	private void fillList() {
		String[] titles = { "抢年货，80种精品茗茶八折让利", "超大分量徽将军春节大优惠" };
		int[] ids = { R.drawable.banner1, R.drawable.banner2 };
		// i % 2 alternates the pair: i = 0, 2 and 4 use the first title and banner1, and i = 1 and
		// 3 use the second title and banner2, giving five rows.
		for (int i = 0; i < 5; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The id is stored as a string so that getView can append it to the drawable scheme.
			map.put("imgurl", "" + ids[i % 2]);
			map.put("itemtitle", titles[i % 2]);
			infolist.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager adds the view to the container.
		return inflater.inflate(R.layout.teaactivityfragment, null);
	}
}
