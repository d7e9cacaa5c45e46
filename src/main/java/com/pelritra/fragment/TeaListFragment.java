/*
 * Shows a shop's goods in three tabs: tea, tea tools and tea expos (茶博). init runs from
 * onActivityCreated, after onAttach has stored the activity and onCreateView has inflated the
 * view. init wires the views and a main-thread Handler, then starts the category download. Each
 * later step runs from a reply posted to that Handler: categories become radio buttons, checking a
 * button starts a search, and the search fills the goods grid. Background threads and the main
 * thread share fields such as categorydata, activitydata, goodsdata, responseMessage, page and
 * goodscategoryid; each thread writes its field before it posts the message that makes the Handler
 * read it. Pulling up on the grid runs GetDataTask, which appends the next page.
 */
package com.pelritra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.activity.RedirectActivity;
import com.pelritra.bean.GoodsClassInfo;
import com.pelritra.bean.GoodsInfo;
import com.pelritra.bean.TeaActivity;
import com.pelritra.customview.MyIndexButton;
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

/**
 * 商品列表 页面
 */
public class TeaListFragment extends Fragment implements OnClickListener {

	/**
	 * startSearch sends a reply of code 1 as SEARCH_SUCCESS and any other code as -1, which no
	 * case matches.
	 */
	private static final int SEARCH_SUCCESS = 1;
	/**
	 * Sent when a reply cannot be parsed as JSON by the category, expo or search loader, or by the
	 * page task. The Handler then shows the failure layout and a toast.
	 */
	private static final int NETWORK_EXCEPTION = 2;
	/**
	 * Posted after categorydata has been set, so fillClassInfo can read it.
	 */
	private static final int LOAD_CLASSINFO_SUCCESS = 3;
	/**
	 * Posted after activitydata has been set, so fillActivityInfo can read it.
	 */
	protected static final int LOAD_ACTIVITY_SUCCESS = 4;
	private ImageView searchicon;
	private View view;
	private ImageLoader loader;
	private Activity activity;
	/**
	 * Set in onAttach only when the host activity implements OnTeaSearchListener. The search
	 * icon's click uses it.
	 */
	private OnTeaSearchListener listener;
	private PullToRefreshListView teaactivitylistview;
	private PullToRefreshGridView goodsgrideview;
	private DisplayImageOptions options;
	private DisplayImageOptions activityoptions;
	private LinearLayout loadinglayout; // 正在加载
	private LinearLayout loadfailedlayout; // 加载失败
	private TextView emptytext;
	/**
	 * Tea categories; the first entry is always "全部" with id 100. The tea tab rebuilds its
	 * category buttons from this list each time it is chosen.
	 */
	private List<GoodsClassInfo> classlist;
	/**
	 * Tool categories, filled in fillClassInfo. Buttons are built from this list only when the
	 * tool tab is chosen.
	 */
	private List<GoodsClassInfo> teatoolclasslist;
	private List<TeaActivity> activityList;
	private Handler mHandler;
	private JSONArray categorydata;
	/**
	 * Stays null until an expo download parses. Choosing the expo tab downloads only while it is
	 * null, so a failed download is retried on the next visit.
	 */
	private JSONArray activitydata;
	private RadioButton tearadio; // 找茶叶
	private RadioButton teatoolradio; // 找茶具
	private RadioButton teaactivityradio; // 找茶博
	/**
	 * Holds the category bar and goods grid; hidden while the expo tab is shown.
	 */
	private FrameLayout teaandteatoollayout;
	/**
	 * Children alternate between a category button and a divider image, so child 0 is the first
	 * button. Each button's id is its class id, which the checked listener turns into
	 * goodscategoryid.
	 */
	private RadioGroup categoryradiogroup;
	private RadioGroup topGroup;
	private Button tryagain;
	/**
	 * 茶博 列表数据适配器
	 */
	private BaseAdapter activityadapter = new BaseAdapter() {

		// Reuses rows through ViewHolder. The row's MyIndexButton has the fragment as its click
		// listener, so onClick reads the row index from the button.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.tea_acitivty_list_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.activityimage);
				holder.name = (TextView) convertView
						.findViewById(R.id.activityname);
				holder.showdetail = (MyIndexButton) convertView
						.findViewById(R.id.showacitivity);
				holder.showdetail.setOnClickListener(TeaListFragment.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Expo images use activityoptions, which show the wide default picture while loading
			// or on failure.
			loader.displayImage(activityList.get(position).getImage_url(),
					holder.img, activityoptions);
			holder.name.setText(activityList.get(position).getName());
			// Set again on every bind, because a recycled row can move to a different position.
			holder.showdetail.setIndex(position);
			return convertView;
		}

		@Override
		public long getItemId(int position) {

			// Row ids are not used, so every row reports 0.
			return 0;
		}

		@Override
		public Object getItem(int position) {

			return activityList.get(position);
		}

		@Override
		public int getCount() {

			return activityList.size();
		}

		// Caches the child views so findViewById runs only when a row is first inflated.
		class ViewHolder {
			ImageView img;
			TextView name;
			MyIndexButton showdetail;
		}
	};

	/**
	 * 商品数据
	 */
	private List<GoodsInfo> goodsList;

	/**
	 * 商品列表数据适配器
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		// Binds one goods cell, reusing inflated cells through ViewHolder as the expo list does.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.teatoolgirdeitem,
						null);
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
			// 加载商品图象
			if (goodsList.get(position).getImg_url() != null
					&& !goodsList.get(position).getImg_url().equals("")
					&& !goodsList.get(position).getImg_url().equals("null"))
				loader.displayImage(goodsList.get(position).getImg_url(),
						holder.img, options);
			else {
				// Shows the default picture when the url is null, empty or the text "null". It is
				// set explicitly so a recycled cell does not keep the previous goods' image.
				holder.img.setImageResource(R.drawable.default120x90);
			}
			holder.name.setText(goodsList.get(position).getName());
			// Sold count and price come from the server as strings and get only a label or
			// currency prefix.
			holder.solds.setText("已售 " + goodsList.get(position).getSoldNum());
			holder.price.setText("¥ " + goodsList.get(position).getPrice());
			return convertView;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public int getCount() {

			return goodsList.size();
		}

		class ViewHolder {
			ImageView img;
			TextView name;
			TextView solds;
			TextView price;
		}
	};

	/**
	 * The host activity implements this to handle taps on the search icon.
	 */
	public interface OnTeaSearchListener {
		public void onSearchClick();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		// City id from the "CURRENT_ADDRESS" preferences, default 0. Only the expo url uses it, so
		// it is read once here; searches read the preference again on each request.
		cityId = activity.getSharedPreferences(
				"CURRENT_ADDRESS", Context.MODE_PRIVATE)
				.getInt("id", 0);
		// Goods images are stretched to the view, cached in memory and on disk, and decoded as
		// RGB_565, which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.default120x120)
				.showImageOnFail(R.drawable.default120x120).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		activityoptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.default612x240)
				.showImageOnFail(R.drawable.default612x240).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		loader = ImageLoader.getInstance();

		searchicon = (ImageView) view.findViewById(R.id.seach_tea_icon);
		searchicon.setOnClickListener(this);

		tearadio = (RadioButton) view.findViewById(R.id.tearadio);
		teatoolradio = (RadioButton) view.findViewById(R.id.teatoolradio);
		teaactivityradio = (RadioButton) view
				.findViewById(R.id.teaactivityradio);

		// Created on the main thread inside init, so handleMessage runs there. The loader threads
		// only post messages and never touch views themselves.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEARCH_SUCCESS:
					// Stops the grid's pull-to-refresh spinner, whether the refresh came from a
					// pull or from a category change.
					goodsgrideview.onRefreshComplete();
					loadfailedlayout.setVisibility(View.INVISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					// Replaces the grid contents with page one of goodsdata.
					fillcontent();
					// isready turns true only after the first successful search, so showRedTea and
					// showTeaTool do nothing until the tabs have data; a tool tab asked for before
					// that is shown now.
					isready = true;
					if (showtool) showTeaTool();
					break;
				case NETWORK_EXCEPTION:
					goodsgrideview.onRefreshComplete();
					loadfailedlayout.setVisibility(View.VISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					showToash("网络异常");
					break;
				case LOAD_CLASSINFO_SUCCESS:
					loadfailedlayout.setVisibility(View.INVISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					fillClassInfo();
					break;
				case LOAD_ACTIVITY_SUCCESS:
					loadfailedlayout.setVisibility(View.INVISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					fillActivityInfo();
					break;
				// Reached when the server code is not 1; responseMessage holds the server's msg,
				// which was stored before the message was posted.
				default:
					goodsgrideview.onRefreshComplete();
					loadfailedlayout.setVisibility(View.VISIBLE);
					loadinglayout.setVisibility(View.INVISIBLE);
					showToash(responseMessage);
					break;
				}
			}

		};
		emptytext = (TextView) view.findViewById(R.id.goods_empty_text);
		teaandteatoollayout = (FrameLayout) view
				.findViewById(R.id.tea_and_tool_layout);
		loadinglayout = (LinearLayout) view
				.findViewById(R.id.loadinggoodslist);
		loadfailedlayout = (LinearLayout) view
				.findViewById(R.id.loadinggoodslistfailed);
		categoryradiogroup = (RadioGroup) view
				.findViewById(R.id.categorygroup);
		tryagain = (Button) view.findViewById(R.id.loadagainbutton);
		tryagain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Every category check starts a fresh search from page one. Id 100 is "全部", so the chosen
		// top tab decides the keyword. For example, "全部" on the tool tab sets goodscategoryid to
		// "茶具", and startSearch then sends class_id 2. Checking a button with id 12 sets
		// goodscategoryid to "12", which is sent as category_id.
		categoryradiogroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId == 100) {
							if (topGroup.getCheckedRadioButtonId() == R.id.teatoolradio) {
								goodscategoryid = "茶具";
							}
							else {
								goodscategoryid = "茶叶";
							}
							
							startSearch(goodscategoryid);
						} else {
							goodscategoryid = checkedId + "";
							startSearch(goodscategoryid);
						}

					}

				});

		// The lists are created before the adapters are attached, so getCount has a list to
		// measure before any data arrives.
		classlist = new ArrayList<GoodsClassInfo>();
		teatoolclasslist = new ArrayList<GoodsClassInfo>();
		activityList = new ArrayList<TeaActivity>();
		goodsList = new ArrayList<GoodsInfo>();
		goodsgrideview = (PullToRefreshGridView) view
				.findViewById(R.id.teagrideview);
		// BOTH lets a pull down reload page one and a pull up fetch the next page.
		goodsgrideview.setMode(Mode.BOTH);
		goodsgrideview.setAdapter(adapter);
		goodsgrideview
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						startSearch(goodscategoryid);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// More pages remain while the loaded count is below the total. With
						// pageSize 20, currentPage 2 and totalNum 45, 40 < 45, so page 3 is
						// fetched. With totalNum 40 the toast is shown and the spinner is stopped.
						if (currentPage * pageSize < totalNum) {
							// page is read by GetDataTask's background thread. currentPage only
							// advances after a page is appended, so a failed fetch asks for the
							// same page next time.
							page = currentPage + 1;
							pagetask = new GetDataTask();
							pagetask.execute();
						} else {
							showToash("已刷新到最后一条");
							goodsgrideview.onRefreshComplete();
						}

					}

				});
		// The position indexes goodsList, and the goods id is passed to the detail screen under
		// "goodsId".
		goodsgrideview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent(activity,
						GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("goodsId", goodsList.get(position).getId());
				intent.putExtras(bundle);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		teaactivitylistview = (PullToRefreshListView) view
				.findViewById(R.id.teaactivityview);
		// Pulling is turned off for the expo list, so the whole list comes from the single
		// download.
		teaactivitylistview.setMode(Mode.DISABLED);
		teaactivitylistview
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
		initIndicator();
		teaactivitylistview.setAdapter(activityadapter);

		// Choosing tea or tools rebuilds the category buttons from the cached list and checks
		// child 0, the "全部" button. That fires the category listener and runs a new search.
		// Choosing expos hides the goods layout and downloads the expo list if it is not loaded
		// yet.
		topGroup = (RadioGroup) view.findViewById(R.id.findtearadiogroup);
		topGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tearadio:
					teaandteatoollayout.setVisibility(View.VISIBLE);
					// Clears the previous tab's buttons so they do not pile up.
					categoryradiogroup.removeAllViews();
					for (int j = 0; j < classlist.size(); j++) {
						RadioButton radioButton = (RadioButton) View
								.inflate(activity,
										R.layout.goods_class_raidoitem, null);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						// The class id string is parsed as an int to become the view id, so
						// checkedId in the category listener equals the class id.
						radioButton.setId(Integer.valueOf(classlist.get(j)
								.getClassId()));
						radioButton.setText(classlist.get(j).getClassName());
						radioButton.setGravity(Gravity.CENTER);
						categoryradiogroup.addView(radioButton, params);

						// A divider follows each button, which keeps the buttons at even child
						// indices.
						ImageView line = new ImageView(activity);
						line.setImageResource(R.drawable.tab_line);
						LayoutParams lineparams = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						categoryradiogroup.addView(line, lineparams);

					}
					((RadioButton) categoryradiogroup.getChildAt(0))
							.setChecked(true);
					break;
				case R.id.teatoolradio:
					teaandteatoollayout.setVisibility(View.VISIBLE);
					categoryradiogroup.removeAllViews();
					for (int j = 0; j < teatoolclasslist.size(); j++) {
						RadioButton radioButton = (RadioButton) View
								.inflate(activity,
										R.layout.goods_class_raidoitem, null);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						// Same rebuild as the tea tab, but from teatoolclasslist.
						radioButton.setId(Integer.valueOf(teatoolclasslist.get(j)
								.getClassId()));
						radioButton.setText(teatoolclasslist.get(j).getClassName());
						radioButton.setGravity(Gravity.CENTER);
						categoryradiogroup.addView(radioButton, params);

						ImageView line = new ImageView(activity);
						line.setImageResource(R.drawable.tab_line);
						LayoutParams lineparams = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						categoryradiogroup.addView(line, lineparams);

					}
					((RadioButton) categoryradiogroup.getChildAt(0))
							.setChecked(true);
					break;
				case R.id.teaactivityradio:
					teaandteatoollayout.setVisibility(View.GONE);
					if (activitydata == null)
						loadActivityInfoRemote();
				// The expo case falls through to here and only breaks.
				default:
					break;
				}

			}
		});

		// Starts the category download; every later load follows from its reply through the
		// Handler.
		loadClassInfoRemote();

	}

	/**
	 * Sets the pull, refreshing and release texts on the list's header loading view (true, false)
	 * and its footer loading view (false, true).
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = teaactivitylistview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向上拉动获取更多...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("放开获取更多...");

		ILoadingLayout endLabels = teaactivitylistview
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("向上拉动获取更多...");
		endLabels.setRefreshingLabel("正在刷新...");
		endLabels.setReleaseLabel("放开获取更多...");
	}

	/**
	 * 加载 茶博 数据
	 */
	private void loadActivityInfoRemote()
	{
		// Without a connection no thread is started; only the failure layout and a toast are
		// shown.
		if (!NetworkUtil.isNetworkConnected(activity)) {
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);

		} else {
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The url is the string resource followed by the city id and ".js". For
					// example, city 3 gives the resource text followed by "3.js".
					String url = getString(R.string.getteaActivityUrl)+cityId+".js";
					RequestParams params = new RequestParams();
					try {
						String result = HttpUtils.doget(url, params, "UTF-8");
						// Parsed on the background thread. activitydata is set before the message
						// is posted so the Handler sees the new array.
						activitydata = new JSONArray(result);
						Message msg = new Message();

						msg.what = LOAD_ACTIVITY_SUCCESS;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
					}

				}
			}).start();
		}
		
	}
	/**
	 * Downloads the category tree the same way the expo list is downloaded, and posts
	 * LOAD_CLASSINFO_SUCCESS once categorydata has been parsed.
	 */
	private void loadClassInfoRemote() {
		if (!NetworkUtil.isNetworkConnected(activity)) {
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);

		} else {
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String url = getString(R.string.getteacategoryUrl);
					RequestParams params = new RequestParams();
						try {
							String result = HttpUtils.doget(url,
									params, "UTF-8");
							categorydata = new JSONArray(result);
							Message msg = new Message();

							msg.what = LOAD_CLASSINFO_SUCCESS;
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
						}

				}
			}).start();
		}
	}

	private void showToash(String str) {
		Toast.makeText(activity.getApplicationContext(), str, 500).show();
	}

	/**
	 * Appends an entry to activityList for each element of activitydata. Each element needs
	 * redirect_url, img_url, name and goods_id; a missing key throws and stops the loop at that
	 * element.
	 */
	protected void fillActivityInfo() {
		int i = 0;
		if(activitydata!=null)
		{
			Log.i("fillActivityInfo", "Fill ActivityInfo");
			try {
				for (; i < activitydata.length(); i++) {
					Log.i("add", "Fill add" + i);
					TeaActivity teaActivity = new TeaActivity();
					JSONObject activitydataobject = activitydata.getJSONObject(i);
					teaActivity.setRedirect_url(activitydataobject.getString("redirect_url"));
					teaActivity.setImage_url(activitydataobject.getString("img_url"));
					teaActivity.setName(activitydataobject.getString("name"));
					teaActivity.setGoodsId(activitydataobject.getString("goods_id"));
					activityList.add(teaActivity);
				}
				activityadapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads each top-level entry's "id" and its "category" array, split between the two tab lists
	 * as the comment below describes. Only the tea buttons are added to the group here.
	 */
	protected void fillClassInfo() {
		JSONObject categoryobject;
		JSONArray categoryarray;
		JSONObject tempobject;
		GoodsClassInfo classinfo;
		int i = 0;
		RadioButton radioButton;
		ImageView line;
		LayoutParams params;
		LayoutParams lineparams;
		// 加入全部选项
		try {
			for (i = 0; i < categorydata.length(); i++) {
				categoryobject = categorydata.getJSONObject(i);
				// The category with id "1" feeds the tea tab, and its buttons are built at once
				// because that tab is shown first. Every other entry feeds teatoolclasslist, whose
				// buttons are built only when the tool tab is picked. Each list starts with a "全部"
				// entry of id 100.
				if (categoryobject.getString("id").equals("1")) {
					categoryarray = categoryobject.getJSONArray("category");
					classinfo = new GoodsClassInfo();
					radioButton = (RadioButton) View
							.inflate(activity,
									R.layout.goods_class_raidoitem, null);
					params = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					radioButton.setId(100);
					radioButton.setText("全部");
					radioButton.setGravity(Gravity.CENTER);
					categoryradiogroup.addView(radioButton, params);

					line = new ImageView(activity);
					line.setImageResource(R.drawable.tab_line);
					lineparams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					categoryradiogroup.addView(line, lineparams);

					classinfo.setClassId("100");
					classinfo.setClassName("全部");
					classlist.add(classinfo);
					int j = 0;
					for (; j < categoryarray.length(); j++) {
						classinfo = new GoodsClassInfo();
						tempobject = categoryarray.getJSONObject(j);
						radioButton = (RadioButton) View.inflate(activity,
								R.layout.goods_class_raidoitem, null);
						params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						radioButton.setId(Integer.valueOf(tempobject
								.getString("id")));
						radioButton.setText(tempobject.getString("name"));
						radioButton.setGravity(Gravity.CENTER);
						categoryradiogroup.addView(radioButton, params);

						line = new ImageView(activity);
						line.setImageResource(R.drawable.tab_line);
						lineparams = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						categoryradiogroup.addView(line, lineparams);

						classinfo.setClassId(tempobject.getString("id"));
						classinfo.setClassName(tempobject.getString("name"));
						classlist.add(classinfo);

					}
				} else {
					JSONArray toolcategoryarray = categoryobject
							.getJSONArray("category");
					classinfo = new GoodsClassInfo();
					classinfo.setClassId("100");
					classinfo.setClassName("全部");
					teatoolclasslist.add(classinfo);
					for (int j = 0; j < toolcategoryarray.length(); j++) {
						JSONObject toolobject = toolcategoryarray
								.getJSONObject(j);
						classinfo = new GoodsClassInfo();
						classinfo.setClassId(toolobject.getString("id"));
						classinfo.setClassName(toolobject.getString("name"));
						teatoolclasslist.add(classinfo);
					}
				}
			}
			// Checking the first tea button, "全部", fires the category listener. That starts the
			// first search, with "茶叶" unless the tool radio is checked.
			RadioButton radiobutton = (RadioButton) categoryradiogroup
					.getChildAt(0);
			radiobutton.setChecked(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only on SEARCH_SUCCESS, so goodsdata holds data from a code-1 reply. The list is
	 * cleared first because a search always starts again from page one.
	 */
	protected void fillcontent() {
		JSONArray jsonArray;
		try {
			if (goodsdata != null) {
				goodsList.clear();
				jsonArray = goodsdata.getJSONArray("list");
				if (jsonArray.length() == 0)
					emptytext.setVisibility(View.VISIBLE);
				else
					emptytext.setVisibility(View.GONE);
				// "total" is a string in the reply. It is kept for the pull-up check of whether
				// more pages remain.
				totalNum = Integer.valueOf(goodsdata.getString("total"));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempdata = jsonArray.getJSONObject(i);
					GoodsInfo goodsInfo = new GoodsInfo();
					goodsInfo.setId(tempdata.getString("id")); // 商品id
					goodsInfo.setName(tempdata.getString("name")); // 商品名
					goodsInfo.setPrice(tempdata.getString("price")); // 商品现价
					goodsInfo.setOldprice(tempdata
							.getString("original_price")); // 商品原价
					goodsInfo.setImg_url(tempdata.getString("images_url")); // 商品图片
					goodsInfo.setSoldNum(tempdata.getString("sold_num")); // 被出售的数量
					goodsInfo.setEvaluateNum(Integer.valueOf(tempdata
							.getString("valuate_num"))); // 商品的评论个数
					goodsList.add(goodsInfo);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * init needs the view from onCreateView and the activity from onAttach, and both lifecycle
	 * calls come before this one.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		this.activity = activity;
		try {
			// If the host does not implement the interface, the cast fails, the exception is
			// swallowed and listener is left as it was.
			listener = (OnTeaSearchListener) activity;
		} catch (Exception e) {
		}

	}

	/**
	 * Handles both the search icon and the "show" button in each expo row.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.seach_tea_icon:

			listener.onSearchClick();

			break;
		case R.id.showacitivity:
			MyIndexButton btn = (MyIndexButton)v;
			int activityIndex = btn.getIndex();
			// An expo with a goods id opens that goods' detail screen. An expo whose goods id is
			// empty opens its redirect_url in RedirectActivity.
			if(!activityList.get(activityIndex).getGoodsId().equals(""))
			{
				Intent intent = new Intent(activity,
						GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("goodsId", activityList.get(activityIndex).getGoodsId());
				intent.putExtras(bundle);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			else {
				Intent intent = new Intent(activity,
						RedirectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", activityList.get(activityIndex).getRedirect_url());
				intent.putExtras(bundle);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the fragment manager attaches the returned view.
		view = inflater.inflate(R.layout.find_tea_fragment, null);
		return view;
	}

	private String mkey = "";
	private int cityId;

	/**
	 * Lets the host switch to the tea tab. Before the first search has succeeded the call is
	 * ignored.
	 */
	public void showRedTea() {
		if (isready)
			tearadio.setChecked(true);
	}

	/**
	 * Before the first search has succeeded, this only records the request in showtool. The
	 * Handler calls it again once isready is true; that call clears showtool and checks the tool
	 * radio, which rebuilds the buttons and runs a new search.
	 */
	public void showTeaTool() {
		showtool = !isready;
		if (isready)
			teatoolradio.setChecked(true);
	}

	/**
	 * Loads page one on a new thread, building its request from the goodscategoryid field, and
	 * posts the outcome to mHandler.
	 */
	protected void startSearch(final String categoryId) {

		// The spinner is stopped here as well, because a pull down may have started it.
		if (!NetworkUtil.isNetworkConnected(activity)) {
			showToash("网络连接不可用");
			goodsgrideview.onRefreshComplete();
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);

		} else {
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			// 新的查询从第一页开始
			page = 1;
			currentPage = 1;
			// A next page still loading is of the list before: it is not appended.
			if (pagetask != null)
				pagetask.cancel(false);
			// Runs off the main thread because HttpUtils.doget is called directly and waits for
			// the reply.
			new Thread(new Runnable() {

				@Override
				public void run() {

					/**
					 * * 参数（category_id, key, class_id, sort, page,
					 * page_size, site_city, time, sign, c, a）
					 */
					RequestParams params = new RequestParams();
					// "茶具" sends an empty category_id and class_id 2, "茶叶" sends only an empty
					// category_id, and any other value is sent as the category_id.
					if (goodscategoryid.equals("茶具")) {
						params.put("category_id", "");
						params.put("class_id", "2");
					} 
					else if (goodscategoryid.equals("茶叶")) {
						params.put("category_id", "");
					} else {
						params.put("category_id", goodscategoryid);
					}
					params.put("sort", "1");
					params.put("page", Integer.valueOf(page));
					params.put("page_size", Integer.valueOf(pageSize));
					params.put(
							"site_city",
							Integer.valueOf(activity.getSharedPreferences(
									"CURRENT_ADDRESS",
									Context.MODE_PRIVATE).getInt("id", 0)));
					// Current time in milliseconds, added before the signature is built so it is
					// part of the signed text.
					params.put("time", new Date().getTime() + "");
					// The signature is built from the parameters added so far, so "c" and "a",
					// which are added after it, are not part of its input.
					params.put("sign",
							CommonUtils.signConstruct(params.toString(),
									activity));
					params.put("c", "goods");
					params.put("a", "list");
					try {
						JSONObject json = new JSONObject(HttpUtils.doget(
								getString(R.string.serverurl), params,
								"UTF-8"));
						String code = json.getString("code");
						responseMessage = json.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// Code 1 is success and lands on SEARCH_SUCCESS; any other code goes to
						// the default branch (-1 is no case), which shows the server's msg.
						msg.what = Integer.valueOf(code) == 1 ? SEARCH_SUCCESS : -1;
						if (Integer.valueOf(code) == 1) {
							// goodsdata is set before sendMessage so the Handler reads this
							// reply's data.
							goodsdata = json.getJSONObject("data");
						} else {
							goodsdata = null;
						}
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
					}

				}
			}).start();
		}
	}

	/**
	 * Written by the category listener on the main thread and read by the search thread and
	 * GetDataTask.
	 */
	private String goodscategoryid;
	private String responseMessage;
	private JSONObject goodsdata;
	/**
	 * Number of pages now in goodsList.
	 */
	private int currentPage = 1;
	/**
	 * Turns true after the first successful search; showRedTea and showTeaTool wait for it.
	 */
	private Boolean isready = false;
	/**
	 * Remembers a showTeaTool call made before isready.
	 */
	private boolean showtool;
	/**
	 * Page number for the next request: 1 for a search, currentPage + 1 for a pull up.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Total count reported by the server, compared with currentPage * pageSize.
	 */
	private int totalNum = 0;
	/**
	 * Kept so startSearch can cancel a pull-up still in flight.
	 */
	private GetDataTask pagetask;

	/**
	 * 上拉加载下一页商品
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		/** This page's reply, kept apart from startSearch's first page. */
		private JSONObject goodsdata;

		/**
		 * Builds the same kind of request as startSearch, except that "茶具" and "茶叶" are sent as
		 * "key" and page numbers are sent as strings.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			RequestParams param = new RequestParams();
			if (goodscategoryid.equals("茶具")) {
				param.put("key", "茶具");
			} else if (goodscategoryid.equals("茶叶")) {
				param.put("key", "茶叶");
			} else {
				param.put("category_id", goodscategoryid);

			}
			param.put("page", page + "");
			param.put("page_size", pageSize + "");
			param.put(
					"site_city",
					Integer.valueOf(activity.getSharedPreferences(
							"CURRENT_ADDRESS",
							Context.MODE_PRIVATE).getInt("id", 0)));
			param.put("time", new Date().getTime() + "");
			// As in startSearch, the signature covers only the parameters added before it.
			param.put("sign",
					CommonUtils.signConstruct(param.toString(), activity));
			param.put("c", "goods");
			param.put("a", "list");
			try {
				JSONObject json = new JSONObject(
						HttpUtils.doget(getString(R.string.serverurl), param,
								"UTF-8"));
				String code = json.getString("code");
				responseMessage = json.getString("msg");
				Log.i("resultmessage", "message :" + responseMessage);
				if (Integer.valueOf(code) == 1) {
					goodsdata = json.getJSONObject("data");
				} else {
					goodsdata = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure shows the failure layout through the Handler, and the null
				// goodsdata makes onPostExecute show responseMessage.
				mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
				goodsdata = null;
			}

			return null;
		}

		/**
		 * Runs on the main thread, and is skipped when the task has been cancelled. It stops the
		 * spinner and then either shows the server message or appends the page.
		 */
		@Override
		protected void onPostExecute(Void result) {
			goodsgrideview.onRefreshComplete();
			if (goodsdata == null) {
				showToash(responseMessage);
			} else if (goodsdata != null) {
				JSONArray jsonArray;
				try {
					jsonArray = goodsdata.getJSONArray("list");
					// Advanced only when the reply has data, so currentPage counts pages actually
					// appended.
					currentPage++;
					totalNum = Integer.valueOf(goodsdata.getString("total"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject tempdata = jsonArray.getJSONObject(i);
						GoodsInfo goodsInfo = new GoodsInfo();
						goodsInfo.setId(tempdata.getString("id")); // 商品id
						goodsInfo.setName(tempdata.getString("name")); // 商品名
						goodsInfo.setPrice(tempdata.getString("price")); // 商品现价
						goodsInfo.setOldprice(tempdata
								.getString("original_price")); // 商品原价
						goodsInfo
								.setImg_url(tempdata.getString("images_url")); // 商品图片
						goodsInfo.setSoldNum(tempdata.getString("sold_num")); // 被出售的数量
						goodsInfo.setEvaluateNum(Integer.valueOf(tempdata
								.getString("valuate_num"))); // 商品的评论个数
						goodsList.add(goodsInfo);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
