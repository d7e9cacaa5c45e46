/*
 * Loads the url passed in the launching Intent into a WebView and shows a cancelable spinner while
 * each page loads. The spinner closes when the page finishes or an error is reported. A null url
 * shows a toast instead of loading. The return icon finishes the activity with a slide animation,
 * and pause and resume report page analytics.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritra.tea.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RedirectActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG="com.pelritra.activity,Redirect";
	
	private WebView articlewebview;
	private TextView returnicon;
	private String url;
	private JSONObject data;
	private Handler handler;
	private ProgressDialog pdialog;
	
	private String returnicontext;
	 
	private static final int RESPONSE_SUCCESS=1;
	private static final int COLLECT_SUCCESS=2;
	
	private String img_url;
	
	private TextView collect_article_icon;
	private boolean collect_state=false;//初始时默认未收藏
	
	
	private void init(){
		returnicon=(TextView) findViewById(R.id.returnicon);
		returnicon.setOnClickListener(this);
		
		articlewebview=(WebView) findViewById(R.id.redirectwebview);
		articlewebview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(pdialog.isShowing()){pdialog.dismiss();}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pdialog.show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if(pdialog.isShowing()){pdialog.dismiss();}
			}
			
			
		});
		
		// The dialog must exist before the loadUrl call below, because the client callbacks set
		// above show and dismiss it.
		pdialog=new ProgressDialog(this);
	    pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    pdialog.setMessage("加载中，请稍候······");
	    pdialog.setCancelable(true);
	    
	    // Any message closes the spinner, whatever its code.
	    handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(pdialog.isShowing()){pdialog.dismiss();}
			}
	    	
	    };
	 
	    if(url!=null){
		   articlewebview.loadUrl(url);
	    }
	    else{
		 Toast.makeText(this, "无效链接", 500).show();
	    }
	}



	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.returnicon:
		   finish();
		   overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		   break;
		
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redirect_activity);
		// The launching Intent must carry extras; getExtras returns null without them, and the
		// next line would then fail.
		Bundle bundle=this.getIntent().getExtras();
		url=bundle.getString("url");
		returnicontext=bundle.getString("returnicontext");
		init();
		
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
		// This page start is paired with the page end in onPause under the same page name.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
	
}
