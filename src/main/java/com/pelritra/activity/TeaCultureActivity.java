/*
 * Shows a paged list of articles for the category whose id and name arrive in the intent extras,
 * fetched from the server URL held in a string resource. The first page is fetched on a plain
 * thread by loadArticleList, which stores the response's data object in a field and posts the
 * server code to a handler on the main thread; the handler calls fillList to append rows and
 * switches the loading, failed and empty views. Later pages are fetched on pull-up by GetDataTask,
 * which appends rows in onPostExecute, while currentPage, pageSize and totalNum decide whether
 * another request is sent. Tapping a row opens the detail activity with that article's id, image
 * and redirect URL.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.TeaArticle;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaCultureActivity extends Activity implements View.OnClickListener{

	private PullToRefreshListView mListView;
	/**
	 * Backing list for the adapter; both loaders only append to it, so rows from every fetched
	 * page stay in order.
	 */
	private List<TeaArticle> infolist;
	private Handler handler;
	private final static int LOAD_SUCCESS = 1;
	/**
	 * Written by the background request (thread or task) and read afterwards on the main thread by
	 * fillList or onPostExecute; null means the last response had no usable list.
	 */
	private JSONObject data;
	private LinearLayout loadinglayout,loadfailedlayout;
	protected static final int NETWORK_EXCEPTION = 2;
	private String categoryId;
	/**
	 * Page number sent with the next request; it is set to currentPage + 1 just before a pull-up
	 * fetch.
	 */
	private int page = 1 ;
	private int pageSize = 20;
	/**
	 * Count of pages already appended: fillList sets it to 1 and each successful GetDataTask adds
	 * 1.
	 */
	private int currentPage = 1;
	private TextView returnicon, titleText,cultureEmpty;
	/**
	 * Set for a server code of -1; once true, every later GetDataTask ends by showing the server
	 * message without adding rows.
	 */
	private boolean unSupport = false;
	private String responseMessage;
	private int totalNum = 0;
	private ImageLoader loader;
	private DisplayImageOptions options;
	protected static final int UNSUPPORT = -1;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teaculturelistactivity);
		
		// Placeholder is shown while loading and on failure; RGB_565 stores 2 bytes per pixel
		// instead of 4, halving bitmap memory for the list images.
		options = new DisplayImageOptions.Builder().
				showImageOnFail(R.drawable.default612x240).
				showImageOnLoading(R.drawable.default612x240).
				cacheInMemory(true).
				cacheOnDisk(true).
				bitmapConfig(Bitmap.Config.RGB_565).
				build();
		
		loader = ImageLoader.getInstance();
		
		Bundle bundle = getIntent().getExtras();
		
		// Created on the main thread, so handleMessage runs there and may touch views; it must
		// exist before loadArticleList at the end of onCreate posts to it.
		handler = new Handler()
		{
			@SuppressLint("ShowToast")
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// msg.what is the server code itself, except that -1 is passed as UNSUPPORT and
				// failures as NETWORK_EXCEPTION. Example: code 1 fills the list; code 0 reaches
				// default, showing the failed layout and the server's msg; a server code of 2
				// lands in the NETWORK_EXCEPTION case.
				switch (msg.what) {
				case LOAD_SUCCESS:
					fillList();
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					break;
				case NETWORK_EXCEPTION:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					break;
				case UNSUPPORT:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					unSupport = true;
					showToash("您所在的城市暂未开通该项服务");
					break;
				default:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					showToash(responseMessage);
					break;
				}
			};
		};
		// All views must be looked up before loadArticleList runs, since it changes the loading
		// and failed layouts at once.
		cultureEmpty = (TextView)findViewById(R.id.culture_empty_text);
		categoryId = bundle.getString("categoryId");
		loadinglayout = (LinearLayout)findViewById(R.id.loadinglayout);
		loadfailedlayout = (LinearLayout)findViewById(R.id.loadingfailedlayout);
		returnicon = (TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titlebar_text);
		Log.i("categoryId", "categoryID:" + categoryId);
		titleText.setText(bundle.getString("categoryName"));
		infolist = new ArrayList<TeaArticle>();
		mListView = (PullToRefreshListView) findViewById(R.id.teaculturelistview2);
		initIndicator();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				//判断是否已经请求了全部的数据
				if(currentPage*pageSize < totalNum){
					page = currentPage + 1;
					new GetDataTask().execute();
				}else{
					showToash("已刷新到最后一条");
					// Without this call the pull-up indicator would keep spinning, since no task
					// runs to finish it.
					mListView.onRefreshComplete();
				}
			}
		});
		//初始化数据
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {	
				position -= mListView.getRefreshableView().getHeaderViewsCount();// the pull-to-refresh header is row 0
				Intent intent = new Intent();
				intent.setClass(TeaCultureActivity.this, TeaCultureDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("articleid", infolist.get(position).getId());
				bundle.putString("articleImage", infolist.get(position).getImgurl()); 
				bundle.putString("redirectUrl",infolist.get(position).getRedirectUrl());
				bundle.putString("returnicontext", "首页");
				bundle.putString("returnicontext", "资讯");
				intent.putExtras(bundle);
				TeaCultureActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		this.loadArticleList();
	}
	
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled; the holder caches the child views so findViewById runs only
			// when a row is first inflated.
			if (view == null) {
				view = View.inflate(getApplicationContext(),R.layout.teacultrelistitem, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.itemtitle);
				holder.date = (TextView) view.findViewById(R.id.itemdate);
				holder.summary = (TextView) view.findViewById(R.id.itemabstract);
				holder.imageView = (ImageView)view.findViewById(R.id.cultureitem_img);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.title.setText(infolist.get(position).getName());
			holder.date.setText(infolist.get(position).getPublishTime());
			// Summaries of 75 or more characters are cut to 75 and given a 7-character suffix,
			// making 82 characters: the first span colours indices 0 to 78 (text plus the dots),
			// the second colours 78 to 82 (the bracketed link text).
			if(infolist.get(position).getSummary().length() < 75){
				holder.summary.setText(infolist.get(position).getSummary());
			}else{
				SpannableStringBuilder sb=new SpannableStringBuilder(infolist.get(position).getSummary().substring(0, 75) + "...[详情]");
		        ForegroundColorSpan blackSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_text_3));
		        ForegroundColorSpan greenSpan = new ForegroundColorSpan(getResources().getColor(R.color.green_back));
		        sb.setSpan(blackSpan ,0 , 78, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        sb.setSpan(greenSpan ,78 , 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.summary.setText(sb);
			}			
			// A URL counts only when it is non-null, non-empty and not the literal text "null";
			// otherwise the image is set to GONE so the row shrinks. Visibility is reset every
			// time because a recycled row may hold a previous item's state.
			if(infolist.get(position).getImgurl() != null && infolist.get(position).getImgurl().equals("") == false && infolist.get(position).getImgurl().equals("null") == false){
				holder.imageView.setVisibility(View.VISIBLE);
				loader.displayImage(infolist.get(position).getImgurl(), holder.imageView, options);
			}else{
				holder.imageView.setVisibility(View.GONE);
			}
			return view;
		}

		class ViewHolder {
			TextView title, date, summary;
			ImageView imageView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return infolist.get(position);
		}

		@Override
		public int getCount() {
			return infolist.size();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("ShowToast")
	private void showToash(String string){
		Toast.makeText(this, string, 500).show();
	}
	
	private void initIndicator(){
		// Arguments true, false apply these labels to the start loading layout only, not the end
		// one.
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("向上拉动获取更多...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("放开获取更多...");// 下来达到一定距离时，显示的提示
	}
	
	@SuppressLint("SdCardPath")
	private void loadArticleList(){
		// With no connection no request is made and only the failed layout stays visible.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);
		} else {
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				JSONObject jsonObject;
				@SuppressLint({ "ShowToast", "ShowToast" })
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					// site_city comes from the stored preference "id" and is 0 when none has been
					// saved.
					SharedPreferences sharedPreferences = getSharedPreferences("CURRENT_ADDRESS", MODE_PRIVATE);
					params.put("site_city", ""+sharedPreferences.getInt("id", 0));
					params.put("category_id", categoryId);
					params.put("uid", MyLoderApplication.uid + "");
					params.put("page", page + "");
					params.put("page_size", pageSize + "");
					params.put("time", new Date().getTime() + "");
					//签名算法
					String sign = CommonUtils.signConstruct(params.toString(), TeaCultureActivity.this);
					params.put("sign", sign);
					
					params.put("c", "article");
					params.put("a", "list");
					
					try {
						String response = HttpUtils.doPost(getString(R.string.serverurl),
								params, "UTF-8");
						jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// Integer.valueOf throws NumberFormatException for a non-numeric code,
						// which none of the catch blocks below handle.
						msg.what = Integer.valueOf(code);
						
						if(Integer.valueOf(code) == 1){
							//请求科普文章列表成功
							data = jsonObject.getJSONObject("data");
						}else if(Integer.valueOf(code) == -1){
							//城市不支持
							msg.what = UNSUPPORT;
						} else{
							data = null;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					}
				}
			}).start();
		}
	}
	
	private void fillList(){
		// When data is null nothing is added, but the adapter is still notified so the list
		// redraws.
		if(data != null){
			try {
				totalNum = Integer.valueOf(data.getString("total"));
				// Reset to 1 because this method handles only the first page; pull-up paging
				// counts on from here.
				currentPage = 1;
				JSONArray list = data.getJSONArray("list");
				if(list.length() == 0){
					cultureEmpty.setVisibility(View.VISIBLE);
				}else{
					cultureEmpty.setVisibility(View.GONE);
				}
				for(int i = 0;i<list.length();i++){
					Log.i("articlelist", "add"+i);
					JSONObject obj = list.getJSONObject(i);
					TeaArticle article = new TeaArticle();
					article.setId(obj.getString("id"));
					article.setName(obj.getString("title"));
					article.setSummary(obj.getString("summary"));
					article.setRedirectUrl(obj.getString("redirect_url"));
					String date = obj.getString("publish_time");
					// Keeps the text before the first space of publish_time; a value with no space
					// makes indexOf return -1 and substring throw.
					article.setPublishTime(date.substring(0, date.indexOf(" ")));
					if(obj.getString("img_url") != null && obj.getString("img_url").equals("") == false && obj.getString("img_url").equals("null") == false){
						article.setImgurl(obj.getString("img_url"));
					}else{
						article.setImgurl(null);
					}
					infolist.add(article);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Fetches the page number in page on a worker thread, then updates the list on the main thread
	 * in onPostExecute. It reads and writes data, responseMessage and unSupport shared with the
	 * first-page loader.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		@Override
		protected Void doInBackground(Void... args) {
			RequestParams params = new RequestParams();
			SharedPreferences sharedPreferences = getSharedPreferences("CURRENT_ADDRESS", MODE_PRIVATE);
			params.put("site_city", ""+sharedPreferences.getInt("id", 0));
			params.put("category_id", categoryId);
			params.put("page", page + "");
			params.put("page_size", pageSize + "");
			params.put("time", new Date().getTime() + "");
			
			//签名算法
			String sign = CommonUtils.signConstruct(params.toString(), TeaCultureActivity.this);
			params.put("sign", sign);
			
			params.put("c", "article");
			params.put("a", "list");
			
			String response;
			try {
				// Unlike the first page, this request uses doget and sends no uid.
				response = HttpUtils.doget(getString(R.string.serverurl),
						params, "UTF-8");
				jsonObject = new JSONObject(response);
				String code = jsonObject.getString("code");
				responseMessage = jsonObject.getString("msg");
				Log.i("resultmessage", "message :" + responseMessage);
				if(Integer.valueOf(code) == 1){
					//请求科普文章列表成功
					data = jsonObject.getJSONObject("data");
				} else if(Integer.valueOf(code) == -1){
					unSupport = true;
				}else{
					data = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The handler shows the failed layout. data is set to null so that onPostExecute
				// only shows the toast.
				handler.sendEmptyMessage(NETWORK_EXCEPTION);
				data = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Called before any early return so the pull-up indicator always stops.
			mListView.onRefreshComplete();
			if(unSupport){
				showToash(responseMessage);
				return;
			}
			if(data == null){
				showToash(responseMessage);
				return;
			}else{
				try {
					totalNum = Integer.valueOf(data.getString("total"));
					// Counted only after a response with data arrives, so a failed or empty
					// response leaves the next pull asking for the same page again.
					currentPage = currentPage + 1;
					JSONArray list = data.getJSONArray("list");
					for(int i = 0;i<list.length();i++){
						Log.i("articlelist", "add"+i);
						JSONObject obj = list.getJSONObject(i);
						TeaArticle article = new TeaArticle();
						article.setId(obj.getString("id"));
						article.setName(obj.getString("title"));
						article.setSummary(obj.getString("summary"));
						String date = obj.getString("publish_time");
						article.setPublishTime(date.substring(0, date.indexOf(" ")));
						if(obj.getString("img_url") != null && obj.getString("img_url").equals("") == false && obj.getString("img_url").equals("null") == false){
							article.setImgurl(obj.getString("img_url"));
						}else{
							article.setImgurl(null);
						}
						infolist.add(article);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Starts the analytics page and session timing; onPause ends them, so the two calls must stay
	 * paired.
	 */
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
