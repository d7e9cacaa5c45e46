/*
 * Shows the payment screen for one order, identified by the "orderId" extra, and lets the user pay
 * through Alipay or WeChat Pay. Several background threads run at the same time: one loads the
 * order's goods and total, one loads the enabled pay methods, one checks for an Alipay account and
 * one fetches Alipay parameters. Each thread stores its result in a field and posts a message code
 * to the main-thread handler. The handler toggles the loading and failure layouts, fills the goods
 * list, hides unavailable methods or marks a method ready. The pay button then sends the prepared
 * WeChat request or runs the Alipay task on its own thread, and either route can end at
 * MyIndentActivity.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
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

public class PayActivity extends Activity implements View.OnClickListener {

	/**
	 * Code posted by check() along with a Boolean; the handler takes no action on it.
	 */
	protected static final int ALI_SDK_CHECK_FLAG = 7;

	/**
	 * Code carrying the raw Alipay result string from the pay thread, which the handler parses
	 * with PayResult.
	 */
	protected static final int ALI_SDK_PAY_FLAG = 6;

	/**
	 * Shown by the handler on NETWORK_EXCEPTION, or when there is no network at load time.
	 */
	private LinearLayout loadfailedlayout;

	/**
	 * Visible only while the order detail request is in flight; every handler outcome for that
	 * request hides it.
	 */
	private LinearLayout loadinglayout;

	// 获取数据失败
	protected static final int NETWORK_EXCEPTION = 3;

	// 获取订单信息成功
	protected static final int LOAD_DETAIL_SUCCESS = 4;

	// 获取微信支付参数成功
	protected static final int LOAD_SUCCESS = 2;

	// 获取支付宝订单成功
	protected static final int LOAD_ALIPAY_SUCCESS = 5;

	public static final int BANK_CHOOSE_REQUEST_CODE = 1;

	private ProgressDialog pdialog;

	/**
	 * Enabled pay methods from loadPayType, written on a worker thread and read by processPayType
	 * only after PAY_TYPE_SUCCESS reaches the handler.
	 */
	private JSONArray paytypedata;

	/**
	 * The "data" string of the Alipay unified-order response, passed unchanged to PayTask.pay.
	 */
	private String alipaysign = "";

	/**
	 * True once alipaysign is loaded; it gates paySubmit and stops the radio listener from
	 * fetching again.
	 */
	private boolean paybaopstate = false;
	
	/**
	 * The three s-flags start false and are only ever set true by processPayType, so a method the
	 * server never lists stays hidden.
	 */
	private boolean salipay = false;
	
	private boolean sbankpay = false;
	
	private boolean swexinpay = false;
	
	

	/**
	 * Compares each entry's "name" with three fixed labels; an entry without a name throws
	 * JSONException, which is logged, and the loop goes on. After the loop, every unmatched
	 * method's radio is hidden, and for bank also its chooser. Example: an array holding only 支付宝
	 * leaves the Alipay radio and hides WeChat, bank and the chooser.
	 */
	protected void processPayType() {
		if(paytypedata!=null);
		for(int i =0;i<paytypedata.length();i++){
			try {
				JSONObject info = paytypedata.getJSONObject(i);
				if(info.getString("name").equals("支付宝")){
					salipay = true;
				}
				if(info.getString("name").equals("微信支付")){
					swexinpay = true;
				}
				
				if(info.getString("name").equals("银行卡支付")){
					sbankpay = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(!salipay){
			alipayradio.setVisibility(View.GONE);
		}
		if(!swexinpay){
			wechatradio.setVisibility(View.GONE);
		}
		if(!sbankpay){
			bankradio.setVisibility(View.GONE);
			bankchooseicon.setVisibility(View.GONE);
		}
	}

	
	/**
	 * 用户支付成功的后续操作
	 */
	public static final String WX_PAY_SUCCESS = "com.pelritra.pay.WX_PAY_SUCCESS";

	/**
	 * PAY_CANCLE and PAY_FAILED are registered in init, but onReceive acts only on WX_PAY_SUCCESS.
	 */
	public static final String PAY_CANCLE = "com.pelritra.pay.PAY_CANCLE";

	public static final String PAY_FAILED = "com.pelritra.pay.PAY_FAILED";

	/**
	 * Posted by loadPayType once paytypedata is set.
	 */
	protected static final int PAY_TYPE_SUCCESS = 8;

	private Button paybutton;

	private TextView bankchooseicon;

	private ListView goodslistview;

	/**
	 * Each row maps itemname, itemattribute, itemnumber, itemprice and imgurl to values; getView
	 * calls toString on all five, so every key must be present.
	 */
	private List<Map<String, Object>> infolist;

	/**
	 * Static so the static height helper can measure rows through it; it holds the adapter built
	 * by the latest init.
	 */
	private static BaseAdapter adapter;

	private ImageLoader loader;

	private DisplayImageOptions options;

	private RadioGroup payradiogroup;

	private TextView returnicon;

	private RadioButton alipayradio;

	private RadioButton wechatradio;

	private TextView indentnumber;

	/**
	 * The order JSON from getOrderInfo; fillInfo reads total_price and goods_list from it.
	 */
	private JSONObject indentdata;

	private RadioButton bankradio;

	/**
	 * Static; set in onCreate, shown in indentnumber and sent as order_id by every request thread.
	 */
	public static String orderId = "";

	protected void fillAliSign() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry an extras bundle with "orderId", or getExtras/getString
		// fails before any view is set up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payactivity);
		Bundle infobundle = this.getIntent().getExtras();
		orderId = infobundle.getString("orderId");
		// init must run before loadIndentDetail, because the loader toggles the layouts that init
		// binds.
		init();
		loadIndentDetail();
		// req must exist before any LOAD_SUCCESS reaches setReq; WeChat parameters are fetched
		// only later, when the WeChat radio is chosen or paySubmit retries.
		req = new PayReq();
		check();
		getAlipayParameter();
		// The four fetches are concurrent, so their handler messages can arrive in any order.
		loadPayType();
	}

	/**
	 * Copies each goods_list entry into an infolist row under the adapter's keys and sets the
	 * button text from total_price; rows are appended without clearing infolist first.
	 */
	protected void fillInfo() {
		// 完成数据的加载
		try {
			if (indentdata != null) {
				paybutton.setText("支付:¥" + indentdata.getString("total_price"));
				JSONArray goodslist = indentdata.getJSONArray("goods_list");
				for (int i = 0; i < goodslist.length(); i++) {
					JSONObject object = goodslist.getJSONObject(i);
					Map<String, Object> tmp = new HashMap<String, Object>();
					tmp.put("itemname", object.getString("goods_name"));
					tmp.put("itemattribute", object.getString("goods_attribute_note"));
					tmp.put("itemnumber", object.getString("goods_num"));
					tmp.put("itemprice", object.getString("goods_price"));
					tmp.put("imgurl", object.getString("goods_img"));

					infolist.add(tmp);
				}
				adapter.notifyDataSetChanged();
				// Resizing comes after notifyDataSetChanged so the measured rows include the new
				// data.
				setListViewHeightBasedOnChildren(goodslistview);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the main thread from the handler. It copies the seven WeChat unified-order fields
	 * into req and registers the app id, so req is complete before paySubmit can send it.
	 */
	protected void setReq() {
		if (data != null) {
			try {
				appid = data.getString("appid");
				msgApi.registerApp(data.getString("appid"));
				req.appId = data.getString("appid");
				req.partnerId = data.getString("partnerid");
				req.prepayId = data.getString("prepayid");
				req.packageValue = data.getString("package");
				req.nonceStr = data.getString("noncestr");
				req.timeStamp = data.getString("timestamp");
				req.sign = data.getString("sign");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void init() {
		// Registering the receiver first keeps it paired with the unregister in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAY_CANCLE);
		filter.addAction(PAY_FAILED);
		filter.addAction(WX_PAY_SUCCESS);
		registerReceiver(payReceiver, filter);

		// RGB_565 stores two bytes per pixel instead of four, and images are cached in memory and
		// on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default120x120)
				.showImageOnFail(R.drawable.default120x120).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();

		pdialog = new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("处理中，请稍候······");
		pdialog.setCancelable(true);
		paybutton = (Button) findViewById(R.id.paybutton);
		loadinglayout = (LinearLayout) findViewById(R.id.loadinglayout);
		loadfailedlayout = (LinearLayout) findViewById(R.id.loadingfailedlayout);

		paybutton.setOnClickListener(this);
		returnicon = (TextView) findViewById(R.id.retrunicon);
		bankchooseicon = (TextView) findViewById(R.id.bankchooseicon);
		indentnumber = (TextView) findViewById(R.id.indentnumber);
		indentnumber.setText(orderId);

		returnicon.setOnClickListener(this);
		bankchooseicon.setOnClickListener(this);
		alipayradio = (RadioButton) findViewById(R.id.paybao_pay);
		wechatradio = (RadioButton) findViewById(R.id.wechat_pay);
		bankradio = (RadioButton) findViewById(R.id.bank_pay);
		payradiogroup = (RadioGroup) findViewById(R.id.paymethodgroup);
		// Choosing Alipay or WeChat fetches that method's parameters only when they are not yet
		// loaded; the bank radio triggers nothing here.
		payradiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.paybao_pay:
					if (!paybaopstate)
						getAlipayParameter();
					break;
				case R.id.wechat_pay:
					if (!wechatpstate)
						getPayParameter();
					break;
				default:
					break;
				}
			}
		});

		goodslistview = (ListView) findViewById(R.id.paygoodslist);
		infolist = new ArrayList<Map<String, Object>>();
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows reuse convertView and find their child views through the ViewHolder stored
				// in its tag.
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(), R.layout.settlementlistitem, null);
					holder = new ViewHolder();

					holder.img = (ImageView) convertView.findViewById(R.id.itemimg);
					holder.name = (TextView) convertView.findViewById(R.id.itemname);
					holder.attribute = (TextView) convertView.findViewById(R.id.itemattribute);
					holder.price = (TextView) convertView.findViewById(R.id.itemprice);
					holder.number = (TextView) convertView.findViewById(R.id.itemnumber);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// imgurl is passed to ImageLoader as a URI string; a load failure shows
				// default120x120.
				loader.displayImage(infolist.get(position).get("imgurl").toString(), holder.img, options);
				holder.name.setText(infolist.get(position).get("itemname").toString());
				if (holder.price == null) {
					Log.i("nu", "holder.price null");
				}
				if (infolist.get(position).get("itemprice") == null) {
					Log.i("nu", "infolist null");
				}
				holder.price.setText("¥" + infolist.get(position).get("itemprice").toString());

				holder.attribute.setText(infolist.get(position).get("itemattribute").toString());

				holder.number.setText("x" + infolist.get(position).get("itemnumber").toString());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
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
				TextView attribute;
				TextView price;
				TextView number;
			}
		};
		goodslistview.setAdapter(adapter);

	}

	private void fillList() {
		Map<String, Object> tmp = new HashMap<String, Object>();
		tmp.put("itemname", "大红袍森舟礼盒正品肉桂大红袍正品");
		tmp.put("itemattribute", "纸盒");
		tmp.put("itemnumber", "x2");
		tmp.put("itemprice", "¥380");
		tmp.put("imgurl", "" + R.drawable.img1);
		infolist.add(tmp);
		tmp = new HashMap<String, Object>();
		tmp.put("itemname", "冻顶乌龙正宗乌龙绿茶铁观音");
		tmp.put("itemattribute", "礼盒");
		tmp.put("itemnumber", "x2");
		tmp.put("itemprice", "¥1280");
		tmp.put("imgurl", "" + R.drawable.img2);
		infolist.add(tmp);
		adapter.notifyDataSetChanged();
		setTotalPrice();
		setListViewHeightBasedOnChildren(goodslistview);

	}

	private void setTotalPrice() {
		int totalprice = 0;
		for (int i = 0; i < infolist.size(); i++) {
			int currentprice, currentnum;
			currentprice = Integer.valueOf(infolist.get(i).get("itemprice").toString().substring(1));
			currentnum = Integer.valueOf(infolist.get(i).get("itemnumber").toString().substring(1));
			totalprice += currentprice * currentnum;
		}
		paybutton.setText("支付:￥" + totalprice);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.retrunicon:
			startActivity(new Intent(this, MyIndentActivity.class));
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			this.finish();
			break;

		case R.id.paybutton:
			paySubmit();
			break;

		case R.id.bankchooseicon:
			bankradio.setChecked(true);
			startActivityForResult(new Intent(this, BanKChooseActivity.class), BANK_CHOOSE_REQUEST_CODE);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}

	}

	@Override
	protected void onStop() {
		// Dismissing here keeps the dialog from outliving the visible activity.
		super.onStop();
		if (pdialog != null)
			pdialog.dismiss();
	}

	private void paySubmit() {
		// 根据不同的选择走不同的支付方法，同时加载dialog
		if (payradiogroup.getCheckedRadioButtonId() == R.id.wechat_pay) {
			if (wechatpstate) {
				pdialog.show();
				// The app id saved by setReq is registered again right before sending.
				msgApi.registerApp(appid);
				msgApi.sendReq(req);
				pdialog.dismiss();
			} else {
				// Without loaded parameters the method is fetched again, and the user must tap pay
				// once more after it arrives.
				showToash("未获取到支付信息，请重试");
				getPayParameter();
			}
		} else if (payradiogroup.getCheckedRadioButtonId() == R.id.paybao_pay) {
			if (paybaopstate) {
				pdialog.show();
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// PayTask.pay blocks until the Alipay flow ends, so it runs on its own
						// thread and hands the result to the handler.
						PayTask alipay = new PayTask(PayActivity.this);
						String result = alipay.pay(alipaysign);

						Message msg = new Message();
						msg.what = ALI_SDK_PAY_FLAG;
						msg.obj = result;
						handler.sendMessage(msg);
					}

				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
				// Runs as soon as the thread starts, so the dialog is not shown while Alipay is
				// running.
				pdialog.dismiss();
			} else {
				showToash("为获取到支付信息，请重试");
				getAlipayParameter();
			}
		} else {
			Toast.makeText(this, "未开通", 500).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("result", "requestCode:" + requestCode + " resultCode:" + resultCode);
		switch (requestCode) {
		case BANK_CHOOSE_REQUEST_CODE:
			// The break inside the if skips the toast, so only a result other than RESULT_OK, such
			// as a back press, shows it.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				bankchooseicon.setText(bundle.getString("bankname"));
				break;
			}
			Toast.makeText(this, "bank choose error", 1000).show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init.
		unregisterReceiver(payReceiver);
	}

	/**
	 * 接受广播，完成支付信息，取消支付信息和支付失败信息的接收
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each of the three registered actions is logged, but only WX_PAY_SUCCESS opens the
			// order list and closes this screen.
			Log.i("payReceiver", intent.getAction());
			if (WX_PAY_SUCCESS.equals(intent.getAction())) {
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				startActivity(new Intent(PayActivity.this, MyIndentActivity.class));
				PayActivity.this.finish();
			}

		}
	};

	/**
	 * Set by setReq and used again by paySubmit.
	 */
	private String appid;

	/**
	 * Written by whichever request thread finished last; the handler's default case shows it as a
	 * toast.
	 */
	private String responseMessage;

	private JSONObject data;

	private PayReq req;

	/**
	 * Set true only on the main thread when LOAD_SUCCESS is handled, just before setReq fills req.
	 */
	private boolean wechatpstate = false;

	/**
	 * Built during construction with no app id; registerApp supplies the id once it is known.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	// 为listview设置高度，解决scrollerview下listview不完整的问题
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums the natural heights of every row the static adapter produces, plus the dividers
		// between them. Example: three 120-pixel rows and a 2-pixel divider give 360 + 2 × 2 =
		// 364.
		if (listView == null)
			return;
		if (adapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// Both specs 0 mean UNSPECIFIED, so each row reports its full unconstrained height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	private void getPayParameter() {
		// Without a network nothing happens and nothing is posted.
		if (NetworkUtil.isNetworkConnected(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("order_id", orderId);
					params.put("time", new Date().getTime() + "");
					// The signature is built from uid, order_id and time only; c and a are added
					// after it.
					params.put("sign", CommonUtils.signConstruct(params.toString(), PayActivity.this));
					params.put("c", "wxPay");
					params.put("a", "unifiedOrder");
					try {
						String response = HttpUtils.doPost(getString(R.string.payserverurl), params, "UTF-8");
						JSONObject responseJsondata = new JSONObject(response);
						String code = responseJsondata.getString("code");
						responseMessage = responseJsondata.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						msg.what = 0;
						// Only code 1 stores data and posts LOAD_SUCCESS.
						if (Integer.valueOf(code) == 1) {
							data = responseJsondata.getJSONObject("data");
							msg.what = LOAD_SUCCESS;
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
	 * 加载订单信息；
	 */
	private void loadIndentDetail() {

		// With no network, the failure layout is shown at once and no thread is started.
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
					RequestParams params = new RequestParams();
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("order_id", orderId);
					params.put("time", new Date().getTime() + "");
					params.put("sign", CommonUtils.signConstruct(params.toString(), PayActivity.this));
					params.put("c", "order");
					params.put("a", "getOrderInfo");

					try {
						String response = HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
						JSONObject responseJsondata = new JSONObject(response);
						String code = responseJsondata.getString("code");
						responseMessage = responseJsondata.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						msg.what = 0;
						if (Integer.valueOf(code) == 1) {
							msg.what = LOAD_DETAIL_SUCCESS;
							indentdata = responseJsondata.getJSONObject("data");
						} else {
							// Clears the WeChat data field, not indentdata.
							data = null;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// JSON and IO failures post NETWORK_EXCEPTION; an encoding failure is only
						// logged.
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					}

				}
			}).start();
		}

	}

	private void showToash(String string) {
		Toast.makeText(this, string, 500).show();

	}

	/**
	 * Created on the main thread, so every message from the worker threads is handled there and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case LOAD_SUCCESS:
				wechatpstate = true;
				setReq();
				break;

			case NETWORK_EXCEPTION:
				loadinglayout.setVisibility(View.INVISIBLE);
				loadfailedlayout.setVisibility(View.VISIBLE);
				break;

			case LOAD_DETAIL_SUCCESS:
				loadinglayout.setVisibility(View.INVISIBLE);
				loadfailedlayout.setVisibility(View.INVISIBLE);
				fillInfo();
				break;

			case LOAD_ALIPAY_SUCCESS:
				paybaopstate = true;
				fillAliSign();
				break;

			case ALI_SDK_PAY_FLAG: {
				// msg.obj is the string returned by PayTask.pay.
				PayResult payResult = new PayResult((String) msg.obj);

				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// A 9000 status opens the order list and finishes, like the WeChat success
					// broadcast.
					Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					PayActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					startActivity(new Intent(PayActivity.this, MyIndentActivity.class));
					PayActivity.this.finish();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(PayActivity.this, "支付已取消", Toast.LENGTH_SHORT).show();

					} else if (TextUtils.equals(resultStatus, "4000")) {
						Toast.makeText(PayActivity.this, "您还未安装支付宝，请安装后再进行支付", Toast.LENGTH_SHORT).show();

					} else {
						// 其他情况为支付失败
						Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case ALI_SDK_CHECK_FLAG:
				break;
			case PAY_TYPE_SUCCESS:
				// The radios are hidden only after the pay-type list arrives, so they are visible
				// until then.
				processPayType();
				break;

			// A server code other than 1 arrives as 0.
			default:
				loadinglayout.setVisibility(View.INVISIBLE);
				loadfailedlayout.setVisibility(View.INVISIBLE);
				showToash(responseMessage);
				break;
			}
		};
	};

	private void getAlipayParameter() {
		// 获取支付宝支付信息
		if (NetworkUtil.isNetworkConnected(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("order_id", orderId);
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("time", new Date().getTime() + "");
					params.put("sign", CommonUtils.signConstruct(params.toString(), PayActivity.this));
					params.put("c", "aliPay");
					params.put("a", "unifiedOrder");
					try {
						String response = HttpUtils.doPost(getString(R.string.payserverurl), params, "UTF-8");
						JSONObject responseJsondata = new JSONObject(response);
						String code = responseJsondata.getString("code");
						responseMessage = responseJsondata.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						msg.what = 0;
						if (Integer.valueOf(code) == 1) {
							alipaysign = responseJsondata.getString("data");
							// Also set here, on the worker thread, before the handler sets it
							// again.
							paybaopstate = true;
							msg.what = LOAD_ALIPAY_SUCCESS;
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

	private void loadPayType() {
		// Unlike the other fetches, this one runs without a network check and sends empty
		// parameters.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 加载支付方式，加载完成后由handler调用processPayType()方法，子线程执行
				RequestParams params = new RequestParams();
				try {
					String response = HttpUtils.doget(getString(R.string.pay_type_url), params, "UTF-8");
					JSONObject json = new JSONObject(response);
					paytypedata = json.getJSONArray("arr_pay_id");
					handler.sendEmptyMessage(PAY_TYPE_SUCCESS);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETWORK_EXCEPTION);
				}
			}
		}).start();

	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check() {
		// checkAccountIfExist runs off the main thread, and its Boolean is posted as
		// ALI_SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PayActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = ALI_SDK_CHECK_FLAG;
				msg.obj = isExist;
				handler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page-end and pause calls mirror the start and resume calls in onResume, under the
		// page name "SplashScreen".
		MobclickAgent.onPageEnd("SplashScreen");

		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dismissing the dialog on return covers the case where another app was opened while it
		// was showing.
		if (pdialog != null)
			pdialog.dismiss();
		MobclickAgent.onPageStart("SplashScreen");
		// 友盟统计
		MobclickAgent.onResume(this);
	}
}
