/*
 * Sets a new password for a phone number, using the phone and verification code passed in the
 * starting intent's extras. The confirm button runs verifypassword and, if it passes, shows a
 * non-cancelable progress dialog and sends a password_reset request on a worker thread. The
 * reply's numeric code becomes the handler message's what. A code of 1 finishes with RESULT_OK;
 * any other code, or 0 after an exception, dismisses the dialog and shows the stored msg text.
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
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassword extends Activity implements View.OnClickListener{
	private EditText passwordedit;
	private EditText repasswordedit;
	private TextView returnicon,confirm;
	private ImageView clearp,clearrp;
	private ProgressDialog pdialog;
	protected static final int MODIFY_SUCCESS=1;
	private String vcode;
	private String phone;
	/**
	 * Starts empty, so a toast after an exception that comes before any reply shows no text.
	 */
	private String responseMessage="";
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Matches a server code of 1, since completeInfo uses the code itself as what.
			case MODIFY_SUCCESS:
				if(pdialog.isShowing()){
					pdialog.dismiss();	
				}
				// The result is set before finish so the calling activity receives RESULT_OK.
				setResult(Activity.RESULT_OK);
				finish();
				showToast("修改成功");
				break;
			default:
				if(pdialog.isShowing()){
					pdialog.dismiss();	
				}
				showToast(responseMessage);
				break;
			}	
			};	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypasswordd);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			phone=bundle.getString("phone");
			vcode=bundle.getString("vcode");
		}else{
			// With no extras, phone and vcode stay null and the form still opens.
			showToast("手机号和验证码丢失");
		}
		init();
	}
	private void init() {
		returnicon=(TextView) findViewById(R.id.cancletext);
		confirm=(TextView) findViewById(R.id.confirm);
		returnicon.setOnClickListener(this);
		confirm.setOnClickListener(this);
		passwordedit=(EditText) findViewById(R.id.passwordedit);
		repasswordedit=(EditText) findViewById(R.id.repasswordedit);
		clearp=(ImageView) findViewById(R.id.deletepassword);
		clearrp=(ImageView) findViewById(R.id.deleterepassword);
		clearp.setOnClickListener(this);
		clearrp.setOnClickListener(this);
		pdialog=new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的形式为圆形转动的进度条  
		pdialog.setMessage("处理中，请稍候······"); 
		// Not cancelable, so only the handler's dismiss closes it once a reply or error arrives.
		pdialog.setCancelable(false);
	}
	private void completeInfo() {
		if(verifypassword()){
			pdialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params=new RequestParams();
					params.put("c","password_reset");
					params.put("a","resetPassword");
					params.put("phone",phone);
					params.put("verify_code",vcode);
					params.put("password",passwordedit.getText().toString());
					params.put("password1",repasswordedit.getText().toString());
					try {
						String response=HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");// 发送post请求获得响应
						JSONObject jsonObject=new JSONObject(response);
						String code=jsonObject.getString("code");
						// optString gives an empty string when msg is missing, where getString
						// would throw.
						responseMessage=jsonObject.optString("msg");
						Message msg=new Message();
						// Integer.valueOf turns "1" into MODIFY_SUCCESS; any other number goes to
						// the default branch.
						msg.what= Integer.valueOf(code);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}

				}
			}).start();
		}
	}
	private boolean verifypassword() {
		boolean valid=false;
		// Both fields must be 6 to 20 characters long; "abc12" (5 characters) fails here before
		// the equality check runs.
		if(passwordedit.length()<6||passwordedit.length()>20||repasswordedit.length()<6||repasswordedit.length()>20){
			showToast("密码长度应该为6-20位");
		}else if(!passwordedit.getText().toString().equals(repasswordedit.getText().toString())){
			showToast("两次输入不一致");
		}else{
			valid=true;
		}
		return valid;
	}
	private void showToast(String text){
		Toast.makeText(getApplicationContext(), text, 500).show();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancletext:
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
		case R.id.confirm:
			completeInfo();			
			break;
		case R.id.deletepassword:
			passwordedit.setText("");
			break;
		case R.id.deleterepassword:
			repasswordedit.setText("");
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
