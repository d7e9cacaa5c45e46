/*
 * Binds an email address to the current user in two server calls. Get code checks the address with
 * emailFormat and posts sendEmailCode on a background thread; the server code becomes the handler
 * message, and code 1 starts a 60-second countdown on the button. Next step checks for a
 * 6-character code and a valid address, then posts bindEmail. On success the handler returns the
 * typed email to the caller with RESULT_OK and finishes. Both threads store the server's msg in
 * responseMessage for the handler to show.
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
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailSetActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "com.pelritra.activity.EmailSetActivity";
	private Handler handler;
	/**
	 * Countdown step that runs on the handler's thread and reposts itself every second while
	 * currentcount is above 0.
	 */
	private Runnable updatetextrun;
	private static final int SEND_SUCCESS = 1;
	private static final int VERIFY_SUCCESS = 2;
	private EditText email;
	private EditText vcode;
	private TextView returnicon;
	private Button getcodebutton;
	private Button nextstepbutton;
	/**
	 * Seconds left before a new code can be requested; 0 means the button is free again.
	 */
	private int currentcount=0;
	/**
	 * Starts empty and is overwritten by each reply's msg before that reply's handler message is
	 * sent.
	 */
	private String responseMessage = "";
	protected static final int MODIFY_PASSWORD_REQUESTCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_set_activity);
		init();
	}

	private void init() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_SUCCESS:
					// Start the 60 second resend countdown
					currentcount=60;
					getcodebutton.setClickable(false);
					// Posted without delay, so the first tick shows 59s at once.
					handler.post(updatetextrun);
					break;
				case VERIFY_SUCCESS:
					showToast(responseMessage);
					Intent intent=new Intent();
					 Bundle bundle=new Bundle();
					 // The email is read from the field again here, so the result holds whatever
					 // the field contains when the reply arrives.
					 bundle.putString("email", email.getText().toString());
					 intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					
					EmailSetActivity.this.finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

					break;
				default:
					showToast(responseMessage);
					break;
				}
			};
		};

		updatetextrun = new Runnable() {
			@Override
			public void run() {
				// Starting from 60, each tick subtracts one and shows for example 59s后可重新获取. The
				// tick that finds 0 restores the label and makes the button clickable again, about
				// 60 seconds after the reply.
				if(currentcount>0){
					currentcount--;
					getcodebutton.setText(currentcount+"s后可重新获取");
					handler.postDelayed(this, 1000);
				}else{
					getcodebutton.setText("重新获取");
					getcodebutton.setClickable(true);
				}
				
			}
		};
		
		returnicon = (TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		
		email = (EditText) findViewById(R.id.emailedit);
		vcode = (EditText) findViewById(R.id.verifyedit);
		getcodebutton = (Button) findViewById(R.id.getemailcodebutton);
		nextstepbutton = (Button) findViewById(R.id.nextstep);
		getcodebutton.setOnClickListener(this);
		nextstepbutton.setOnClickListener(this);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning child activity closes this screen too, whatever its request or result
		// code.
		finish();
	}
	
	private void showToast(String string) {
		Toast.makeText(getApplicationContext(), string, 500).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			EmailSetActivity.this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.getemailcodebutton:
			Log.i(TAG,"emial:click");
			getVerifyCode();
			break;
		case R.id.nextstep:
			verifyCode();
			break;
		default:
			break;
		}

	}

	private void verifyCode() {
		// The code must be exactly 6 characters long and the email must pass emailFormat.
		// Otherwise no request is sent.
		if ((vcode.length()!=6)||!emailFormat(email.getText().toString())) {
			showToast("请输入正确的邮箱地址和验证码");
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {

				RequestParams params = new RequestParams();
				params.put("email", email.getText().toString());
				params.put("uid", ""+MyLoderApplication.uid);
				params.put("verify_code", vcode.getText().toString());
				params.put("time", "" + (new Date().getTime()));
				params.put("sign",CommonUtils.signConstruct(params.toString(), EmailSetActivity.this));
				params.put("c", "userInfo");
				params.put("a", "bindEmail");
				try {
					JSONObject jsonObject;
					// doPost may throw an IOException, the encoding case included, and these are
					// caught below. In every caught case no handler message is sent, so the user
					// sees no toast.
					String response = HttpUtils.doPost(
							getString(R.string.serverurl), params, "UTF-8");
					jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					Log.i(TAG, "message :"+responseMessage);
					Message msg = new Message();
					// Only code 1 is mapped. For any other code msg.what keeps its default of 0,
					// and the handler shows the server's msg.
					if (Integer.valueOf(code) == 1) {
						msg.what = VERIFY_SUCCESS;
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

	private void getVerifyCode() {
		if (!emailFormat(email.getText().toString())) {
			showToast("请输入正确的邮箱地址");
			Log.i(TAG,"emial:click333");
			return;
		}
		Log.i(TAG,"emial:click222");

		new Thread(new Runnable() {
			@Override
			public void run() {

				RequestParams params = new RequestParams();
				params.put("uid", ""+MyLoderApplication.uid);
				params.put("email", email.getText().toString());
				params.put("time", "" + (new Date().getTime()));
				params.put("sign", CommonUtils.signConstruct(params.toString(),EmailSetActivity.this));
				params.put("c", "userInfo");
				params.put("a", "sendEmailCode");
				try {
					JSONObject jsonObject;
					String response = HttpUtils.doPost(
							getString(R.string.serverurl), params, "UTF-8");
					jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					Log.i(TAG, "message :"+responseMessage);
					Message msg = new Message();
					// The raw server code is used as the message code, and code 1 equals
					// SEND_SUCCESS, which starts the countdown.
					msg.what = Integer.valueOf(code);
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

	private boolean emailFormat(String address) {
		String str ="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"; 
		Pattern pattern = Pattern.compile(str);
		Matcher mc = pattern.matcher(address);
		return mc.matches();
	}
	
	

	@Override
	protected void onPause() {
	    super.onPause();
	    // Analytics page tracking, paired with onPageStart and onResume below under the page name
	    // SplashScreen.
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
