/*
 * Drives the first step of a password reset: request an SMS code for a phone number, then check
 * that code with the server. Button clicks go through onClick to getVerifyCode or verifyCode. Each
 * starts a worker thread that posts to the server, stores the reply's msg in responseMessage and
 * sends a Message to the handler. On the main thread the handler either starts a resend countdown
 * driven by updatetextrun and currentcount, or opens ModifyPassword with the checked phone and
 * code. init must run before any click, because it creates the handler and the runnable that the
 * workers and the countdown use.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Log 标签
	 */
	private static final String TAG = "com.pelritra.activity.FindPasswordActivity";

	/** 获取验证码按钮. */
	private Button getcodebutton;

	/** 电话号码框. */
	private EditText phone;

	/** 验证码. */
	private EditText vcode;

	/** 下一步按钮. */
	private Button nextstepbutton;

	/** 发送成功. */
	private static final int SEND_SUCCESS = 1;

	/** 验证成功. */
	private static final int VERIFY_SUCCESS = 2;

	/** 倒数时间. */
	private int currentcount = 0;

	/** 服务器返回消息. */
	private String responseMessage = "";

	/** 返回按钮. */
	private TextView returnicon;

	/** 修改密码回调. */
	protected static final int MODIFY_PASSWORD_REQUESTCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpasswordback);
		init();
	}

	/**
	 * 页面初始化.
	 */
	private void init() {

		// Created in init, inside onCreate, so it is bound to the main thread and can touch views
		// for results that come from the worker threads.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_SUCCESS:
					// Trace: the runnable is posted at once with 60 and shows "59s". It reposts
					// every second down to "0s", and the next tick sees 0 and restores the button,
					// so the button stays locked for about 61 seconds.
					currentcount = 60;
					getcodebutton.setClickable(false);
					handler.post(updatetextrun);
					break;
				case VERIFY_SUCCESS:
					showToast(responseMessage);
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone.getText().toString());
					bundle.putString("vcode", vcode.getText().toString());
					Intent intent = new Intent(FindPasswordActivity.this,
							ModifyPassword.class);
					// ModifyPassword receives the checked number and code as the extras "phone"
					// and "vcode". This screen finishes right after starting it.
					intent.putExtras(bundle);
					startActivityForResult(intent,
							MODIFY_PASSWORD_REQUESTCODE);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					FindPasswordActivity.this.finish();
					break;
				default:
					showToast(responseMessage);
					break;
				}
			}
		};
		// Each run lowers currentcount by one and posts itself again one second later, until
		// currentcount reaches 0.
		updatetextrun = new Runnable() {

			@Override
			public void run() {
				if (currentcount > 0) {
					currentcount--;
					getcodebutton.setText(currentcount + "s后可重新获取");
					handler.postDelayed(this, 1000);
				} else {
					getcodebutton.setText("重新获取");
					getcodebutton.setClickable(true);
				}
			}
		};
		returnicon = (TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.phoneedit);
		vcode = (EditText) findViewById(R.id.verifyedit);
		getcodebutton = (Button) findViewById(R.id.getcodebutton);
		nextstepbutton = (Button) findViewById(R.id.nextstep);
		getcodebutton.setOnClickListener(this);
		nextstepbutton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen when ModifyPassword returns RESULT_OK for this request code.
		if (requestCode == MODIFY_PASSWORD_REQUESTCODE
				&& resultCode == RESULT_OK) {
			FindPasswordActivity.this.finish();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, 500).show();
	}

	private Handler handler;

	/** 更新按钮文字. */
	private Runnable updatetextrun;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			FindPasswordActivity.this.finish();
			// Uses the reverse of the forward slide (in_from_right/out_to_left) used when opening
			// ModifyPassword.
			FindPasswordActivity.this.overridePendingTransition(
					R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.nextstep:
			verifyCode();
			break;
		case R.id.getcodebutton:
			getVerifyCode();
			break;

		default:
			break;
		}
	}

	/**
	 * verifyCode:验证短信码是否错误. <br/>
	 */
	private void verifyCode() {
		// The code must be exactly six characters and the number must pass
		// CommonUtils.isMobileNum. If either check fails, one toast covers both cases and no
		// request is made.
		if (vcode.length() == 6
				&& CommonUtils.isMobileNum(phone.getText().toString())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("c", "password_reset");
					params.put("a", "checkVerifyCode");
					params.put("phone", phone.getText().toString());
					params.put("verify_code", vcode.getText().toString());
					try {
						String str = HttpUtils.doPost(getString(R.string.serverurl),
								params, "UTF-8");
						JSONObject jsonObject = new JSONObject(str);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i(TAG, "message :" + responseMessage);
						Message message = new Message();
						// Only code 1 moves on to ModifyPassword; any other code leaves what at 0,
						// and the handler shows msg.
						if (Integer.valueOf(code) == 1) {
							message.what = VERIFY_SUCCESS;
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
		} else {
			showToast("请输入正确的手机号和验证码");
		}

	}

	/**
	 * getVerifyCode:获取手机验证码. <br/>
	 */
	private void getVerifyCode() {
		if (CommonUtils.isMobileNum(phone.getText().toString())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("c", "password_reset");
					params.put("a", "sendVerifyCode");
					params.put("phone", phone.getText().toString());
					try {
						String str = HttpUtils.doPost(getString(R.string.serverurl),
								params, "UTF-8");

						JSONObject jsonObject = new JSONObject(str);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i(TAG, "message :" + responseMessage);
						Message message = new Message();
						// The reply code becomes the message type directly: 1 is SEND_SUCCESS and
						// starts the countdown, while a code that matches no case shows msg.
						message.what = Integer.valueOf(code);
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
		} else {
			showToast("请输入正确的手机号");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Page and session tracking are paired with onResume, under the page name "SplashScreen".
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(FindPasswordActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(FindPasswordActivity.this);
	}
}
