/*
 * Lists article categories in a grid. init sets up the handler, image options and views, then
 * loadTeaCategoryInfo fetches the category list on a worker thread unless the device is offline.
 * The handler turns the result into either a filled grid or the failure layout. fillGrid copies
 * each JSON entry into infolist, which the grid adapter reads. Tapping a cell opens
 * TeaCultureActivity with that category's id and name.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.bean.TeaNewsCategoryItem;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaNewsActivity extends Activity implements View.OnClickListener {
	private static final int LOAD_SUCCESS = 1;
	private TextView returnicon;
	private GridView teanewsgrid;
	/**
	 * Backing list for the grid adapter; only fillGrid adds to it, and it does so on the UI
	 * thread.
	 */
	private List<TeaNewsCategoryItem> infolist;
	private String responseMessage;
	private Handler handler;
	/**
	 * Set by the worker thread to the response's data array, or to null when the code is not 1,
	 * before the message is sent.
	 */
	private JSONArray data;
	private LinearLayout loadinglayout;
	private LinearLayout loadfailedlayout;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private BaseAdapter adapter;
	/**
	 * Sent only when the response cannot be parsed as the expected JSON; server results use the
	 * server code itself as the message type.
	 */
	protected static final int NETWORK_EXCEPTION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsactivity);
		init();

	}

	private void init() {
		handler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what carries the server code, so code 1 arrives as LOAD_SUCCESS, while other
				// codes fall to default, where the server msg is shown.
				switch (msg.what) {
				case LOAD_SUCCESS:
					fillGrid();
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					break;
				case NETWORK_EXCEPTION:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					break;
				default:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					showToash(responseMessage);
					break;
				}
			}
		};
		// The default image shows while loading and on failure. RGB_565 stores 2 bytes per pixel
		// instead of ARGB_8888's 4, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default120x90)
				.showImageOnFail(R.drawable.default120x90).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		loader = ImageLoader.getInstance();
		loadinglayout = (LinearLayout) findViewById(R.id.loadinglayout);
		loadfailedlayout = (LinearLayout) findViewById(R.id.loadingfailedlayout);

		returnicon = (TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		infolist = new ArrayList<TeaNewsCategoryItem>();
		teanewsgrid = (GridView) findViewById(R.id.teanewsgridview);
		teanewsgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(TeaNewsActivity.this,TeaCultureActivity.class);
				Bundle bundle = new Bundle();
				// position indexes infolist directly, because the adapter serves infolist in
				// order.
				bundle.putString("categoryId", infolist.get(position).getId());
				bundle.putString("categoryName", infolist.get(position).getName());
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		adapter = new TeaNewsGridAdapter();
		teanewsgrid.setAdapter(adapter);
		// Called after the handler and both layouts exist, because it toggles the layouts at once
		// and its thread posts to handler.
		loadTeaCategoryInfo();
	}

	/**
	 * Appends one item per array entry without clearing infolist, so each LOAD_SUCCESS adds
	 * entries. An entry missing id, name or img_url stops the loop there: it keeps the items added
	 * before it but skips notifyDataSetChanged.
	 */
	protected void fillGrid() {
		if (data != null) {
			try {
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					TeaNewsCategoryItem item = new TeaNewsCategoryItem();
					item.setId(obj.getString("id"));
					item.setName(obj.getString("name"));
					item.setImageUrl(obj.getString("img_url"));
					infolist.add(item);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadTeaCategoryInfo() {
		// When offline, no request is sent and the failure layout shows at once.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);
		} else {
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The category list request carries only c and a, with no uid or sign.
					RequestParams params = new RequestParams();
					params.put("c", "article_category");
					params.put("a", "list");
					try {
						String response = HttpUtils
								.doget(getString(R.string.serverurl), params,
										"UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						msg.what = Integer.valueOf(code);
						if (Integer.valueOf(code) == 1) {
							data = jsonObject.getJSONArray("data");
						} else {
							data = null;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					}
				}
			}).start();
		}
	}

	private class TeaNewsGridAdapter extends BaseAdapter {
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
			// Every item reports id 0; the click listener uses position instead.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled cells and takes their ViewHolder from the tag, so findViewById runs
			// only when a cell is first inflated.
			if (convertView == null) {
				convertView = View.inflate(TeaNewsActivity.this,
						R.layout.tea_news_gride_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.itemname);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.itemimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(infolist.get(position).getName());
			// The loader handles the request for the reused ImageView and applies the placeholder
			// and caching set in options.
			loader.displayImage(infolist.get(position).getImageUrl(),holder.icon, options);
			return convertView;
		}
		public class ViewHolder {
			TextView name;
			ImageView icon;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
	}

	private void showToash(String string) {
		Toast.makeText(this, string, 500).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start and end to the analytics library under the name "SplashScreen",
		// paired with the calls in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
