/*
 * Shows the details of one order and lets the user cancel, confirm, delete or pay for it. onCreate
 * reads the order id and list position from the intent extras, and init wires the views, adapter
 * and a main-thread Handler before loadIndentDetail starts. Each server call runs on a worker
 * thread and posts a msg.what code to the Handler, which updates views or finishes with a result
 * holding the list position. The fields data and responseMessage carry each response from the
 * worker thread to the Handler. fillBaseInfo sets orderStatus, which deleteIndent reads to decide
 * whether deleting is allowed.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.GoodsInfo;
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

public class IndentDetailActivity extends Activity implements OnClickListener{
	private LinearLayout loadinglayout,loadfailedlayout;
	private TextView indentdate;//订单日期
	private TextView indentnumber;//订单编号
	private TextView paymethod;//支付方式
	private TextView indentstate;//订单状态
	private TextView receivername;//收件人名称
	private TextView receiverphone;//收件人电话
	private TextView receiveraddress;//收件人地址
	private TextView remark;//客户留言
	private TextView totalprice;//总价
	private TextView feedback_price;
	private TextView shipping_price;
	private Button delete;//删除订单
	private Button exchangeGoods;//换货退款
	private Button buyAgain;//再次购买
	private Button paynow;//立即支付
	private Button confirm;//确认收货
	private Button cancle;//取消订单
	
	private TextView returnicon;
	private Handler handler;
	/**
	 * Set by the worker thread in loadIndentDetail just before LOAD_SUCCESS is posted, then read
	 * by fillBaseInfo on the main thread; null after any non-success code.
	 */
	private JSONObject data;
	/**
	 * Holds the server's msg from the last request; the Handler's default branch toasts it when a
	 * request returns a code other than 1.
	 */
	private String responseMessage;
	private ListView goodslistview;
	private List<GoodsInfo> infolist;
	/**
	 * Static so that the static setListViewHeightBasedOnChildren can reach it; it is reassigned on
	 * each init.
	 */
	private static BaseAdapter adapter;
	private String indentId;
	/**
	 * Stays 0 until fillBaseInfo parses order_status, so a delete tapped before loading finishes
	 * is refused by deleteIndent.
	 */
	private int orderStatus = 0;
	/**
	 * Position of this order in the caller's list, returned unchanged in every result Intent so
	 * the caller can find the row.
	 */
	private int listItemIndex = 0;
	private LinearLayout layout1,layout2,layout3,layout4,layout5,layout6;
	
	/**
	 * Values of msg.what for the handler; they are also passed to setResult, where confirm and
	 * cancel each return the other's value: MyIndentActivity reads 5 as confirmed and 4 as
	 * cancelled.
	 */
	protected static final int LOAD_SUCCESS = 0x1;
	protected static final int NETWORK_EXCEPTION = 0x2;
	protected static final int DELETE_SUCCESS = 0x3;
	protected static final int INDENT_CONFIRM_SUCCESS = 0x4;
	protected static final int INDENT_CANCLE_SUCCESS = 0x5;

	private ImageLoader loader;
	private DisplayImageOptions options;
	private AlertDialog dialog;
	
	/**
	 * Indexed by the server's 1-based pay_id minus one: pay_id 2 gives alipay.
	 */
	public static int[] payType={R.string.cash_on_deliver,R.string.alipay,R.string.weixinpay};
	/**
	 * Indexed by the server's 1-based pay_type minus one: pay_type 1 gives payonline, 3 gives
	 * bank_pay.
	 */
	public static int[] payTypeids={R.string.payonline,R.string.payonreceived,R.string.bank_pay};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indentdetailactivity);
		// The launching Intent must carry extras; getExtras returns null otherwise, and the next
		// line would then throw.
		Bundle bundle = getIntent().getExtras();
		indentId = bundle.getString("indentId");
		listItemIndex = bundle.getInt("itemindex");
		Log.i("indentDetail","indentid:"+indentId);
		// init must follow setContentView, because it looks up views from that layout.
		init();
	}

	private void init() {
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.img1)
		.showImageOnLoading(R.drawable.img2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
		// Created on the main thread, so handleMessage runs there; worker threads post codes here
		// rather than touching views themselves.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case IndentDetailActivity.LOAD_SUCCESS:
					fillBaseInfo();
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					break;
				case IndentDetailActivity.NETWORK_EXCEPTION:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					break;
				case IndentDetailActivity.DELETE_SUCCESS:
					showToash("订单删除成功");
					// The deleted order's list position goes back to the caller under "itemindex"
					// before the screen closes.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("itemindex", listItemIndex);
					intent.putExtras(bundle);
					setResult(IndentDetailActivity.DELETE_SUCCESS, intent);
					finish();
					break;
				case INDENT_CONFIRM_SUCCESS:
					showToash("确认成功");
					Intent confirmIntent = new Intent();
					Bundle confirmBundle = new Bundle();
					confirmBundle.putInt("itemindex", listItemIndex);
					confirmIntent.putExtras(confirmBundle);
					setResult(IndentDetailActivity.INDENT_CANCLE_SUCCESS, confirmIntent);
					finish();
					break;
				case INDENT_CANCLE_SUCCESS:
					showToash("取消成功");
					Intent cancelIntent = new Intent();
					Bundle cancelBundle = new Bundle();
					cancelBundle.putInt("itemindex", listItemIndex);
					cancelIntent.putExtras(cancelBundle);
					setResult(IndentDetailActivity.INDENT_CONFIRM_SUCCESS, cancelIntent);
					finish();
					break;
				default:
					// Reached by msg.what 0, which the request threads send when the server code
					// is not 1.
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					showToash(responseMessage);
					break;
				}
			}
		};
		loadinglayout = (LinearLayout) findViewById(R.id.loadinglayout);
		loadfailedlayout = (LinearLayout) findViewById(R.id.loadingfailedlayout);
		
		indentdate = (TextView)findViewById(R.id.indentdate);
		indentnumber = (TextView)findViewById(R.id.indentnumber);
		paymethod = (TextView)findViewById(R.id.indentpaymethod);
		indentstate = (TextView)findViewById(R.id.indentsate);
		receivername = (TextView)findViewById(R.id.recievername);
		receiverphone = (TextView)findViewById(R.id.receiverphone);
		receiveraddress = (TextView)findViewById(R.id.receiveraddress);
		totalprice = (TextView)findViewById(R.id.totalprice);
		feedback_price = (TextView)findViewById(R.id.feedback);
		shipping_price = (TextView)findViewById(R.id.shippingfee);
		delete = (Button)findViewById(R.id.deleteindent_button);
		exchangeGoods = (Button)findViewById(R.id.extrange_button);
		buyAgain = (Button)findViewById(R.id.buy_again_button);
		cancle = (Button)findViewById(R.id.cancle_indent);
		paynow = (Button)findViewById(R.id.pay_now);
		confirm = (Button)findViewById(R.id.confirm_indent);
		cancle.setOnClickListener(this);
		paynow.setOnClickListener(this);
		confirm.setOnClickListener(this);
		delete.setOnClickListener(this);
		exchangeGoods.setOnClickListener(this);
		buyAgain.setOnClickListener(this);
		
		remark = (TextView)findViewById(R.id.indentremark);
		
		layout1 = (LinearLayout)findViewById(R.id.order_op_layout1);
		layout2 = (LinearLayout)findViewById(R.id.order_op_layout2);
		layout3 = (LinearLayout)findViewById(R.id.order_op_layout3);
		layout4 = (LinearLayout)findViewById(R.id.order_op_layout4);
		layout5 = (LinearLayout)findViewById(R.id.order_op_layout5);
		layout6 = (LinearLayout)findViewById(R.id.order_op_layout6);
		
		
		goodslistview = (ListView)findViewById(R.id.indentdetailgoodslist);
		returnicon = (TextView)findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});
		
		// Rows are added only by fillBaseInfo; the adapter below reads this list directly.
		infolist = new ArrayList<GoodsInfo>();
		adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Row views are inflated once and reused; the ViewHolder keeps their child lookups
				// so recycled rows skip findViewById.
				if(convertView==null){
					convertView = View.inflate(getApplicationContext(),R.layout.settlementlistitem, null);
					holder = new ViewHolder();
					holder.img = (ImageView)convertView.findViewById(R.id.itemimg);
					holder.name = (TextView)convertView.findViewById(R.id.itemname);
					holder.attribute = (TextView)convertView.findViewById(R.id.itemattribute);
					holder.price = (TextView)convertView.findViewById(R.id.itemprice);
					holder.number = (TextView)convertView.findViewById(R.id.itemnumber);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				// A null, empty or literal "null" URL shows the bundled default image instead of
				// loading one.
				if(infolist.get(position).getImg_url()!=null&&!infolist.get(position).getImg_url().equals("null")&&!infolist.get(position).getImg_url().equals("")){
					loader.displayImage(infolist.get(position).getImg_url(), holder.img, options);
				}else{
					holder.img.setImageResource(R.drawable.default120x90);
				}
				holder.name.setText(infolist.get(position).getName());
				holder.price.setText("¥"+infolist.get(position).getPrice());
				holder.attribute.setText(infolist.get(position).getAttribute());
				holder.number.setText("x"+infolist.get(position).getGoodsNum());
				return convertView;
			}
			

			@Override
			public long getItemId(int position) {
				// Every row reports id 0; rows are found by position only.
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
			
			class ViewHolder{
				ImageView img;
				TextView name;
				TextView attribute;
				TextView price;
				TextView number;
			}

		};
		goodslistview.setAdapter(adapter);
		// Called last so that the Handler, views and adapter all exist before a response can
		// arrive.
		loadIndentDetail();
	}
	
	private void loadIndentDetail() {
		// With no connection no request is made: the failure layout is shown at once instead of
		// the loading one.
		if(!NetworkUtil.isNetworkConnected(this)){
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);
		}else{
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The sign is computed from params.toString() while only uid, order_id and
					// time are in it; c and a are added after, so they are not part of the signed
					// text.
					RequestParams params = new RequestParams();
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("order_id", indentId);
					params.put("time", new Date().getTime() + "");
					params.put("sign", CommonUtils.signConstruct(params.toString(), IndentDetailActivity.this));
					params.put("c", "order");
					params.put("a", "getOrderInfo");
					try {
						// Blocking POST, so it must stay off the main thread; the response is
						// expected to be JSON with code, msg and, on success, data.
						String response = HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// Any code other than 1 is sent as 0, which no case matches, so it reaches
						// the default branch, which toasts the server's msg.
						msg.what = 0;
						if(Integer.valueOf(code) == 1){
							//成功
							msg.what = IndentDetailActivity.LOAD_SUCCESS;
							// Assigned before sendMessage so fillBaseInfo sees the new object when
							// it handles LOAD_SUCCESS.
							data = jsonObject.getJSONObject("data");
						}else{
							data = null;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(IndentDetailActivity.NETWORK_EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(IndentDetailActivity.NETWORK_EXCEPTION);
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on the main thread for LOAD_SUCCESS and fills the views from data; any missing key
	 * raises a JSONException, which stops the fill at that point.
	 */
	private void fillBaseInfo() {
		
		try {
			if(data != null){
				//fill data
				indentnumber.setText(this.data.getString("id"));//订单编号
				String time = this.data.getString("ctime");
				// Keeps the text before the first space of ctime, so a value "day time" shows
				// "day"; ctime must contain a space.
				indentdate.setText(time.substring(0, time.indexOf(" ")));

				paymethod.setText(getString(payTypeids[Integer.valueOf(this.data.getString("pay_type"))-1]));
				// pay_status is used directly as an index into MyIndentActivity.payStatusIds, with
				// no offset.
				if(Integer.valueOf(this.data.getString("pay_status"))==1){
					indentdate.setTextColor(getResources().getColor(R.color.green_back));
					// A paid order reads as its status followed by 【pay method and pay_time】, the
					// method taken from pay_id through payType.
					indentstate.setText(getString(MyIndentActivity.payStatusIds[Integer.valueOf(this.data.getString("pay_status"))])+"【"+getString(payType[Integer.valueOf(this.data.getString("pay_id"))-1])+" "+this.data.getString("pay_time")+"】");
				}else{
					indentstate.setText(getString(MyIndentActivity.payStatusIds[Integer.valueOf(this.data.getString("pay_status"))]));
				}
				receivername.setText(this.data.getString("realname"));
				orderStatus = Integer.valueOf(this.data.getString("order_status"));
				receiveraddress.setText("　　　"+this.data.getString("address"));
				// The remark view is left as it is when the server sends no remark, an empty one
				// or the text "null".
				if(this.data.getString("remark") != null && !this.data.getString("remark").equals("null") && !this.data.getString("remark").equals("")){
					remark.setText(this.data.getString("remark"));
				}
				
				if(this.data.getString("pay_status").equals("1")){
					indentstate.setTextColor(getResources().getColor(R.color.green_back));
				}
				receiverphone.setText(this.data.getString("phone"));
				totalprice.setText("¥"+this.data.getString("total_price"));
				shipping_price.setText("¥"+this.data.getString("shipping_price"));
				JSONArray goodslist = this.data.getJSONArray("goods_list");
				// Each goods_list entry becomes a GoodsInfo row; they are appended to infolist,
				// then the adapter is told to redraw.
				for(int j=0;j<goodslist.length();j++){
					JSONObject gobj = goodslist.getJSONObject(j);
					GoodsInfo goods = new GoodsInfo();
					goods.setId(gobj.getString("goods_id"));
					goods.setName(gobj.getString("goods_name"));
					goods.setAttribute(gobj.getString("goods_attribute_note"));
					goods.setPrice(gobj.getString("goods_price"));
					goods.setOldprice(gobj.getString("original_price"));
					goods.setGoodsNum(gobj.getString("goods_num"));
					goods.setImg_url(gobj.getString("goods_img"));
					infolist.add(goods);
				}
				adapter.notifyDataSetChanged();
				// Runs after notifyDataSetChanged so the height is measured from the new rows.
				setListViewHeightBasedOnChildren(goodslistview);
				// show the operation layouts that apply to the order status
				switch(Integer.valueOf(this.data.getString("order_status"))){
				case 1:
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.GONE);
					layout4.setVisibility(View.VISIBLE);
					layout5.setVisibility(View.GONE);
					layout6.setVisibility(View.VISIBLE);
					break;
				case 2:
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.GONE);
					layout4.setVisibility(View.VISIBLE);
					layout5.setVisibility(View.GONE);
					layout6.setVisibility(View.GONE);
					break;
				case 3:
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.GONE);
					layout4.setVisibility(View.GONE);
					layout5.setVisibility(View.VISIBLE);
					layout6.setVisibility(View.GONE);
					break;
				case 4:
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.VISIBLE);
					layout4.setVisibility(View.GONE);
					layout5.setVisibility(View.GONE);
					layout6.setVisibility(View.GONE);
					break;
				case 5:
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.GONE);
					layout4.setVisibility(View.GONE);
					layout5.setVisibility(View.GONE);
					layout6.setVisibility(View.GONE);
					break;
				case 6:
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.GONE);
					layout4.setVisibility(View.VISIBLE);
					layout5.setVisibility(View.GONE);
					layout6.setVisibility(View.GONE);
					break;
				default:
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.GONE);
					layout4.setVisibility(View.GONE);
					layout5.setVisibility(View.GONE);
					layout6.setVisibility(View.GONE);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page name matches onResume's onPageStart, so the analytics start and end calls pair
		// up.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Sets the ListView's height to fit every row so it shows all items without scrolling within
	 * itself. Each row is built through the adapter and measured with measure(0, 0), which leaves
	 * size unconstrained; dividers are added between rows. For 3 rows of 100 px and a 2 px
	 * divider: 300 + 2 × 2 = 304 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {  
        // Returns without change when the list or the static adapter is not set.
        if (listView == null || adapter == null) { 
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);  
            listItem.measure(0, 0); 
            totalHeight += listItem.getMeasuredHeight();  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));  
        listView.setLayoutParams(params);  
    }
	private void showToash(String string) {
		// 500 is passed as the duration argument.
		Toast.makeText(this, string, 500).show();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; clicks on the exchange and buy-again buttons match no case, so
		// nothing happens for them.
		switch(v.getId()){
		case R.id.deleteindent_button:
			deleteIndent();
			break;
		case R.id.cancle_indent:
			//取消订单
			cancleIndentRemote();
			break;
		case R.id.confirm_indent:
			confirmOrder();
			//确认收货
			break;
		case R.id.pay_now:
			//立即支付
			payIndent();
			break;
		}
	}

	/**
	 * Requests the cancel action for this order on a worker thread; code 1 posts
	 * INDENT_CANCLE_SUCCESS, any other code posts 0 so the server msg is toasted.
	 */
	protected void cancleIndentRemote() {
		if(!NetworkUtil.isNetworkConnected(this)){
			showToash("网络连接不可用");
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("id", indentId);
					params.put("time", new Date().getTime() + "");
					// As in loadIndentDetail, the sign covers only uid, id and time; c and a are
					// added after it.
					params.put("sign", CommonUtils.signConstruct(params.toString(), IndentDetailActivity.this));
					params.put("c", "order");
					params.put("a", "cancel");
					try {
						String response = HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// 0 matches no case: a failure code reaches the default branch.
						msg.what = 0;
						if(Integer.valueOf(code) == 1){
							//成功
							msg.what = IndentDetailActivity.INDENT_CANCLE_SUCCESS;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(IndentDetailActivity.NETWORK_EXCEPTION);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

	}).start();
	}}
	
	/**
	 * Asks the server to confirm the order (action actConfirmTake) on a worker thread; code 1
	 * posts INDENT_CONFIRM_SUCCESS, others post 0.
	 */
	public void confirmOrder(){
		if(!NetworkUtil.isNetworkConnected(this)){
			showToash("网络连接不可用");
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("id", indentId);
					// time is put as a long here, where the other requests send it as a string.
					params.put("time", new Date().getTime());
					params.put("sign", CommonUtils.signConstruct(params.toString(), IndentDetailActivity.this));
					params.put("c", "order");
					params.put("a", "actConfirmTake");
					try {
						String response = HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// 0 matches no case: a failure code reaches the default branch.
						msg.what = 0;
						if(Integer.valueOf(code) == 1){
							//成功
							msg.what = IndentDetailActivity.INDENT_CONFIRM_SUCCESS;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(IndentDetailActivity.NETWORK_EXCEPTION);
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
	 * Opens PayActivity with this order's id under "orderId" and finishes this screen, so going
	 * back does not return to it.
	 */
	public void payIndent(){
		Intent intent = new Intent(this,PayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderId", indentId);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		finish();
	}
	
	/**
	 * Opens CommontsEditActivity for this order; unlike payIndent it keeps this screen open.
	 */
	private void gotoCommontsPage(){
		Intent intent = new Intent(this,CommontsEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("indentId", indentId);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		
	}
	
	private void deleteIndent() {
		// only orders in status 1, 4 or 5 may be deleted; ask for confirmation first
		if(orderStatus !=1 && orderStatus !=4 && orderStatus !=5){
			showToash("订单不可删除");
		}else{
			// The dialog is shown before setContentView, because an AlertDialog installs its own
			// content when first shown, which would replace a layout set earlier.
			dialog = new AlertDialog.Builder(this,R.style.Dialog).create();
			dialog.show();
			Window win = dialog.getWindow();
			win.setContentView(R.layout.alert_dialog);
			TextView tv = (TextView)win.findViewById(R.id.dialogmessage);
			tv.setText("确定要删除订单？");
			Button positive = (Button)win.findViewById(R.id.dialogpositive);
			Button nagetive = (Button)win.findViewById(R.id.dialognagetive);
			nagetive.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Confirming starts the delete request; on success the Handler finishes the activity
			// with DELETE_SUCCESS.
			positive.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteIndentRemote();
				}
			});
			// A touch outside the dialog dismisses it, the same as the negative button.
			dialog.setCanceledOnTouchOutside(true);
		}

	}
	/**
	 * Requests deletion (action actDelete) on a worker thread; code 1 posts DELETE_SUCCESS, others
	 * post 0.
	 */
	protected void deleteIndentRemote() {
		if(!NetworkUtil.isNetworkConnected(this)){
			showToash("网络连接不可用");
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("id", indentId);
					params.put("time", new Date().getTime() + "");
					params.put("sign", CommonUtils.signConstruct(params.toString(), IndentDetailActivity.this));
					params.put("c", "order");
					params.put("a", "actDelete");
					try {
						String response = HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject = new JSONObject(response);
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Log.i("resultmessage", "message :" + responseMessage);
						Message msg = new Message();
						// 0 matches no case: a failure code reaches the default branch.
						msg.what = 0;
						if(Integer.valueOf(code) == 1){
							//成功
							msg.what = IndentDetailActivity.DELETE_SUCCESS;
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
		
	}}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPageEnd and onPause calls in onPause for analytics page timing.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
}
