/*
 * Shows the shipping types fetched from the server as radio rows and returns the chosen one to the
 * caller. init calls loadShippingInfo, which posts a signed request on a background thread. That
 * thread stores the "data" array and the "msg" text in fields and then signals the handler. On the
 * main thread the handler either builds the rows with fillList or shows the message. Tapping the
 * return icon puts the checked row's id and name in the activity result and closes the screen.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingTypeActivity extends Activity implements
		View.OnClickListener {
	private TextView returnicon;
	private RadioGroup shippinggroup;
	/**
	 * This equals the server's success code, so a code of 1 and LOAD_SUCCESS reach the same
	 * branch.
	 */
	protected static final int LOAD_SUCCESS = 1;
	private JSONArray data;
	private String responseMessage;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, and field
	 * initializers run on the main thread. So handleMessage can touch views, which the background
	 * thread must not do.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_SUCCESS:
				fillList();
				break;
			// Any other server code arrives as msg.what and shows the server's "msg" text.
			default:
				Toast.makeText(ShippingTypeActivity.this, responseMessage,
						300).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shippingtypeactivity);
		init();
	}

	protected void fillList() {
		if (data != null) {
			try {
				// Each row adds its button before its separator line, so child 0 is the first
				// button, if there is a row at all.
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					RadioButton rd = (RadioButton) View.inflate(this,
							R.layout.choose_radio_item, null);
					RadioGroup.LayoutParams lpr = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.FILL_PARENT,
							RadioGroup.LayoutParams.WRAP_CONTENT);
					// The server id becomes the view id, so onClick reads it back through
					// getCheckedRadioButtonId. An id of "3" gives view id 3.
					rd.setId(Integer.valueOf(obj.getString("id")));
					rd.setText(obj.getString("name"));
					shippinggroup.addView(rd, lpr);
					// 分隔线
					ImageView line = new ImageView(this);
					line.setBackgroundResource(R.drawable.common_horizontal_line);
					RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.FILL_PARENT,
							RadioGroup.LayoutParams.WRAP_CONTENT);
					shippinggroup.addView(line, lp);
				}
				// The first row is preselected, so leaving without a tap still returns a choice.
				if (data.length() > 0) {
					((RadioButton) shippinggroup.getChildAt(0)).setChecked(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void init() {
		returnicon = (TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		shippinggroup = (RadioGroup) findViewById(R.id.shippingchooseradio);
		// 加载配送方式数据
		loadShippingInfo();
	}

	private void loadShippingInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", "" + MyLoderApplication.uid);
				params.put("time", Long.toString(new Date().getTime()));
				// The sign covers only uid and time, because c and a are added after it. Moving
				// those puts lines above it would change the string being signed.
				params.put("sign",
						CommonUtils.signConstruct(params.toString(),
								ShippingTypeActivity.this));
				params.put("c", "shop_cart");
				params.put("a", "getShippingType");
				try {
					String response = HttpUtils
							.doPost(getString(R.string.serverurl), params,
									"UTF-8");
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					Log.i("resultmessage", "message :" + responseMessage);
					Message msg = new Message();
					// The server code travels in msg.what. On code 1, data is stored before
					// sendMessage, so the handler sees it when fillList runs.
					msg.what = Integer.valueOf(code);
					if (Integer.valueOf(code) == 1) {
						msg.what = LOAD_SUCCESS;
						data = jsonObject.getJSONArray("data");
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.retrunicon:
			RadioButton rb = (RadioButton) shippinggroup
					.findViewById(shippinggroup.getCheckedRadioButtonId());
			// With no type checked (none loaded) the caller keeps its own.
			if (rb != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The extras "id" and "name" repeat the server's fields for the chosen shipping
				// type.
				bundle.putInt("id", shippinggroup.getCheckedRadioButtonId());
				bundle.putString("name", rb.getText() + "");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
			}
			this.finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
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
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
}
