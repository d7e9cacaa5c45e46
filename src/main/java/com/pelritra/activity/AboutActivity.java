/*
 * Shows the about screen: the installed app version, a back control that finishes the activity,
 * and an agreement button that opens RedirectActivity with the agreement URL under the "url"
 * extra. onResume and onPause report page start and end plus session resume and pause to the Umeng
 * analytics agent, using the page name "SplashScreen".
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelritra.tea.R;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity{
	private TextView returnicon;
	private TextView versionText;
	private Button agreeButton;
	/**
	 * Builds the label from this package's versionName, prefixed by the version_name string
	 * resource. If anything in the lookup throws, it returns a fixed fallback message instead, so
	 * the caller always gets some text.
	 */
	public String getVersion() {
		String version;
		try {
			PackageManager pm = getPackageManager();
			String packageName = getPackageName();
			// Flags of 0 ask only for basic package info, which is enough to read versionName.
			int flags = 0;
			PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
			version = packageInfo.versionName;
			// version label prefix string resource
			version = getString(R.string.version_name)+version;
		} catch (Exception e) {
			e.printStackTrace();
			version = "无法获取版本号";
		}
		return version;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		returnicon = (TextView)findViewById(R.id.returnicon);
		returnicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		versionText = (TextView)findViewById(R.id.currentversiontext);
		versionText.setText(getVersion());
		agreeButton  = (Button)findViewById(R.id.aggreebutton);
		agreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, RedirectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", getString(R.string.agreeurl));
				intent.putExtras(bundle);
				AboutActivity.this.startActivity(intent);
				// Must run right after startActivity so the slide-in and slide-out animations
				// apply to this transition.
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause, so each visible period is
		// reported as one page view.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
