/*
 * Shows the user's favorited goods and articles in one swipeable list, swapping two adapters with
 * a radio group. On start, two worker threads each post a signed request for one kind of favorite.
 * Each parses the reply into babydata or articledata and hands it to the UI thread through a
 * Handler keyed by message codes. A swipe-menu delete sends a signed request for one row, and on
 * success the handler removes that position from the matching list. A tap opens a goods or article
 * detail screen, chosen by the checked radio button.
 */
package com.pelritra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.adapter.MyBabyListAdapter;
import com.pelritra.adapter.MyTeaCultureItemAdapter;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.GoodsInfo;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalStoreActivity extends FragmentActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	
private TextView returnicon;
private RadioGroup mradiogroup;
private RadioButton babyRadioButton;
private RadioButton articleRadioButton;
private SwipeMenuListView storelistview;
/**
 * Backing lists for the two adapters. They are filled and trimmed only through the handler on the
 * UI thread, while the delete worker threads read them by position to build their requests.
 */
private ArrayList<GoodsInfo> babylist;
private ArrayList<TeaArticle> articlelist;
/**
 * Both adapters are created once and swapped on the same list view. The click handlers pick a list
 * from the checked radio button, not from the adapter currently attached.
 */
private BaseAdapter babyadapter;
private BaseAdapter articleadapter;
//请求数据成功
private static final int GOODS_SUCCESS=1;
private static final int ARTICLE_SUCCESS=2;
//取消收藏商品成功
private static final int GOODS_DELETE_SUCCESS=3;
private static final int ARTICLE_DELETE_SUCCESS=4;
/**
 * Sent for a JSON parse failure or an IOException from a request; the handler cancels the spinner
 * and shows a toast.
 */
private static final int NETWORK_EXCEPTION=5;

/**
 * Hold the data object of the last successful list reply. A worker thread writes them just before
 * posting GOODS_SUCCESS or ARTICLE_SUCCESS, and sets them to null on a refusal so the fill methods
 * skip them.
 */
private JSONObject babydata=null;
private JSONObject articledata=null;

private Handler handler;
private ProgressDialog pdialog;
/**
 * The msg text of the latest server reply, shared by all request threads and shown by the
 * handler's default case. With two requests in flight it holds whichever reply arrived last.
 */
private String responseMessage;

private DisplayImageOptions options;
private ImageLoader loader;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.personalstoreactivity);
	init();
	
}

private void init(){
	
	// Failed loads show img1, and images are cached in memory and on disk as RGB_565, which uses 2
	// bytes per pixel instead of 4 for ARGB_8888.
	options=new DisplayImageOptions.Builder()
	       .showImageOnFail(R.drawable.img1)
	       .cacheInMemory(true)
	       .cacheOnDisk(true)
	       .bitmapConfig(Bitmap.Config.RGB_565)
	       .build();
	
	loader=ImageLoader.getInstance();
	
	returnicon=(TextView)findViewById(R.id.retrunicon);
	returnicon.setOnClickListener(this);
	
	mradiogroup=(RadioGroup)findViewById(R.id.storeradiogroup);
	mradiogroup.setOnCheckedChangeListener(this);
	
	babyRadioButton=(RadioButton)findViewById(R.id.babyradio);
	articleRadioButton=(RadioButton)findViewById(R.id.articleradio);
	
	storelistview=(SwipeMenuListView)findViewById(R.id.storelistview);
	
	babylist=new ArrayList<GoodsInfo>();
	articlelist=new ArrayList<TeaArticle>();
	
	babyadapter=new MyBabyListAdapter(getApplicationContext(), babylist);
	articleadapter=new MyTeaCultureItemAdapter(getApplicationContext(), articlelist);
	
	// The goods list starts attached; onCheckedChanged swaps adapters after that.
	storelistview.setAdapter(babyadapter);
	
	
	// This handler is created on the UI thread, so every message the worker threads send is
	// handled there, where touching the lists, adapters and dialog is allowed.
	handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle;
			switch(msg.what){
			case GOODS_SUCCESS://商品返回结果成功
				// The spinner shown by getFavoriteInfoRemote is closed by the goods result; the
				// article result in the next case leaves the dialog as it is.
				if(pdialog.isShowing()){
					pdialog.dismiss();
				}
				fillGoodsContent();
				
				break;
			case ARTICLE_SUCCESS://文章请求返回结果成功
				fillArticleContent();
				break;
			case GOODS_DELETE_SUCCESS:
				if(pdialog.isShowing()){
					pdialog.dismiss();
				}
				bundle=msg.getData();
				// getInt yields an int, so ArrayList.remove(int) removes by index, not by value:
				// an index of 2 drops the third row, the one that was swiped.
				babylist.remove(bundle.getInt("index"));
				babyadapter.notifyDataSetChanged();
				break;
			case ARTICLE_DELETE_SUCCESS:
				if(pdialog.isShowing()){
					pdialog.dismiss();
				}
				bundle=msg.getData();
				articlelist.remove(bundle.getInt("index"));
				articleadapter.notifyDataSetChanged();
				break;
			case NETWORK_EXCEPTION:
				if (pdialog.isShowing()) {
					pdialog.cancel();
				}
				showToash("无法连接到网络");
				break;
			default:// a server refusal comes as 0, which matches no case
				if (pdialog.isShowing()) {
					pdialog.cancel();
				}

				showToash(responseMessage);

				break; 

			}
		}
		
	};
	
	pdialog=new ProgressDialog(this);
	pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    pdialog.setMessage("处理中，请稍候······");
    pdialog.setCancelable(false);
    
    // Every row gets one delete button, so onMenuItemClick receives index 0 for it. Its width
    // comes from dp2px, e.g. 90 dp at density 2.0 gives 180 px.
    SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			// set item background
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
					0x3F, 0x25)));
			// set item width
			deleteItem.setWidth(dp2px(90));
			// set item icon
			deleteItem.setIcon(R.drawable.ic_delete);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};
	
	storelistview.setMenuCreator(creator);
    
    storelistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public void onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Index 0 is the single delete item. The same list view serves both kinds, so the
			// checked radio button decides which list the position refers to.
			switch (index) {
            case 0:
                //删除收藏
            	if(mradiogroup.getCheckedRadioButtonId()==R.id.babyradio) {
                	deleteFavGoods(position);
                }else
                	deleteFavArticle(position);
                break;

			}
			
		}
	});
    
    storelistview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
		
		@Override
		public void onSwipeStart(int position) {
			// swipe start
			
		}
		@Override
		public void onSwipeEnd(int position) {
			// swipe end
			
		}
	});
    
   storelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Goods rows open the goods detail with goods_id. Article rows open the article detail
		// with article_id and a label for its return icon.
		if(mradiogroup.getCheckedRadioButtonId()==R.id.babyradio) {
        	Intent intent=new Intent(PersonalStoreActivity.this, GoodsDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("goodsId", babylist.get(position).getId());
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			return;
        }
        	 Intent intent=new Intent(PersonalStoreActivity.this, TeaCultureDetailActivity.class);
        	 Bundle bundle=new Bundle();
        	 bundle.putString("articleid", articlelist.get(position).getId());
        	 bundle.putString("returnicontext", "我的收藏");
        	 intent.putExtras(bundle);
        	 startActivity(intent);
             overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
     }
   });
   
    
    //获取收藏的商品和文章列表
    getFavoriteInfoRemote();
}

/**
 * Runs on the UI thread: it checks connectivity, shows the non-cancelable spinner, then a worker
 * thread sends the delete for the row at position. The request uses the favorite record id
 * (getFavId), not the article id. On code 1 the handler removes that same position.
 */
protected void deleteFavArticle(final int position) {
	if(!NetworkUtil.isNetworkConnected(this)) {
		showToash("无法连接到网络");
		return;
	}
	pdialog.show();
	
	new Thread(new Runnable(){

		@Override
		public void run() {
			RequestParams params=new RequestParams();
			params.put("uid", ""+MyLoderApplication.uid);
			params.put("id", articlelist.get(position).getFavId());
			params.put("time", new Date().getTime()+"");
			// The sign is built from params.toString() at this point, so it covers uid, id and
			// time only. c and a are added afterwards and are not part of the signed text, so
			// reordering these puts changes what is signed.
			params.put("sign", CommonUtils.signConstruct(params.toString(), PersonalStoreActivity.this));
			params.put("c", "article_favorite");
			params.put("a","actDelete");
			try {
				String response=HttpUtils.doget(getString(R.string.serverurl), params, "UTF-8");
				JSONObject jsonObject=new JSONObject(response);
				String code=jsonObject.getString("code");
				 responseMessage=jsonObject.getString("msg");
				 Log.i("resultmessage", "message :"+ responseMessage);
				 Message msg=new Message();	
				if( Integer.valueOf(code)==1){
					msg.what=ARTICLE_DELETE_SUCCESS;
					Bundle bundle=new Bundle();
					bundle.putInt("index",position);
					msg.setData(bundle);
				}
				else{
					msg.what=0;
				}
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(NETWORK_EXCEPTION);
			}
		}}).start();
}

/**
 * Same flow as deleteFavArticle for goods. It sends getStoreId, the favorite record's id field,
 * with c=goods_favorite, and on code 1 the handler removes the goods row at position.
 */
protected void deleteFavGoods(final int position) {
if(!NetworkUtil.isNetworkConnected(this)) {
	showToash("无法连接到网络");
	return;
}
pdialog.show();

new Thread(new Runnable(){

	@Override
	public void run() {
		RequestParams params=new RequestParams();
		params.put("uid", ""+MyLoderApplication.uid);
		params.put("id", babylist.get(position).getStoreId());
		params.put("time", new Date().getTime()+"");
		params.put("sign", CommonUtils.signConstruct(params.toString(), PersonalStoreActivity.this));
		params.put("c", "goods_favorite");
		params.put("a","actDelete");
		try {
			String response=HttpUtils.doget(getString(R.string.serverurl), params, "UTF-8");
			JSONObject jsonObject=new JSONObject(response);
			String code=jsonObject.getString("code");
			 responseMessage=jsonObject.getString("msg");
			 Log.i("resultmessage", "message :"+ responseMessage);
			 Message msg=new Message();	
			if( Integer.valueOf(code)==1){
				msg.what=GOODS_DELETE_SUCCESS;
				Bundle bundle=new Bundle();
				bundle.putInt("index",position);
				msg.setData(bundle);
			}
			else{
				msg.what=0;
			}
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(NETWORK_EXCEPTION);
		}
	}}).start();
}

/**
 * 向界面填充文章信息
 */
protected void fillArticleContent() {
   // Appends rather than replaces, so it relies on being called once per load. article_id becomes
   // the id used by the detail screen, and id becomes the favorite id used for deletion.
   if(articledata!=null) 
	   try {
		JSONArray articles=articledata.getJSONArray("list");
		JSONObject obj;
		TeaArticle ta;
		for(int i=0;i<articles.length();i++){
			 obj=articles.getJSONObject(i);
			 ta=new TeaArticle();
			 ta.setId(obj.getString("article_id"));
			 ta.setFavId(obj.getString("id"));
			 ta.setImgurl(obj.getString("article_img_url"));
			 ta.setName(obj.getString("article_title"));
			 String time=obj.getString("article_publish_time");
			 // Keeps only the text before the first space, so "A B" becomes "A". The value must
			 // contain a space.
			 ta.setPublishTime(time.substring(0, time.indexOf(" ")));
			 articlelist.add(ta);
		 }
		 articleadapter.notifyDataSetChanged();
		
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
}

protected void fillGoodsContent() {
	// A JSONException stops the loop partway. The items already added stay in babylist, and the
	// adapter is not notified.
	if(babydata!=null) 
		try {
			JSONArray goodslist=babydata.getJSONArray("list");
			JSONObject obj;
			GoodsInfo goods;
			for(int i=0;i<goodslist.length();i++){
				 obj=goodslist.getJSONObject(i);
				 goods=new GoodsInfo();
				 goods.setImg_url(obj.getString("goods_img_url"));
				 goods.setName(obj.getString("goods_name"));
				 // Both prices get a U+00A5 currency sign as a prefix, so "12" is stored as "¥12".
				 goods.setPrice("\u00a5"+obj.getString("goods_price"));
				 goods.setOldprice("\u00a5"+obj.getString("goods_original_price"));
				 goods.setId(obj.getString("goods_id"));
				 // The favorite record's id goes to storeId for deletion, while goods_id goes to
				 // id for the detail screen.
				 goods.setStoreId(obj.getString("id"));
				 babylist.add(goods);
			 }
			babyadapter.notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
}

/**
 * 从服务器获取收藏的商品和文章信息
 */
private void getFavoriteInfoRemote(){
	        // One spinner covers two parallel requests. The threads may finish in either order,
	        // and each posts its own message to the handler.
	        pdialog.show();
			new Thread(new Runnable(){
				@Override
				public void run() {
					RequestParams params=new RequestParams();
					params.put("uid", ""+MyLoderApplication.uid);
					// Requests page 1 with a page size of 20; no later pages are fetched here.
					params.put("page", "1");
					params.put("page_size", "20");
					params.put("time", new Date().getTime()+"");
					params.put("sign", CommonUtils.signConstruct(params.toString(), PersonalStoreActivity.this));
					params.put("c", "goods_favorite");
					params.put("a","myList");
					try {
						String response=HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject=new JSONObject(response);
						String code=jsonObject.getString("code");
						 responseMessage=jsonObject.getString("msg");
						 Log.i("resultmessage", "message :"+ responseMessage);
						 Message msg=new Message();	
						if( Integer.valueOf(code)==1){
							msg.what=GOODS_SUCCESS;
							// Assigned before sendMessage, so the handler on the UI thread finds
							// the data when it calls fillGoodsContent.
							babydata=jsonObject.getJSONObject("data");
						}
						else{
							babydata=null;
							msg.what=0;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// A JSON failure is reported as a network problem, as is an IOException.
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(NETWORK_EXCEPTION);
					}
					
				}
				
				
			}).start();
			
			// The same request for article favorites; on success the handler fills the article
			// list from articledata.
			new Thread(new Runnable(){
				@Override
				public void run() {
					RequestParams params=new RequestParams();
					params.put("uid", ""+MyLoderApplication.uid);
					params.put("page", "1");
					params.put("page_size", "20");
					params.put("time", new Date().getTime()+"");
					params.put("sign", CommonUtils.signConstruct(params.toString(), PersonalStoreActivity.this));
					params.put("c", "article_favorite");
					params.put("a","myList");
					try {
						String response=HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject=new JSONObject(response);
						String code=jsonObject.getString("code");
						 responseMessage=jsonObject.getString("msg");
						 Log.i("resultmessage", "message :"+ responseMessage);
						 Message msg=new Message();	
						if( Integer.valueOf(code)==1){
							msg.what=ARTICLE_SUCCESS;
							articledata=jsonObject.getJSONObject("data");
						}
						else{
							articledata=null;
							msg.what=0;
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

@Override
public void onCheckedChanged(RadioGroup group, int checkedId) {
	
	// Swapping adapters keeps both lists intact, so switching tabs shows already loaded rows
	// without a new request.
	switch(checkedId){
	
	case R.id.babyradio:
		storelistview.setAdapter(babyadapter);
		babyadapter.notifyDataSetChanged();
		break;
	case R.id.articleradio:
		storelistview.setAdapter(articleadapter);
		articleadapter.notifyDataSetChanged();
		break;
	}
}

@Override
public void onClick(View v) {
	switch(v.getId()){
	case R.id.retrunicon:
		
		finish();
		break;
	}
}

/**
 * Scales dp by the screen density and truncates to int: 90 dp at density 1.5 gives 135 px.
 */
private int dp2px(int dp) {
	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
			getResources().getDisplayMetrics());
}


private void showToash(String message){
	Toast.makeText(getApplicationContext(), message, 500).show();
}

@Override
protected void onPause() {
	super.onPause();
	// Paired with MobclickAgent.onResume in onResume to report session time to the analytics
	// agent.
	MobclickAgent.onPause(this);
}

@Override
protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
}

}
