/*
 * Runs the login screen: it checks that the account and password fields are non-empty, sends them
 * to the server on a worker thread, and passes the reply's code to a main-thread Handler. On code
 * 1 it saves the account into an "ACCOUNT_HISTORY" preference set and the returned user fields
 * into "USER_INFO". It then sends two broadcasts, sets a result and finishes. Saved accounts also
 * fill a drop-down popup under the account field. That popup is built when the window first gains
 * focus, so it can take the field's measured width.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.fragment.PersonalCenterFragment;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.RequestParamsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The negative constants match the server's "code" values. Only 1, 2 and 3 have their own Handler
 * branch, and every other code shows the server's "msg" text.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "com.pelritra.activity.Loginactivity";
	/**
	 * 登录成功。
	 */
	private static final int LOGIN_SUCCESS = 1;
	/**
	 * 非法的提交信息
	 */
	private static final int ILLEGAL_SUBMIT = -1;
	/**
	 * 非法的密码
	 */
	private static final int ILLEGAL_PASSWORD = -2;
	/**
	 * 非法的电话号码
	 */
	private static final int ILLEGAL_PHONE = -3;
	/**
	 * 密码错误
	 */
	private static final int WRONG_PASSWORD = -4;
	/**
	 * 非法的登录方式
	 */
	private static final int WRONG_FROM_TYPE = -5;
	/**
	 * 密码为空
	 */
	private static final int PASSWORD_EMPTY = -6;
	/**
	 * 登录账号不存在
	 */
	private static final int ACCOUNT_NOT_EXIST = -7;
	/**
	 * 系统繁忙
	 */
	private static final int SYSTEM_BUSY = -99;
	/**
	 * HTTP连接异常
	 */
	private static final int HTTP_IO_EXCEPTION = 2;
	/**
	 * JSON数据解析异常。
	 */
	private static final int JSON_EXCEPTION = 3;
	private ImageView deletepassword,accountspinnericon;
	private TextView returnicon,registicon,findpwdback;
	private Button loginbtn;
	private EditText account,password;
	private Handler handler;
	/**
	 * Written by the login worker thread and read by the Handler's default branch, which shows it
	 * as the error toast.
	 */
	private String responseMessage = "";
	private PopupWindow selectPopupWindow = null;
	private ArrayList<String> datas = new ArrayList<String>();
	private ArrayAdapter<String> accountadapter;
	private ListView listView = null;
	private ImageView wechatlogin,qqlogin;

	/**
	 * Set after the popup is first built, so later focus changes do not build it again.
	 */
	private boolean flag = false;
	/**
	 * Holds the server's "data" object only after a code-1 reply and is null otherwise;
	 * editPreference reads it to fill USER_INFO.
	 */
	private JSONObject userdata = null;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The body runs at most once, because flag becomes true inside it. It runs here and not in
		// onCreate because a view's width is still 0 before layout.
		while(!flag){
			initWidget();
			flag = true;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginactivity);
		init();
	}
	private void initWidget(){
		int  width= account.getWidth();
		initPopupWindow(width);
	}
	private void initPopupWindow(int width) {
		//布局文件加载视图。
		initDatas();
		View loginwindow = getLayoutInflater().inflate(R.layout.accountspinner, null);
		listView = (ListView) loginwindow.findViewById(R.id.accountspinnerlist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Copies the chosen account into the field, puts the cursor at its end, then
				// closes the popup.
				account.setText(datas.get(position));
				account.setSelection((datas.get(position)).length());
				dismiss();
			}
			
		});	
		accountadapter=new ArrayAdapter<String>(this,R.layout.text_list_item,datas);
		listView.setAdapter(accountadapter);
		// The popup takes the account field's width and is focusable, so it receives touches while
		// shown.
		selectPopupWindow = new PopupWindow(loginwindow,width,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		selectPopupWindow.setOutsideTouchable(true);
		// Outside taps dismiss the popup only when a background drawable is set, so the empty
		// BitmapDrawable is needed here.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	public void popupWindowShowing(){
			// The -3 offset lifts the popup so it slightly overlaps the account field's bottom
			// edge.
			selectPopupWindow.showAsDropDown(account, 0, -3);

	}
	public void dismiss() {
		selectPopupWindow.dismiss();
	}
	private void initDatas(){
		SharedPreferences preference = getSharedPreferences("ACCOUNT_HISTORY",MODE_PRIVATE);
		// Null means no login has been saved yet. Both branches clear datas, so an empty history
		// gives an empty list, and entries follow the set's iteration order.
		Set<String> set = preference.getStringSet("historygroup", null);
		if (set!=null) {
			datas.clear();
			for (Iterator  iterator = set.iterator(); iterator.hasNext();) {
				String username = (String)  iterator.next();
				datas.add(username);
			}
		}else {
			datas.clear();
		}
		
	}
	private void init(){
		deletepassword=(ImageView)findViewById(R.id.removepass);
		deletepassword.setOnClickListener(this);
		accountspinnericon=(ImageView)findViewById(R.id.accountspinnericon);
		accountspinnericon.setOnClickListener(this);
		returnicon=(TextView)findViewById(R.id.retrunicon);
		registicon=(TextView)findViewById(R.id.fastregist);
		account = (EditText) findViewById(R.id.useraccountedit);
		password = (EditText) findViewById(R.id.userpasswordedit);
		loginbtn = (Button) findViewById(R.id.loginbutton);
		registicon.setOnClickListener(this);
		returnicon.setOnClickListener(this);
		loginbtn.setOnClickListener(this);
		findpwdback = (TextView) findViewById(R.id.findpwdback);
		findpwdback.setOnClickListener(this);
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread even when
		// the worker thread posts.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HTTP_IO_EXCEPTION:
					showToash("IO EXCEPTION");
					break;
				case JSON_EXCEPTION:
					showToash("JSON EXCEPTION");
					break;
				// On success it saves preferences, flags the personal center for refresh, notifies
				// listeners by broadcast and closes with a result code.
				case LOGIN_SUCCESS:
					showToash("登陆成功");
					editPreference();
					PersonalCenterFragment.isUpdated=true;
					sendBroadcast(new Intent("com.pelritra.service.USER_LOGIN_SUCCESS"));
					sendBroadcast(new Intent("com.pelritra.tea.updateshopcarnum"));
					
					setResult(ShoppingCarListActivity.LOGIN_SUCCESS_RESULT);
					finish();
					break;
				// For example, a reply with code "-4" lands here and shows that reply's msg text.
				default:
					showToash(responseMessage);
					break;
				}
			}
		};
		fillContent();
	}
	/***
	 * 登陆成功后对SharedPerference数据进行编辑。
	 */
	protected void editPreference() {
		//本地保存历史登录账号。
		//获取SharedPerference文件的权柄。
		SharedPreferences preference = getSharedPreferences("ACCOUNT_HISTORY",MODE_PRIVATE);
		//编辑器。
		SharedPreferences.Editor editor = preference.edit();
		//放置内容。
		editor.putString("top", account.getText().toString());
		Set<String> set = preference.getStringSet("historygroup", null);
		if (set==null) {
			set=new HashSet<String>();
		} else {
			// the set returned by getStringSet must not be modified in place
			set=new HashSet<String>(set);
		}
		// Because the history is a set, logging in twice with the same account stores it only
		// once.
		set.add(account.getText().toString());
		editor.putStringSet("historygroup", set);
		editor.commit();//提交。
		
		//用户登陆成功，储存用户信息。
		if (userdata!=null) {
			SharedPreferences pf = getSharedPreferences("USER_INFO",MODE_PRIVATE);
			SharedPreferences.Editor ed = pf.edit();
	
			try {
				//从json中取出数据并放到pf文件中进行保存。
				MyLoderApplication.uid=userdata.getInt("uid");
				ed.putString("phoneClientId", userdata.getString("phone_client_id"));
				ed.putInt("uid", userdata.getInt("uid"));
				ed.putString("uname", userdata.getString("uname"));
				ed.putString("email", userdata.getString("email"));
				ed.putString("phone", userdata.getString("phone"));
				ed.putString("sex", userdata.getString("sex"));
				ed.putString("address", userdata.getString("address"));
				ed.putString("birth", userdata.getString("birth"));
				ed.putString("realname", userdata.getString("realname"));
				ed.putString("head_img", userdata.getString("head_img"));
				ed.putBoolean("loginstate", true);
				ed.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void fillContent(){
		SharedPreferences preference = getSharedPreferences("ACCOUNT_HISTORY",MODE_PRIVATE);
		
		// Prefills the field with the last successful account ("" when none) and places the cursor
		// at its end.
		account.setText(preference.getString("top", ""));	
		account.setSelection(preference.getString("top", "").length());
		account.clearFocus();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			finish();
			// The exit animation is applied after finish so this screen slides out to the right.
			this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.fastregist:
			Intent intent = new Intent(this,RegistActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			// The registration screen replaces this one instead of stacking on top of it.
			finish();
			break;
		case R.id.accountspinnericon:
			popupWindowShowing();
			break;
		case R.id.removepass:
			password.setText("");
			break;
		case R.id.loginbutton:
			login();
			break;
		case R.id.findpwdback:
			startActivity(new Intent(this, FindPasswordActivity.class));
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}

	}
	private void login() {
		final String accountString = account.getText().toString();
		final String pwdString = password.getText().toString();
		if(!verify(accountString,pwdString)){
			Toast.makeText(getApplicationContext(), "请填写完整用户名和密码", 100).show();
		}else{
			// The request runs off the main thread; results come back only through handler
			// messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = RequestParamsUtil.getLoginParams();
					params.put("login_account",accountString);
					try {
						// The password is URL-encoded before it is added, so "a b" is sent as
						// "a+b".
						params.put("password", URLEncoder.encode(pwdString,"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String response;
					try {
						response = HttpUtils.doget(getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i(TAG, "message :"+responseMessage );
						Message msg = new Message();
						// The server's code string becomes the message type, so "1" selects the
						// success branch.
						msg.what = Integer.valueOf(code);
						if(Integer.valueOf(code)==1){
							// userdata is assigned before sendMessage, so the Handler sees the
							// matching value when it runs.
							userdata = jsonObject.getJSONObject("data");
						}else{
							userdata = null;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(JSON_EXCEPTION);
					}
				}
			}).start();
		}
		
	}
	private Boolean verify(String accountString,String pwdString) {
		// Only exact empty strings are rejected; an account of " " passes.
		if(accountString.equals("")||pwdString.equals("")) return false;
		return true;
	}
	private void showToash(String message) {
		Toast.makeText(this.getApplicationContext(), message, 500).show();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page that onResume starts, keeping the two calls paired.
		MobclickAgent.onPageEnd( "SplashScreen");

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart( "SplashScreen");

		MobclickAgent.onResume(this);
	}
}
