/*
 * Shows the signed-in user's bought goods in two tabs, not yet rated and rated, and loads them
 * page by page from the server's goods_valuate/myList action. A tab's first load runs on a plain
 * thread and passes its result to the main-thread handler through the shared data and
 * responseMessage fields plus a message code. Pull-up paging runs GetDataTask, which parses in
 * onPostExecute. Each tab keeps its own cache list, and showlist holds the rows of whichever tab
 * is visible; the adapter and the click handler both read rows from showlist by position. Rating a
 * row opens CommontsEditActivity, and onActivityResult moves that row from the pending cache to
 * the rated cache.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.CommentInfo;
import com.pelritra.customview.MyIndexButton;
import com.pelritra.customview.MyIndexImageView;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back icon and for the image and rate button of every row;
 * each row view carries its own position through setIndex.
 */
public class MyCommontsActivity extends Activity implements View.OnClickListener{

	private TextView returnicon;
	private RadioGroup lineGroup,sortTypeGroup;
	private PullToRefreshListView listview;
	private LinearLayout loadinglayout,loadfailedlayout;
	private BaseAdapter adapter;
	
	private DisplayImageOptions options;
	private ImageLoader loader;
	
	/**
	 * Holds the same CommentInfo objects as the active tab's cache, so a change to one row object
	 * shows in both lists.
	 */
	private List<CommentInfo> showlist;
	private List<CommentInfo> unvaluatelist;//未评价
	private List<CommentInfo> valuatelist;//已评价
	
	/**
	 * Created in init on the UI thread, so messages from the loading thread are handled where
	 * views may be touched.
	 */
	private Handler handler;
	/**
	 * Server msg of the last reply, or a fixed text when a first-load reply can't be parsed;
	 * toasted on failure.
	 */
	private String responseMessage;
	/**
	 * page is the number sent to the server: 1 for a tab's first load, and the page after currentPage
	 * for each pull-up request. currentPage counts pages that came back and parsed.
	 */
	private int page=1;
	/**
	 * Sent as page_size and multiplied by currentPage in the pull-up check against totalNum.
	 */
	private int pageSize=20;
	/**
	 * The "data" object of the last successful reply, written on background threads and read by
	 * the fill methods and onPostExecute. GetDataTask sets it to null on failure; loadCommontsInfo
	 * leaves the old value in place.
	 */
	private JSONObject data;
	private int currentPage=1;
	/**
	 * Server total for the tab being paged, overwritten by every reply that parses.
	 */
	private int totalNum=0;
	
	private boolean currentState=false;//false未评价，true已评价
	
	/**
	 * Handler message codes: loadCommontsInfo sends 3 or 4 by tab on success and 0 on failure, and
	 * 0 falls to the default branch.
	 */
	private static final int LOAD_SUCCESS = 1;
	protected static final int LOAD_UNEVALUATE_SUCCESS = 3;
	protected static final int LOAD_EVALUATE_SUCCESS = 4;
	/**
	 * Request code for CommontsEditActivity, checked in onActivityResult.
	 */
	private static final int COMMONTS_REQUESTCODE = 2;
	/**
	 * is_valuate value sent by pull-up requests, 0 for pending and 1 for rated; changed on each
	 * tab switch so later pages land in that tab's cache.
	 */
	private int isEvaluate=0;
	
	/**
	 * Becomes true once a rated-tab first load succeeds; together with the size of valuatelist it
	 * decides whether switching to that tab refetches.
	 */
	private boolean valuateLoaded=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycommontsactivity);
		
		init();
	}
	
	
	/**
	 * Sets up image options, the handler, views and listeners, then starts the first load of the
	 * pending tab. The handler must exist before the final loadCommontsInfo(0), because that
	 * call's thread posts to it.
	 */
	private void init() {
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.img1)
		.cacheInMemory(true)
		.cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)//设置为RGB565比起默认的ARGB_8888要节省大量的内存  
        .build();
		loader = ImageLoader.getInstance();
		handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOAD_UNEVALUATE_SUCCESS:
					loadinglayout.setVisibility(View.INVISIBLE);//显示加载成功后直接隐藏加载页面
					fillInfoList();
					break;
				case LOAD_EVALUATE_SUCCESS:
					loadinglayout.setVisibility(View.INVISIBLE);//显示加载成功后直接隐藏加载页面
					valuateLoaded=true;
					fillEInfoList();
					break;	
				case LOAD_SUCCESS:
					loadinglayout.setVisibility(View.INVISIBLE);//显示加载成功后直接隐藏加载页面
					fillInfoList();
					break;
				default:
					loadinglayout.setVisibility(View.INVISIBLE);
					showToash(responseMessage);
					break;
					}
			};
		};
		returnicon=(TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		
		loadinglayout=(LinearLayout) findViewById(R.id.loadinglayout);
		loadfailedlayout=(LinearLayout) findViewById(R.id.loadingfailed);
		
		unvaluatelist=new ArrayList<CommentInfo>();
		valuatelist=new ArrayList<CommentInfo>();
		showlist=new ArrayList<CommentInfo>();
		listview=(PullToRefreshListView) findViewById(R.id.commontslistview);
		adapter=new MyCommontsAdapter();
		listview.setAdapter(adapter);
		initIndicator();
		// Pull-down only logs; only pull-up fetches more rows.
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// With pageSize 20 and totalNum 45: after page 1, 20<45 asks for page 2; after
				// page 2, 40<45 asks for page 3; after page 3, 60 is not below 45, so the end
				// toast shows.
				if (currentPage*pageSize<totalNum) {
					page=currentPage+1;
					new GetDataTask().execute();
				}else {
					showToash("已刷新到最后一条");
					// No task runs in this branch, so the footer must be closed here or it would
					// stay in the refreshing state.
					listview.onRefreshComplete();
				}
			}
		});
		
		lineGroup=(RadioGroup) findViewById(R.id.bottomline_radiogroup);
		sortTypeGroup=(RadioGroup) findViewById(R.id.sorttype_radiogroup);
		sortTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sort_unevaluate:
					currentState=false;
					((RadioButton)lineGroup.getChildAt(0)).setChecked(true);
					// The pending tab refetches only when its cache is empty; otherwise its cache
					// is copied into showlist with no network call.
					if (unvaluatelist.size()==0) {
						isEvaluate=0;
						loadCommontsInfo(0);
					}else {
						isEvaluate=0;
						showlist.clear();
						for (int i = 0; i < unvaluatelist.size(); i++) {
							showlist.add(unvaluatelist.get(i));
						}
						adapter.notifyDataSetChanged();
					}
					break;
				case R.id.sort_evaluated:
					isEvaluate=1;
					currentState=true;
					((RadioButton)lineGroup.getChildAt(1)).setChecked(true);
					// The rated tab refetches if it was never loaded or its cache is empty, for
					// example when every rated row came from onActivityResult before any load.
					if (!valuateLoaded) {//如果还没有加载过已经评价的数据需要重新加载
						loadCommontsInfo(1);
					}else {
						if (valuatelist.size()==0) {
							loadCommontsInfo(1);
						}else {
							showlist.clear();
							for (int i = 0; i < valuatelist.size(); i++) {
								showlist.add(valuatelist.get(i));
							}
							adapter.notifyDataSetChanged();
						}
					}
					break;

				default:
					break;
				}
			}
		});
		
		
		// Starts on the pending tab, with isEvaluate still 0 to match.
		loadCommontsInfo(0);
	}
	
	/**
	 * Replaces the shown rows and valuatelist with the evaluated page. A parse error stops the loop
	 * midway and keeps the rows already added.
	 */
	protected void fillEInfoList() {
		if (data!=null) {
			try {
				showlist.clear();	
				valuatelist.clear();
				totalNum=Integer.valueOf(data.getString("total"));
				JSONArray list=data.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject object = list.getJSONObject(i);
					CommentInfo commontinfo =new CommentInfo();
					commontinfo.setOrderId(object.getString("order_id"));
					commontinfo.setGoodsId(object.getString("goods_id"));
					commontinfo.setImageUrl(object.getString("goods_img"));
					commontinfo.setTitle(object.getString("goods_name"));
					commontinfo.setPrice(object.getString("goods_price"));
					
					// is_valuate 1 marks a rated row and reads rank as its star count; any other
					// number gives 0 stars and rank is not read.
					int status=Integer.valueOf(object.getString("is_valuate"));
					if (status==1) {//已评价
						commontinfo.setState(true);
						commontinfo.setCommentStars(Float.valueOf(object.getString("rank")));
					}else {
						commontinfo.setState(false);
						commontinfo.setCommentStars(0);
					}
					valuatelist.add(commontinfo);
					showlist.add(commontinfo);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}

	/**
	 * Parses data in the same way as fillEInfoList for the pending tab. It clears showlist but not
	 * unvaluatelist, so parsed rows are appended to that cache. A parse error ends the loop and
	 * keeps the rows added so far.
	 */
	private void fillInfoList() {
		if (data!=null) {
			try {
				showlist.clear();	
				totalNum=Integer.valueOf(data.getString("total"));
				JSONArray list=data.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject object = list.getJSONObject(i);
					CommentInfo commontinfo =new CommentInfo();
					commontinfo.setOrderId(object.getString("order_id"));
					commontinfo.setGoodsId(object.getString("goods_id"));
					commontinfo.setImageUrl(object.getString("goods_img"));
					commontinfo.setTitle(object.getString("goods_name"));
					commontinfo.setPrice(object.getString("goods_price"));
					
					int status=Integer.valueOf(object.getString("is_valuate"));
					if (status==1) {//已评价
						commontinfo.setState(true);
						commontinfo.setCommentStars(Float.valueOf(object.getString("rank")));
					}else {
						commontinfo.setState(false);
						commontinfo.setCommentStars(0);
					}
					unvaluatelist.add(commontinfo);
					showlist.add(commontinfo);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}


	/**
	 * Sets the same three labels on the header layout (start, true/false) and on the footer layout
	 * (end, false/true).
	 */
	private void initIndicator() {	
        ILoadingLayout startLabels = listview
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("向上拉动获取更多...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开获取更多...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listview
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("向上拉动获取更多...");// 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("放开获取更多...");// 下来达到一定距离时，显示的提示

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
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.itemimg:
			int index=((MyIndexImageView) v).getIndex();
			Intent intent=new Intent(this,GoodsDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("goodsId", showlist.get(index).getGoodsId());
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.itemcommontsnow:
			int position=((MyIndexButton) v).getIndex();
			Intent editIntent=new Intent(this,CommontsEditActivity.class);
			Bundle editBundle = new Bundle();
			editBundle.putString("goodsId", showlist.get(position).getGoodsId());
			editBundle.putString("indentId", showlist.get(position).getOrderId());
			// The position goes out with the request so the result can hand it back to
			// onActivityResult.
			editBundle.putInt("index", position);
			editIntent.putExtras(editBundle);
			startActivityForResult(editIntent,COMMONTS_REQUESTCODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}
	/**
	 * Starts a first-page load for one tab, evaluateflag 0 for pending or 1 for rated. With no
	 * network it only toasts and leaves the page counters and loader unchanged. The request runs
	 * on a new thread, and its result reaches the UI only through the handler.
	 */
	private void loadCommontsInfo(final int evaluateflag) {
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToash("网络连接不可用");
			return;
		}
		loadinglayout.setVisibility(View.VISIBLE);
		// A tab's first load starts paging over.
		page=currentPage=1;
		new Thread(new Runnable() {

			@Override
			public void run() {
				RequestParams params=new RequestParams();
				params.put("uid", MyLoderApplication.uid+"");
				params.put("page", page+"");
				params.put("page_size", pageSize+"");
				params.put("is_valuate", evaluateflag+"");//1是已评价，0是未评价
				// Current time in milliseconds, added before signing so it is part of the signed
				// string.
				params.put("time", new Date().getTime()+"");
				// The sign is built from params as they stand now, so c and a, added after it, are
				// not part of the signed text; moving them above this line would change what is
				// signed.
				params.put("sign", CommonUtils.signConstruct(params.toString(), MyCommontsActivity.this));
				params.put("c", "goods_valuate");
				params.put("a", "myList");
				try {
					String response = HttpUtils.doget(MyCommontsActivity.this.getString(R.string.serverurl), params, "UTF-8");
					JSONObject jsonObject=new JSONObject(response);
					String code=jsonObject.getString("code");
					responseMessage=jsonObject.getString("msg");
					Log.i("resultmessage", "message :"+responseMessage);
					Message msg=new Message();
					// A failed code becomes 0, which no case matches, so the handler's default
					// branch hides the loader and toasts the server msg. Code 1 is replaced by 3 or
					// 4, chosen by evaluateflag.
					msg.what=0;
					if (Integer.valueOf(code)==1) {//操作成功 赋值
						if (evaluateflag==0) {
							msg.what=LOAD_UNEVALUATE_SUCCESS;
						}else {
							msg.what=LOAD_EVALUATE_SUCCESS;
						}

						// data is set before the message is sent, so the fill method that the
						// handler runs reads this reply.
						data=jsonObject.getJSONObject("data");
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// An unreadable reply (doget returns "" when the request fails) ends the
					// loading the same way.
					responseMessage="网络异常";
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result extras carry the row position in showlist and the rating. The row is marked
		// rated, appended to valuatelist and removed from the shown list and from unvaluatelist.
		if (requestCode==COMMONTS_REQUESTCODE&&resultCode==Activity.RESULT_OK) {//评价过了则改评价界面
			// data here is the result intent parameter, which hides the JSONObject field of the
			// same name.
			Bundle extras = data.getExtras();
			int index=extras.getInt("index");
			Float rating=extras.getFloat("rating");
			showlist.get(index).setState(true);
			showlist.get(index).setCommentStars(rating);
			valuatelist.add(showlist.get(index));
			// remove(Object) uses equals; the row in showlist is the same object put into
			// unvaluatelist by fillInfoList or the tab copy.
			unvaluatelist.remove(showlist.get(index));
			// Removed from showlist last, because the lines above still read showlist.get(index).
			showlist.remove(index);
			adapter.notifyDataSetChanged();
		}
	}
	
	//上拉时加载下一页数据
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		// 后台处理部分
		@Override
		protected Void doInBackground(Void... params) {
			// Builds the same signed request as loadCommontsInfo, but with the advanced page and
			// with is_valuate taken from isEvaluate, which follows the selected tab.
			RequestParams reqparams=new RequestParams();
			reqparams.put("uid", MyLoderApplication.uid+"");
			reqparams.put("page", page+"");
			reqparams.put("page_size", pageSize+"");
			reqparams.put("time", new Date().getTime()+"");
			reqparams.put("is_valuate", isEvaluate+"");
			// Signed before c and a are added, the same order as the first-load request.
			reqparams.put("sign", CommonUtils.signConstruct(reqparams.toString(), MyCommontsActivity.this));
			reqparams.put("c", "goods_valuate");
			reqparams.put("a", "myList");
			try {
				String response = HttpUtils.doget(MyCommontsActivity.this.getString(R.string.serverurl), reqparams, "UTF-8");
				JSONObject jsonObject=new JSONObject(response);
				String code=jsonObject.getString("code");
				responseMessage=jsonObject.getString("msg");
				Log.i("resultmessage", "message :"+responseMessage);
				if (Integer.valueOf(code)==1) {//操作成功 赋值
					data=jsonObject.getJSONObject("data");

				}else data=null;
			} catch (JSONException e) {
				e.printStackTrace();
				// A null data tells onPostExecute to toast instead of parsing.
				data=null;
			}
			return null;
		}
		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(Void result) {
			// Closed first so the footer goes back even if parsing below throws.
			listview.onRefreshComplete();
			if (data==null) {
				// On an unreadable reply responseMessage is not reset here, so the toast shows
				// whatever it last held.
				showToash(responseMessage);
			}else {
				try {
					totalNum=Integer.valueOf(data.getString("total"));
					JSONArray list=data.getJSONArray("list");
					// currentPage advances only once total and list have parsed, so a failed
					// response does not count toward the pull-up check.
					currentPage++;
					for (int i = 0; i < list.length(); i++) {
						JSONObject object = list.getJSONObject(i);
						CommentInfo commontinfo =new CommentInfo();
						commontinfo.setOrderId(object.getString("order_id"));
						commontinfo.setGoodsId(object.getString("goods_id"));
						commontinfo.setImageUrl(object.getString("goods_img"));
						commontinfo.setTitle(object.getString("goods_name"));
						commontinfo.setPrice(object.getString("goods_price"));
						
						int status=Integer.valueOf(object.getString("is_valuate"));
						if (status==1) {//已评价
							commontinfo.setState(true);
							commontinfo.setCommentStars(Float.valueOf(object.getString("rank")));
						}else {
							commontinfo.setState(false);
							commontinfo.setCommentStars(0);
						}
						// isEvaluate matches the is_valuate value sent with this page, so the page
						// is appended to the cache of the tab that requested it.
						if (isEvaluate==0) {//未评价
							unvaluatelist.add(commontinfo);
							showlist.add(commontinfo);
						}else {//已评价
							valuatelist.add(commontinfo);
							showlist.add(commontinfo);
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Draws showlist one row per entry, each row with image, title, price and either a rate button
	 * or stars.
	 */
	private class MyCommontsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return showlist.size();
		}
		@Override
		public Object getItem(int position) {
			return showlist.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Always 0, so list callbacks can't tell rows apart by id.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if (convertView==null) {
				convertView=View.inflate(MyCommontsActivity.this, R.layout.commonts_list_item, null);
				holder=new ViewHolder();
				holder.name=(TextView) convertView.findViewById(R.id.itemtitle);
				holder.img=(MyIndexImageView) convertView.findViewById(R.id.itemimg);
				holder.price=(TextView) convertView.findViewById(R.id.itemprice);
				holder.rank=(RatingBar) convertView.findViewById(R.id.itemrankrating);
				holder.commontsState=(TextView) convertView.findViewById(R.id.itemcommontsstate);
				holder.commontsnow=(MyIndexButton) convertView.findViewById(R.id.itemcommontsnow);
				// Listeners are attached only when a row view is inflated; recycled views keep
				// them, and onClick finds the row by index.
				holder.commontsnow.setOnClickListener(MyCommontsActivity.this);
				holder.img.setOnClickListener(MyCommontsActivity.this);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			// Set on every bind, because a recycled view still holds the position of the row it
			// last showed.
			holder.commontsnow.setIndex(position);
			holder.img.setIndex(position);
			holder.name.setText(showlist.get(position).getTitle());
			// Price is shown as a yuan sign followed by the raw string from the server.
			holder.price.setText("¥"+showlist.get(position).getPrice());
			loader.displayImage(showlist.get(position).getImageUrl(), holder.img, options);
			
			// Both branches set visibility and text, because a recycled view may come from a row
			// in the other state.
			if (showlist.get(position).isState()) {//已评价
				holder.commontsState.setText("已评价");
				holder.commontsnow.setVisibility(View.GONE);
				holder.rank.setVisibility(View.VISIBLE);
				holder.rank.setRating(showlist.get(position).getCommentStars());
			}else {
				holder.commontsState.setText("");
				holder.commontsnow.setVisibility(View.VISIBLE);
				holder.rank.setVisibility(View.GONE);
			}
			return convertView;
		}
		/**
		 * Holds the row's child views in the view's tag, so findViewById runs only when a row is
		 * inflated.
		 */
		class ViewHolder{
			TextView name;
			MyIndexImageView img;
			TextView price;
			RatingBar rank;
			TextView commontsState;
			MyIndexButton commontsnow;
		}
	}
	
	private void showToash(String info){
    	Toast.makeText(this, info, 500).show();
    }
	@Override
	protected void onPause() {
	    super.onPause();
	    // onPageEnd pairs with onPageStart in onResume, under the same page name, for the
	    // analytics agent's page timing.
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
