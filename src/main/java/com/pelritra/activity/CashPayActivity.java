/*
 * Shows one order's details before payment. onCreate takes orderId from the launching intent, init
 * wires up the views and a goods list adapter, and loadIndentDetail fetches the order on a worker
 * thread. That thread stores the response's data object in indentdata and posts a message to
 * handler. On success, handler calls fillInfo, which turns goods_list into row maps and stretches
 * the list view to fit them. orderId and the adapter are static, so they hold the values set by
 * the most recent onCreate and init.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;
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

public class CashPayActivity extends Activity implements View.OnClickListener {
	/**
	 * What codes the worker thread posts to handler; only LOAD_DETAIL_SUCCESS and
	 * NETWORK_EXCEPTION have their own branch there.
	 */
	protected static final int LOAD_DETAIL_SUCCESS = 4, LOAD_ALIPAY_SUCCESS = 5;
	private LinearLayout loadinglayout;
	private LinearLayout loadfailedlayout;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private TextView returnicon, indentnumber, totalprice;
	private JSONObject data;
	private ListView goodslistview;
	/**
	 * Static, so it keeps the last order id set by onCreate; init displays it and the request
	 * sends it as order_id.
	 */
	public static String orderId = "";
	/**
	 * Written by the worker thread with the server's msg and read by handler's default branch,
	 * which toasts it.
	 */
	private String responseMessage;
	/**
	 * Static so the static setListViewHeightBasedOnChildren can reach it; each init call replaces
	 * it.
	 */
	private static BaseAdapter adapter;
	/**
	 * Row data for the adapter: one map per goods item with the keys itemname, itemattribute,
	 * itemnumber, itemprice and imgurl, each holding a string put there by fillInfo.
	 */
	private List<Map<String, Object>> infolist;
	protected static final int LOAD_SUCCESS = 2, NETWORK_EXCEPTION = 3;
	public static final String PAY_CANCLE = "com.pelritra.pay.PAY_CANCLE",
			WX_PAY_SUCCESS = "com.pelritra.pay.WX_PAY_SUCCESS",
			PAY_FAILED = "com.pelritra.pay.PAY_FAILED";
	/**
	 * Created on the main thread, so this runs on the UI thread. The worker thread posts its
	 * result here. Any message other than the two named cases shows the server's msg as a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DETAIL_SUCCESS:
				loadinglayout.setVisibility(View.INVISIBLE);
				loadfailedlayout.setVisibility(View.INVISIBLE);
				fillInfo();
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
	private RadioButton bankradio;
	private TextView bankchooseicon;
	public final static int BANK_CHOOSE_REQUEST_CODE = 1;
	private ProgressDialog pdialog;
	/**
	 * The order object from the last code 1 response; it is set before the message is sent, so
	 * fillInfo sees it when handler runs.
	 */
	private JSONObject indentdata;

	/**
	 * Must run after setContentView, since every findViewById here needs the cash_pay_activity
	 * layout, and after orderId is set, since it shows orderId.
	 */
	private void init() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAY_CANCLE);
		filter.addAction(PAY_FAILED);
		filter.addAction(WX_PAY_SUCCESS);
		// Images show a placeholder while loading or on failure and are cached in memory and on
		// disk; RGB_565 takes 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default120x120)
				.showImageOnFail(R.drawable.default120x120).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
		pdialog = new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("处理中，请稍候······");
		pdialog.setCancelable(true);
		loadinglayout = (LinearLayout) findViewById(R.id.loadinglayout);
		loadfailedlayout = (LinearLayout) findViewById(R.id.loadingfailedlayout);
		returnicon = (TextView) findViewById(R.id.retrunicon);
		totalprice = (TextView) findViewById(R.id.totoalpricetext);
		indentnumber = (TextView) findViewById(R.id.indentnumber);
		indentnumber.setText(orderId);

		returnicon.setOnClickListener(this);
		goodslistview = (ListView) findViewById(R.id.paygoodslist);
		infolist = new ArrayList<Map<String, Object>>();
		// The adapter reads the infolist field on each call, so adding maps and calling
		// notifyDataSetChanged is enough to show them.
		adapter = new BaseAdapter() {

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
			public View getView(int position, View convertView,
					ViewGroup parentviewgroup) {
				ViewHolder holder;
				// Inflates only when no recycled row is passed; the ViewHolder kept in the tag
				// saves the five findViewById calls when a row is reused.
				if (convertView == null) {
					convertView = View.inflate(getApplicationContext(),
							R.layout.settlementlistitem, null);
					holder = new ViewHolder();
					holder.img = (ImageView) convertView
							.findViewById(R.id.itemimg);
					holder.name = (TextView) convertView
							.findViewById(R.id.itemname);
					holder.attribute = (TextView) convertView
							.findViewById(R.id.itemattribute);
					holder.price = (TextView) convertView
							.findViewById(R.id.itemprice);
					holder.number = (TextView) convertView
							.findViewById(R.id.itemnumber);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Each value is read with toString, so every row map needs all five keys; fillInfo
				// always puts them.
				loader.displayImage(infolist.get(position).get("imgurl")
						.toString(), holder.img, options);
				holder.name.setText(infolist.get(position).get("itemname")
						.toString());
				
				if(holder.price == null)
				{
					Log.i("nu","holder.price null");
				}
				if(infolist.get(position).get("itemprice") == null)
				{
					Log.i("nu","infolist null");
				}
				
				// Price gets a yen sign and quantity an x prefix, e.g. 12.50 and 2 show as ¥12.50
				// and x2.
				holder.price.setText("¥"
						+ infolist.get(position).get("itemprice").toString());
				holder.attribute.setText(infolist.get(position)
						.get("itemattribute").toString());
				holder.number.setText("x"
						+ infolist.get(position).get("itemnumber").toString());
				return convertView;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_pay_activity);
		// getExtras must not be null, so the launching intent has to carry an orderId extra.
		orderId = getIntent().getExtras().getString("orderId");
		init();
		loadIndentDetail();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pdialog != null) {
			pdialog.dismiss();
		}

	}

	protected void fillAliSign() {

	}

	/**
	 * Checks connectivity first; when there is none it shows the failed layout and starts no
	 * thread.
	 */
	private void loadIndentDetail() {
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
					// The sign is built from params.toString() before c and a are added, so it
					// covers only uid, order_id and time; time is the current milliseconds, so
					// each request signs a new string.
					RequestParams params = new RequestParams();
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("order_id", orderId);
					params.put("time", new Date().getTime() + "");
					params.put(
							"sign",
							CommonUtils.signConstruct(params.toString(),
									CashPayActivity.this));
					params.put("c", "order");
					params.put("a", "getOrderInfo");

					try {
						// doPost blocks, which is why this runs off the UI thread; a body that is
						// not JSON or lacks code or msg throws JSONException and is shown as a
						// network failure.
						JSONObject result = new JSONObject(HttpUtils.doPost(
								getString(R.string.serverurl), params, "UTF-8"));
						String resultcode = result.getString("code");
						responseMessage = result.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// Codes other than 1 leave what at 0, so the handler's default branch
						// shows the server's msg.
						msg.what = 0;

						// Only code 1 counts as success; if its data is missing or is not an
						// object, getJSONObject throws and the catch posts NETWORK_EXCEPTION
						// instead.
						if (Integer.valueOf(resultcode) == 1) {
							msg.what = LOAD_DETAIL_SUCCESS;

							indentdata = result.getJSONObject("data");

						} else {
							data = null;
						}
						// Sent after indentdata and responseMessage are written, so the handler
						// reads the values from this response.
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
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

	/**
	 * Makes a list view tall enough to show every row without scrolling. It measures each row from
	 * the static adapter, not from listView's own adapter, with unspecified size specs, and sums
	 * their heights. It then adds one divider between each pair of rows: three rows of 100 px with
	 * a 2 px divider give 300 + 2 × 2 = 304. With zero rows the divider term is negative, e.g. -2.
	 * It does nothing until init has created the adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if(adapter != null)
		{
		int totalHeight = 0;
		
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
		}

	}

	private void showToash(String content) {
		Toast.makeText(this, content, 500).show();
	}

	/**
	 * Appends one row map per goods_list entry; it does not clear infolist first. total_price is
	 * set before the loop, and a JSONException on any item ends the loop but keeps the rows
	 * already added.
	 */
	protected void fillInfo() {
		if (indentdata != null) {
			try {
				totalprice.setText("应付款总额:¥"
						+ indentdata.getString("total_price"));
				JSONArray array = indentdata.getJSONArray("goods_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject items = array.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("itemname", items.getString("goods_name"));
					map.put("itemattribute",
							items.getString("goods_attribute_note"));
					map.put("itemnumber", items.getString("goods_num"));
					map.put("itemprice", items.getString("goods_price"));
					map.put("imgurl", items.getString("goods_img"));
					infolist.add(map);
				}
				// Notifies the adapter before measuring, so the row count used for the height is
				// current.
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(goodslistview);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("result", "requestCode:" + requestCode + " resultCode:" + resultCode);

		// A RESULT_OK from the bank chooser breaks inside the if; any other result code for that
		// request falls through to the default toast, as does any other request code.
		switch (requestCode) {
		case BANK_CHOOSE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				bankchooseicon.setText(bundle.getString("bankname"));
				break;
			}
		default:
			Toast.makeText(this, "bank choose error", 1000).show();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			// Going back opens the order list with a slide in from the left and finishes this
			// screen.
			startActivity(new Intent(this, MyIndentActivity.class));
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			finish();
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the processing dialog whenever the screen comes back, e.g. on return from another
		// activity.
		if (pdialog != null) {
			pdialog.dismiss();
		}
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
