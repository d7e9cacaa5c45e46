/*
 * Shows the goods of one category in a pull-to-refresh grid, 20 per page; the category's id and
 * name arrive as fragment arguments. loadGoodsByCategoryRemote fetches page 1 for the chosen sort
 * on a plain thread, stores the reply's data object in a field and posts a Message to handler. The
 * handler then rebuilds infolist on the main thread through fillGridInfo. Pulling up at the end
 * runs GetDataTask for the next page and appends its items, while choosing another sort starts
 * again from page 1. Tapping an item opens GoodsDetailActivity, and the return icon calls back to
 * the hosting activity.
 */
package com.pelritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.GoodsInfo;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindTeaListFragment extends Fragment implements View.OnClickListener {

	/**
	 * Status overlays: loadinglayout is visible while the first page is fetched, and
	 * loadfailedlayout when the network is down or a reply fails.
	 */
	private LinearLayout loadinglayout;
	private LinearLayout loadfailedlayout;
	private PullToRefreshGridView mgride;
	private TextView returnicon;
	private TextView title;
	private List<GoodsInfo> infolist;

	private RadioGroup sortTypeGroup;
	private ImageLoader loader;
	private DisplayImageOptions options;

	private JSONObject data;
	private Activity activity;

	private String categoryId = "";// 产品类别id
	/**
	 * Grid position of the goods last added to the cart; updateShopcart puts that item's id in its
	 * broadcast.
	 */
	private int currentgrideindex = 0;
	/**
	 * Sent as the sort parameter: 1 recommended, 2 sold count, 3 price, 4 comment count, following
	 * the radio buttons wired in init.
	 */
	private int sort_type_index = 1;
	private int[] sort_types = { R.string.recommended, R.string.soldnum,
			R.string.price, R.string.commontsnum };

	/**
	 * page is the page to request next, currentPage the last page loaded and totalNum the item
	 * total the server last reported; pull-up paging compares currentPage times pageSize with
	 * totalNum.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * The latest next-page task, kept so that a reload can cancel it.
	 */
	private GetDataTask pagetask;
	private int currentPage = 1;
	private int totalNum = 0;

	/**
	 * A reply of code 1 is sent as its success value and any other code as -1, which no case
	 * matches.
	 */
	protected static final int NETWORK_EXCEPTION = 2;// 网络异常
	private static final int LOAD_GOODSLIST_SUCCESS = 1;// 获取商品成功
	/**
	 * Sent after the server accepts a cart addition; the handler then calls updateShopcart.
	 */
	protected static final int ADDSHOPCART_SUCCESS = 3;

	/**
	 * Built in init on the main thread, so messages posted from the worker threads are handled
	 * there and may touch views.
	 */
	private Handler handler;
	/**
	 * The server's msg from the latest reply, written on worker threads and shown as a toast when
	 * a request fails.
	 */
	private String responseMessage;
	private OnReturnClickListener listener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Order matters: handler must exist before the first load at the end posts to it, and mgride
	 * must be found before initIndicator sets its labels. categoryName is already set, because
	 * onCreate runs before onActivityCreated.
	 */
	private void init() {
		// Items show default290x200 while loading and on failure, and are cached in memory and on
		// disk; RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.default290x200)
				.showImageOnFail(R.drawable.default290x200).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOAD_GOODSLIST_SUCCESS:
					// Rebuilds the grid from data, then hides both overlays.
					fillGridInfo();
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					break;
				case NETWORK_EXCEPTION:
					showToash("网络异常");
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					break;
				case ADDSHOPCART_SUCCESS:

					updateShopcart();
					break;
				// Reached by what = -1, meaning the reply code was not 1: the failure overlay
				// shows together with the server's msg.
				default:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					showToash(responseMessage);
					break;
				}
			};
		};
		returnicon = (TextView) activity.findViewById(R.id.goodsgridereturnicon);
		returnicon.setOnClickListener(this);
		title = (TextView) activity.findViewById(R.id.goodsgridetitle);
		title.setText(categoryName);
		loadinglayout = (LinearLayout) activity
				.findViewById(R.id.loadinggoodslist);
		loadfailedlayout = (LinearLayout) activity
				.findViewById(R.id.loadinggoodslistfailed);
		mgride = (PullToRefreshGridView) activity
				.findViewById(R.id.teagrideview);
		infolist = new ArrayList<GoodsInfo>();

		initIndicator();
		sortTypeGroup = (RadioGroup) activity
				.findViewById(R.id.sorttype_radiogroup);
		// Any change of sort reloads from page 1; an unknown id leaves the sort index as it was
		// but still reloads.
		sortTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sort_recommended:
					sort_type_index = 1;
					break;
				case R.id.sort_soldnum:
					sort_type_index = 2;
					break;
				case R.id.sort_price:
					sort_type_index = 3;
					break;
				case R.id.sort_commontsnum:
					sort_type_index = 4;
					break;
				default:
					break;
				}
				loadGoodsByCategoryRemote();
			}
		});
		// adapter is a field initialiser, so it already exists when init runs.
		mgride.setAdapter(adapter);
		// Pull-down does nothing; each load sets the mode to PULL_FROM_END, so only pull-up fires.
		mgride.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// More pages remain while the items loaded so far are fewer than the total. With
				// pageSize 20 and totalNum 45, pages 2 and 3 load (20 < 45, 40 < 45), then 60 ≥ 45
				// ends paging.
				if (currentPage * pageSize < totalNum) {
					page = currentPage + 1;
					pagetask = new GetDataTask();
					pagetask.execute();
				} else {
					// Nothing is left: the indicator is closed and pulling stays disabled until
					// the next reload sets PULL_FROM_END again.
					showToash("已刷新到最后一条");
					mgride.onRefreshComplete();
					mgride.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
		});
		mgride.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				// The tapped item's id goes to GoodsDetailActivity under goodsId; position indexes
				// infolist directly.
				bundle.putString("goodsId", infolist.get(position).getId());
				intent.putExtras(bundle);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		loadGoodsByCategoryRemote();
	}

	private void initIndicator() {

		// (true, false) selects the start labels and (false, true) the end labels; both get the
		// same text.
		ILoadingLayout startLabels = mgride.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向上拉动获取更多...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("放开获取更多...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mgride.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉动获取更多...");
		endLabels.setRefreshingLabel("正在刷新...");// 刷新时
		endLabels.setReleaseLabel("放开获取更多...");
	}

	/**
	 * Broadcasts the cart-count update action, with the id of the item at currentgrideindex under
	 * goodsid.
	 */
	protected void updateShopcart() {
		Intent intent = new Intent("com.pelritra.tea.updateshopcarnum");
		Bundle bundle = new Bundle();
		bundle.putString("goodsid", infolist.get(currentgrideindex).getId());
		intent.putExtras(bundle);
		activity.sendBroadcast(intent);
	}

	/**
	 * Replaces infolist with the first page. It clears the list, reads each entry of data's list
	 * array into a GoodsInfo, stores total in totalNum for paging, then refreshes the grid.
	 */
	protected void fillGridInfo() {
		try {
			if (data != null) {
				infolist.clear();
				JSONArray list = this.data.getJSONArray("list");
				// total 总条数
				totalNum = Integer.valueOf(this.data.getString("total"));
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);
					GoodsInfo goodsInfo = new GoodsInfo();
					goodsInfo.setId(obj.getString("id"));
					goodsInfo.setName(obj.getString("name"));
					goodsInfo.setPrice(obj.getString("price"));
					goodsInfo.setOldprice(obj.getString("original_price"));
					goodsInfo.setImg_url(obj.getString("images_url"));
					goodsInfo.setSoldNum(obj.getString("sold_num"));
					infolist.add(goodsInfo);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String categoryName;

	/**
	 * When offline, only the failure overlay and a toast appear. When online, paging is reset, the
	 * loading overlay shows and the request runs on a new thread.
	 */
	private void loadGoodsByCategoryRemote() {
		if (!NetworkUtil.isNetworkConnected(activity)) {
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);
		} else {
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			// The first page again: paging starts over.
			page = currentPage = 1;
			mgride.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			// A next page still loading is of the list before: it is not appended.
			if (pagetask != null)
				pagetask.cancel(false);
			// A cancelled task never reaches onPostExecute, so the pull-up indicator is closed
			// here instead.
			mgride.onRefreshComplete();
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("category_id", categoryId);
					params.put("sort", sort_type_index + "");
					params.put("page", page + "");
					params.put("page_size", pageSize + "");
					SharedPreferences preferences = activity
							.getSharedPreferences("CURRENT_ADDRESS",
									Context.MODE_PRIVATE);
					// City id from the CURRENT_ADDRESS preferences, sent as 0 when none is stored.
					params.put("site_city", preferences.getInt("id", 0) + "");
					params.put("c", "goods");
					params.put("a", "list");
					try {
						// The request runs on this worker thread; its result reaches the views
						// only through handler.
						String response = HttpUtils.doget(
								getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// The server code must be a numeric string. Code 1 is
						// LOAD_GOODSLIST_SUCCESS; any other code goes to the default branch.
						msg.what = Integer.valueOf(code) == 1 ? LOAD_GOODSLIST_SUCCESS : -1;
						if (Integer.valueOf(code) == 1) {
							data = jsonObject.getJSONObject("data");
						} else {
							data = null;
						}
						// data is set before the message is sent, so fillGridInfo reads this
						// request's reply.
						handler.sendMessage(msg);
					} catch (JSONException e) {
						// A reply that is not valid JSON posts NETWORK_EXCEPTION, which shows the
						// failure overlay.
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					}
				}
			}).start();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// When the activity does not implement OnReturnClickListener, the exception is ignored
			// and listener stays null.
			listener = (OnReturnClickListener) activity;
		} catch (Exception e) {
		}
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.findteafragment, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments carrying categoryId and categoryName, as
		// FindTeaFragment.showGoodsListFragment sets them; without arguments, getArguments returns
		// null and the next line throws.
		Bundle bundle = getArguments();
		categoryId = bundle.getString("categoryId");
		categoryName = bundle.getString("categoryName");
	}

	@Override
	public void onClick(View v) {
		// Only the return icon is registered with this listener, in init.
		switch (v.getId()) {
		case R.id.goodsgridereturnicon:
			listener.onReturnClick();
			break;
		}
	}

	private void addGoodsToShopCar(final int position) {
		if (!NetworkUtil.isNetworkConnected(activity)) {
			showToash("网络连接不可用");
		} else {
			SharedPreferences preferences = activity.getSharedPreferences(
					"USER_INFO", Context.MODE_PRIVATE);
			if (!preferences.getBoolean("loginstate", false)) {
				Toast.makeText(activity, "未登录", 300).show();
			} else {

				new Thread(new Runnable() {

					@Override
					public void run() {
						RequestParams params = new RequestParams();
						params.put("uid", "" + MyLoderApplication.uid);
						params.put("goods_id", infolist.get(position).getId());
						params.put("goods_num", "1");
						params.put("time", new Date().getTime() + "");
						params.put("sign",
								CommonUtils.signConstruct(params.toString(),
										activity));
						params.put("c", "shop_cart");
						params.put("a", "addGoodsToCart");
						try {
							String response = HttpUtils.doget(getString(R.string.serverurl), params, "UTF-8");
							JSONObject jsonObject = new JSONObject(response);
							String code = jsonObject.getString("code");
							responseMessage = jsonObject.getString("msg");
							Log.i("resultmessage", "message :" + responseMessage);
							Message msg = new Message();
							// Any code but 1 goes to the default branch, which shows the server's msg.
							msg.what = -1;
							if (Integer.valueOf(code) == 1) {

								msg.what = ADDSHOPCART_SUCCESS;
								currentgrideindex = position;
							}
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Grid adapter over infolist. getCount and getItem read the list directly, so every change to
	 * infolist must be followed by notifyDataSetChanged on the main thread.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; its ViewHolder is kept
			// in the tag, so reuse skips the findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.teatoolgirdeitem, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
				holder.name = (TextView) convertView
						.findViewById(R.id.itemname);
				holder.solds = (TextView) convertView
						.findViewById(R.id.itemsoldnum);
				holder.price = (TextView) convertView
						.findViewById(R.id.itemprice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Loads asynchronously with options, showing the placeholder until the image arrives.
			loader.displayImage(infolist.get(position).getImg_url(), holder.img,
					options);
			holder.name.setText(infolist.get(position).getName());
			holder.solds.setText("已售出 " + infolist.get(position).getSoldNum());
			holder.price.setText("¥ " + infolist.get(position).getPrice());

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; clicks use position instead.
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

		class ViewHolder {
			ImageView img;
			TextView name;
			TextView solds;
			TextView price;
		}
	};

	protected void showItemDetail() {
		startActivity(new Intent(activity,
				GoodsDetailActivity.class));
		activity.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	private void showToash(String string) {
		Toast.makeText(activity, string, 500).show();
	}

	/**
	 * Implemented by the hosting activity and called when the return icon is tapped.
	 */
	public interface OnReturnClickListener {
		public void onReturnClick();

	}

	/**
	 * Loads page number page in the background and, on the main thread, appends its items to
	 * infolist.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		/** This page's reply, kept apart from the first page's. */
		private JSONObject data;

		@Override
		protected Void doInBackground(Void... params) {
			RequestParams reqparams = new RequestParams();
			reqparams.put("category_id", categoryId);
			reqparams.put("sort", sort_type_index + "");
			reqparams.put("page", page + "");
			reqparams.put("page_size", pageSize + "");
			SharedPreferences preferences = activity.getSharedPreferences(
					"CURRENT_ADDRESS", Context.MODE_PRIVATE);
			reqparams.put("site_city", preferences.getInt("id", 0) + "");
			reqparams.put("c", "goods");
			reqparams.put("a", "list");
			try {
				String response = HttpUtils.doget(
						getString(R.string.serverurl), reqparams, "UTF-8");
				JSONObject jsonObject = new JSONObject(response);
				String code = jsonObject.getString("code");
				responseMessage = jsonObject.getString("msg");
				Log.i("resultmessage", "message :" + responseMessage);
				// A code other than 1 leaves data null, so onPostExecute shows the server's msg.
				if (Integer.valueOf(code) == 1) {
					data = jsonObject.getJSONObject("data");
				} else {
					data = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A bad reply also posts NETWORK_EXCEPTION, which shows the failure overlay, and
				// onPostExecute then toasts responseMessage.
				handler.sendEmptyMessage(NETWORK_EXCEPTION);
				data = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the pull-up indicator on success and on failure alike.
			mgride.onRefreshComplete();
			if (data == null) {
				showToash(responseMessage);
			} else {
				try {
					// Counts the page just received: after page 2 arrives, currentPage is 2, so
					// the next pull compares 2 × 20 with totalNum.
					currentPage++;
					JSONArray list = data.getJSONArray("list");
					totalNum = Integer.valueOf(data.getString("total"));
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						GoodsInfo goodsInfo = new GoodsInfo();
						goodsInfo.setId(obj.getString("id"));
						goodsInfo.setName(obj.getString("name"));
						goodsInfo.setPrice(obj.getString("price"));
						goodsInfo.setOldprice(obj.getString("original_price"));
						goodsInfo.setImg_url(obj.getString("images_url"));
						goodsInfo.setSoldNum(obj.getString("sold_num"));
						// Appended here, unlike fillGridInfo, which clears the list first.
						infolist.add(goodsInfo);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
