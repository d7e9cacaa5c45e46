/*
 * Shows a help page, whose address comes from a string resource, in a WebView. A back icon closes
 * the screen with a slide-out animation, and resume and pause are reported to MobclickAgent.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelritra.tea.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Help screen: shows the help page (R.string.helpwapurl) in a WebView.
 */
public class HelpActivity extends Activity {
	private View returnicon;
	private WebView helpwebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		returnicon = findViewById(R.id.returnicon);
		returnicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The system back key is not overridden, so it closes the screen instead of
				// stepping back through pages opened inside the WebView.
				HelpActivity.this.finish();
				HelpActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		helpwebview = (WebView) findViewById(R.id.helpwebview);
		// Links inside the help page open in this WebView, not in a browser.
		helpwebview.setWebViewClient(new WebViewClient());
		helpwebview.loadUrl(getString(R.string.helpwapurl));
	}

	@Override
	protected void onResume() {
		super.onResume();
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
