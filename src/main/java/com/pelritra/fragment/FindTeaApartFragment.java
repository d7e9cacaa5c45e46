/*
 * Finds tea houses near the device's location and shows them in a pull-to-refresh list, filtered
 * by a radius or a district and ordered by a chosen sort. The flow runs as follows: init starts
 * the location client; the first fix stores the coordinates and city and posts LOCATION_SUCCESS;
 * the handler then stops the client, loads the first page on a worker thread and adds the city's
 * districts from the local database. The worker threads hand results back through the shared
 * fields data and responseMessage plus a handler message. Pull-up runs GetDataTask to append later
 * pages, and every choice made in the popup reloads from the first page.
 */
package com.pelritra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.pelritra.activity.TeaApartMarkMapActivity;
import com.pelritra.adapter.SelectedAdapter;
import com.pelritra.adapter.TeaApartAdapter;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.AddressInfo;
import com.pelritra.bean.TeaApart;
import com.pelritra.tea.R;
import com.pelritra.util.DBManager;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindTeaApartFragment extends Fragment implements View.OnClickListener {
	/**
	 * Message codes for the handler. GET_DATA_SUCCESS equals the server's success code 1, which is
	 * why loadApartInfo can use the parsed code directly as msg.what.
	 */
	protected static final int GET_DATA_SUCCESS = 1;
	protected static final int LOCATION_FAILED = 4;
	protected static final int LOCATION_SUCCESS = 3;
	protected static final int NET_WORK_EXCEPTION = 2;
	private BDLocationListener bdListener;
	private LocationClient mLocationClient;
	private TextView range;
	private TextView sort;
	private PopupWindow rangePopupWindow = null;
	private LinearLayout rangeLayout;
	private List<Map<String, Object>> areadetailinfo;
	private List<String> arealistinfo;
	private BaseAdapter areadetailadapter;

	private BaseAdapter sorttypeadapter;
	private SelectedAdapter areaadapter;

	private LinearLayout sorttypeLayout;
	private ListView sorttype;
	private List<Map<String, Object>> sorttypeinfo;
	private LinearLayout rangelayout;
	private ListView rangearea;
	private ListView rangedetail;
	private double latitude;
	private double longitude;
	private Activity activity;
	private String address;
	private String province;
	private String city;
	private String district;
	private String street;
	private SharedPreferences preferences;
	/**
	 * Server message or local error text, written by the worker threads and shown on the main
	 * thread by the handler's default branch or by GetDataTask.onPostExecute.
	 */
	private String responseMessage;
	/**
	 * The "data" object of the last reply. It is null after a failed request, and fillList and
	 * onPostExecute read it only after a success.
	 */
	private JSONObject data = null;
	private String currentLocation = "";
	private MyLocationConfiguration.LocationMode tempMode = MyLocationConfiguration.LocationMode.COMPASS;
	private PullToRefreshListView apartlist;
	private BaseAdapter adapter;
	private ArrayList<TeaApart> infolist;
	private TextView emptyText;
	private ImageButton gomarkmap;
	/**
	 * Radius in metres, sent as "distance" only while selectArea is empty. It starts at 10000, and
	 * the distance list then offers 1000 to 6000.
	 */
	private int aroundDistance = 10000;
	private int sorttypevalue = 1;
	private int ordertypevalue = 1;
	/**
	 * Page number that GetDataTask requests, set to currentPage + 1 just before each pull-up.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Pages already shown. loadApartInfo resets it to 1, and it grows only when a later page
	 * arrives.
	 */
	private int currentPage = 1;
	/**
	 * Total row count from the server. With pageSize 20 and a total of 45, pull-up fetches after
	 * page 1 (20 < 45) and after page 2 (40 < 45), then stops at page 3 (60 is not below 45).
	 */
	private int totalNum = 0;
	/**
	 * An empty value means filtering by radius. Otherwise the district name is sent as "area"
	 * instead of "distance".
	 */
	private String selectArea = "";
	private LinearLayout loadinglayout;
	private LinearLayout loadfailedlayout;
	private DBManager manager;
	/**
	 * Labels of the four sort entries in list order. The sort click handler maps each position to
	 * a sort and order pair.
	 */
	private int[] ids = { R.string.apartsort1, R.string.apartsort2,
			R.string.apartsort3, R.string.apartsort4 };

	/**
	 * Receives posts from the location listener and the worker thread, so that the views are
	 * changed only here and in the AsyncTask callbacks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				loadinglayout.setVisibility(View.INVISIBLE);
				loadfailedlayout.setVisibility(View.INVISIBLE);
				fillList();
				break;
			case LOCATION_SUCCESS:

				// Stopping the client ends the repeating scans set by setScanSpan(1000), so a
				// single fix triggers the load. Both branches load the first page.
				if (mLocationClient.isStarted()) {
					mLocationClient.stop();
					loadApartInfo();
				} else {
					loadApartInfo();
				}

				fillArea();
				break;
			case LOCATION_FAILED:
				showToash("获取地址失败，请检查网络或GPS");
				// After a failed fix the client is stopped, and the shown code does not start it
				// again.
				mLocationClient.stop();
				break;
			// Reached by NET_WORK_EXCEPTION and by any other what value. It hides both progress
			// layouts and shows the text the worker left in responseMessage.
			default:
				loadinglayout.setVisibility(View.INVISIBLE);
				loadfailedlayout.setVisibility(View.INVISIBLE);
				showToash(responseMessage);
				break;
			}
		};
	};

	protected void loadAreaInfo() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are looked up through the activity, so they must already be attached, which
		// they are by onActivityCreated.
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		manager = new DBManager(activity);
		preferences = activity.getSharedPreferences("CURRENT_ADDRESS",
				Context.MODE_PRIVATE);
		emptyText = (TextView) activity.findViewById(R.id.noapartremind);
		// The client and its listener are set up here, but start() runs only at the end of init,
		// once the list and adapter it will feed exist.
		mLocationClient = new LocationClient(activity);
		InitLocation();
		loadinglayout = (LinearLayout) activity
				.findViewById(R.id.findtealoadinglayout);
		loadfailedlayout = (LinearLayout) activity
				.findViewById(R.id.findtealoadingfailedlayout);
		range = (TextView) activity.findViewById(R.id.distance_range);
		sort = (TextView) activity.findViewById(R.id.teaapart_sort_type);
		range.setOnClickListener(this);
		sort.setOnClickListener(this);
		infolist = new ArrayList<TeaApart>();

		apartlist = (PullToRefreshListView) activity
				.findViewById(R.id.teaapart_list);
		initIndicator();
		apartlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pages are requested only while the rows shown so far cover less than totalNum.
				if (currentPage * pageSize < totalNum) {
					page = currentPage + 1;
					new GetDataTask().execute();
				} else {
					showToash("已刷新到最后一条");
					apartlist.onRefreshComplete();
					// Turning pull-up off stops further requests. loadApartInfo sets PULL_FROM_END
					// again when the list is reloaded.
					apartlist.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
		});
		// The adapter holds infolist itself. fillList and GetDataTask change that list in place
		// and then notify the adapter.
		adapter = new TeaApartAdapter(activity, infolist);
		apartlist.setAdapter(adapter);
		gomarkmap = (ImageButton) activity
				.findViewById(R.id.markmapimagebutton);
		gomarkmap.setOnClickListener(this);

		mLocationClient.start();
		initRange();
	}

	private void initIndicator() {
		// The two flags pick which loading layouts the proxy addresses: true for the start, false
		// for the end.
		ILoadingLayout startLabels = apartlist.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("向上拉动获取更多...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("放开获取更多...");
	}

	private void loadApartInfo() {
		// Before the first location fix there is no city to ask for; the fix loads the list with the
		// filters chosen meanwhile.
		if (city == null) {
			return;
		}
		// Without a network the spinners are hidden and nothing is sent, so the rows already shown
		// stay.
		if (!NetworkUtil.isNetworkConnected(activity)) {
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);
		} else {
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			// The first page again: paging starts over.
			currentPage = 1;
			// A reload re-enables pull-up, which may have been disabled after the last page of an
			// earlier query.
			apartlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					Log.i("city",
							preferences.getString("cityName", ""));
					// Every occurrence of 市 is removed from the stored city name before it is
					// sent.
					city = city.replace("市", "");
					params.put("city",
							city);
					params.put("lat", latitude + "");
					params.put("lng", longitude + "");
					params.put("sort", sorttypevalue + "");
					if (!selectArea.equals("")) {
						params.put("area", selectArea);
					} else {
						params.put("distance", aroundDistance + "");
					}

					params.put("order", ordertypevalue + "");
					params.put("page_size", pageSize + "");
					// This path always asks for page 1, and its reply replaces the rows through
					// fillList.
					params.put("page", "1");
					params.put("time", new Date().getTime() + "");
					// The signature is computed over the parameters added so far. "c" and "a" are
					// added afterwards, so they are not part of the signed string.
					params.put("sign",
							CommonUtils.signConstruct(params.toString(),
									activity));
					params.put("c", "teaShop");
					params.put("a", "nearList");
					try {
						String response;
						response = HttpUtils.doPost(
								getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// Code 1 is handled as GET_DATA_SUCCESS; any other code is sent as
						// NET_WORK_EXCEPTION, which the default branch handles by showing the server
						// message.
						msg.what = Integer.valueOf(code);
						if (Integer.valueOf(code) == 1) {
							data = jsonObject.getJSONObject("data");
						} else {
							data = null;
							msg.what = NET_WORK_EXCEPTION;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						responseMessage = "网络异常，请检查";
						handler.sendEmptyMessage(NET_WORK_EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						responseMessage = "网络异常，请检查";
						handler.sendEmptyMessage(NET_WORK_EXCEPTION);
					}
				}

			}).start();
		}
	}

	private void initSort() {

	}

	/**
	 * Builds a single popup that holds two panes: the range pane, with a district list and a
	 * distance list, and the sort list. onClick shows one pane and hides the other before opening
	 * the popup.
	 */
	private void initRange() {
		arealistinfo = new ArrayList<String>();
		// Position 0 stands for nearby, that is, filtering by radius. fillArea appends the city's
		// districts after it.
		arealistinfo.add("附近");
		areadetailinfo = new ArrayList<Map<String, Object>>();
		// Six radii from (i + 1) * 1000: i = 0 gives "1000" and i = 5 gives "6000". They are kept
		// as strings so that the click handler can parse them back.
		for (int i = 0; i < 6; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", (i + 1) * 1000 + "");
			map.put("checked", false);
			areadetailinfo.add(map);
		}
		View rangewindow = View.inflate(activity, R.layout.teaapart_range,
				null);
		rangelayout = (LinearLayout) rangewindow.findViewById(R.id.rangelayout);
		rangearea = (ListView) rangewindow.findViewById(R.id.range_arealist);
		rangedetail = (ListView) rangewindow
				.findViewById(R.id.range_area_detaillist);
		areaadapter = new SelectedAdapter(activity, arealistinfo);
		rangearea.setAdapter(areaadapter);
		rangearea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A district applies at once. Position 0 only clears the district and highlights
				// the entry, leaving the popup open so a radius can be picked.
				if (position != 0) {
					selectArea = arealistinfo.get(position);
					rangePopupWindow.dismiss();
					loadApartInfo();
				} else {
					selectArea = "";
					areaadapter.setSelectedPosition(position);
				}

			}
		});
		areadetailadapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(activity,
							R.layout.teaapart_rangedetail_listitem, null);
					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.itemtext);
					holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The "checked" flag is stored as a Boolean in an Object map and read back through
				// its string form.
				if (Boolean.valueOf(areadetailinfo.get(position).get("checked")
						.toString())) {
					holder.img.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.INVISIBLE);
				}
				holder.text.setText((areadetailinfo.get(position).get("name")
						.toString())
						+ "米");
				return convertView;
			}

			class ViewHolder {
				TextView text;
				ImageView img;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return areadetailinfo.get(position);
			}

			@Override
			public int getCount() {
				return areadetailinfo.size();
			}
		};
		rangedetail.setAdapter(areadetailadapter);
		rangedetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The radius is parsed from the row's "name" text. The district is cleared so that
				// the radius is what gets sent, and exactly one row is marked as checked.
				aroundDistance = Integer.valueOf(areadetailinfo.get(position)
						.get("name").toString());
				selectArea = "";
				for (int i = 0; i < areadetailinfo.size(); i++) {
					areadetailinfo.get(i).put("checked", i == position);
				}
				loadApartInfo();
				rangePopupWindow.dismiss();
			}
		});

		sorttypeinfo = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ids.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", activity.getString(ids[i]));
			map.put("checked", false);
			sorttypeinfo.add(map);
		}

		sorttype = (ListView) rangewindow.findViewById(R.id.teaapart_sorttypelist);
		sorttype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the last entry reuses sort type 3 with the reverse order
				if (position == 3) {
					ordertypevalue = 2;
					// Positions 0, 1 and 2 map to sort 1, 2 and 3 with order 1. Position 3 maps to
					// sort 3 with order 2.
					sorttypevalue = position;
				} else {
					ordertypevalue = 1;
					sorttypevalue = position + 1;
				}
				for (int i = 0; i < sorttypeinfo.size(); i++) {
					sorttypeinfo.get(i).put("checked", i == position);
				}
				loadApartInfo();
				rangePopupWindow.dismiss();
			}
		});
		sorttypeadapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(activity,
							R.layout.teaapart_rangedetail_listitem, null);
					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.itemtext);
					holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (Boolean.valueOf(sorttypeinfo.get(position).get("checked")
						.toString())) {
					holder.img.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.INVISIBLE);
				}
				holder.text.setText((sorttypeinfo.get(position).get("name")
						.toString()));
				return convertView;
			}

			class ViewHolder {
				TextView text;
				ImageView img;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return sorttypeinfo.get(position);
			}

			@Override
			public int getCount() {
				return sorttypeinfo.size();
			}
		};
		sorttype.setAdapter(sorttypeadapter);
		// The popup fills the screen and takes focus (the last argument is true), with outside
		// touches enabled.
		rangePopupWindow = new PopupWindow(rangewindow,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		rangePopupWindow.setOutsideTouchable(true);
		rangePopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Replaces the rows with the first page and records the total count for paging. An empty list
	 * shows the empty hint instead, and any parse error leaves the rows unchanged.
	 */
	private void fillList() {
		try {
			totalNum = Integer.valueOf(data.getString("total"));
			JSONArray list = data.getJSONArray("list");
			if (list.length() != 0) {
				emptyText.setVisibility(View.GONE);
				infolist.clear();
				for (int i = 0; i < list.length(); i++) {
					infolist.add(toApart(list.getJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
			} else {
				emptyText.setVisibility(View.VISIBLE);
				infolist.clear();
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One tea house row of a list reply, for the first page and the later ones alike.
	 */
	private TeaApart toApart(JSONObject object) throws JSONException {
		TeaApart apart = new TeaApart();
		// getString renders a JSON null as the text "null", which becomes an empty phone number.
		if (object.getString("phone") != null
				&& object.getString("phone").equals("null")) {
			apart.setPhone("");
		} else {
			apart.setPhone(object.getString("phone"));
		}
		apart.setName(object.getString("name"));
		apart.setDistance(object.getString("distance"));
		apart.setTag(object.getString("tag"));
		apart.setImageUrl(object.getString("img_url"));
		apart.setAddress(object.getString("address"));
		apart.setPrice(object.getString("price"));
		// A rating that is empty or "null" defaults to 5.0. Any other text must parse as a float,
		// or Float.valueOf throws.
		if (object.getString("overall_rating") != null
				&& !(object.getString("overall_rating")).equals("")
				&& !(object.getString("overall_rating"))
						.equals("null")) {
			apart.setRating(Float.valueOf(object
					.getString("overall_rating")));
		} else {
			apart.setRating(5.0F);
		}
		apart.setType("茶馆");
		// The coordinates come from a nested "location" object whose "lat" and "lng" are parsed
		// from strings.
		JSONObject object2 = object.getJSONObject("location");
		apart.setLatitude(Double.valueOf(object2.getString("lat")));
		apart.setLongitude(Double.valueOf(object2
				.getString("lng")));
		return apart;
	}

	/**
	 * Fetches page number `page` with the current filters, plus the user id, and appends the rows.
	 * The request runs in doInBackground and the list is updated in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			RequestParams reqparams = new RequestParams();
			reqparams.put("uid", MyLoderApplication.uid + "");
			Log.i("city",
					preferences.getString("cityName", ""));
			city = city.replace("市", "");
			reqparams.put("city",
					city);
			reqparams.put("lat", latitude + "");
			reqparams.put("lng", longitude + "");
			if (!selectArea.equals("")) {
				reqparams.put("area", selectArea);
			} else {
				reqparams.put("distance", aroundDistance + "");
			}
			reqparams.put("sort", sorttypevalue + "");
			reqparams.put("order", ordertypevalue + "");
			reqparams.put("page_size", pageSize + "");
			reqparams.put("page", page + "");
			reqparams.put("time", new Date().getTime() + "");
			// As on the first-page path, the signature excludes "c" and "a", which are added after
			// it.
			reqparams.put("sign", CommonUtils.signConstruct(reqparams.toString(),
					activity));
			reqparams.put("c", "teaShop");
			reqparams.put("a", "nearList");
			try {
				String response;
				response = HttpUtils.doPost(getString(R.string.serverurl),
						reqparams, "UTF-8");
				JSONObject jsonObject = new JSONObject(response);
				String code = jsonObject.getString("code");
				responseMessage = jsonObject.getString("msg");
				Log.i("resultmessage", "message :" + responseMessage);
				if (Integer.valueOf(code) == 1) {
					data = jsonObject.getJSONObject("data");
				} else {
					data = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				data = null;
				handler.sendEmptyMessage(NET_WORK_EXCEPTION);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				responseMessage = "网络异常，请检查";
				data = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The pull indicator is closed whatever the outcome, so a failed pull-up can be tried
			// again.
			apartlist.onRefreshComplete();
			if (data == null) {
				showToash(responseMessage);
			} else {
				try {
					// currentPage advances only after a successful reply, so a failed pull-up
					// requests the same page next time.
					currentPage++;
					totalNum = Integer.valueOf(data.getString("total"));
					JSONArray list = data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						infolist.add(toApart(list.getJSONObject(i)));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept for lookups, context and resources throughout. init relies on it
		// being set before onActivityCreated.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.findteaapartfragment, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stopping the client and removing the listener ends further fixes, and so further
		// LOCATION_SUCCESS posts.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(bdListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.markmapimagebutton:
			// Passes the current coordinates and every loaded row to the map screen, which
			// requires TeaApart to be Parcelable.
			Intent intent = new Intent(activity, TeaApartMarkMapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("currentlat", latitude);
			bundle.putDouble("currentlng", longitude);
			bundle.putParcelableArrayList("apartlist", infolist);
			intent.putExtras(bundle);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.distance_range:
			rangelayout.setVisibility(View.VISIBLE);
			sorttype.setVisibility(View.GONE);
			// Both panes drop down from the range view, 20 pixels below it. The district highlight
			// is then reset to the first entry.
			rangePopupWindow.showAsDropDown(range, 0, 20);
			areaadapter.setSelectedPosition(0);
			break;
		case R.id.teaapart_sort_type:
			rangelayout.setVisibility(View.GONE);
			sorttype.setVisibility(View.VISIBLE);
			rangePopupWindow.showAsDropDown(range, 0, 20);
			break;
		default:
			break;
		}

	}

	private void showToash(String string) {
		Toast.makeText(activity.getApplicationContext(), string, 500).show();
	}

	private void InitLocation() {
		// Coordinates are stored for every callback. City and address are set only for GPS or
		// network fixes, and any other fix type is reported as a failure.
		bdListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
					address = location.getAddrStr();
					province = location.getProvince();
					city = location.getCity();
					district = location.getDistrict();
					street = location.getStreet();
					handler.sendEmptyMessage(LOCATION_SUCCESS);
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					address = location.getAddrStr();
					province = location.getProvince();
					city = location.getCity();
					district = location.getDistrict();
					street = location.getStreet();
					handler.sendEmptyMessage(LOCATION_SUCCESS);
					sb.append(location.getOperators());
				} else {
					handler.sendEmptyMessage(LOCATION_FAILED);
				}
			}

		};
		mLocationClient.registerLocationListener(bdListener);
		LocationClientOption option = new LocationClientOption();
		// Asks for bd09ll coordinates with address details (needed for the city) and a fix every
		// 1000 ms, with GPS enabled.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
	}

	protected void fillArea() {
		// Looks up the city's record in the local database, then the districts under its id, and
		// appends their names to the district list after the nearby entry.
		List<AddressInfo> areas = manager.queryAreaByCity(manager
				.queryPidByCity(city).getId());
		for (int i = 0; i < areas.size(); i++) {
			arealistinfo.add(areas.get(i).getName());
			Log.i("fillArea", "area:" + areas.get(i).getName());
		}
	}

}
