/*
 * Shows the signed-in user's shopping cart and lets them check items, settle the checked ones or
 * delete them. Cart loads and deletions run as HTTP posts on new worker threads, which only store
 * the result and post a message code. The Handler then updates the views on the UI thread.
 * fillList turns the stored JSONArray into ShoppingCarItem objects in infolist, which the adapter
 * also reads. A successful delete triggers a broadcast and a fresh load, so the list always comes
 * back from the server rather than being edited locally.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.pelritra.adapter.ShoppingCarListAdapter;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.ShoppingCarItem;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarListActivity extends Activity implements View.OnClickListener {

	private TextView returnicon;
	private SwipeMenuListView shoppingcarlistview;
	private TextView shopingcaredit;
	private Button login;
	private Button goshopping;
	private Button countbutton;
	private TextView totalprice;
	private LinearLayout emptylayout;
	private LinearLayout loadfailedlayout;
	private FrameLayout frameLayout;
	private TextView emptyremind;
	private LinearLayout loadinglayout;
	/**
	 * Built over infolist and totalprice, so filling infolist and calling notifyDataSetChanged is
	 * how the rows and the total refresh.
	 */
	private BaseAdapter adapter;
	/**
	 * Created once in init and only cleared and refilled after that, so the adapter keeps a
	 * reference to this same list.
	 */
	private List<ShoppingCarItem> infolist;
	/**
	 * Created in init on the UI thread, so handleMessage runs there even though the worker threads
	 * post to it.
	 */
	private Handler handler;
	/**
	 * Written by the load thread and read by fillList once the handler gets the message; it is
	 * null after any server code other than 1.
	 */
	private JSONArray data;
	/**
	 * getShopCarInfo sends this for server code 1, and 0 for any failure: 0 has no case of its
	 * own, so the handler's default branch shows the failure layout.
	 */
	private static final int GET_SHOP_CARINFO_SUCCESS=1;
	private static final int DELETE_SHOP_CARINFO_SUCCESS=2;
	private static final int LOGIN_REQUESTCODE=3;
	public static final int LOGIN_SUCCESS_RESULT=4;//登陆成功
	protected static final int SETTLEMENT_RESULT_REQUESTCODE = 2;
	private CheckBox checkall;
	private LinearLayout bottomBar;
	private AlertDialog dialog;

	/**
	 * False means the bottom button settles the checked items; true means it deletes them.
	 */
	private Boolean isEditing=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoppingcarlistactivity);
		init();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		bottomBar =(LinearLayout) findViewById(R.id.bottombar);
		loadinglayout = (LinearLayout) findViewById(R.id.loadinglayout);
		loadfailedlayout = (LinearLayout) findViewById(R.id.loadingfailedlayout);
		frameLayout = (FrameLayout) findViewById(R.id.shoppingcarcontainer);
		shoppingcarlistview = (SwipeMenuListView) findViewById(R.id.shoppingcarlistview);
		// Each row gets a single swipe action, a red delete item, so the click listener below only
		// ever sees menu index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        
        shoppingcarlistview.setMenuCreator(creator );
        shoppingcarlistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
                case 0:
                    // Deletes just this row's cart id through the single-id overload, whatever the
                    // checkbox states are.
                    deleteShopCarInfoRemote(infolist.get(position).getId());
                    break;
				}
			}
		});
        shoppingcarlistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
        	
        });
        
		returnicon = (TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		shopingcaredit = (TextView)findViewById(R.id.shopingcaredit);
		shopingcaredit.setOnClickListener(this);
		countbutton =(Button)findViewById(R.id.countbutton);
		countbutton.setOnClickListener(this);
		totalprice = (TextView)findViewById(R.id.totalprice);

		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Success hides the spinner and rebuilds the list from data.
				case GET_SHOP_CARINFO_SUCCESS:
					loadinglayout.setVisibility(View.INVISIBLE);
					fillList();
					break;
				case DELETE_SHOP_CARINFO_SUCCESS:
					// Sends the broadcast before reloading, so listeners are told right away and
					// this screen then reloads the cart from the server.
					sendBroadcast(new Intent("com.pelritra.tea.updateshopcarnum"));
					getShopCarInfo();
					break;
				default:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		};

		checkall=(CheckBox) findViewById(R.id.allcheckbox);
		// Ticking or clearing the "check all" box applies that state to every row and recomputes
		// the total.
		checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i("checkchanged", "checkeg:" + isChecked);
				changegoodscheckstate(isChecked);

			}
		});
		infolist = new ArrayList<ShoppingCarItem>();
		adapter = new ShoppingCarListAdapter(this, infolist,totalprice);
		shoppingcarlistview.setAdapter(adapter);
		// The cart is only fetched for a signed-in user; otherwise the empty layout is added with
		// only the login button shown, and a later login result reloads the cart through
		// onActivityResult.
		if(getSharedPreferences("USER_INFO", 0).getBoolean("loginstate", false)){
			getShopCarInfo();
		}else{
			loadinglayout.setVisibility(View.INVISIBLE);
			shoppingcarlistview.setVisibility(View.GONE);
			emptylayout = (LinearLayout) View.inflate(this, R.layout.shopcartempty, null);
			FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			emptyremind = (TextView) emptylayout.findViewById(R.id.emptyremind);
			emptyremind.setText("您未登录,请先登录");
			goshopping=(Button) emptylayout.findViewById(R.id.goshopping_button2);
			goshopping.setOnClickListener(this);
			goshopping.setVisibility(View.GONE);
			login = (Button) emptylayout.findViewById(R.id.loginbutton);
			login.setVisibility(View.VISIBLE);
			login.setOnClickListener(this);
			frameLayout.addView(emptylayout,lp);
		}
	}
	/**
	 * 获取购物车列表
	 */
	private void getShopCarInfo() {
		// When there is no network no thread starts and no message is sent, so the views stay as
		// they are.
		if(NetworkUtil.isNetworkConnected(this)){
			new Thread(new Runnable() {

				@Override
				public void run() {
					RequestParams params = new RequestParams();
					// uid, time and sign are put in first, so sign is computed from the params
					// string holding only uid and time; a and c are added after and are not part
					// of it.
					params.put("uid", MyLoderApplication.uid + "");
					params.put("time",new Date().getTime()+"");
					params.put("sign", CommonUtils.signConstruct(params.toString(), ShoppingCarListActivity.this));
					params.put("a", "getCartData");
					params.put("c", "shop_cart");

					try {
						String response=HttpUtils.doPost(getString(R.string.serverurl),params,"UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code=jsonObject.getString("code");
						// Any other server code leaves data null; a code that is not a number
						// makes Integer.valueOf throw NumberFormatException, which none of these
						// catch blocks handle.
						if(Integer.valueOf(code)==1){
							data=jsonObject.getJSONArray("data");
						}else{
							data=null;
						}
						// Code 1 reaches fillList, and any other code shows the failure layout.
						handler.sendEmptyMessage(Integer.valueOf(code)==1 ? GET_SHOP_CARINFO_SUCCESS : 0);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	/**
	 * Sets every row's checkbox to isChecked and sums price times quantity over all rows. Prices
	 * are stored with a leading "¥", so substring(1) removes it. Example: rows "¥12.5" x2 and "¥3"
	 * x1 give 25.0 + 3.0 = 28.0, shown as "¥28.0". When unchecking, tprice stays 0 and "¥0.0" is
	 * shown.
	 */
	protected void changegoodscheckstate(boolean isChecked) {
		float tprice=0,toldprice=0;
		Log.i("adapterconunt", "adaptercount"+adapter.getCount());
		for (int i = 0; i <adapter.getCount(); i++) {
			infolist.get(i).setCheckstate(isChecked);
			toldprice+=Float.valueOf(infolist.get(i).getOldprice().substring(1));
			if(isChecked) tprice+=Float.valueOf(infolist.get(i).getPrice().substring(1))*infolist.get(i).getGoodsNumber();
		}
		totalprice.setText("¥"+tprice);
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A settlement that returns RESULT_OK closes the cart. A login screen that returns
		// LOGIN_SUCCESS_RESULT (not RESULT_OK) reloads it.
		if(requestCode==SETTLEMENT_RESULT_REQUESTCODE){
			if(resultCode==RESULT_OK){
				finish();
			}
		}else if(requestCode==LOGIN_REQUESTCODE){
			if(resultCode==LOGIN_SUCCESS_RESULT){
				getShopCarInfo();
			}
		}
	}

	/**
	 * Runs only on the UI thread, through the handler. An empty array swaps in a newly inflated
	 * empty layout; a non-empty one hides any empty layout and rebuilds infolist.
	 */
	private void fillList() {
		Log.i("filllist", "filllist:"+data.length());
		if(data!=null){
			try {
				if(data.length()==0){
					shopingcaredit.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					shoppingcarlistview.setVisibility(View.GONE);
					// Each empty result inflates a new empty layout and adds it to the frame; the
					// field keeps only the newest one, which the non-empty branch hides.
					emptylayout = (LinearLayout) View.inflate(this, R.layout.shopcartempty, null);
					emptylayout.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
					goshopping=(Button) emptylayout.findViewById(R.id.goshopping_button2);
					goshopping.setOnClickListener(this);
					emptyremind = (TextView) emptylayout.findViewById(R.id.emptyremind);
					emptyremind.setText("购物车无商品");
					login = (Button) emptylayout.findViewById(R.id.loginbutton);
					if(getSharedPreferences("USER_INFO", 0).getBoolean("loginstate", false)){
						goshopping.setVisibility(View.VISIBLE);
						login.setVisibility(View.GONE);
					}else{
						login.setVisibility(View.VISIBLE);
						login.setOnClickListener(this);
					}
					frameLayout.addView(emptylayout,lp);

				}else{
					shopingcaredit.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.VISIBLE);
					if(emptylayout!=null){
						emptylayout.setVisibility(View.GONE);
					}
					shoppingcarlistview.setVisibility(View.VISIBLE);
					// Clearing first keeps reloads after a delete from adding rows twice; every
					// rebuilt item starts checked, so the footer total and settlement start with
					// the whole cart.
					infolist.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						ShoppingCarItem item = new ShoppingCarItem();
						item.setId(obj.getString("id"));
						item.setGoodsId(obj.getString("goods_id"));
						item.setImgurl(obj.getString("goods_img"));
						item.setGoodsname(obj.getString("goods_name"));
						// The "¥" prefix added here is what changegoodscheckstate strips off
						// before parsing.
						item.setPrice("¥"+obj.getString("goods_price"));
						item.setOldprice("¥"+obj.getString("original_price"));
						item.setAttribute(obj.getString("attribute_note"));
						item.setGoodsNumber(Integer.valueOf(obj.getString("goods_num")));
						item.setCheckstate(true);
						infolist.add(item);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(this, "数据获取出错", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * dp 转 px
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginbutton:
			startActivityForResult(new Intent(this,LoginActivity.class), LOGIN_REQUESTCODE);//跳转到登录页面
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.goshopping_button2:
			// Returns result code 5 to the activity that started this one before closing.
			setResult(5);
			finish();//返回主界面
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.shopingcaredit:
			// Edit mode switches the bottom button from settlement to delete, and
			// processCountOrDelete branches on the same flag.
			if(!isEditing){
				shopingcaredit.setText(getString(R.string.complete));
				countbutton.setText(getString(R.string.delete));
				isEditing=true;
			}else{
				shopingcaredit.setText(getString(R.string.edit));
				countbutton.setText(getString(R.string.count));
				isEditing=false;
			}
			break;
		case R.id.countbutton:
			processCountOrDelete();
			break;
		default:
			break;
		}
	}
	/**
	 * 处理结算和删除按钮点击事件
	 */
	private void processCountOrDelete() {
		// Settlement sends only the checked rows, each as a map with goodsid and goodsnum, in an
		// ArrayList put in the Bundle as a Serializable under "goodslist". When nothing is checked
		// only a toast is shown.
		if(!isEditing){
			int checkItemNum=0;
			Intent intent=new Intent(this,SettlementActivity.class);
			Bundle bundle=new Bundle();
			ArrayList<Map<String, Object>> goodslist = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < infolist.size(); i++) {
				if(infolist.get(i).getCheckstate()){
					Map<String,Object> map=new HashMap<String, Object>();
					map.put("goodsid",infolist.get(i).getGoodsId());
					map.put("goodsnum",infolist.get(i).getGoodsNumber());
					goodslist.add(map);
					checkItemNum++;
				}
			}
			if(checkItemNum>0){
				bundle.putSerializable("goodslist", goodslist);
				intent.putExtras(bundle);
				startActivityForResult(intent,SETTLEMENT_RESULT_REQUESTCODE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}else{
				Toast.makeText(this, "请选择需结算的商品", Toast.LENGTH_LONG).show();
			}
		}else{
			deleteShopCarInfo();
		}
	}
	/**
	 * 从购物车中删除商品信息
	 */
	private void deleteShopCarInfo() {
		int checkItemNum=0;
		for (int i = 0; i < infolist.size(); i++) {
			if(infolist.get(i).getCheckstate()){
				checkItemNum++;
			}
		}
		if(checkItemNum==0){
			Toast.makeText(this, "请选择需删除的商品" ,Toast.LENGTH_SHORT).show();
		}else{
			dialog = new AlertDialog.Builder(this,R.style.Dialog).create();
			// show() comes first because AlertDialog sets up its own layout when first shown;
			// setting the window content afterwards replaces that layout with the custom one.
			dialog.show();
			Window win = dialog.getWindow();
			win.setContentView(R.layout.alert_dialog);
			TextView dialogmessage = (TextView)win.findViewById(R.id.dialogmessage);
			dialogmessage.setText("确定删除购物车中的商品？");
			Button positive = (Button)win.findViewById(R.id.dialogpositive);
			Button nagetive = (Button)win.findViewById(R.id.dialognagetive);
			nagetive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteShopCarInfoRemote();
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
		}
	}
	/**
	 * 从远程服务器删除商品信息
	 */
	protected void deleteShopCarInfoRemote() {
		if(NetworkUtil.isNetworkConnected(this)){
			//把checkstate为true的id记录下来，后面需从远程服务器中删除
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", MyLoderApplication.uid + "");
					String ids="";
					for (int i = 0; i < infolist.size(); i++) {
						if(infolist.get(i).getCheckstate()){
							if(ids.length()>0){
								ids+=",";
							}
							ids+=infolist.get(i).getId();
						}
					}
					params.put("ids", ids);
					params.put("time",new Date().getTime()+"");
					params.put("sign", CommonUtils.signConstruct(params.toString(), ShoppingCarListActivity.this));
					params.put("a", "actDel");
					params.put("c", "shop_cart");
					try {
						String response=HttpUtils.doPost(getString(R.string.serverurl),params,"UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code=jsonObject.getString("code");
						Message msg=new Message();
						// Starts as 0 so that any code other than 1 reaches the handler's default
						// branch and shows the failure layout; the catch blocks post no message.
						msg.what=0;
						if(Integer.valueOf(code)==1){
							msg.what=DELETE_SHOP_CARINFO_SUCCESS;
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
	}

	/**
	 * 从远程服务器删除商品信息
	 */
	protected void deleteShopCarInfoRemote(final String gids) {
		if(NetworkUtil.isNetworkConnected(this)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", MyLoderApplication.uid + "");
					params.put("ids", gids);
					params.put("time",new Date().getTime()+"");
					params.put("sign", CommonUtils.signConstruct(params.toString(), ShoppingCarListActivity.this));
					params.put("a", "actDel");
					params.put("c", "shop_cart");
					try {
						String response=HttpUtils.doPost(getString(R.string.serverurl),params,"UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code=jsonObject.getString("code");
						Message msg=new Message();
						msg.what=0;
						if(Integer.valueOf(code)==1){
							msg.what=DELETE_SHOP_CARINFO_SUCCESS;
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
		MobclickAgent.onPageStart("SplashScreen"); 
		MobclickAgent.onResume(this);
	}
}
