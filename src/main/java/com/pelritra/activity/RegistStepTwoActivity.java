/*
 * Runs the second registration screen, which takes the phone number and verification code from the
 * intent extras, collects a user name and password, and registers the account on the server.
 * completeInfo checks the form locally, and then a worker thread posts the register request. That
 * thread keeps the reply's msg in responseMessage and, on code 1, the reply's data object in data,
 * before it messages the main-thread handler. On REGIST_SUCCESS the handler saves the phone and
 * the returned profile to preferences through editpreference and closes the screen.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.fragment.PersonalCenterFragment;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistStepTwoActivity extends Activity implements View.OnClickListener {
	private TextView returnicon;
	private EditText accountedit;
	private EditText passwordedit;
	private EditText repasswordedit;
	private Button regbutton;
	private CheckBox agreecheck;
    private String responseMessage = "";
    /**
     * Set only when the reply code is 1, before the message is sent, so editpreference sees it
     * once the handler runs.
     */
    private JSONObject data=null;
	private static final int REGIST_SUCCESS = 1;
	private String phone;
	private String vcode;
	/**
	 * Built as a field initializer while the activity is created on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGIST_SUCCESS:
				showToast("注册成功");
				// Preferences are written before finish, so the profile is stored by the time this
				// screen closes.
				editpreference();
				finish();
				break;
			default:
				showToast(responseMessage);
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registsteptwoactivity);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			phone = bundle.getString("phone");
			vcode = bundle.getString("vcode");
		} else {
			// onCreate goes on after this toast, so phone and vcode stay null.
			showToast("注册错误，手机号和验证码丢失");
		}
		init();
	}

	protected void editpreference() {
		SharedPreferences accountpf = getSharedPreferences("ACCOUNT_HISTORY", MODE_PRIVATE);
		SharedPreferences.Editor editor = accountpf.edit();
		// "top" holds the most recently registered phone, and historygroup collects every phone
		// stored here.
		editor.putString("top", phone);
		Set<String> accounthistory = accountpf.getStringSet("historygroup",
				null);
		if (accounthistory == null) {
			accounthistory = new HashSet<String>();
		} else {
			// the set returned by getStringSet must not be modified in place
			accounthistory = new HashSet<String>(accounthistory);
		}
		accounthistory.add(phone);
		editor.putStringSet("historygroup", accounthistory);
		// commit writes to storage synchronously on the main thread before the profile block runs.
		editor.commit();
		if(data!=null)
		{
			SharedPreferences pf=getSharedPreferences("USER_INFO", MODE_PRIVATE);
			SharedPreferences.Editor ed=pf.edit();
			try {
				// The uid is also kept in the static MyLoderApplication.uid, so other code can
				// read it without going to preferences.
				MyLoderApplication.uid=data.getInt("uid");
				ed.putString("phoneClientId", data.getString("phone_client_id"));
				ed.putInt("uid", data.getInt("uid"));
				ed.putString("uname", data.getString("uname"));
				ed.putString("email", data.getString("email"));
				ed.putString("phone", data.getString("phone"));
				ed.putString("sex", data.getString("sex"));
				ed.putString("address", data.getString("address"));
				ed.putString("birth", data.getString("birth"));
				// Marks the user as logged in as soon as registration succeeds, with no separate
				// login step.
				ed.putBoolean("loginstate", true);
				ed.commit();
				// the personal centre shows the new user on its next resume, as after LoginActivity
				PersonalCenterFragment.isUpdated = true;
			} catch (JSONException e) {
				// A missing key stops the writes before ed.commit, so none of this block's puts
				// are stored, though uid may already have been set on MyLoderApplication.
				e.printStackTrace();
			}
		
		}
	}
	private void init() {

		returnicon = (TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		accountedit = (EditText) findViewById(R.id.accountedit);
		passwordedit = (EditText) findViewById(R.id.passwdedit);
		repasswordedit = (EditText) findViewById(R.id.repasswordedit);
		regbutton = (Button) findViewById(R.id.registbutton);
		regbutton.setOnClickListener(this);
		agreecheck = (CheckBox) findViewById(R.id.agreecheck);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.registbutton:
			completeInfo();
			break;
		default:
			break;
		}

	}

	private void completeInfo() {
		// The password is checked first, and && stops at the first check that fails, so only one
		// error toast appears.
		if (verifypassword() && verifyaccount()) {
			if (agreecheck.isChecked()) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						RequestParams params = new RequestParams();
						params.put("c", "user");
						params.put("a", "register");
						params.put("phone", phone);
						params.put("verify_code", vcode);
						params.put("uname", accountedit.getText().toString());
						params.put("password", passwordedit.getText()
								.toString());
						params.put("password1", repasswordedit.getText()
								.toString());
						try {
							String postresultjson = HttpUtils.doPost(
									getString(R.string.serverurl), params,
									"UTF-8");
							JSONObject jsonresponse = new JSONObject(
									postresultjson);
							String code = jsonresponse.getString("code");
							responseMessage=jsonresponse.getString("msg");
							Message message = new Message();
							// The server code is used as what directly; a code of 1 equals
							// REGIST_SUCCESS.
							message.what = Integer.valueOf(code);

							if (1 == Integer.valueOf(code)) {
								data = jsonresponse.getJSONObject("data");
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
				showToast("请勾选同意用户协议");
			}

		}
	}

	private boolean verifyaccount() {
		// Any non-empty name passes, including one made only of spaces.
		if (accountedit.getText().toString().length() > 0) {

			return true;
		} else {
			showToast("请输入用户名");
			return false;
		}

	}

	private boolean verifypassword() {
		// Example: "abc12" has 5 characters and fails this range check with the length toast;
		// "abc123" passes it and then has to match the repeated field.
		if (passwordedit.length() >= 6 && passwordedit.length() <= 20
				&& repasswordedit.length() >= 6 && repasswordedit.length() <= 20) {
			if (passwordedit.getText().toString()
					.equals(repasswordedit.getText().toString())) {
				return true;
			} else {
				showToast("两次输入不一致");
				return false;
			}
		} else {
			showToast("密码长度应该为6-20位");
			return false;
		}
	}

	private void showToast(String message) {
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
