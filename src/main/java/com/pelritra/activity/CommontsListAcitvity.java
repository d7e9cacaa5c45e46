/*
 * Shows the ratings and comments of one goods item, fetched from the server. onCreate wires the
 * views and an empty list adapter, then loadCommonts checks connectivity and requests the list on
 * a background thread. That thread stores the reply's data object and msg in fields and sends a
 * code to the main-thread handler. On success the handler runs fillList, which turns each entry
 * into a CommentInfo and refreshes the adapter; otherwise it shows the failure layout with the
 * server's message.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelritra.adapter.MyCommontsListAdapter;
import com.pelritra.bean.CommentInfo;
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

public class CommontsListAcitvity extends Activity {
	
	private TextView returnicon;
	private ListView commontslistview;
	/**
	 * The adapter holds this same list object, so fillList adds to it and then only needs to
	 * notify the adapter.
	 */
	private List<CommentInfo> infolist;
	private BaseAdapter listadapter;
	private String goodsId;
	private Handler handler;
	private static final int LOAD_SUCCESS = 1;
	/**
	 * Sent when the reply cannot be parsed. This code, like every code other than LOAD_SUCCESS,
	 * takes the handler's default branch.
	 */
	private static final int NETWORK_EXCEPTION = 2;
	private LinearLayout loadinglayout;
	private LinearLayout loadfailedlayout;
	/**
	 * Set by the request thread before it sends LOAD_SUCCESS, so fillList reads the data of the
	 * current reply.
	 */
	private JSONObject data;
	private String responseMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commontslistactivity);
		// The goods id is read from the extras under the key goodsid, and the extras must be
		// present.
		goodsId=this.getIntent().getExtras().getString("goodsid");
		init();
		loadCommonts();
		
	}

	private void init() {
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case LOAD_SUCCESS:
					 fillList();
					 loadinglayout.setVisibility(View.INVISIBLE);
					 loadfailedlayout.setVisibility(View.INVISIBLE);
					break;
				default:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					showToash(responseMessage);
					break;
				}
				
				
			}
			
		};
		
		loadinglayout=(LinearLayout) findViewById(R.id.loadinglayout);
		loadfailedlayout=(LinearLayout) findViewById(R.id.loadingfailedlayout);
		
		returnicon=(TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommontsListAcitvity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		infolist=new ArrayList<CommentInfo>();
		listadapter=new MyCommontsListAdapter(getApplicationContext(), infolist);
		commontslistview=(ListView) findViewById(R.id.commontslistview);
		commontslistview.setAdapter(listadapter);
		
		
	}

	private void loadCommonts() {
		// Without a connection no request is made: the failure layout is shown at once and the
		// loading layout is hidden.
		if(!NetworkUtil.isNetworkConnected(CommontsListAcitvity.this)){
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);
			return ;
		}
		loadfailedlayout.setVisibility(View.INVISIBLE);
		loadinglayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params=new RequestParams();
				params.put("id", goodsId);
				params.put("time", ""+(new Date().getTime()));
				// sign covers id and time only, because c and a are added after it is computed.
				params.put("sign", CommonUtils.signConstruct(params.toString(), CommontsListAcitvity.this));
				params.put("c", "goods_valuate");
				params.put("a", "list");
				try {
					JSONObject jsonObject;
					String response = HttpUtils.doget(getString(R.string.serverurl), params, "UTF-8");
					jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					responseMessage=jsonObject.getString("msg");
					Log.i("resultmessage", "message :"+responseMessage);
					Message msg=new Message();
					// msg.what starts as the server code and is replaced by LOAD_SUCCESS for code
					// 1. For example, code 0 goes to the default branch.
					msg.what=Integer.valueOf(code);
					if(Integer.valueOf(code)==1){
						msg.what=CommontsListAcitvity.LOAD_SUCCESS;
						data=jsonObject.getJSONObject("data");
					}else{
						data=null;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETWORK_EXCEPTION);
				}
				
				
				
			}
		}).start();
		
	}

	/**
	 * Appends to infolist without clearing it first. loadCommonts runs only once, from onCreate,
	 * so the list starts empty.
	 */
	private void fillList() {
		try {
			JSONArray list=data.getJSONArray("list");
			for(int i=0;i<list.length();i++){
				JSONObject obj=list.getJSONObject(i);
				CommentInfo commentInfo=new CommentInfo();
				commentInfo.setCommenter(obj.getString("uname"));
				commentInfo.setCommentTime(obj.getString("ctime"));
				commentInfo.setCommentContent(obj.getString("content"));
				// The rank text is parsed as a float, for example "4" gives 4.0 stars.
				commentInfo.setCommentStars(Float.valueOf(obj.getString("rank")));
				infolist.add(commentInfo);
			}
			listadapter.notifyDataSetChanged();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	private void showToash(String string) {
		Toast.makeText(CommontsListAcitvity.this, string, 500).show();
	}

	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Same analytics page tracking pair as in onResume, under the page name SplashScreen.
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
