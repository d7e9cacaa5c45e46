/*
 * A settings screen that sends taps on its rows to other screens and handles log-in and log-out.
 * onCreate sets the layout and then calls init. init binds every view and makes this activity the
 * one click listener, so onClick chooses the action by view id. Login state is kept under
 * "loginstate" in the "USER_INFO" preferences. onResume reads it to label the button, and the
 * logout branch clears it and resets shared app state before it opens the login screen.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritra.application.MyLoderApplication;
import com.pelritra.fragment.PersonalCenterFragment;
import com.pelritra.tea.R;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity implements View.OnClickListener{
	private TextView returnicon;
	private Button logoutbutton;
	private SharedPreferences userpreference;
	private LinearLayout pwdmodify;
	private LinearLayout contactus;
	private LinearLayout feedback;
	private LinearLayout help;
	private LinearLayout about;
	private void init(){
		returnicon=(TextView)findViewById(R.id.returnicon);
		returnicon.setOnClickListener(this);
		logoutbutton=(Button)findViewById(R.id.logoutbutton);
		logoutbutton.setOnClickListener(this);
		// The handle is kept in a field for onClick and onResume, so init must run before either
		// of them reads "loginstate".
		userpreference = getSharedPreferences("USER_INFO",
				MODE_PRIVATE);
		pwdmodify=(LinearLayout)findViewById(R.id.pwdmodifyentance);
		contactus=(LinearLayout)findViewById(R.id.contactusentance);
		feedback=(LinearLayout)findViewById(R.id.feedbackentance);
		help=(LinearLayout)findViewById(R.id.helpentance);
		about=(LinearLayout)findViewById(R.id.aboutentance);
		pwdmodify.setOnClickListener(this);
		contactus.setOnClickListener(this);
		feedback.setOnClickListener(this);
		help.setOnClickListener(this);
		about.setOnClickListener(this);
	}

	@Override
	public void onClick(View source) {
		switch(source.getId()){
		case R.id.returnicon:
			this.finish();
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.logoutbutton:
			final boolean loginstate = userpreference.getBoolean(
					"loginstate", false);
			// When logged in, every stored user value is wiped and loginstate is written back as
			// false, so later reads find an explicit logged-out flag. commit writes it
			// synchronously before the login screen opens.
			if (loginstate) {
				final SharedPreferences.Editor editor = getSharedPreferences(
						"USER_INFO", MODE_PRIVATE).edit();
				editor.clear();
				editor.putBoolean("loginstate", false);
				editor.commit();
				// The in-memory state is reset as well: the fragment flag, the cleared uid and the
				// cart-count broadcast, so other screens stop showing the old user.
				PersonalCenterFragment.isUpdated = true; // 标志退出后刷新个人中心界面
				MyLoderApplication.uid=null;
				sendBroadcast(new Intent("com.pelritra.tea.clearshopcarnum"));
				Intent intent = new Intent(this,
						LoginActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				// Finishing here removes the settings page, so going back from the login screen
				// skips it.
				this.finish();
			} else {
				// When logged out, the button reads "登陆" and only opens the login screen. This
				// page stays on the stack, and onResume relabels the button when the user comes
				// back.
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}	
			break;
		case R.id.pwdmodifyentance:
			Intent modifyIntent=new Intent(this,ModifyPasswordActivity.class);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			startActivity(modifyIntent);
			break;
		case R.id.contactusentance:
			Intent myIntentDial = new Intent();   
			// ACTION_DIAL opens the dialer with the number; unlike ACTION_CALL it needs no
			// CALL_PHONE grant, which this screen never asks for.
			myIntentDial.setAction(Intent.ACTION_DIAL);
			myIntentDial.setData(Uri.parse("tel:"+"000-00000000"));   
			startActivity(myIntentDial); 
			break;
		case R.id.helpentance:
			Intent helpIntent=new Intent(this,HelpActivity.class);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			startActivity(helpIntent);
			break;
		case R.id.feedbackentance:
			Intent feedbackIntent=new Intent(this,FeedBackActivity.class);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			startActivity(feedbackIntent);
			break;
		case R.id.aboutentance:
			Intent aboutIntent=new Intent(this,AboutActivity.class);
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			startActivity(aboutIntent);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		init();
	}
	/**
	 * The label is set here and not in onCreate, so coming back from the login screen or after a
	 * logout relabels the button.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//注销按钮的文字随登陆状态而变
		final boolean loginstate = userpreference.getBoolean(
				"loginstate", false);
		if (!loginstate) {
			logoutbutton.setText("登陆");
			logoutbutton
					.setBackgroundColor(getResources().getColor(R.color.green_back));
		}else{
			logoutbutton.setText("注销");
			logoutbutton
			.setBackground(getResources().getDrawable(R.color.red_light_back));
			MobclickAgent.onPageStart("SplashScreen");
			MobclickAgent.onResume(this);
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
