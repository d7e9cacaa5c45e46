/*
 * Runs the first registration screen: the user asks the server to text a verification code to a
 * phone number, then submits the number and code for checking. Each request runs on a new worker
 * thread that posts to the server URL resource, keeps the reply's msg in responseMessage and sends
 * a Message whose what field the main-thread handler switches on. SEND_SUCCESS starts a countdown
 * that keeps the code button unclickable, and VERIFY_SUCCESS passes phone and code to
 * RegistStepTwoActivity and closes this screen. init must run after setContentView, because it
 * looks up the views that the handler and countdown use later.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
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

public class RegistActivity extends Activity implements View.OnClickListener{
	private static final String TAG="com.pelritra.activity.Registactivity";
	private static final int SEND_SUCCESS=1;
	private static final int VERIFY_SUCCESS=2;
	private TextView returnicon;
	private TextView gologinicon;
	private Button getcodebutton;
	private Button registbutton;
	private EditText phone;
	private EditText vcode;
	/**
	 * Seconds left before a new code may be requested; it is 0 while no countdown is running.
	 */
	private int currentcount=0;
	/**
	 * Written by a worker thread just before it sends its message, so the handler's toast shows
	 * the msg of the reply that triggered it.
	 */
	private String responseMessage="";
	private Handler handler;
	private Runnable updatetextrun;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registactivity);
		init();
	}
	@SuppressLint("HandlerLeak")
	private void init(){

		// Created in init on the main thread, so handleMessage runs on the UI thread, where the
		// views may be changed.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case SEND_SUCCESS:
					// Example: 60 here, and the first tick shows 59, so the button stays locked
					// for about 60 seconds.
					currentcount=60;
					getcodebutton.setClickable(false);
					// The first tick is posted instead of called directly, so it runs on a later
					// pass of the main loop.
					handler.post(updatetextrun);
					break;
				case VERIFY_SUCCESS:
					showToast(responseMessage);
					Bundle bundle=new Bundle();
					// Phone and code are read again from the fields at this point, not taken from
					// the request that was sent.
					bundle.putString("phone", phone.getText().toString());
					bundle.putString("vcode", vcode.getText().toString());
					Intent registtwointent=new Intent(RegistActivity.this,RegistStepTwoActivity.class);
					registtwointent.putExtras(bundle);
					startActivity(registtwointent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					// Finishing here means pressing back in step two does not return to this
					// screen.
					finish();
					break;
				default:
					showToast(responseMessage);
					break;
				}
			}
		};
		// Countdown shown on the button until a new code may be requested
		updatetextrun=new Runnable() {
			@Override
			public void run() {
				// Each tick lowers the count by one and reposts itself after 1000 ms, so 1 becomes
				// 0 and shows 0s; the next tick restores the label and the clickability.
				if(currentcount>0)
				{
					currentcount--;
					getcodebutton.setText(currentcount+"s后可重新获取");
					handler.postDelayed(this, 1000);
				}else
				{
					getcodebutton.setText("重新获取");
					getcodebutton.setClickable(true);			
				}

			}
		};
		returnicon=(TextView)findViewById(R.id.retrunicon);
		gologinicon=(TextView)findViewById(R.id.gologinentance);
		returnicon.setOnClickListener(this);
		gologinicon.setOnClickListener(this);
		phone=(EditText)findViewById(R.id.phoneedit);
		vcode=(EditText)findViewById(R.id.verifyedit);
		getcodebutton=(Button)findViewById(R.id.getcodebutton);
		registbutton=(Button)findViewById(R.id.registbutton);
		getcodebutton.setOnClickListener(this);
		registbutton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.retrunicon:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.getcodebutton:
			getPhoneVerifycode();
			break;
		case R.id.gologinentance:
			startActivity(new Intent(RegistActivity.this,LoginActivity.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
			break;
		case R.id.registbutton:
			registStepOne();
			break;
		default: break;
		}

	}
	private void registStepOne()
	{
		// Both checks must pass: the code field must hold exactly 6 characters and CommonUtils
		// must accept the phone text.
		if(vcode.length()==6&&CommonUtils.isMobileNum(phone.getText().toString()))
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					RequestParams params = new RequestParams();
					params.put("c", "user");
					params.put("a", "checkRegisterVerifyCode");
					params.put("phone",phone.getText().toString());
					params.put("verify_code",vcode.getText().toString());
					try {
						String postresult=HttpUtils.doPost(getString(R.string.serverurl),params, "UTF-8");
						JSONObject jsonrecorders = new JSONObject(postresult);
						String code=jsonrecorders.getString("code");
						responseMessage=jsonrecorders.getString("msg");
						Log.i(TAG, "message :"+responseMessage);
						// what starts at 0, which matches no case, so any code other than 1
						// reaches the default branch and toasts the server msg.
						Message message =new Message();
						if(Integer.valueOf(code)==1)
						{
							message.what=VERIFY_SUCCESS;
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

		}else
		{
			showToast("请输入正确的手机号和验证码");
		}
	}
	private void getPhoneVerifycode()
	{
		if(CommonUtils.isMobileNum(phone.getText().toString()))
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					RequestParams params = new RequestParams();
					params.put("c", "user");
					params.put("a", "sendRegisterVerifyCode");
					params.put("phone",phone.getText().toString());
					try {
						String postresult=HttpUtils.doPost(getString(R.string.serverurl),params, "UTF-8");
						JSONObject jsonrecorders = new JSONObject(postresult);
						String code=jsonrecorders.getString("code");
						responseMessage=jsonrecorders.getString("msg");
						Log.i(TAG, "message :"+responseMessage);
						Message message =new Message();
						// The server code is used as what directly; a code of 1 equals
						// SEND_SUCCESS and starts the countdown.
						message.what=Integer.valueOf(code);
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

		}else
		{
			showToast("请输入正确的手机号");
		}
	}
	private void showToast(String message)
	{
		Toast.makeText(getApplicationContext(), message, 500).show();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page timing: this end call pairs with the start call in onResume.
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
