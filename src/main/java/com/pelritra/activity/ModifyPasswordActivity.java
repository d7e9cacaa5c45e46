/*
 * Lets a signed-in user change their password. The three fields are checked on the UI thread, then
 * a signed updatePassword request is posted from a background thread and the result comes back
 * through a Handler. The worker stores the server's message in responseMessage and then sends a
 * Message whose what is the server's numeric code. The Handler dismisses the progress dialog, then
 * either finishes with RESULT_OK on code 1 or toasts the stored message for any other code.
 * Analytics page tracking starts in onResume and ends in onPause.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener {
	private TextView returnicon;
	private TextView confirm;
	private String phone;
	private String vcode;
	private EditText passwordedit;
	private EditText repasswordedit;
	private EditText oldpassword;
	private ProgressDialog pdialog;
	/**
	 * The server code the handler treats as success; every other code falls to the default branch.
	 */
	protected static final int MODIFY_SUCCESS = 1;
	/**
	 * Written by the worker thread and read by the handler, so it is assigned before each message
	 * is sent.
	 */
	private String responseMessage = "";
	private ImageView clearop;
	private ImageView clearp;
	private ImageView clearrp;
	/**
	 * Built with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog and finish the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFY_SUCCESS:
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
				// The result is set before finish so the caller receives RESULT_OK; the toast uses
				// the application context, so it can still show after the activity closes.
				setResult(RESULT_OK);
				finish();
				showToast("修改成功");
				break;
			default:
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
				showToast(responseMessage);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwassword_activity);
		init();
	}

	private void init() {
		returnicon = (TextView) findViewById(R.id.cancletext);
		confirm = (TextView) findViewById(R.id.confirm);
		returnicon.setOnClickListener(this);
		confirm.setOnClickListener(this);
		passwordedit = (EditText) findViewById(R.id.passwordedit);
		repasswordedit = (EditText) findViewById(R.id.repasswordedit);
		oldpassword = (EditText) findViewById(R.id.oldpasswordedit);
		clearop = (ImageView) findViewById(R.id.deleteoldpassword);
		clearp = (ImageView) findViewById(R.id.deletepassword);
		clearrp = (ImageView) findViewById(R.id.deleterepassword);
		clearp.setOnClickListener(this);
		clearrp.setOnClickListener(this);
		clearop.setOnClickListener(this);
		pdialog = new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("处理中，请稍候······");
		pdialog.setCancelable(false);
	}

	/**
	 * Only shows toasts unless verifypassword passes; the request runs on a new thread because
	 * HttpUtils.doPost returns the response body synchronously.
	 */
	private void completeInfo() {
		if (verifypassword()) {
			pdialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					// uid comes from application-wide state; concatenating with an empty string
					// turns it into text.
					params.put("uid", ""+MyLoderApplication.uid);
					params.put("old_password", oldpassword.getText().toString());
					params.put("password", passwordedit.getText().toString());
					params.put("password1", repasswordedit.getText()
							.toString());
					params.put("time",
							""
									+ new Date().getTime());
					// the signature covers only the parameters added above
					params.put("sign", CommonUtils.signConstruct(
							params.toString(), ModifyPasswordActivity.this));
					params.put("a", "updatePassword");
					params.put("c", "user_info");
					try {
						String response = HttpUtils.doPost(
								getString(R.string.serverurl),
								params, "UTF-8");
						JSONObject jsonobj = new JSONObject(response);
						String code = jsonobj.getString("code");
						responseMessage = jsonobj.optString("msg");
						Message msg = new Message();
						// For example, a response with code "1" dispatches MODIFY_SUCCESS, while
						// "0" or "-1" reaches the default branch with the server's msg.
						msg.what = Integer.valueOf(code);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// 0 matches no case, so the default branch closes the dialog and shows this.
						responseMessage = "无法连接到网络";
						handler.sendEmptyMessage(0);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						responseMessage = "无法连接到网络";
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	/**
	 * Checks old, new and repeated password lengths, each within 6 to 20 inclusive, then whether
	 * new and repeated match; only the first failing rule is toasted. For example, a 5-character
	 * old password fails before the others are looked at, while "abcdef" with repeat "abcdeg"
	 * fails only the match test.
	 */
	private boolean verifypassword() {
		if (oldpassword.length() < 6 || oldpassword.length() > 20) {
			showToast("密码长度应该为6-20位");
		} else if (passwordedit.length() < 6 || passwordedit.length() > 20) {
			showToast("密码长度应该为6-20位");
		} else if (repasswordedit.length() < 6 || repasswordedit.length() > 20) {
			showToast("密码长度应该为6-20位");
		} else {
			if (!passwordedit.getText().toString()
					.equals(repasswordedit.getText().toString())) {
				showToast("两次输入不一致");
			} else {
				return true;
			}
		}
		return false;
	}

	private void showToast(String string) {
		Toast.makeText(getApplicationContext(), string, 500).show();
	}

	@Override
	public void onClick(View v) {
		// The clear icons empty their matching field; cancel closes the screen with a
		// slide-to-the-right transition.
		switch (v.getId()) {
		case R.id.cancletext:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.confirm:
			completeInfo();
			break;
		case R.id.deleteoldpassword:
			oldpassword.setText("");
			break;
		case R.id.deletepassword:
			passwordedit.setText("");
			break;
		case R.id.deleterepassword:
			repasswordedit.setText("");
		default:
			break;
		}
	}

	protected void onPause() {
		super.onPause();
		// The page name is given as it stands and must match the one passed to onPageStart.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
}
