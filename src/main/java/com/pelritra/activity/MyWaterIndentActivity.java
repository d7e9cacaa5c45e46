/*
 * Shows the user two lists in one swipeable ListView, favourite water shops and call-water
 * records, and a radio group switches between their adapters. On creation it starts two background
 * threads that post signed requests to the server URL. Each thread stores the parsed "data" object
 * in a field and sends a Message to the main-thread Handler, which turns it into rows. Swiping a
 * row shows a delete item, whose request also runs on a thread, and on code 1 the handler removes
 * the captured row and refreshes. Tapping a favourite opens WaterShopDetailActivity with its shop
 * id.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.pelritra.adapter.WaterCollectSlideAdapter;
import com.pelritra.adapter.WaterRecordSlideAdapter;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.WaterRecord;
import com.pelritra.bean.WaterShop;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWaterIndentActivity extends Activity {
	
	private static final String TAG = "com.pelritra.activity.MyIndentWater";
	private static final int REMOTE_COLLECT_SUCCESS = 1;
	private static final int REMOTE_RECORD_SUCCESS = 2;
	private static final int REMOTE_DELETE_COLLECT_SUCCESS = 3;
	protected static final int REMOTE_DELETE_RECORD_SUCCESS = 4;
	private static final int REMOTE_FAILED = 0;
	
	private SwipeMenuListView waterlistview;
	private RadioGroup mradiogroup;
	private TextView returnicon;
	/**
	 * Made in init with no Looper argument while onCreate runs on the main thread, so every list
	 * and adapter change it makes happens on the UI thread. The network threads only send it
	 * messages.
	 */
	private Handler handler;
	private ProgressDialog pdialog;
	/**
	 * Hands the favourites response from the worker thread to fillCollectInfo. It is set before
	 * the message is sent and is null after a non-1 code.
	 */
	private JSONObject collectdata;
	/**
	 * Hands the records response from the worker thread to fillInfoList. It is set before the
	 * message is sent.
	 */
	private JSONObject recorddata;
	private ArrayList<WaterRecord> recordlist;
	private ArrayList<WaterShop> collectlist;
	private BaseAdapter adapter,recordadapter;
	private String responseMessage="";
	/**
	 * Position of the last swiped row. It is read by deleteItem or deleteRecord right after it is
	 * set.
	 */
	private int deleteindex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mywaterindent);
		waterlistview = (SwipeMenuListView) findViewById(R.id.waterlistview);		
		this.init();
	}

	private void init() {
		// Dispatches on msg.what: the two load cases fill a list, and the two delete cases remove
		// msg.obj from its list.
		this.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REMOTE_COLLECT_SUCCESS:
					if(pdialog.isShowing()) pdialog.dismiss();
					// 填充主体信息
					fillCollectInfo();
					break;
				case REMOTE_RECORD_SUCCESS:
					fillInfoList();
					break;
				case REMOTE_DELETE_COLLECT_SUCCESS:
					if(pdialog.isShowing()) pdialog.dismiss();
					// Removes the row that the request deleted, which the message carries.
					collectlist.remove(msg.obj);
					adapter.notifyDataSetChanged();
					Toast.makeText(MyWaterIndentActivity.this, "删除成功", 500).show();
					break;
				case REMOTE_DELETE_RECORD_SUCCESS:
					if(pdialog.isShowing()) pdialog.dismiss();
					recordlist.remove(msg.obj);
					recordadapter.notifyDataSetChanged();
					Toast.makeText(MyWaterIndentActivity.this, "删除成功", 500).show();
					break;
				// Any code other than 1 is sent as REMOTE_FAILED and lands here.
				default:
					if(pdialog.isShowing()) pdialog.dismiss();
					break;
				}
			}
		
			
		};
		
		pdialog = new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("请稍候······");
		// Cancelable, so the back key can dismiss the spinner even if no result message arrives.
		pdialog.setCancelable(true);
		
		//初始化
		mradiogroup = (RadioGroup) findViewById(R.id.waterradiogroup);
		mradiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both lists share one ListView, so the checked button decides which adapter backs
				// it. Any button other than collectradio shows the records.
				if(group.getCheckedRadioButtonId()==R.id.collectradio){
					waterlistview.setAdapter(adapter);
					// Redraws the newly attached adapter from its list's current contents.
					adapter.notifyDataSetChanged();
				}else{
					waterlistview.setAdapter(recordadapter);
					recordadapter.notifyDataSetChanged();
				}				
			}
		});
		returnicon = (TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				MyWaterIndentActivity.this.finish();
				// Finishes with a slide-out animation, the reverse of the one used when opening
				// details.
				MyWaterIndentActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		recordlist = new ArrayList<WaterRecord>();
		collectlist = new ArrayList<WaterShop>();
		
		// Each adapter holds the same list instance that is filled and trimmed here, so changing
		// the list and then calling notifyDataSetChanged updates the display.
		adapter = new WaterCollectSlideAdapter(getApplicationContext(),collectlist);
		recordadapter = new WaterRecordSlideAdapter(getApplicationContext(),recordlist);
		// The view starts on the favourites adapter.
		waterlistview.setAdapter(adapter);
		 SwipeMenuCreator creator = new SwipeMenuCreator() {
			 
	            @Override
	            public void create(SwipeMenu menu) {
	                // create "delete" item
	                SwipeMenuItem deleteItem = new SwipeMenuItem(
	                        getApplicationContext());
	                // set item background
	                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
	                        0x3F, 0x25)));
	                // set item width
	                deleteItem.setWidth(dp2px(90));
	                // set a icon
	                deleteItem.setIcon(R.drawable.ic_delete);
	                // add to menu
	                menu.addMenuItem(deleteItem);
	            }
		 };
		 
		 // Every row gets the same one-item menu, so index 0 in the click listener is always this
		 // delete item.
		 waterlistview.setMenuCreator(creator);
		// listener item click event
		 waterlistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		     @Override
		     public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		         switch (index) {
		         case 0:
		        	 // The radio checked at click time chooses which list and which request the
		        	 // swiped position refers to.
		        	 if(mradiogroup.getCheckedRadioButtonId()==R.id.collectradio){
		        		 deleteindex = position;
		        		 deleteItem();
		        	 }else{
		        		 deleteindex = position;
		        		 deleteRecord();
		        	 }
		             break;
		         }
		     }
		 });
		 // set SwipeListener
		 waterlistview.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
		     
		     @Override
		     public void onSwipeStart(int position) {
		         // swipe start
		     }
		     
		     @Override
		     public void onSwipeEnd(int position) {
		         // swipe end
		     }
		 });
		// other setting
		 waterlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// Only favourites open a detail screen; taps on record rows do nothing.
				if(mradiogroup.getCheckedRadioButtonId()==R.id.collectradio){					
					Intent intent = new Intent(MyWaterIndentActivity.this, WaterShopDetailActivity.class);
					Bundle bundle = new Bundle();
					// The position indexes collectlist directly because the favourites adapter is
					// built over that list.
					bundle.putString("shopid", collectlist.get(position).getId());
					intent.putExtras(bundle);
					startActivity(intent);	
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}				
			}
		});
	//remote info	
		getCollectWaterRemote();
		getRecordRemote();
	}
	/**
	 * Sends the delete for the swiped record on a background thread and posts the outcome to the
	 * handler.
	 */
	protected void deleteRecord() {
		// Taken now, as a second delete may change deleteindex before this one is answered.
		final WaterRecord record = recordlist.get(deleteindex);
		new Thread(new Runnable() {		
			@Override
			public void run() {
				RequestParams requestParams = new RequestParams();
				// The user id comes from the application class.
				requestParams.put("uid", "" + MyLoderApplication.uid);
				requestParams.put("id", record.getId());
				// Current time in milliseconds since the epoch, as a decimal string.
				requestParams.put("time", new Date().getTime() + "");
				// The sign is built from the parameter string as it stands here, so "a" and "c"
				// added below are not part of it.
				requestParams.put("sign", CommonUtils.signConstruct(
						requestParams.toString(),
						MyWaterIndentActivity.this));
				requestParams.put("a", "actDelCallWaterLog");
				requestParams.put("c", "waterShop");
				String responseStr;
				try {
					responseStr = HttpUtils.doPost(
							getString(R.string.serverurl), requestParams,
							"UTF-8");
					JSONObject responseJson = new JSONObject(responseStr);
					String resultCode = responseJson.getString("code");
					responseMessage = responseJson.getString("msg");
					Message msg = new Message();
					// The code string is parsed as an integer; only 1 counts as success.
					if (Integer.valueOf(resultCode) == 1) {
						msg.what = REMOTE_DELETE_RECORD_SUCCESS;
						// The captured record rides in the message so the handler removes that
						// object rather than a position.
						msg.obj = record;
					} else {
						msg.what = REMOTE_FAILED;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Shows the spinner, captures the swiped favourite, and sends its delete on a background
	 * thread.
	 */
	protected void deleteItem() {
		pdialog.show();
		// Captured before the thread starts, for the same reason as in deleteRecord.
		final WaterShop shop = collectlist.get(deleteindex);
		new Thread(new Runnable() {		
			@Override
			public void run() {
				RequestParams requestParams = new RequestParams();
				requestParams.put("uid", "" + MyLoderApplication.uid);
				// Sends the favourite entry's own id (the "id" field set in fillCollectInfo), not
				// the shop id kept in getId.
				requestParams.put("id", shop.getFavorite_id());
				requestParams.put("time", new Date().getTime() + "");
				requestParams.put("sign", CommonUtils.signConstruct(
						requestParams.toString(),
						MyWaterIndentActivity.this));
				requestParams.put("a", "actDelete");
				requestParams.put("c", "water_shop_favorite");
				String responseStr;
				try {
					responseStr = HttpUtils.doPost(
							getString(R.string.serverurl), requestParams,
							"UTF-8");
					JSONObject responseJson = new JSONObject(responseStr);
					String resultCode = responseJson.getString("code");
					responseMessage = responseJson.getString("msg");
					Message msg = new Message();
					if (Integer.valueOf(resultCode) == 1) {
						msg.what = REMOTE_DELETE_COLLECT_SUCCESS;
						msg.obj = shop;
					} else {
						msg.what = REMOTE_FAILED;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// Sent so the handler's default case dismisses the spinner shown above.
					handler.sendEmptyMessage(REMOTE_FAILED);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REMOTE_FAILED);
				}
			}
		}).start();		
	}
	/**
	 * Turns collectdata's "list" array into WaterShop rows appended to collectlist, then refreshes
	 * the favourites adapter.
	 */
	protected void fillCollectInfo() {
		try {
			if (collectdata != null) {
				JSONArray list = collectdata.getJSONArray("list");
				// getString throws JSONException when a key is missing. That ends the loop, but
				// rows added before it stay, and the adapter is not notified.
				for (int i = 0; i < list.length(); i++) {
					WaterShop shop = new WaterShop();
					JSONObject obj = list.getJSONObject(i);
					// getId holds the shop id used for the detail screen, while getFavorite_id
					// holds the entry id used for deletion.
					shop.setId(obj.getString("water_shop_id"));
					shop.setFavorite_id(obj.getString("id"));
					shop.setAddress(obj.getString("water_shop_address"));
					shop.setShopName(obj.getString("water_shop_name"));
					shop.setLogo_url(obj.getString("water_shop_logo_url"));
					shop.setPhone(obj.getString("water_shop_phone"));
					collectlist.add(shop);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取历史记录
	 */
	private void getRecordRemote() {
		new Thread(new Runnable() {		
			@Override
			public void run() {
				RequestParams requestParams = new RequestParams();
				requestParams.put("uid", "" + MyLoderApplication.uid);
				// Only the first page of up to 20 entries is requested.
				requestParams.put("page", "1");
				requestParams.put("page_size", "20");
				requestParams.put("time", new Date().getTime() + "");
				requestParams.put("sign", CommonUtils.signConstruct(
						requestParams.toString(),
						MyWaterIndentActivity.this));
				requestParams.put("a", "getMyCallWaterLog");
				requestParams.put("c", "waterShop");
				String responseStr;
				try {
					responseStr = HttpUtils.doPost(
							getString(R.string.serverurl), requestParams,
							"UTF-8");
					JSONObject responseJson = new JSONObject(responseStr);
					String resultCode = responseJson.getString("code");
					responseMessage = responseJson.getString("msg");
					Message msg = new Message();
					if (Integer.valueOf(resultCode) == 1) {
						// Written on this worker thread and read by fillInfoList on the main
						// thread after the message arrives.
						recorddata = responseJson.getJSONObject("data");
						msg.what = REMOTE_RECORD_SUCCESS;
					} else {
						recorddata = null;
						msg.what = REMOTE_FAILED;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 获取收藏列表
	 */
	private void getCollectWaterRemote() {
		// Shown before the thread starts. Both REMOTE_COLLECT_SUCCESS and REMOTE_FAILED dismiss
		// it.
		pdialog.show();
		new Thread(new Runnable() {		
			@Override
			public void run() {
				RequestParams requestParams = new RequestParams();
				requestParams.put("uid", "" + MyLoderApplication.uid);
				requestParams.put("page", "1");
				requestParams.put("page_size", "20");
				requestParams.put("time", new Date().getTime() + "");
				requestParams.put("sign", CommonUtils.signConstruct(
						requestParams.toString(),
						MyWaterIndentActivity.this));
				requestParams.put("a", "myList");
				requestParams.put("c", "water_shop_favorite");
				String responseStr;
				try {
					responseStr = HttpUtils.doPost(
							getString(R.string.serverurl), requestParams,
							"UTF-8");
					JSONObject responseJson = new JSONObject(responseStr);
					String resultCode = responseJson.getString("code");
					responseMessage = responseJson.getString("msg");
					Message msg = new Message();
					if (Integer.valueOf(resultCode) == 1) {
						collectdata = responseJson.getJSONObject("data");
						msg.what = REMOTE_COLLECT_SUCCESS;
					} else {
						collectdata = null;
						msg.what = REMOTE_FAILED;
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// The empty failure message lets the handler close the spinner when the
					// response is not valid JSON.
					handler.sendEmptyMessage(REMOTE_FAILED);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REMOTE_FAILED);
				}
			}
		}).start();
	}
	/**
	 * 填充历史记录
	 */
	private void fillInfoList() {
		try {
			if (recorddata != null) {
				JSONArray list = recorddata.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					WaterRecord record = new WaterRecord();
					JSONObject obj = list.getJSONObject(i);
					// id is the record's own id, which deleteRecord sends.
					record.setId(obj.getString("id"));
					record.setShopName(obj.getString("water_shop_name"));
					record.setShopid(obj.getString("water_shop_id"));
					String ctime = obj.getString("ctime");
					// Keeps only the part before the first space. For example, "abc def" has
					// indexOf(" ") equal to 3, so substring(0, 3) gives "abc". A value with no
					// space is kept whole.
					if(ctime.contains(" ")){
						record.setDate(ctime.substring(0, ctime.indexOf(" ")));	
					}else{
						record.setDate(ctime);
					}					
					recordlist.add(record);
				}
			}
			recordadapter.notifyDataSetChanged();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
	/**
	 * Converts dp to whole pixels with the display density. For example, 90 dp at density 2.0
	 * gives 180, and the cast truncates any fraction.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page and session started in onResume, under the page name
		// "SplashScreen".
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page and session that onPause ends, so the two must stay paired.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
}
