/*
 * Builds the app's home screen: a list of tea articles whose header holds a swipeable,
 * auto-advancing image banner, two recommendation images and shortcut entries. On activity
 * creation, init wires the views, fills them from a SharedPreferences cache, then fetches a
 * per-city JSON feed on a background thread. That worker stores the parsed object in the shared
 * field data and posts GET_DATA_SUCCESS to mHandler, whose main-thread branch rewrites the cache
 * and refills the banner, list and recommendations from that object. The same handler drives the
 * banner timer through message code 0, so startFlipping and stopFlipping only add or remove that
 * one pending message.
 */
package com.pelritra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelritra.activity.CityChooseActivity;
import com.pelritra.activity.GoodsDetailActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.RedirectActivity;
import com.pelritra.activity.SearchActivity;
import com.pelritra.activity.TeaCultureDetailActivity;
import com.pelritra.activity.TeaNewsActivity;
import com.pelritra.activity.WaterShopArroundActivity;
import com.pelritra.adapter.TeaCultureAdapter;
import com.pelritra.bean.TeaArticle;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header entries, recommendation images, title, search icon
 * and retry button, and as the touch listener for the banner flipper; the host activity is used
 * both as a MainActivity and as a FirstPageListener, both set in onAttach.
 */
public class FirstPageFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Root view returned by onCreateView; init looks up the loading layouts, list, title and
	 * search icon in it, which works because onActivityCreated runs after onCreateView.
	 */
	private View view;

	private TextView titlebartext;
	private ImageButton search;
	private ListView teacultureListview;
	/**
	 * Header layout added to the article list; the banner, recommendations and entry views are
	 * found inside it rather than inside view.
	 */
	private LinearLayout headerview;
	private LinearLayout teaculturemain;
	private ViewFlipper mFlipper;
	private RadioGroup bannergroup;
	/**
	 * bannerRedirect, bannercategorys and bannerids are parallel lists indexed by banner position,
	 * the same index as the flipper child, and goBannerRedirect reads all three with
	 * getDisplayedChild.
	 */
	private List<String> bannerRedirect;
	private List<String> bannercategorys;
	private List<String> bannerids;
	private ImageView recommend1;
	private ImageView recommend2;
	/**
	 * The recommendation targets are set only by fillRecommend from fetched data, so a tap on a
	 * recommendation that was filled from the cache does nothing until a fetch succeeds.
	 */
	private String hotredirect1;
	private String hotredirect2;
	private String hotid1;
	private String hotid2;
	private LinearLayout teanewsentance;
	private LinearLayout sendwaterentance;
	private LinearLayout buyteaentance;
	private LinearLayout buyteatoolentance;
	
	private int bannerindex = 0;
	/**
	 * City id read from the CURRENT_ADDRESS preferences, 0 when none is stored; it is appended to
	 * index_prefix to form the feed address, e.g. id 12 gives the prefix followed by "12.js".
	 */
	private int cityId;
	/**
	 * Written by the fetch thread and read on the main thread only after the handler message
	 * posted right after the write; null until the first successful fetch.
	 */
	private JSONObject data = null;
	/**
	 * Becomes true only after fillFlipper has run on fetched data; before that, flipperNext keeps
	 * rescheduling but does not advance, so cached banners stay still.
	 */
	private Boolean isReady = false;
	private List<TeaArticle> teacultureList;
	private BaseAdapter teacultureAdapter;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private Handler mHandler;
	private Runnable flipperrun;
	private MainActivity activity;
	private LinearLayout loadinglayout;
	private LinearLayout loadfailedlayout;
	private Button loadagain;

	private String responseMessage;
	/**
	 * Message codes for fetch results; 0 is taken by the banner timer, so these must stay
	 * non-zero. JSON_EXCEPTION has no case of its own and falls into the default branch.
	 */
	private final static int GET_DATA_SUCCESS = 0x1;
	private final static int NET_WORK_EXCEPTION = 0x2;
	private final static int JSON_EXCEPTION = 0x3;

	private SharedPreferences preferences;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs both the host activity from onAttach and the root view from onCreateView,
		// which are both available at this point.
		init();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		// 初始化handler
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Banner timer tick: hides the loading overlay and advances the flipper, which
				// also schedules the next tick.
				case 0:
					loadinglayout.clearAnimation();
					loadinglayout.setVisibility(View.GONE);

					flipperNext();
					break;

				// Order matters: the cache is rewritten from data first, and isReady is set only
				// after fillFlipper has rebuilt the banner, so timer ticks never advance a
				// half-built flipper.
				case GET_DATA_SUCCESS:
					loadinglayout.setVisibility(View.GONE);
					loadfailedlayout.setVisibility(View.GONE);
					// 取得数据后更新preference并填充列表
					editPreference();
					fillFlipper();
					isReady = true;
					fillTeaCultureList();
					fillRecommend();
					break;

				// Sent by the fetch thread when the response does not parse as JSON.
				case NET_WORK_EXCEPTION:
					loadinglayout.setVisibility(View.GONE);
					loadfailedlayout.setVisibility(View.GONE);
					showToash("网络异常，请检查");
					break;

				// Reached by JSON_EXCEPTION, which the cache writer and the fill methods send when
				// a field is missing.
				default:
					loadinglayout.setVisibility(View.GONE);
					loadfailedlayout.setVisibility(View.GONE);
					showToash(responseMessage);
				}
			}
		};
		// Inflated without a parent; the list supplies its layout parameters when it is added as a
		// header.
		headerview = (LinearLayout) View.inflate(
				activity.getApplicationContext(), R.layout.first_page_header,
				null);
		bannerRedirect = new ArrayList<String>();
		bannerids = new ArrayList<String>();
		bannercategorys = new ArrayList<String>();
		
		SharedPreferences mySharedPreferences = activity.getSharedPreferences(
				"CURRENT_ADDRESS", Activity.MODE_PRIVATE);
		cityId = mySharedPreferences.getInt("id", 0);
		preferences = activity.getSharedPreferences("FIRST_PAGE_INFO",
				Activity.MODE_PRIVATE);
		// Must follow the header inflation, since initHeader searches headerview for every banner
		// and entry view.
		initHeader();
	
		loadinglayout = (LinearLayout) view.findViewById(R.id.loadinglayout);
		loadfailedlayout = (LinearLayout) view
				.findViewById(R.id.loadingfailedlayout);
		loadagain = (Button) view.findViewById(R.id.loadagainbutton);
		loadagain.setOnClickListener(this);
		
		// 初始化图片显示选项并设置默认图片
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.default612x240)
				.showImageOnFail(R.drawable.default612x240).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		teacultureListview = (ListView) view
				.findViewById(R.id.culturelistonmain);
		// The header is added before setAdapter below, which older platform versions require for
		// ListView headers.
		if (teacultureListview.getHeaderViewsCount() > 0) {
			teacultureListview.removeHeaderView(headerview);
		}
		// Not selectable: a tap on the header's own blank parts is no list item click.
		teacultureListview.addHeaderView(headerview, null, false);
		// The header takes list position 0, so position p maps to teacultureList index p - 1;
		// tapping the first article gives position 1 and reads index 0.
		teacultureListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(activity,
						TeaCultureDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("articleImage", teacultureList
						.get(position - 1).getImgurl());
				bundle.putString("articleid", teacultureList
						.get(position - 1).getId());
				bundle.putString("returnicontext", "首页");
				intent.putExtras(bundle);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		// The adapter keeps this same list instance; loadCacheInfo and fillTeaCultureList clear
		// and refill it in place before notifyDataSetChanged, so the field must not be reassigned
		// after this.
		teacultureList = new ArrayList<TeaArticle>();
		teacultureAdapter = new TeaCultureAdapter(activity, teacultureList);
		teacultureListview.setAdapter(teacultureAdapter);
		
		titlebartext = (TextView) view.findViewById(R.id.titlebar_text);
		titlebartext.setOnClickListener(this);
		search = (ImageButton) view.findViewById(R.id.searchicon);
		search.setOnClickListener(this);

		// The cache is shown first so the page has content at once; the remote fetch then replaces
		// it through GET_DATA_SUCCESS.
		loadCacheInfo();
		getFirstPageRemote();
	}
	
	private void initHeader(){
		teaculturemain = (LinearLayout) headerview
				.findViewById(R.id.teaculturemain);
		
		mFlipper = (ViewFlipper) headerview.findViewById(R.id.newsflipper);
		mFlipper.setOnTouchListener(this);
		bannergroup = (RadioGroup) headerview
				.findViewById(R.id.flipperbottomgroup);

		recommend1 = (ImageView) headerview.findViewById(R.id.hotrecimg1);
		recommend2 = (ImageView) headerview.findViewById(R.id.hotrecimg2);
		recommend1.setOnClickListener(this);
		recommend2.setOnClickListener(this);
		
		// Singleton loader shared by the banner, recommendation and cache image loads, all using
		// the options built in init before any load starts.
		loader = ImageLoader.getInstance();
		teanewsentance = (LinearLayout) headerview
				.findViewById(R.id.teanewsentance);
		teanewsentance.setOnClickListener(this);
		sendwaterentance = (LinearLayout) headerview
				.findViewById(R.id.sendwaterentance);
		sendwaterentance.setOnClickListener(this);
		buyteaentance = (LinearLayout) headerview
				.findViewById(R.id.buyteaentance);
		buyteatoolentance = (LinearLayout) headerview
				.findViewById(R.id.buyteatoolentance);
		buyteaentance.setOnClickListener(this);
		buyteatoolentance.setOnClickListener(this);
	}

	@SuppressLint("CommitPrefEdits")
	protected void editPreference() {
		if (data != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			try {
				// 更新Banner
				JSONArray banners = data.getJSONArray("top_banner");
				editor.putInt("bannerNumber", banners.length());
				for (int i = 0; i < banners.length(); i++) {
					JSONObject obj = banners.getJSONObject(i);
					editor.putString("banner" + i, obj.getString("img_url"));
				}

				// 更新热门推荐
				JSONArray recommends = data.getJSONArray("hot_recommend");
				// Reads entries 0 and 1, so a feed with fewer than two recommendations throws and
				// ends in the catch below.
				editor.putString("recommend1", recommends.getJSONObject(0)
						.getString("img_url"));
				editor.putString("recommend2", recommends.getJSONObject(1)
						.getString("img_url"));

				// 更新茶文化
				JSONArray articles = data.getJSONArray("tea_article");
				editor.putInt("teaCultures", articles.length());
				for (int i = 0; i < articles.length(); i++) {
					JSONObject obj = articles.getJSONObject(i);
					editor.putString("clutureid" + i, obj.getInt("id") + "");
					editor.putString("clutureImgUrl" + i,
							obj.getString("img_url"));
					editor.putString("clutureName" + i, obj.getString("name"));
					editor.putString("cluturePublishTime" + i,
							obj.getString("publish_time"));
				}
				// Written last, so loadCacheInfo only trusts the cache after a fully parsed
				// response has been committed.
				editor.putBoolean("isExist", true);
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(JSON_EXCEPTION);
			}
		}
	}

	/**
	 * Rebuilds the banner images, radio dots, recommendation images and article list from the keys
	 * editPreference wrote, using the stored counts as loop bounds and "" for any missing string.
	 * Banner targets are not cached, so bannerRedirect stays empty and banner taps do nothing
	 * until fresh data arrives.
	 */
	private void loadCacheInfo() {
		if (preferences.getBoolean("isExist", false)) {
			mFlipper.removeAllViews();
			bannergroup.removeAllViews();
			//设置banner
			for (int i = 0; i < preferences.getInt("bannerNumber", 0); i++) {
				ImageView img = new ImageView(activity);
				loader.displayImage(preferences.getString("banner" + i, ""),
						img, options);
				mFlipper.addView(img);
				RadioButton rdbtn = (RadioButton) View.inflate(activity,
						R.layout.bannerradiobutton, null);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The radio id equals the banner index, matching the flipper child shown at that
				// position.
				rdbtn.setId(i);
				rdbtn.setPadding(0, 0, 0, 0);
				rdbtn.setGravity(Gravity.CENTER);
				bannergroup.addView(rdbtn, lp);
			}
			//设置热门推荐
			loader.displayImage(preferences.getString("recommend1", ""),
					recommend1, options);
			loader.displayImage(preferences.getString("recommend2", ""),
					recommend2, options);

			//设置茶文化
			teacultureList.clear();
			for (int i = 0; i < preferences.getInt("teaCultures", 0); i++) {
				TeaArticle ta = new TeaArticle();
				ta.setId(preferences.getString("clutureid" + i, ""));
				ta.setImgurl(preferences.getString("clutureImgUrl" + i, ""));
				ta.setName(preferences.getString("clutureName" + i, ""));
				ta.setPublishTime(preferences.getString("cluturePublishTime"
						+ i, ""));
				teacultureList.add(ta);
			}
			teacultureAdapter.notifyDataSetChanged();
		}

	}

	// 填充热门推荐
	protected void fillRecommend() {
		// Shows the first two recommendations and keeps their redirect address and goods id for
		// onClick; a missing field stops at that point, leaving any later target fields from the
		// previous load.
		try {
			JSONArray recommends = data.getJSONArray("hot_recommend");
			JSONObject obj = recommends.getJSONObject(0);
			loader.displayImage(obj.getString("img_url"), recommend1, options);
			hotredirect1 = obj.getString("redirect_url");
			hotid1 = obj.getString("goods_id");
			JSONObject obj1 = recommends.getJSONObject(1);
			loader.displayImage(obj1.getString("img_url"), recommend2, options);
			hotredirect2 = obj1.getString("redirect_url");
			hotid2 = obj1.getString("goods_id");
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(JSON_EXCEPTION);
		}
	}

	// 从网路上获取数据
	private void getFirstPageRemote() {
		// 首先判断是否有网络，没有网络提示网络异常
		if (!NetworkUtil.isNetworkConnected(activity)) {
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);
		} else {
			loadfailedlayout.setVisibility(View.GONE);
			loadinglayout.setVisibility(View.VISIBLE);
			// Runs the blocking request off the main thread; the result reaches the UI only
			// through mHandler.
			new Thread(new Runnable() {
				public void run() {
					RequestParams params = new RequestParams();
					try {
						// The address is the index_prefix string, the city id and ".js"; the
						// response is decoded as UTF-8.
						String response = HttpUtils.doget(
								getString(R.string.index_prefix) + cityId
										+ ".js", params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);

						Message msg = new Message();
						msg.what = GET_DATA_SUCCESS;
						Log.i("get firstpage", "get firstpage");
						data = jsonObject;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(NET_WORK_EXCEPTION);
					}

				}
			}).start();
		}
	}

	private void fillTeaCultureList() {
		// The list is cleared before parsing, so if an article fails to parse, the articles read
		// before it stay and the adapter is still notified below.
		teacultureList.clear();

		try {
			JSONArray articles = data.getJSONArray("tea_article");
			for (int i = 0; i < articles.length(); i++) {
				JSONObject obj = articles.getJSONObject(i);
				TeaArticle ta = new TeaArticle();
				ta.setId(obj.getInt("id") + "");
				ta.setImgurl(obj.getString("img_url"));
				ta.setName(obj.getString("name"));
				ta.setPublishTime(obj.getString("publish_time"));
				teacultureList.add(ta);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(JSON_EXCEPTION);
		}
		teacultureAdapter.notifyDataSetChanged();

	}

	private void fillFlipper() {
		// Clears the views and all three target lists together, then each banner appends to every
		// list and adds one image and one radio dot, keeping their indices aligned for
		// goBannerRedirect and onTouch.
		mFlipper.removeAllViews();
		bannergroup.removeAllViews();
		bannerRedirect.clear();
		bannerids.clear();
		bannercategorys.clear();
		try {
			JSONArray banners = data.getJSONArray("top_banner");
			for (int i = 0; i < banners.length(); i++) {
				JSONObject obj = banners.getJSONObject(i);
				ImageView img = new ImageView(activity);
				loader.displayImage(obj.getString("img_url"), img, options);
				
				bannerRedirect.add(obj.getString("redirect_url"));
				
				bannerids.add(obj.getString("goods_id"));
				
				bannercategorys.add(obj.getString("goods_category_id"));
				
				mFlipper.addView(img);
				RadioButton rdbtn = (RadioButton) View.inflate(activity,
						R.layout.bannerradiobutton, null);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rdbtn.setId(i);
				bannergroup.addView(rdbtn, lp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(JSON_EXCEPTION);
		}
		((RadioButton) bannergroup.getChildAt(0)).setChecked(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both casts use the host; if it is not a MainActivity implementing FirstPageListener,
			// the exception is only logged and the fields stay null.
			this.activity = (MainActivity) activity;
			mListener = (FirstPageListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in view so init can look up the list and the title bar views.
		return view = inflater.inflate(R.layout.firstpagefragment, null);
	}

	private FirstPageListener mListener;

	/**
	 * Implemented by the host to switch to its tea and tea tool sections; called from the entry
	 * clicks and from a banner that has only a category.
	 */
	public interface FirstPageListener {

		public void goBuyTea();

		public void goBuyTeatool();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Schedules the first banner tick five seconds after the page becomes visible; onPause
		// removes it so the banner does not advance while hidden.
		startFlipping();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		stopFlipping();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadagainbutton:
			// 重新加载首页数据
			getFirstPageRemote();
			break;
		case R.id.teanewsentance:
			startActivity(new Intent(activity, TeaNewsActivity.class));
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.buyteaentance:
			mListener.goBuyTea();
			break;
		case R.id.buyteatoolentance:
			mListener.goBuyTeatool();
			break;
		case R.id.sendwaterentance:
			startActivity(new Intent(activity, WaterShopArroundActivity.class));
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.hotrecimg1:
			Log.i("tag ", "redirect1:"+hotredirect1);
			// A redirect address takes priority over a goods id; when both are empty or null, the
			// tap does nothing.
			if (hotredirect1 != null && !hotredirect1.equals("")) {
				Intent redirectIntent=new Intent(activity,RedirectActivity.class);
				Bundle redirectBundle=new Bundle();
				redirectBundle.putString("url", hotredirect1);
				redirectIntent.putExtras(redirectBundle);
				startActivity(redirectIntent);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}else if (hotid1 != null && !hotid1.equals("")) {
				Intent goodsIntent=new Intent(activity,GoodsDetailActivity.class);
				Bundle goodsBundle=new Bundle();
				goodsBundle.putString("goodsId", hotid1);
				goodsIntent.putExtras(goodsBundle);
				startActivity(goodsIntent);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.hotrecimg2:
			if (hotredirect2 != null && !hotredirect2.equals("")) {
				Intent redirectIntent=new Intent(activity,RedirectActivity.class);
				Bundle redirectBundle=new Bundle();
				redirectBundle.putString("url", hotredirect2);
				redirectIntent.putExtras(redirectBundle);
				startActivity(redirectIntent);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}else if (hotid2 != null && !hotid2.equals("")) {
				Intent goodsIntent=new Intent(activity,GoodsDetailActivity.class);
				Bundle goodsBundle=new Bundle();
				goodsBundle.putString("goodsId", hotid2);
				goodsIntent.putExtras(goodsBundle);
				startActivity(goodsIntent);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.titlebar_text:
			startActivity(new Intent(activity, CityChooseActivity.class));
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.searchicon:
			startActivity(new Intent(activity, SearchActivity.class));
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	/**
	 * X positions of the last finger down and up on the banner, used to tell a swipe from a tap.
	 */
	private float touchDownX;
	private float touchUpX;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			// Returning true for the down event is what lets the flipper receive the following up
			// event.
			result = true;

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();
			// Moves over 50 pixels count as swipes, e.g. down at 200 and up at 300 gives 100 and
			// shows the previous banner; a move of 50 or less is treated as a tap on the current
			// banner.
			if (touchUpX - touchDownX > 50) {
				mFlipper.setInAnimation(activity, R.anim.in_from_left);
				mFlipper.setOutAnimation(activity, R.anim.out_to_right);
				mFlipper.showPrevious();
				((RadioButton) bannergroup.getChildAt(mFlipper
						.getDisplayedChild())).setChecked(true);
				// Restarts the five-second timer so an automatic advance does not follow right
				// after a manual swipe.
				startFlipping();
			} else if (touchDownX - touchUpX > 50) {
				mFlipper.setInAnimation(activity, R.anim.in_from_right);
				mFlipper.setOutAnimation(activity, R.anim.out_to_left);
				mFlipper.showNext();
				((RadioButton) bannergroup.getChildAt(mFlipper
						.getDisplayedChild())).setChecked(true);
				startFlipping();
			} else {
				goBannerRedirect();
			}
			result = true;
		}
		return result;
	}

	private void stopFlipping() {
		// Removes only pending timer ticks (code 0); fetch result messages are not affected.
		mHandler.removeMessages(0);
	}

	private void startFlipping() {
		mHandler.removeMessages(0);
		// Removing first keeps at most one tick pending, however often this is called.
		mHandler.sendEmptyMessageDelayed(0, 5000);
	}

	protected void flipperNext() {
		// Skips advancing until fresh data is ready but always reschedules, so the tick loop keeps
		// running until onPause stops it.
		if (isReady) {
			mFlipper.setInAnimation(activity, R.anim.in_from_right);
			mFlipper.setOutAnimation(activity, R.anim.out_to_left);
			mFlipper.showNext();
			((RadioButton) bannergroup.getChildAt(mFlipper.getDisplayedChild()))
					.setChecked(true);
		}
		startFlipping();
	}

	private void showToash(String message) {
		Toast.makeText(activity.getApplicationContext(), message, 500).show();
	}

	/**
	 * Called by the host after a city is chosen; it does nothing before init has found the title
	 * view, and an empty title resets the text without reloading.
	 */
	public void setTitle(String title, int id) {
		// 选择城市后调用该方法设置标题
		if (titlebartext != null) {
			if (title.equals("")) {
				titlebartext.setText("一起来喝茶");
			} else {
				titlebartext.setText("一起来喝茶·" + title);
				if (id != cityId) {
					// A new city reloads the page with that city's feed.
					cityId = id;
					getFirstPageRemote();
				}
			}
		}
	}
	
	private void goBannerRedirect() {
		// The size check keeps the displayed index inside the target lists; with banners filled
		// only from the cache the lists are empty, so taps do nothing.
		if (bannerRedirect != null && bannerRedirect.size()>mFlipper.getDisplayedChild()) {
			if (!bannerRedirect.get(mFlipper.getDisplayedChild()).equals("")) {
				Intent redirectIntent=new Intent(activity,RedirectActivity.class);
				Bundle redirectBundle=new Bundle();
				redirectBundle.putString("url", bannerRedirect.get(mFlipper.getDisplayedChild()));
				redirectIntent.putExtras(redirectBundle);
				startActivity(redirectIntent);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}else if (!bannerids.get(mFlipper.getDisplayedChild()).equals("")) {
				Intent goodsIntent=new Intent(activity,GoodsDetailActivity.class);
				Bundle goodsBundle=new Bundle();
				goodsBundle.putString("goodsId", bannerids.get(mFlipper.getDisplayedChild()));
				goodsIntent.putExtras(goodsBundle);
				startActivity(goodsIntent);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}else if (!bannercategorys.get(mFlipper.getDisplayedChild()).equals("")) {
				mListener.goBuyTea();
			}
		}
	}
}
