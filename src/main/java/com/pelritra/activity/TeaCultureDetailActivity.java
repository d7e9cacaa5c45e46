/*
 * Shows one article. onCreate reads the article id, back-button text, share image and optional
 * redirect URL from the intent extras. A worker thread then posts a signed detail request and
 * hands the parsed JSON to the UI thread through a Handler. fillContent fills the title and date,
 * sets the collect button, loads either the redirect URL or the content URL into the WebView, and
 * keeps the first image from the content array. Tapping collect sends a second signed request that
 * reuses the shown title, date and that image. One progress dialog covers both requests and each
 * page load.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaCultureDetailActivity extends Activity implements View.OnClickListener{
	private static final String TAG="com.pelritra.activity,TeaAricleDetail";
	private TextView returnicon;
	private TextView collect_article_icon;
	private TextView title;
	private TextView publishtime;
	private WebView articlewebview;
	private ImageView shareIcon;
	/**
	 * One dialog serves the detail request, the collect request and every page load; the WebView
	 * callbacks show it when a page starts and dismiss it when the page finishes or fails.
	 */
	private ProgressDialog pdialog;
	private Handler handler;
	/**
	 * Written by the detail worker thread before it sends its message, and read by fillContent on
	 * the UI thread; null when the server code is not 1.
	 */
	private JSONObject data;
	private String articleid;
	private static final int RESPONSE_SUCCESS=1;
	/**
	 * Holds the server msg or a fixed network-error text, set by the worker threads and shown by
	 * the handler's failure branch.
	 */
	private String responseMessage;
	/**
	 * Becomes true once the article is known to be collected, either from is_favorite or from a
	 * successful collect; after that, collect taps send nothing.
	 */
	private boolean collect_state=false;
	private String weburl;
	private String returnicontext;
	private static final int COLLECT_SUCCESS=2;
	private static final int RESPONSE_FAILED=0;
	private String iconUrl;//分享用的图片地址
	private String img_url;//文章图片地址
	private String redirectUrl="";//重定向到的URL
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teaculturedetail);
		Bundle bundle=getIntent().getExtras();
		// getExtras() must return a bundle here; any of the four extras may be absent, which
		// leaves its field null.
		articleid=bundle.getString("articleid");
		returnicontext=bundle.getString("returnicontext");
		iconUrl=bundle.getString("articleImage");
		redirectUrl=bundle.getString("redirectUrl");
		init();
	}
	private void init() {
		shareIcon=(ImageView)findViewById(R.id.shareentance);
		shareIcon.setOnClickListener(this);
		returnicon=(TextView)findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		title=(TextView)findViewById(R.id.articletitle);
		collect_article_icon=(TextView)findViewById(R.id.collect_article_icon);
		collect_article_icon.setOnClickListener(this);
		publishtime=(TextView)findViewById(R.id.publishtime);
		articlewebview=(WebView)findViewById(R.id.articlewebview);
		articlewebview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
			}		    	
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The dialog is created after setWebViewClient, but these callbacks run only once
				// fillContent loads a URL, and by then pdialog is set.
				pdialog.show();
			} 
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
			}				
		});
		pdialog=new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("加载中，请稍候······");
		// Cancelable, so the back key can dismiss the spinner, but that does not stop the request
		// or the page load.
		pdialog.setCancelable(true);
		// Created on the UI thread, so the worker threads hand their results here and views are
		// changed only on the UI thread. msg.what is RESPONSE_SUCCESS, COLLECT_SUCCESS or, for any
		// failure, RESPONSE_FAILED.
		handler=new Handler(){
			@SuppressLint("ShowToast")
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case RESPONSE_SUCCESS:
					fillContent();
					if(pdialog.isShowing()){
						pdialog.dismiss();
					}
					break;
				case COLLECT_SUCCESS:
					if (pdialog.isShowing()) {
						pdialog.dismiss();
					}
					collect_article_icon.setCompoundDrawables(null, null, null,null);
					collect_article_icon.setText("已收藏");
					collect_state=true;
					Toast.makeText(TeaCultureDetailActivity.this, "收藏成功",Toast.LENGTH_SHORT).show();
					break;
				// A failure shows its message and closes the screen.
				default:
					if(pdialog.isShowing()){
						pdialog.dismiss();
					}
					Toast.makeText(TeaCultureDetailActivity.this, responseMessage,Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		};
		// Called last, once handler and pdialog exist, because getDetailRemote shows pdialog and
		// its thread posts to handler.
		getDetailRemote();
	}
	/**
	 * Runs on the UI thread after a RESPONSE_SUCCESS message. Any missing key throws
	 * JSONException, which is only logged, so the fields set before it stay filled.
	 */
	protected void fillContent() {
		try {
			if (data!=null) {
				title.setText(this.data.getString("title"));
				String time=this.data.getString("publish_time");
				// Keeps the text before the first space, so "A B" shows "A"; the value must
				// contain a space, because indexOf returns -1 otherwise.
				publishtime.setText(time.substring(0,time.indexOf(" ")));
				weburl=this.data.getString("content_url");
				// Only 1 marks the article as collected and removes the button's drawable; -1, 0
				// or any other value leaves the button as it is.
				if (this.data.getInt("is_favorite")!=-1) {
					if (this.data.getInt("is_favorite")==1) {
							collect_article_icon.setCompoundDrawables(null, null, null,null);
							collect_article_icon.setText("已收藏");
							collect_state=true;
					}
				}
				// Loads redirectUrl only when it is non-null and neither "" nor the text "null";
				// every other case loads content_url.
				if (redirectUrl!=null) {
					if (redirectUrl.equals("")||redirectUrl.equals("null")) {
						articlewebview.loadUrl(weburl);
					}else{
						articlewebview.loadUrl(redirectUrl);
					}
				}else{
					articlewebview.loadUrl(weburl);
				}
				// The first content entry with type 2 supplies img_url, which collectArticle sends
				// as article_img_url; if there is no such entry, img_url stays null.
				JSONArray content=this.data.getJSONArray("content");
				for (int i = 0; i <content.length(); i++) {
					JSONObject obj=content.getJSONObject(i);
					if (obj.getInt("type")==2) {
						img_url=obj.getString("data");
						break;
					}
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the request on a new thread and reports through handler. Server code 1 becomes
	 * RESPONSE_SUCCESS with data set, and other codes become RESPONSE_FAILED. JSON and IO errors
	 * set a network message and also send RESPONSE_FAILED.
	 */
	private void getDetailRemote() {
		pdialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", "" + MyLoderApplication.uid);
				params.put("id", articleid);
				params.put("time", new Date().getTime()+"");
				// The sign is built from params.toString() at this point, so it covers uid, id and
				// time but not c and a, which are added after it; reordering these puts changes
				// the signed string.
				params.put("sign", CommonUtils.signConstruct(params.toString(),TeaCultureDetailActivity.this));
				params.put("c", "article");
				params.put("a", "detail");
				try {
					String response=HttpUtils.doPost(getString(R.string.serverurl), params,"UTF-8");
					JSONObject jsonObject=new JSONObject(response);
					String code=jsonObject.getString("code");
					responseMessage=jsonObject.getString("msg");
					Log.i("resultmessage", "message :"+responseMessage);
					Message msg=new Message();
					msg.what=Integer.valueOf(code);
					// data is assigned before sendMessage, so fillContent sees it when the message
					// is handled.
					if (Integer.valueOf(code)==1) {
						data=jsonObject.getJSONObject("data");
					}else{
						data=null;
						msg.what=RESPONSE_FAILED;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					responseMessage="网络异常，请检查";
					handler.sendEmptyMessage(RESPONSE_FAILED);
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					responseMessage="网络异常，请检查";
					handler.sendEmptyMessage(RESPONSE_FAILED);
				}
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			this.finish();
			this.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
		case R.id.collect_article_icon:
			// Ignored once the article is collected, so repeated taps do not resend the request.
			if(!collect_state){
				collectArticle();
			}
			break;
		case R.id.shareentance:
			// weburl stays null until fillContent runs, so a share before the detail arrives
			// passes a null articleUrl.
			Intent intent=new Intent(TeaCultureDetailActivity.this, Activity_Share_friends.class);
			Bundle bundle=new Bundle();
			bundle.putString("imageurl", iconUrl);
			bundle.putString("title", title.getText().toString());
			bundle.putString("articleUrl", weburl);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Sends the title and date text already shown by fillContent plus img_url, so it relies on the
	 * detail having loaded. A server code of 1 turns into COLLECT_SUCCESS, which updates the
	 * button and sets collect_state.
	 */
	private void collectArticle() {
		pdialog.show();
		// Changes the shared dialog's text and never resets it, so page loads after this show the
		// collect message.
		pdialog.setMessage("收藏中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", "" + MyLoderApplication.uid);
				params.put("article_id", articleid);
				params.put("article_title", title.getText().toString());
				params.put("article_img_url", img_url);
				params.put("article_publish_time", publishtime.getText().toString());
				params.put("time", new Date().getTime()+"");
				// Uses the same signing order as the detail request: the sign covers every put
				// above it, but not c and a.
				params.put("sign", CommonUtils.signConstruct(params.toString(),TeaCultureDetailActivity.this));
				params.put("c", "article_favorite");
				params.put("a", "actAdd");
				try {
					String response=HttpUtils.doget(getString(R.string.serverurl), params,"UTF-8");
					JSONObject jsonObject=new JSONObject(response);
					String code=jsonObject.getString("code");
					responseMessage=jsonObject.getString("msg");
					Log.i("resultmessage", "message :"+responseMessage);
					Message msg=new Message();
					msg.what=Integer.valueOf(code);
					// Code 1 becomes COLLECT_SUCCESS so the handler does not treat it as a detail
					// response; other codes become RESPONSE_FAILED.
					if (Integer.valueOf(code)==1) {
						msg.what=COLLECT_SUCCESS;
					}else{
						msg.what=RESPONSE_FAILED;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					responseMessage="网络异常，请检查";
					handler.sendEmptyMessage(RESPONSE_FAILED);
				}
			}
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, so the analytics library records this screen's visit
		// under the page name "SplashScreen".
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
