/*
 * Shows a product's image detail page in a WebView, loading the URL passed in the launching
 * intent. A WebViewClient shows a spinner dialog while a page loads and closes it when the page
 * finishes or fails. onDestroy closes the dialog and releases the view.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelritra.tea.R;

/**
 * 产品图片详情.
 */
public class GoodsGraphDetailActivity extends Activity {
	
	/** 网页载入.*/
	private WebView imagedetailwebview;
	
	/** 图片返回按钮.*/
	private TextView returnicon;
	
	/** 提示框.*/
	private ProgressDialog pdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsgraphdetailactivity);
		returnicon = (TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsGraphDetailActivity.this.finish();
				// Uses the slide-back animation pair for leaving the screen.
				GoodsGraphDetailActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});
		pdialog = new ProgressDialog(GoodsGraphDetailActivity.this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("加载中，请稍候······");
		// Being cancelable, the spinner can be closed with back while the page keeps loading.
		pdialog.setCancelable(true);
		imagedetailwebview = (WebView) findViewById(R.id.imagedetailwebview);
		// The launching intent must carry extras with "imageDetailUrl"; getExtras returns null
		// when there are none.
		Bundle bundle = getIntent().getExtras();
		Log.i("graphdetail", "url:"+bundle.getString("imageDetailUrl"));
		imagedetailwebview.loadUrl(bundle.getString("imageDetailUrl"));
		imagedetailwebview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The isShowing check avoids a second dismiss if finish and error both arrive for
				// one load.
				if(pdialog.isShowing()){
					pdialog.dismiss();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Called for every page start, redirects included, so the spinner reappears on
				// each new navigation.
				pdialog.show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if(pdialog.isShowing()){
					pdialog.dismiss();
				}
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		// A page still loading leaves the spinner up: it closes with the screen, and the view is
		// released so that no later page start shows it again.
		if(pdialog.isShowing()){
			pdialog.dismiss();
		}
		imagedetailwebview.destroy();
		super.onDestroy();
	}
}
