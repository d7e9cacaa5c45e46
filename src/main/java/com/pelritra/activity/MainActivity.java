/*
 * Runs the app's main screen. A bottom radio group swaps five tab fragments inside one container:
 * each tab's fragment is created on first use, and the one recorded in lastfragment is hidden
 * before the next is shown. At startup, if no city is stored in CURRENT_ADDRESS preferences, the
 * Baidu location client finds one, and the user can then confirm it or pick another. Worker
 * threads send signed server requests for the cart contents and the unread-message count, and cart
 * results come back through a main-thread Handler that updates the badge and the item list. A
 * receiver registered in init and unregistered in onDestroy lets other screens trigger a cart
 * recount or clear the badge, while fragment callbacks route search and category navigation into
 * the find-tea fragment.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.AddressInfo;
import com.pelritra.bean.ShoppingCarItem;
import com.pelritra.fragment.FindTeaApartFragment;
import com.pelritra.fragment.FindTeaFragment;
import com.pelritra.fragment.FindTeaListFragment;
import com.pelritra.fragment.FirstPageFragment;
import com.pelritra.fragment.PersonalCenterFragment;
import com.pelritra.fragment.SearchTeaFragment;
import com.pelritra.fragment.TeaCommunityFragment;
import com.pelritra.fragment.TeaListFragment;
import com.pelritra.service.MessageMoniterService;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SearchTeaFragment.OnSearchFragmentListener, TeaListFragment.OnTeaSearchListener, FindTeaListFragment.OnReturnClickListener, FirstPageFragment.FirstPageListener {

	/**
	 * Request code used when opening CityChooseActivity. onActivityResult has no branch for it, so
	 * the chosen city reaches the title through onResume instead.
	 */
	protected static final int CITY_UPDATE = 0;
	/**
	 * Actions the receiver listens for: the update action starts a new cart request, and the clear
	 * action only zeroes the badge on this screen.
	 */
	public static final String UPDATE_SHOP_CAR_NUM="com.pelritra.tea.updateshopcarnum";
	public static final String CLEAR_SHOP_CAR_NUM="com.pelritra.tea.clearshopcarnum";
	/**
	 * Equals 1, the server's success code, because getShopcarInfo forwards the server code itself
	 * as the handler message.
	 */
	private static final int GET_INFO_SUCCESS = 1;
	/**
	 * Request/result pairs: when the launched screen returns the matching result, onActivityResult
	 * switches to the find-tea tab.
	 */
	public static final int INDENT_EMPTY_REQUESTCODE = 2;
	public static final int INDENT_EMPTY_RESULT = 3;
	public static final int SHOPPINGCAR_EMPTY_REQUESTCODE = 4;
	public static final int SHOPPINGCAR_EMPTY_RESULT = 5;
	/**
	 * Posted by the location listener to the handler, which stops the client in both cases.
	 */
	protected static final int LOCATION_SUCCESS = 6;
	protected static final int LOCATION_FAILED = 7;
	
	private TextView goodsnumtext;
	/**
	 * Number of cart entries shown in the badge. It is static and public, and both the cart worker
	 * thread and the receiver write it.
	 */
	public static int shopcargoodsnum=0;
	
	public static boolean isCommunityExited=false;//该布尔型变量用来记录当前用户有没有再茶友社区面板推出社区面板
	
	private RadioGroup bottommenuRadioGroup;
	private RadioButton firstpagerb;//首页按钮
	private RadioButton findteaapartrb;//找茶点地图按钮
	private RadioButton teacommunityrb;//茶友社区按钮
	private RadioButton personalcenterrb;//个人中心按钮
	private RadioButton findtearb;//找茶按钮
	private FrameLayout container;
	private FindTeaFragment findtea;//找茶fragment的引用
	FragmentManager manager;
	FragmentTransaction transaction;
	private FindTeaApartFragment findteaapartmap;//找茶点地图碎片
	private TeaCommunityFragment teacommunity;//茶社区页面
	private Fragment personalcenter;//个人中心的切换面板
	private List<Fragment> fragmentList;
	private FirstPageFragment firstpage;//第一页的面板
	/**
	 * Fragment currently on screen. Every tab switch hides it before showing the next, and the
	 * back key compares it with the community fragment.
	 */
	private Fragment lastfragment;
	
	private CarGoodsNumReceiver receiver;
	private ImageView shoppingcaricon;
	
	private List<ShoppingCarItem> shopcarlist;//存储购物列表的集合
	/**
	 * Cart array from the last successful request. The worker thread writes it and fillShopcarList
	 * reads it after the handler message arrives.
	 */
	private JSONArray data;//购物车里面的数据
	/**
	 * Located city name with every 市 removed. The location listener sets it, and compareCity, the
	 * dialog and updateCityLocal read it.
	 */
	private String city;
	private LocationClient mLocationClient;//百度地图的定位客户端
	private BDLocationListener bdListener;//百度地图的监听对象
	private AlertDialog dialog;
	
	/**
	 * Created on the main thread in init, so handleMessage runs there and may touch views even
	 * when worker threads post to it.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		init();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		SharedPreferences preferences=getSharedPreferences("CURRENT_ADDRESS", MODE_PRIVATE);
		String cityname=preferences.getString("cityName", "");
		// Location is requested only when no city is stored. Otherwise mLocationClient stays null,
		// which onDestroy checks before stopping it.
		if(cityname.equals("")){
			mLocationClient=new LocationClient(this);
			InitLocation();//该方法的调用必须在开启定位之前
			mLocationClient.start();
		}
		
		if(MyLoderApplication.uid!=null){
			getMessageUpdateState();//如果用户登陆了的话，就去检测用户的消息有没有更新
		}
		// The unread-count monitor runs from the start; it polls only while a user is logged in.
		startService(new Intent(this, MessageMoniterService.class));
		shopcarlist=new ArrayList<ShoppingCarItem>();
		firstpagerb=(RadioButton)findViewById(R.id.radio_firstpage);
		findteaapartrb=(RadioButton)findViewById(R.id.radio_findteaapart);
		teacommunityrb=(RadioButton)findViewById(R.id.radio_teacommity);
		findtearb=(RadioButton)findViewById(R.id.radio_findtea);
		personalcenterrb=(RadioButton)findViewById(R.id.radio_percentalcenter);
		bottommenuRadioGroup=(RadioGroup)findViewById(R.id.bottommanugroup);
		bottommenuRadioGroup.setOnCheckedChangeListener(this);
		shoppingcaricon=(ImageView)findViewById(R.id.shoppingcaricon);
		shoppingcaricon.setOnClickListener(this);
		goodsnumtext = (TextView) findViewById(R.id.shopcargoodsnum);
		container=(FrameLayout)findViewById(R.id.container);
		manager=getSupportFragmentManager();

		receiver = new CarGoodsNumReceiver();
		//创建一handler实例对象并实现消息的处理方法
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case GET_INFO_SUCCESS:
					// The badge shows the entry count when it is positive and is hidden at zero.
					if(shopcargoodsnum>0){
						goodsnumtext.setText(shopcargoodsnum + "");
						goodsnumtext.setVisibility(View.VISIBLE);
					}else{
						goodsnumtext.setVisibility(View.INVISIBLE);
					}
					fillShopcarList();
					break;
				case LOCATION_SUCCESS:
					Log.i("MainActivity", "location Success");
					// With a 1000 ms scan span the client keeps reporting until it is stopped, so
					// it is stopped on the first good fix.
					if(mLocationClient.isStarted()){
						mLocationClient.stop();
					}
					compareCity();
					break;
				case LOCATION_FAILED:
					Toast.makeText(MainActivity.this, "获取地址信息失败", 500).show();
					mLocationClient.stop();
					break;
				}
			}
			
		};
		
		//用于向系统注册广播接收者的接收广播
		IntentFilter filter = new IntentFilter();//创建一个意图过滤器
		filter.addAction(UPDATE_SHOP_CAR_NUM);//给IntentFilter添加意图，和广播发送者过滤的Intent的参数一致
		filter.addAction(CLEAR_SHOP_CAR_NUM);
		registerReceiver(receiver, filter);//注册广播接收者
		
		//主页的初始化
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Because run() is called instead of start(), this body runs on the main thread
				// during init. firstpage and lastfragment are therefore set before the cart
				// request and before any tab switch calls hide(lastfragment).
				firstpage=new FirstPageFragment();
				lastfragment=firstpage;
				transaction=manager.beginTransaction();
				transaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_left);
				transaction.add(R.id.container, firstpage);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}).run();// made here, before onResume and the location result use it
		
		// The handler has to be assigned above this call, since the worker thread posts its result
		// to it.
		getShopcarInfo();//获取购物车的初始数量
		
	}
	
	/**
	 * 该方法是用来比较用户当前的地址和上次进入程序保存的有没有差别
	 * 如果有差别则dialog提示用户切换
	 */
	protected void compareCity() {
		SharedPreferences preferences=getSharedPreferences("CURRENT_ADDRESS", MODE_PRIVATE);
		firstpage.setTitle(preferences.getString("cityName", ""),preferences.getInt("id", 0));
		// With nothing stored, the default "" is compared, so any located city differs and the
		// confirmation dialog appears.
		if(!(preferences.getString("cityName", "")).equals(city)){
			showAddressConfirm();
		}
	}

	/**
	 * 讲服务器返回的购物车信息装配到购物车的集合中
	 */
	protected void fillShopcarList() {
		// Entries are appended to shopcarlist, which is not cleared here. A JSONException ends the
		// loop but keeps the entries added before it.
		if(data!=null){
			try {
				for(int i=0;i<data.length();i++){
					JSONObject obj=data.getJSONObject(i);
					ShoppingCarItem item = new ShoppingCarItem();
					item.setGoodsId(obj.getString("goods_id"));
					item.setImgurl(obj.getString("goods_img"));
					item.setGoodsname(obj.getString("goods_name"));
					// Both prices are kept as text with a ¥ prefix. goods_num arrives as a string
					// and is parsed to an int.
					item.setPrice("¥"+obj.getString("goods_price"));
					item.setOldprice("¥"+obj.getString("original_price"));
					item.setAttribute(obj.getString("attribute_note"));
					item.setGoodsNumber(Integer.valueOf(obj.getString("goods_num")));
					item.setCheckstate(false);//先将每个项目的选中状态置为false
					shopcarlist.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the cart on a worker thread, but only when a network is available. With no network
	 * nothing is sent and the badge keeps its current value.
	 */
	private void getShopcarInfo() {
		if(NetworkUtil.isNetworkConnected(MainActivity.this)){
			new Thread(new Runnable() {
			
				@Override
				public void run() {
					RequestParams params=new RequestParams();
					params.put("uid", ""+MyLoderApplication.uid);
					params.put("time", new Date().getTime() + "");
					// The signature covers only uid and time, the two params present at this
					// point; a and c are added after signing.
					params.put("sign", CommonUtils.signConstruct(params.toString(), MainActivity.this));
					params.put("a", "getCartData");
					params.put("c", "shop_cart");
					try {
						String response=HttpUtils.doPost(MainActivity.this.getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject=new JSONObject(response);
						String code = jsonObject.getString("code");
						if(Integer.valueOf(code)==1){
							// The badge counts entries, not quantities: two entries with goods_num
							// 3 and 1 give a badge of 2.
							shopcargoodsnum=jsonObject.getJSONArray("data").length();
							data = jsonObject.getJSONArray("data");
						}
						// The server code becomes the message's what value. A code of 1 reaches
						// GET_INFO_SUCCESS, and a code matching no case is ignored by the switch.
						// Parse or IO errors send no message at all.
						handler.sendEmptyMessage(Integer.valueOf(code));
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
	 * Maps index 0–4 to the tab buttons, and any other index does nothing. setChecked fires
	 * onCheckedChanged, which performs the actual fragment switch.
	 */
	protected void changeRadioGroupState(int index) {
		switch(index){
		case 0:
			firstpagerb.setChecked(true);
			break;
		case 1:
			teacommunityrb.setChecked(true);
			break;
		case 2:
			findtearb.setChecked(true);
			break;
		case 3:
			findteaapartrb.setChecked(true);
			break;
		case 4:
			personalcenterrb.setChecked(true);
			break;
		
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in init.
		unregisterReceiver(receiver);
		// Non-null only when init started location because no city was stored.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(bdListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences=getSharedPreferences("CURRENT_ADDRESS", MODE_PRIVATE);
		Log.i("onResume", "onResume");
		// Refreshes the title from stored preferences each time the screen returns, for example
		// after CityChooseActivity. It is skipped when no city is stored or firstpage does not
		// exist yet.
		if(!preferences.getString("cityName", "").equals("")){
			Log.i("onResume", "cityNmae not null");
			if(firstpage!=null){
				Log.i("onResume", "firstPage not null");
				firstpage.setTitle(preferences.getString("cityName", ""),preferences.getInt("id", 0));
			}
		}
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shoppingcaricon:
			startActivityForResult(new Intent(this,ShoppingCarListActivity.class), SHOPPINGCAR_EMPTY_REQUESTCODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
		
	}
	
	/*
	 * 重写设备上的Back按钮的返回点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			// On the community tab, back is passed to the fragment's goBack and the key is
			// consumed. Anywhere else the activity finishes and false is returned. Keys other than
			// back keep the default handling.
			if(lastfragment!=null&&lastfragment==teacommunity){
				teacommunity.goBack();
				flag=true;
			}else{
				finish();
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.radio_firstpage:
			// Every tab case follows one pattern: add the fragment on first use, hide the current
			// one, show the target, record it in lastfragment, and commit with a back stack entry.
			transaction=manager.beginTransaction();
			if(firstpage==null){
				firstpage=new FirstPageFragment();
				transaction.add(R.id.container, firstpage);
			}
			transaction.hide(lastfragment);
			transaction.show(firstpage);
			lastfragment=firstpage;
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.radio_teacommity:
			transaction=manager.beginTransaction();
			if(teacommunity==null){
				teacommunity=new TeaCommunityFragment();
				transaction.add(R.id.container, teacommunity);
			}
			transaction.hide(lastfragment);
			transaction.show(teacommunity);
			lastfragment=teacommunity;
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.radio_findtea:
			transaction=manager.beginTransaction();
			if(findtea==null){
				findtea=new FindTeaFragment();
				transaction.add(R.id.container, findtea);
			}
			transaction.hide(lastfragment);
			transaction.show(findtea);
			lastfragment=findtea;
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.radio_findteaapart:
			transaction=manager.beginTransaction();
			if(findteaapartmap==null){
				findteaapartmap=new FindTeaApartFragment();
				transaction.add(R.id.container, findteaapartmap);
			}
			transaction.hide(lastfragment);
			transaction.show(findteaapartmap);
			lastfragment=findteaapartmap;
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.radio_percentalcenter:
			transaction=manager.beginTransaction();
			// A newly added fragment is visible without show(), so only the old one is hidden;
			// returning to an existing one needs show().
			if(personalcenter==null){
				personalcenter=new PersonalCenterFragment();
				transaction.hide(lastfragment);
				transaction.add(R.id.container, personalcenter);
			}else{
				transaction.hide(lastfragment);
				transaction.show(personalcenter);
			}
			lastfragment=personalcenter;
			transaction.addToBackStack(null);
			transaction.commit();
			// The tab is switched even when the user is logged out; the login screen then opens on
			// top, based on the loginstate flag in USER_INFO.
			SharedPreferences userinfo = getSharedPreferences("USER_INFO", MODE_PRIVATE);
			boolean loginstate = userinfo.getBoolean("loginstate", false);
			if(!loginstate){
				startActivity(new Intent(this,LoginActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		}
	}

	
	/**
	 * 接收导航条上的返回按钮 点击事件，关据当前的搜索页面
	 */
	@Override
	public void OnReturnClick() {
		// The three search and return callbacks are forwarded to findtea, so they depend on it
		// having been created by a tab switch or by goBuyTea/goBuyTeatool.
		findtea.closeSearch();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==INDENT_EMPTY_REQUESTCODE){
			if(resultCode==INDENT_EMPTY_RESULT){
				// setChecked fires onCheckedChanged, so coming back from an empty order list or an
				// empty cart lands on the find-tea tab.
				findtearb.setChecked(true);
			}
		}else if(requestCode==SHOPPINGCAR_EMPTY_REQUESTCODE){
			if(resultCode==SHOPPINGCAR_EMPTY_RESULT){
				findtearb.setChecked(true);
			}
		}
	}

	/**
	 * 接收在搜索标签面板上的搜索行上的点击事件
	 */
	@Override
	public void onSearchClick() {
		findtea.showSearch();
	}
	
	/**
	 * 接收宝贝展示面板上导航条上的返回按钮的点击事件
	 */
	@Override
	public void onReturnClick() {
		findtea.closeTeaGride();
	}
	
	/**
	 * 该类是用来实现广播接收者的对象
	 * @ClassName CarGoodsNumReceiver
	 *
	 */
	private class CarGoodsNumReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("cargoodsnumreceiver", "action:"+intent.getAction());
			// Update starts a new network fetch. Clear only zeroes the count and hides the badge,
			// leaving data and shopcarlist as they were.
			if(intent.getAction().equals(UPDATE_SHOP_CAR_NUM)){
				getShopcarInfo();
			}else if(intent.getAction().equals(CLEAR_SHOP_CAR_NUM)){
				Log.i("cargoodsnumreceiver", "actionaaa:"+intent.getAction());
				shopcargoodsnum=0;
				goodsnumtext.setVisibility(View.INVISIBLE);
			}
		}

		
	}
	
	/**
	 * 该方法用来检测用户的签到信息
	 */
	private void signCheck(){
		// The reply's code and msg are only logged; nothing is stored or shown.
		if(!NetworkUtil.isNetworkConnected(this)){
			Toast.makeText(this, "网络连接不可用", 300).show();
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					RequestParams params=new RequestParams();
					params.put("uid", ""+MyLoderApplication.uid);
					params.put("time", new Date().getTime() + "");
					params.put("sign", CommonUtils.signConstruct(params.toString(), MainActivity.this));
					params.put("c", "user");
					params.put("a", "checkSign");
					try {
						// As in the cart request, only uid and time are signed, and c and a are
						// added afterwards.
						String response=HttpUtils.doget(MainActivity.this.getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject=new JSONObject(response);
						String code = jsonObject.getString("code");
						Log.i("resultmessage", "message :"+jsonObject.getString("msg")+"code :"+code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}).start();
		}
	}
	
	/**
	 * 初始化百度定位功能
	 */
	private void InitLocation(){
		bdListener=new BDLocationListener() {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				// A fix without a resolved city name counts as a failed location.
				if (location.getLocType() == BDLocation.TypeGpsLocation && location.getCity() != null) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
					// Every 市 is removed, so "杭州市" becomes "杭州". That short form is compared with,
					// and stored in, CURRENT_ADDRESS.
					city=location.getCity().replace("市", "");
					Log.i("city", "city:"+city);
					handler.sendEmptyMessage(LOCATION_SUCCESS);
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation
						&& location.getCity() != null) {
					city=location.getCity().replace("市", "");
					handler.sendEmptyMessage(LOCATION_SUCCESS);
					sb.append(location.getOperators());
				}else{
					handler.sendEmptyMessage(LOCATION_FAILED);
				}
				Log.i("city", "city11:"+city);
			}
		};
		mLocationClient.registerLocationListener(bdListener);
		LocationClientOption option = new LocationClientOption();
		// bd09ll is Baidu's latitude/longitude system. setIsNeedAddress(true) is what makes
		// getCity available in the callback.
		option.setCoorType("bd09ll");//设置坐标类型
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		// Request interval in milliseconds; the handler stops the client after the first success
		// or failure.
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * 显示确定当前地址的对话框
	 */
	private void showAddressConfirm(){
		// show() comes before setContentView so the custom layout replaces the dialog's own
		// content, and findViewById on the window can then reach its views.
		dialog = new AlertDialog.Builder(this, R.style.Dialog).create();
		dialog.show();
		Window win=dialog.getWindow();
		win.setContentView(R.layout.address_confirm_dialog);
		TextView message=(TextView) win.findViewById(R.id.dialogmessage);
		message.setText("检测到您当前的城市为"+city);
		Button positive=(Button)win.findViewById(R.id.dialogpositive);
		Button nagetive=(Button)win.findViewById(R.id.dialognagetive);
		// Declining opens CityChooseActivity to pick a city by hand, while confirming saves the
		// located city through updateCityLocal.
		nagetive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivityForResult(new Intent(MainActivity.this, CityChooseActivity.class),CITY_UPDATE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				updateCityLocal();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 当取当的地址信息更新是的本地配置信息
	 */
	protected void updateCityLocal() {
		SharedPreferences preferences=getSharedPreferences("CURRENT_ADDRESS", MODE_PRIVATE);
		// Writes only when the located city differs from the stored one. pid and id come from the
		// local database lookup by city name, and id is later passed with the name to setTitle.
		if(!preferences.getString("cityName", "").equals(city)){
			DBManager manager=new DBManager(MainActivity.this);
			AddressInfo addressInfo=manager.queryPidByCity(city);
			SharedPreferences.Editor editor=preferences.edit();
			editor.putString("cityName", city);
			editor.putInt("pid", addressInfo.getPid());
			editor.putInt("id", addressInfo.getId());
			editor.commit();
			manager.closeDB();
		}
		
		// The title is refreshed in either case, using whatever values are now stored.
		if(firstpage!=null){
			Log.i("onResume", "firstPage not null");
			firstpage.setTitle(preferences.getString("cityName", ""),preferences.getInt("id", 0));
		}
	}
	
	/**
	 * 用于切换界面到二级知识面板
	 */
	@Override
	public void goBuyTeatool() {
		// Same switch as the find-tea tab case. Because lastfragment is already findtea when
		// setChecked fires onCheckedChanged, that case hides and shows findtea again and adds one
		// more back stack entry.
		transaction=manager.beginTransaction();
		if(findtea==null){
			findtea=new FindTeaFragment();
			transaction.add(R.id.container, findtea);
		}
		transaction.hide(lastfragment);
		transaction.show(findtea);
		lastfragment=findtea;
		transaction.addToBackStack(null);
		transaction.commit();
		findtearb.setChecked(true);
		findtea.setToolCategory();//切换到二级知识面板
	}
	
	/**
	 * 用于切换界面到买茶界面
	 */
	@Override
	public void goBuyTea() {
		transaction=manager.beginTransaction();
		if(findtea==null){
			findtea=new FindTeaFragment();
			transaction.add(R.id.container, findtea);
		}
		transaction.hide(lastfragment);
		transaction.show(findtea);
		lastfragment=findtea;
		transaction.addToBackStack(null);
		transaction.commit();
		// As in goBuyTeatool, lastfragment is set before setChecked so the fired listener targets
		// findtea itself.
		findtearb.setChecked(true);
		findtea.setTeaCategory();//切换到买茶面板
	}
	
	/**
	 * 该函数用来在用户登陆的情况下检测用户的消息有没有更新 
	 */
	protected void getMessageUpdateState() {
		// Called from init only when uid is set. It stores the unread count as newMessages in
		// MESSAGE_INFO, then broadcasts com.pelritra.updatemessagenum so listeners reread it. A
		// missing or non-integer data field throws JSONException, which skips both the store and
		// the broadcast.
		new Thread(new Runnable() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				RequestParams requestParams=new RequestParams();
				requestParams.put("time", new Date().getTime() + "");
				requestParams.put("uid", MyLoderApplication.uid+"");
				requestParams.put("sign", CommonUtils.signConstruct(requestParams.toString(), MainActivity.this));
				requestParams.put("c", "msg");
				requestParams.put("a", "refreshMsg");
				try {
					String response=HttpUtils.doPost(getString(R.string.serverurl), requestParams, "UTF-8");
					JSONObject jsonObject=new JSONObject(response);
					String code=jsonObject.getString("code");
					int num = jsonObject.getInt("data");
					SharedPreferences preferences = getSharedPreferences("MESSAGE_INFO", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("newMessages", num);
					editor.commit();
					sendBroadcast(new Intent("com.pelritra.updatemessagenum"));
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
