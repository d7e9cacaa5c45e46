/*
 * Shows the user's water cards in a header above a list of nearby water shops, and lets the user
 * call, edit, add or delete entries. init wires the views, starts background threads that fetch
 * the favorite shop and (when a uid is set) the cards, then starts location. The first GPS or
 * network fix posts LOCATION_SUCCESS, which stops location and fetches nearby shops for the fix
 * coordinates. Every network thread stores its result in a field (data, waterCardData,
 * favoritedata, responseMessage) and posts a code to the Handler, which updates lists and views on
 * the main thread. Outgoing calls are timed between the broadcast receiver and the call's activity
 * result, and calls over 25 seconds are logged to the server.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.WaterCardInfo;
import com.pelritra.bean.WaterShop;
import com.pelritra.customview.MyIndexButton;
import com.pelritra.customview.MyIndexImageView;
import com.pelritra.tea.R;
import com.pelritra.util.WaterCardDBManager;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边水店与水卡列表界面
 */
public class WaterShopArroundActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Handler message codes. REMOTE_FAILED, DELETE_CARD_FAIL and WATER_RECORD_RESPONSE have no
	 * case of their own, so they reach default, which toasts responseMessage; the favorite-failure
	 * message is posted as the literal 5.
	 */
	private static final int LOCATION_SUCCESS = 1; // 定位地址成功
	private static final int LOCATION_FAILED = 2; // 定位失败
	private static final int REMOTE_SUCCESS = 3; // 成功获取服务器数据
	protected static final int REMOTE_FAVORITE_SUCCESS = 4; // 成功获取常用水店
	private static final int REMOTE_FAILED = 0; // 服务器请求失败
	private static final String TAG = "com.pelritra.activity.WaterShopArroundActivity";
	private LocationClient mLocationClient;
	private BDLocationListener bdListener;
	private TextView returnicon;
	private ListView waterlistview;
	private String currentLocation = "";
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Device_Sensors;
	private String address; // 地址
	private String province; // 省
	private String city; // 城市
	private String district; // 地区
	private String street; // 街道
	/**
	 * Written by the location callback on every fix and sent by getWaterShopRemote as
	 * "longitude,latitude"; both stay 0.0 until the first fix.
	 */
	private double longitude;
	private double latitude;
	private SharedPreferences locpreference;
	private ProgressDialog pdialog;
	private Handler handler;
	private LinearLayout watershopremind;
	private BaseAdapter adapter;
	private ArrayList<WaterShop> shoplist;
	private ArrayList<WaterCardInfo> cardlist;
	private LinearLayout headerView;
	private TextView numberprefix;
	private TextView numbersuffix;
	private JSONObject data;
	private TextView shopnumbers;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private String responseMessage;
	private BroadcastReceiverMgr mReceiver;
	private SharedPreferences preferences;
	/**
	 * Set true by a successful favorite fetch, or by onResume when a default phone is stored;
	 * fillInfoList marks a default shop only while it is true, and it is passed on to the detail
	 * screen.
	 */
	private boolean hasfavorite = false;
	/**
	 * Shop id from the favorite response; empty until fillFavorite runs, and then compared with
	 * each nearby shop id.
	 */
	private String favoriteid = "";
	private JSONObject favoritedata;
	/**
	 * Time in ms when the receiver saw an outgoing call to currentPhone; 0 means no matching call
	 * was seen, and onActivityResult sets it back to 0 after every call result.
	 */
	private Long callstart = 0l;
	private Long callend = 0l;
	private String currentPhone = "";
	/**
	 * Which list the last call came from, 1 for a card row and 2 for a shop row; together with
	 * callIndex it picks the entry to log after the call.
	 */
	private int callFlag = 0;
	private WaterCardDBManager cardDBManager;
	private LinearLayout waterCardLayout;
	private TextView addWatercard;
	private ListView waterCardListView;
	private static final int EDIT_CARD_LOGIN_REQUESTCODE = 7;
	private static final int EDIT_CARD_REQUESTCODE = 8;
	private static final int PHONE_CALL_REQUESTCODE = 9;
	protected static final int WATER_CARD_REMOTE_SUCCESS = 10;
	protected static final int WATER_RECORD_RESPONSE = 11;
	protected static final int DELETE_CARD_SUCCESS = 12;
	protected static final int DELETE_CARD_FAIL = 13;
	private AlertDialog dialog;
	/**
	 * Raw card array from the last successful card fetch, null after a failed one; updateWaterCard
	 * turns it into cardlist on the main thread.
	 */
	private JSONArray waterCardData;
	public static final int CONFIG_CHANGED = 6;
	protected static final int WATER_DETAIL_REQUESTCODE = 5;
	private int callIndex = 0;
	/**
	 * Adapter for the card list inside the header, backed by cardlist. Each row's call button and
	 * edit icon carry the row position through setIndex, so the shared onClick can find the card
	 * they belong to.
	 */
	private BaseAdapter cardAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Listeners are attached only when a row is inflated, because onClick reads the
			// position from the view itself, and that position is rewritten on every bind below.
			if (convertView == null) {
				convertView = View.inflate(WaterShopArroundActivity.this,
						R.layout.water_card_item, null);
				holder = new ViewHolder();
				holder.editcard = (MyIndexImageView) convertView
						.findViewById(R.id.cardEdit);
				holder.name = (TextView) convertView
						.findViewById(R.id.shopname_item);
				holder.phone = (TextView) convertView
						.findViewById(R.id.shopphone_item);
				holder.number = (TextView) convertView
						.findViewById(R.id.cardnumber_item);
				holder.tag = (TextView) convertView
						.findViewById(R.id.cardtag_item);
				holder.callbutton = (MyIndexButton) convertView
						.findViewById(R.id.card_call_item);
				holder.callbutton.setOnClickListener(WaterShopArroundActivity.this);		
				holder.editcard.setOnClickListener(WaterShopArroundActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(cardlist.get(position).getShopName());
			holder.phone.setText(cardlist.get(position).getPhone());
			holder.number.setText(cardlist.get(position).getCardNumber());
			// A non-empty tag is shown in parentheses; the else branch clears any tag text a
			// recycled row still holds from another card.
			if (!"".equals(cardlist.get(position).getTag())) {
				holder.tag.setText("("+cardlist.get(position).getTag()
						+")");
			}else{
				holder.tag.setText("");
			}
			holder.callbutton.setIndex(position);
			holder.editcard.setIndex(position);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used: the long-click and click handlers work from positions only.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return cardlist.get(position);
		}

		@Override
		public int getCount() {
			return cardlist.size();
		}

		class ViewHolder {
			TextView name;
			TextView phone;
			TextView number;
			TextView tag;
			MyIndexButton callbutton;
			MyIndexImageView editcard;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watershoparroundactivity);
		init();
	}

	/**
	 * 初始化定位
	 */
	private void InitLocation() {
		// Called by the location client for each fix. Coordinates are stored for every fix type,
		// but address fields are filled and LOCATION_SUCCESS posted only for GPS or network fixes;
		// any other type posts LOCATION_FAILED. The StringBuffer only feeds the log line.
		bdListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				{
					longitude = location.getLongitude();
					latitude = location.getLatitude();
				}
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) { // GPS定位结果
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
					address = location.getAddrStr();
					province = location.getProvince();
					city = location.getCity();
					district = location.getDistrict();
					street = location.getStreet();
					handler.sendEmptyMessage(LOCATION_SUCCESS);
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) { // 网络定位结果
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
				Log.i(TAG, "sb:" + sb.toString());
			}
		};
		watershopremind = (LinearLayout) findViewById(R.id.watershopremindtext);
		// The listener and options are set here, before init calls start(), so the first fix is
		// delivered to this listener.
		mLocationClient.registerLocationListener(bdListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		// Address lookup must be requested for getAddrStr, getCity and the other address getters
		// to return values.
		option.setIsNeedAddress(true);
		option.setOpenGps(true); // 打开gps
		// With a 1 s span the client keeps reporting; the handler stops it on the first success,
		// and its isStarted check keeps fixes that were already queued from starting a second
		// nearby fetch.
		option.setScanSpan(1000);// 定位时间间隔1s
		mLocationClient.setLocOption(option);
	}

	/**
	 * Order matters: the handler, adapters and progress dialog are created before the fetch
	 * threads and location start at the end, because handler cases use all of them as soon as any
	 * reply arrives.
	 */
	@SuppressLint("HandlerLeak")
	private void init() {
		/*
		 * ImageLoader for image loading and display
		 * 采用Universal-loader 
		 */
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default120x90).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();

		cardDBManager = new WaterCardDBManager(this); // 水卡数据库管理类
		// Created on the main thread, so every message posted by the worker threads and the
		// location listener is handled where views may be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A failed getCardInfoRemote or getWaterShopRemote arrives as REMOTE_FAILED and
				// falls to default, which hides the spinner and toasts responseMessage.
				switch (msg.what) {
				case LOCATION_SUCCESS: // 成功定位地址
					// Only the first success after start() runs the nearby fetch; later queued
					// successes find the client stopped and do nothing.
					if (mLocationClient.isStarted()) {
						mLocationClient.stop();
						getWaterShopRemote();
					}
					break;
				case LOCATION_FAILED: // 定位失败
					showToash("\u83b7\u53d6\u5730\u5740\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216GPS");
					mLocationClient.stop();
					if (pdialog.isShowing()) {
						pdialog.cancel();
					}
					break;
				case REMOTE_SUCCESS: // 服务器响应成功
					if (pdialog.isShowing()) {
						pdialog.cancel();
					}
					fillInfoList();
					break;
				case REMOTE_FAVORITE_SUCCESS: // 获取常用水店数据成功
					hasfavorite = true;
					fillFavorite();
					break;
				// Posted by getFavoriteWater for any non-1 response code.
				case 5: // 获取常用水店数据失败
					hasfavorite = false; // 默认标志设置为false
					break;
				case DELETE_CARD_SUCCESS: // 删除水卡成功
					// msg.obj carries the position captured at long-click time; the card leaves
					// cardlist only after the server confirms the delete, and the header list is
					// then resized because it is sized to its content.
					int index = (Integer) msg.obj;
					cardlist.remove(index);
					if (cardlist.size() == 0) {
						waterCardLayout.setVisibility(View.GONE);
					}
					cardAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(waterCardListView);
					break;
				case WATER_CARD_REMOTE_SUCCESS: // 水卡响应成功
					updateWaterCard();
					break;
				default:
					if (pdialog.isShowing()) {
						pdialog.cancel();
					}
					showToash(responseMessage);
					break;
				}
			}
		};
		// Records the start time of outgoing calls; registered here and unregistered in onDestroy.
		mReceiver = new BroadcastReceiverMgr(); // 电话拨出广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(mReceiver, filter);
		// The header holds the card list and the shop counter, so those views are looked up in
		// headerView, while the add-card button comes from the activity layout.
		headerView = (LinearLayout) View
				.inflate(this, R.layout.water_card_layout, null); // header 视图
		addWatercard = (TextView) findViewById(R.id.add_watercard);
		addWatercard.setOnClickListener(this);
		numberprefix = (TextView) headerView
				.findViewById(R.id.shopnumbersperfix);
		numbersuffix = (TextView) headerView
				.findViewById(R.id.shopnumberssuffix); // 商家数量后缀
		waterCardLayout = (LinearLayout) headerView
				.findViewById(R.id.water_card_layout);
		waterCardListView = (ListView) headerView
				.findViewById(R.id.watercard_listview);
		cardlist = new ArrayList<WaterCardInfo>();
		
		/*
		 * 水卡item长按删除
		 */
		waterCardListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final int pos = position;
						dialog = new AlertDialog.Builder(
								WaterShopArroundActivity.this, R.style.Dialog)
								.create();
						// The custom layout is set on the window after show(), so it replaces the
						// default dialog content.
						dialog.show();
						Window win = dialog.getWindow();
						win.setContentView(R.layout.alert_dialog);
						((TextView) win.findViewById(R.id.dialogmessage))
								.setText("\u786e\u5b9a\u8981\u5220\u9664\u6c34\u5361\uff1f");
						Button positive = (Button) win
								.findViewById(R.id.dialogpositive);
						Button nagetive = (Button) win
								.findViewById(R.id.dialognagetive);
						nagetive.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						positive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteWaterCardRemote(pos);
								dialog.dismiss();
							}
						});
						dialog.setCanceledOnTouchOutside(true); // 点击外部可取消
						return true;
					}
				});
		shopnumbers = (TextView) headerView.findViewById(R.id.shopnumbers); // 商家数量
		waterlistview = (ListView) findViewById(R.id.waterarroundlistview);
		// The header is added before setAdapter below, and from then on shop list positions are
		// shifted by one.
		waterlistview.addHeaderView(headerView);
		cardlist = new ArrayList<WaterCardInfo>();
		waterCardListView.setAdapter(cardAdapter);
		// 进度对话框
		pdialog = new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("\u83b7\u53d6\u5730\u5740\u4e2d\uff0c\u8bf7\u7a0d\u5019\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
		pdialog.setCancelable(true);
		locpreference = getSharedPreferences("LOCATION_HISTORY",
				Context.MODE_PRIVATE);
		// 定位服务
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		InitLocation(); // 初始化定位信息

		returnicon = (TextView) findViewById(R.id.retrunicon); // 返回
		returnicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		shoplist = new ArrayList<WaterShop>();
		adapter = new MyWaterSlideAdapter(); //  商家适配器
		waterlistview.setAdapter(adapter); 
		// 设置item点击事件
		waterlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so shop rows start at 1; for example, tapping the
				// first shop gives position 1 and reads shoplist.get(0).
				if (position < 1) { // header 视图
					return;
				}
				Intent intent = new Intent(getApplicationContext(),
						WaterShopDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasfavorite", hasfavorite);
				bundle.putString("shopid", shoplist.get(position - 1).getId());
				intent.putExtras(bundle);
				// The detail screen may return CONFIG_CHANGED, and onActivityResult then reorders
				// the list by the stored default shop.
				startActivityForResult(intent, WATER_DETAIL_REQUESTCODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		// The favorite and card fetches start at once, while the nearby fetch waits for a location
		// fix, so replies can arrive in any order. fillInfoList marks the default only if the
		// favorite has already arrived; otherwise fillFavorite reorders the list afterwards.
		getFavoriteWater(); // 获取默认常用水店
		if (MyLoderApplication.uid != null) {
			getCardInfoRemote(); // 获取水卡信息
		}
		mLocationClient.start(); // 开始定位
		pdialog.show();
	}

	/**
	 * 服务器端数据删除
	 */
	private void deleteWaterCardRemote(final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", "" + MyLoderApplication.uid);
				params.put("id", cardlist.get(position).getId());
				params.put("time", "" + new Date().getTime());
				params.put("sign",
						CommonUtils.signConstruct(params.toString(),
								WaterShopArroundActivity.this));
				params.put("a", "actDelWaterCard");
				params.put("c", "waterShop");
				try {
					String response = HttpUtils.doPost(
							getString(R.string.serverurl), params, "UTF-8");
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					Message message = new Message();
					if (Integer.valueOf(code) == 1) {
						message.obj = position;
						message.what = DELETE_CARD_SUCCESS;
					} else {
						message.what = DELETE_CARD_FAIL;
					}
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 更新水卡信息
	 */
	protected void updateWaterCard() {
		if (waterCardData != null) {
			try {
				cardlist.clear();
				for (int j = 0; j < waterCardData.length(); j++) {
					JSONObject object = waterCardData.getJSONObject(j);
					WaterCardInfo cardInfo = new WaterCardInfo();
					cardInfo.setId(object.getString("id"));
					cardInfo.setShopName(object.getString("shop_name"));
					cardInfo.setPhone(object.getString("phone"));
					cardInfo.setCardNumber(object.getString("card_code"));
					cardInfo.setTag(object.getString("tag"));
					cardlist.add(cardInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (cardlist.size() > 0) {
				waterCardLayout.setVisibility(View.VISIBLE);
				cardAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(waterCardListView);
			} else {
				waterCardLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取水卡 信息
	 */
	private void getCardInfoRemote() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", "" + MyLoderApplication.uid);
				params.put("time", "" + new Date().getTime());
				params.put("sign",
						CommonUtils.signConstruct(params.toString(),
								WaterShopArroundActivity.this));
				params.put("a", "getMyWaterCart");
				params.put("c", "waterShop");
				try {
					String response = HttpUtils.doPost(
							getString(R.string.serverurl), params, "UTF-8");
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					Message msg = new Message();
					if (Integer.valueOf(code) == 1) { // 服务器响应成功
						waterCardData = jsonObject.getJSONArray("data");
						msg.what = WATER_CARD_REMOTE_SUCCESS;
					} else {
						waterCardData = null;
						msg.what = REMOTE_FAILED;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取周边水店信息
	 */
	protected void getWaterShopRemote() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				SharedPreferences addressPreferences = getSharedPreferences("CURRENT_ADDRESS", Context.MODE_PRIVATE);
				Log.i("city", addressPreferences.getString("cityName", ""));
				String city = addressPreferences.getString("cityName", "").replace("\u5e02", "");
				params.put("city", city);
				params.put("uid", "" + MyLoderApplication.uid);
				params.put(
						"current_address_xy",
						longitude + "," + latitude);
				params.put("time", "" + new Date().getTime());
				params.put("sign",
						CommonUtils.signConstruct(params.toString(),
								WaterShopArroundActivity.this));
				params.put("a", "nearList");
				params.put("c", "water_shop");
				try {
					String response = HttpUtils.doPost(
							getString(R.string.serverurl), params, "UTF-8");
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					Message msg = new Message();
					if (Integer.valueOf(code) == 1) { // 服务器响应成功
						data = jsonObject.getJSONObject("data");
						msg.what = REMOTE_SUCCESS;
					} else {
						data = null;
						msg.what = REMOTE_FAILED;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					responseMessage = "网络异常，请检查";
					handler.sendEmptyMessage(REMOTE_FAILED);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					responseMessage = "网络异常，请检查";
					handler.sendEmptyMessage(REMOTE_FAILED);
				}
			}
		}).start();
	}

	/**
	 * 数据填充
	 */
	private void fillInfoList() {
		try {
			if (data != null) { // 数据不为空
				watershopremind.setVisibility(View.VISIBLE);
				JSONArray list = data.getJSONArray("list"); // 分组列表
				numberprefix.setText("\u60a8\u9644\u8fd1\u6709");
				numbersuffix.setText("\u5bb6\u6c34\u5e97");
				shopnumbers.setText(list.length() + ""); // 水店数量
				for (int i = 0; i < list.length(); i++) {
					WaterShop shop = new WaterShop();
					JSONObject obj = list.getJSONObject(i);
					shop.setId(obj.getString("id"));
					shop.setAddress(obj.getString("address"));
					shop.setShopName(obj.getString("shop_name"));
					shop.setLogo_url(obj.getString("logo_url"));
					shop.setPhone(obj.getString("phone"));
					if (hasfavorite) { // 如果有默认常用水店
						Log.i(TAG, "favoriteid" + favoriteid + " curid:"
								+ shop.getId());
						if (favoriteid.equals(shop.getId())) {
							shop.setDefault(true);
						} else {
							shop.setDefault(false);
						}
					}
					if (shop.isDefault()) {
						shoplist.add(0, shop);
					} else {
						shoplist.add(shop);
					}
				}
				adapter.notifyDataSetChanged();
			} else { // 获取周边水店失败
				watershopremind.setVisibility(View.GONE);
				numberprefix.setText("\u60a8\u9644\u8fd1\u672a\u53d1\u73b0");
				numbersuffix.setText("\u6c34\u5e97");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the spinner never stays up once data has arrived.
		pdialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		preferences = getSharedPreferences("DEFAULT_PHONE_CONFIG",
				Context.MODE_PRIVATE);
		if (preferences.getString("phone", "").equals("")) {
			hasfavorite = false;
		} else {
			hasfavorite = true;
		}
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location is not restarted in onResume; only init starts it.
		mLocationClient.stop();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(bdListener);
		}
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.water_call_now: // 立即呼叫
			callFlag = 2;
			MyIndexButton button = (MyIndexButton) view;
			int index = button.getIndex();
			callIndex = index;
			// The button is only visible on the default shop row, so calls from the shop list
			// always go to the default shop.
			currentPhone = shoplist.get(index).getPhone();
			callPhone(currentPhone);
			break;
		case R.id.cardEdit: { // 编辑水卡
			MyIndexImageView img = (MyIndexImageView) view;
			int position = img.getIndex();
			Intent intent = new Intent(this, WaterCardEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isModify", true);
			bundle.putString("id", cardlist.get(position).getId());
			bundle.putString("name", cardlist.get(position).getShopName());
			bundle.putString("phone", cardlist.get(position).getPhone());
			bundle.putString("number", cardlist.get(position).getCardNumber());
			bundle.putString("tag", cardlist.get(position).getTag());
			intent.putExtras(bundle);
			startActivityForResult(intent, EDIT_CARD_REQUESTCODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
			break;
		case R.id.card_call_item: // 水卡电话呼叫
			callFlag = 1;
			MyIndexButton item = (MyIndexButton) view;
			int i = item.getIndex();
			callIndex = i;
			currentPhone = cardlist.get(i).getPhone();
			callPhone(currentPhone);
			break;
		case R.id.add_watercard: // 添加水卡
			// With no uid the user logs in first, and onActivityResult opens the card editor after
			// a successful login.
			if (MyLoderApplication.uid == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, EDIT_CARD_LOGIN_REQUESTCODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				Intent intent = new Intent(this, WaterCardEditActivity.class);
				startActivityForResult(intent, EDIT_CARD_REQUESTCODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 打电话
	 * 
	 * @param phone
	 */
	public void callPhone(String phone) {
		currentPhone = phone;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		startActivityForResult(intent, PHONE_CALL_REQUESTCODE);
	}

	/**
	 * 呼叫默认水卡账户
	 */
	private void callDefaultWater() {
		String phone = preferences.getString("phone", "");
		if (!phone.equals("")) { // 水卡号码不为空
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
		}
	}

	/**
	 * 显示提示信息
	 * 
	 * @param string
	 */
	private void showToash(String string) {
		Toast.makeText(getApplicationContext(), string, 500).show();
	}

	/**
	 * 获取默认水店账号
	 */
	private void getFavoriteWater() {
		if (MyLoderApplication.uid != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("time", "" + new Date().getTime());
					params.put("sign",
							CommonUtils.signConstruct(params.toString(),
									WaterShopArroundActivity.this));
					params.put("a", "getInCommonUseShop");
					params.put("c", "waterShopFavorite");
					try {
						String response = HttpUtils.doPost(
								getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Message msg = new Message();
						if (Integer.valueOf(code) == 1) { // 服务器响应成功
							favoritedata = jsonObject.getJSONObject("data");
							msg.what = REMOTE_FAVORITE_SUCCESS;
						} else {
							favoritedata = null;
							msg.what = 5;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 填充默认水店信息-常用水店
	 */
	protected void fillFavorite() {
		try {
			if (favoritedata != null) {
				favoriteid = favoritedata.getString("water_shop_id");
				String phone = favoritedata.getString("water_shop_phone");
				SharedPreferences preferences = getSharedPreferences(
						"DEFAULT_PHONE_CONFIG", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("phone", phone);
				editor.putString("shop_id", favoriteid);
				editor.commit();
				// the nearby list may have come first
				updateList();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WATER_DETAIL_REQUESTCODE
				&& resultCode == CONFIG_CHANGED) {
			updateList();
		}
		if (requestCode == EDIT_CARD_LOGIN_REQUESTCODE) {
			if (resultCode == ShoppingCarListActivity.LOGIN_SUCCESS_RESULT) { // 登录成功
				Intent intent = new Intent(this, WaterCardEditActivity.class);
				startActivityForResult(intent, EDIT_CARD_REQUESTCODE);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		} else if (requestCode == EDIT_CARD_REQUESTCODE) {
			if (resultCode == RESULT_OK) {
				getCardInfoRemote();
			}
		} else if (requestCode == PHONE_CALL_REQUESTCODE) {
			// A call is logged only if the receiver matched the number (callstart non-zero) and
			// more than 25000 ms passed; e.g. start 10000 and end 40000 gives 30000 and logs,
			// while end 30000 gives 20000 and does not. Type "0" marks a card call and "1" a shop
			// call.
			callend = new Date().getTime();
			Log.i(TAG, "start time:" + callstart + " call end :" + callend);
			if (callstart != 0l && callend - callstart > 25000) {
				if (callFlag == 1) {
					addWaterRecord("0", cardlist.get(callIndex).getId(),
							cardlist.get(callIndex).getShopName());
				} else if (callFlag == 2) {
					addWaterRecord("1", shoplist.get(callIndex).getId(),
							shoplist.get(callIndex).getShopName());
				}
			}
			// Reset so that a later call with no matching broadcast is not timed from this start.
			callstart = 0l;
		}
	}

	/**
	 * 更新常用商家列表
	 */
	private void updateList() {
		SharedPreferences preferences = getSharedPreferences(
				"DEFAULT_PHONE_CONFIG", Context.MODE_PRIVATE);
		String shop_id = preferences.getString("shop_id", "");
		for (int i = 0; i < shoplist.size(); i++) {
			if (shoplist.get(i).getId().equals(shop_id)) {
				WaterShop shop = shoplist.get(i);
				shop.setDefault(true);
				shoplist.remove(i);
				shoplist.add(0, shop);
			} else {
				shoplist.get(i).setDefault(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 动态获取listView的高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Passing a null convertView inflates a fresh, unattached row for each item, and
			// measure(0, 0) measures it without size limits.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 添加水卡拨号记录
	 */
	private void addWaterRecord(final String type, final String shopid,
			final String shopName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", "" + MyLoderApplication.uid);
				params.put("time", "" + new Date().getTime());
				params.put("type", type);
				params.put("water_shop_id", shopid);
				params.put("water_shop_name", shopName);
				params.put("sign",
						CommonUtils.signConstruct(params.toString(),
								WaterShopArroundActivity.this));
				params.put("a", "actLogCallWater");
				params.put("c", "waterShop");
				try {
					String response = HttpUtils.doPost(
							getString(R.string.serverurl), params, "UTF-8");
					JSONObject jsonObject = new JSONObject(response);
					// Whatever the code, WATER_RECORD_RESPONSE is posted and the handler toasts msg
					// through default.
					jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					handler.sendEmptyMessage(WATER_RECORD_RESPONSE);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 系统电话拨号监听
	 */
	private class BroadcastReceiverMgr extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "[Broadcast]" + action);
			if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				String outPhoneNumber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				Log.i(TAG, "[Broadcast]ACTION_NEW_OUTGOING_CALL:"
						+ outPhoneNumber);
				if (outPhoneNumber.equals(currentPhone)) {
					callstart = new Date().getTime();
				}
			}
		}
	}

	/**
	 * 附近水店列表
	 */
	class MyWaterSlideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shoplist.size();
		}

		@Override
		public Object getItem(int position) {
			return shoplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(WaterShopArroundActivity.this,
						R.layout.waterlistitem, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
				holder.title = (TextView) convertView
						.findViewById(R.id.itemtitle);
				holder.itemtext2 = (TextView) convertView
						.findViewById(R.id.itemtext2); // 商户地址
				holder.location = (ImageView) convertView
						.findViewById(R.id.itemlocation);
				holder.button = (MyIndexButton) convertView
						.findViewById(R.id.water_call_now);
				holder.button.setOnClickListener(WaterShopArroundActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (shoplist.get(position).isDefault()) { // 常用水店
				holder.button.setVisibility(View.VISIBLE);
			} else {
				holder.button.setVisibility(View.GONE);
			}
			holder.button.setIndex(position);
			holder.location.setVisibility(View.VISIBLE);
			// The logo loads asynchronously with the memory and disk caching and the failure image
			// set in init.
			loader.displayImage(shoplist.get(position).getLogo_url(),
					holder.img, options);
			holder.title.setText(shoplist.get(position).getShopName());
			holder.itemtext2.setTextSize(14);
			holder.itemtext2.setText(shoplist.get(position).getAddress());
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView title;
			TextView itemtext2;
			ImageView location;
			MyIndexButton button;
		}
	}
}
