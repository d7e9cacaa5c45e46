/*
 * Shows the details of one water shop, chosen by the id passed in the launching Intent, and lets
 * the user make it the common shop, add it to favourites or call it. Each server request runs on a
 * new thread, signs its parameters and posts them. The thread stores what it parsed in fields and
 * sends a message code to the main-thread Handler, which then updates the views. The detail
 * request started from init has to finish before collecting works, because collectShop reads its
 * fields from data and the common-shop save reads the phone number from the filled view. The
 * chosen common shop is kept in the DEFAULT_PHONE_CONFIG preferences, and onCreate reads it to see
 * whether this shop is already the common one.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterShopDetailActivity extends Activity implements OnClickListener {

	private static final String TAG = "com.pelritra.activity.WaterDetail";
	private TextView returnicon;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private ImageView shopicon;
	private TextView shopname;
	private WebView shopdescription;
	private TextView shopaddress;
	private TextView shopphone;
	private ImageView collect;
	private TextView collecttext;
	private ProgressDialog pdialog;
	private String responseMessage = "";
	/**
	 * Holds the data object of the last detail response whose code was 1. It is set on the request
	 * thread before the message is sent, and it is null before that or after any other code.
	 * fillContent and collectShop both do nothing while it is null.
	 */
	private JSONObject data;
	private LinearLayout addoftenlayout;
	private LinearLayout collectlayout;
	/**
	 * Values for Message.what; each success code has its own branch in the handler.
	 */
	private static final int RESPONSE_SUCCESS = 1;
	private static final int SET_FAVOURITE_SUCCESS = 2;
	private static final int COLLECT_SHOP_RESPONSE_SUCCESS = 3;
	private static final int RESPONSE_FAILED = 0;
	private Handler handler;
	private ImageView commonFlag;
	private String shopId = "";
	/**
	 * Comes from the launching Intent extras. When true, setting the common shop first asks the
	 * user to confirm the replacement.
	 */
	private boolean hasfavorite = false;
	private LinearLayout calllayout;
	private TextView distance;
	private AlertDialog dialog;
	/**
	 * Becomes true only after a successful set-common request on this screen. It blocks a second
	 * request and decides whether the return button sets a result.
	 */
	private boolean isSetted = false;
	/**
	 * True when the stored shop_id equals this shopId. It is used only to set the flag icon and
	 * disable the set-common row at start.
	 */
	private boolean isDefault = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watershopdetailactivity);
		Bundle bundle = this.getIntent().getExtras();
		shopId = bundle.getString("shopid");
		// 检查当前水店是否是常用水店
		SharedPreferences preferences = getSharedPreferences("DEFAULT_PHONE_CONFIG", Activity.MODE_PRIVATE);
		// The call is made on the stored string, so a null shopId just gives false here and is
		// caught by the check below.
		if (preferences.getString("shop_id", "").equals(shopId)) {
			isDefault = true;
		}
		hasfavorite = bundle.getBoolean("hasfavorite");
		// Without an id there is nothing to request, so the screen closes before init builds any
		// view or starts the load.
		if (shopId == null) {
			showToash("页面错误");
			finish();
			return;
		}
		init();
	}

	private void init() {
		// The Handler is created on the main thread here, so handleMessage runs there and may
		// touch views; the worker threads only send it codes.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A failed request of any kind arrives as RESPONSE_FAILED and reaches the default
				// branch.
				switch (msg.what) {
				case RESPONSE_SUCCESS:
					// fillContent reads the data field that the worker assigned before sending
					// this message.
					fillContent();
					if (pdialog.isShowing()) {
						pdialog.cancel();
					}
					break;
				case SET_FAVOURITE_SUCCESS:
					editWaterConfig();
					editFavoriteWaterShop();// 将数据存储到sharedPreference
					showToash("设置成功");
					// Setting isSetted and disabling the row stop a second set-common request.
					isSetted = true;
					commonFlag.setImageResource(R.drawable.water_favorited);
					addoftenlayout.setClickable(false);
					break;
				case COLLECT_SHOP_RESPONSE_SUCCESS:
					// Disabling the row stops a repeated collect request, the same state
					// fillContent sets when is_favorite is 1.
					collectlayout.setClickable(false);
					collect.setImageResource(R.drawable.water_collected);
					collecttext.setText("已收藏");
					showToash("收藏成功");
					break;
				default:
					if (pdialog.isShowing()) {
						pdialog.cancel();
					}
					showToash("数据加载错误，请重试");
					break;
				}
			}

		};
		returnicon = (TextView) findViewById(R.id.retrunicon);
		distance = (TextView) findViewById(R.id.itemtext2);
		shopicon = (ImageView) findViewById(R.id.itemimg);
		shopname = (TextView) findViewById(R.id.itemtitle);
		shopaddress = (TextView) findViewById(R.id.wateraddress);
		shopphone = (TextView) findViewById(R.id.waterphone);
		shopdescription = (WebView) findViewById(R.id.waterdescription);
		addoftenlayout = (LinearLayout) findViewById(R.id.setoftenlayout);
		collectlayout = (LinearLayout) findViewById(R.id.collectlayout);
		calllayout = (LinearLayout) findViewById(R.id.calllayout);
		returnicon.setOnClickListener(this);
		addoftenlayout.setOnClickListener(this);
		collectlayout.setOnClickListener(this);
		calllayout.setOnClickListener(this);
		collect = (ImageView) collectlayout.findViewById(R.id.collect_flag);
		collecttext = (TextView) collectlayout.findViewById(R.id.collect_text);
		// 初始化option
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// 初始化imageloader
		loader = ImageLoader.getInstance();
		pdialog = new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("加载中，请稍候······");
		// Cancelable, so the user can close the spinner while the request is under way.
		pdialog.setCancelable(true);
		commonFlag = (ImageView) findViewById(R.id.common_flag);
		// A shop already saved as common starts with the favorited flag and a disabled row, so
		// tapping the row sends nothing.
		if (isDefault) {
			commonFlag.setImageResource(R.drawable.water_favorited);
			addoftenlayout.setClickable(false);
		}
		// 加载内容
		getRemoteInfo();

	}

	/**
	 * Stores the phone number as it currently shows in shopphone, so it is only meaningful after
	 * fillContent has filled that field. commit writes synchronously.
	 */
	protected void editFavoriteWaterShop() {
		SharedPreferences preferences = getSharedPreferences("DEFAULT_PHONE_CONFIG", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("phone", shopphone.getText().toString());
		editor.putString("shop_id", shopId);
		editor.commit();
	}

	protected void editWaterConfig() {
	}

	/**
	 * Shows the spinner on the main thread, then runs the blocking network call on a new thread.
	 * The sign is computed over uid, id and time only; a and c are added after signing, so they
	 * are not part of the signed string.
	 */
	private void getRemoteInfo() {
		pdialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 网络操作
				RequestParams params = new RequestParams();
				params.put("uid", "" + MyLoderApplication.uid);
				params.put("id", String.valueOf(shopId));
				params.put("time", String.valueOf(new Date().getTime()));// 当前时间
				String sign = CommonUtils.signConstruct(params.toString(), WaterShopDetailActivity.this);
				params.put("sign", sign);// 签名
				params.put("a", "detail");
				params.put("c", "water_shop");
				try {
					String jsonObjectFromServer = HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
					// 解析数据
					JSONObject jsonObject = new JSONObject(jsonObjectFromServer);
					String code = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					Message msg = new Message();
					// Only code 1 counts as success. Any other code clears data, so fillContent
					// and collectShop ignore an older value.
					if (Integer.valueOf(code) == 1) {
						data = jsonObject.getJSONObject("data");
						msg.what = RESPONSE_SUCCESS;
					} else {
						data = null;
						msg.what = RESPONSE_FAILED;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not valid JSON, or that lacks code, msg or, on success, data,
					// ends here and shows the error toast.
					handler.sendEmptyMessage(RESPONSE_FAILED);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A network failure sends the same failure code, which closes the spinner and
					// shows the error toast.
					handler.sendEmptyMessage(RESPONSE_FAILED);
				}
			}
		}).start();

	}

	/**
	 * Fills the views from data in order. A missing key throws JSONException and leaves every
	 * later field unfilled, for example the address and phone when content is absent.
	 */
	private void fillContent() {
		if (data != null) {
			try {
				// 填充图片
				loader.displayImage(data.getString("logo_url"), shopicon, options);
				// 填充名字
				shopname.setText(data.getString("shop_name"));
				// 填充内容
				String content = data.getString("content");
				// The four replacements undo entity escaping in a fixed order. First every "&" is
				// dropped, then the bare names are swapped: "&lt;b&gt;" becomes "lt;bgt;" and then
				// "<b>". Any literal ampersand in the text is dropped too.
				content = content.replaceAll("&", "");
				content = content.replaceAll("quot;", "\"");
				content = content.replaceAll("lt;", "<");
				content = content.replaceAll("gt;", ">");

				// Single-column layout reflows the shop HTML to the width of the WebView.
				shopdescription.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				shopdescription.getSettings().setDefaultTextEncodingName("UTF-8");
				shopdescription.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
				// This logs the raw content read again from data, not the unescaped string passed
				// to the WebView.
				Log.i(TAG, "content:" + data.getString("content"));

				// 填充地址
				shopaddress.setText(data.getString("address"));
				// 填充电话
				shopphone.setText(data.getString("phone"));
				// The distance is shown as sent, with the unit appended: a value of 1.2 shows as
				// 距离1.2km.
				distance.setText("距离" + data.getString("distance") + "km");

				// 根据收藏情况填充收藏选项
				if (data.getInt("is_favorite") == 1) {
					collect.setImageResource(R.drawable.water_collected);
					collecttext.setText("已收藏");
					collectlayout.setClickable(false);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// One listener serves all four clickable rows and picks the action by view id.
		switch (v.getId()) {
		case R.id.retrunicon:

			if (isSetted) {
				// CONFIG_CHANGED tells the caller that the common shop was changed on this screen.
				// Without a change, no result is set.
				this.setResult(WaterShopArroundActivity.CONFIG_CHANGED);
			}
			this.finish();
			// Called right after finish, so the closing screen slides out to the right.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.setoftenlayout:
			// Until the shop is set, a user without a common shop sends the request at once, and
			// one who already has a common shop confirms the replacement first.
			if (!isSetted) {
				if (!hasfavorite) {
					setShopFavourite();
				} else {
					// show is called before the window gets its custom layout, so that layout
					// replaces the default alert content that show installs; it supplies the
					// message and both buttons.
					dialog = new AlertDialog.Builder(this, R.style.Dialog).create();
					dialog.show();
					Window win = dialog.getWindow();
					win.setContentView(R.layout.alert_dialog);
					TextView textView = (TextView) win.findViewById(R.id.dialogmessage);
					textView.setText("你已设置了常用水店，是否要替换成当前水店？");
					Button positive = (Button) win.findViewById(R.id.dialogpositive);
					Button nagetive = (Button) win.findViewById(R.id.dialognagetive);
					positive.setText("是");
					nagetive.setText("取消");
					nagetive.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					positive.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The request runs on its own thread, so the dialog closes without
							// waiting for the result.
							setShopFavourite();
							dialog.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(true);
				}
			} else {
				showToash("已设置成功");
			}
			break;
		case R.id.collectlayout:
			collectShop();
			break;
		case R.id.calllayout:
			callShop();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the favourite record from the fields in data, so nothing is sent until the detail
	 * response has loaded. Success locks the collect row.
	 */
	private void collectShop() {
		// With no uid the user is sent to log in instead. With a uid but no loaded data, nothing
		// happens.
		if (MyLoderApplication.uid == null) {
			pdialog.dismiss();
			showToash("未登陆");
			startActivity(new Intent(this, LoginActivity.class));
		} else if (data != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					try {
						params.put("uid", "" + MyLoderApplication.uid);
						params.put("water_shop_id", String.valueOf(shopId));
						params.put("water_shop_logo_url", data.getString("logo_url"));
						params.put("water_shop_name", data.getString("shop_name"));
						params.put("water_shop_phone", data.getString("phone"));
						params.put("water_shop_address", data.getString("address"));
						params.put("time", String.valueOf(new Date().getTime()));// 当前时间
						// Here the signed string covers uid, the shop fields and time; a and c are
						// again added after signing.
						String sign = CommonUtils.signConstruct(params.toString(), WaterShopDetailActivity.this);
						params.put("sign", sign);// 签名
						params.put("a", "actAdd");
						params.put("c", "water_shop_favorite");
						String jsonObjectFromServer = HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
						// 解析数据
						JSONObject jsonObject = new JSONObject(jsonObjectFromServer);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Message msg = new Message();
						if (Integer.valueOf(code) == 1) {
							msg.what = COLLECT_SHOP_RESPONSE_SUCCESS;
						} else {
							msg.what = RESPONSE_FAILED;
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
	 * Needs a login. Success comes back as SET_FAVOURITE_SUCCESS, whose handler branch saves this
	 * shop locally.
	 */
	private void setShopFavourite() {
		// 如果用户未登陆，引导到登陆界面
		if (MyLoderApplication.uid == null) {
			pdialog.dismiss();
			showToash("未登陆");
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("id", String.valueOf(shopId));
					params.put("time", String.valueOf(new Date().getTime()));// 当前时间
					String sign = CommonUtils.signConstruct(params.toString(), WaterShopDetailActivity.this);
					params.put("sign", sign);// 签名
					params.put("a", "setInCommonUseShop");
					params.put("c", "water_shop_favorite");
					try {
						String jsonObjectFromServer = HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
						// 解析数据
						JSONObject jsonObject = new JSONObject(jsonObjectFromServer);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Message msg = new Message();
						if (Integer.valueOf(code) == 1) {
							msg.what = SET_FAVOURITE_SUCCESS;
						} else {
							msg.what = RESPONSE_FAILED;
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
			}).start();// 启动

		}
	}

	/**
	 * Dials the number currently shown, which is empty until the detail has loaded. ACTION_CALL
	 * starts the call directly and needs the CALL_PHONE permission.
	 */
	private void callShop() {
		// 拨打电话
		String phone = shopphone.getText().toString();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	private void showToash(String string) {
		Toast.makeText(getApplicationContext(), string, 500).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
