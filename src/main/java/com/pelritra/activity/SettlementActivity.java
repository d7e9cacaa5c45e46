/*
 * Runs a checkout screen for the cart items passed in the "goodslist" extra: it asks the server
 * for a checkout preview, shows the items, the totals, the default receiver and the shipping
 * method, and then submits the order. onCreate reads the extra and calls init, which builds the
 * views, the adapter and the UI-thread handler, then starts getGoodsInfo. Each network call runs
 * on its own thread, stores its reply in a field (data, checkdata or cashcheckdata) and then posts
 * a message code. The handler then fills the list or opens the payment screen. Rows in goodslist
 * and in the server's goods_list are matched by index, and the address and shipping pickers can
 * replace the receiver and shipping fields before submission.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the three views that init registers with this listener: the receiver edit
 * link, the confirm button and the shipping text.
 */
public class SettlementActivity extends Activity implements View.OnClickListener{

	private ImageLoader loader;
	private DisplayImageOptions options;
	private LinearLayout loadinglayout;
	private LinearLayout loadfailedlayout;
	
	private TextView receivername;
	private TextView receiverphone;
	private TextView receiveraddress;
	private TextView editreceiver;
	
	private RadioGroup payTypeGroup;
	
	private TextView totalprice;
	private TextView translatefee;
	/**
	 * The adapter is static so that the static setListViewHeightBasedOnChildren can reach it, and
	 * it always holds the instance made by the latest init call.
	 */
	private static BaseAdapter adapter;
	/**
	 * Filled by fillList in the server's goods_list order; getView reads the same position from
	 * both infolist and goodslist, so the two lists must stay aligned by index.
	 */
	private List<GoodsInfo> infolist;
	
	private Button confirmbutton;
	
	/**
	 * Each map carries "goodsid" and "goodsnum"; goodsnum is read with toString and parsed as an
	 * int when totals are computed.
	 */
	private ArrayList<HashMap<String, Object>> goodslist;
	private ListView goodslistview;
	
	/**
	 * The "msg" text of the last server reply, written on a worker thread and shown by the
	 * handler's default branch.
	 */
	private String responseMessage;
	
	/**
	 * Holds the "data" object of a successful preview reply; fillList reads it on the UI thread
	 * after LOAD_SUCCESS arrives.
	 */
	private JSONObject data;
	/**
	 * Holds the online-pay submission reply; processCheckData reads its order_id.
	 */
	private JSONObject checkdata;
	/**
	 * Holds the cash-pay submission reply; goCashPaySuccess reads its order_id.
	 */
	private JSONObject cashcheckdata;
	
	private EditText leavemsgedit;
	private static final int MAX_MESSAGE_LENGTH=60;
	private TextView edittextnum;
	
	private TextView returnicon;
	
	/**
	 * Set from the preview's default_address or from the address picker's result, and sent as they
	 * are with each submission; they stay null if neither source supplies them.
	 */
	private String province,city,area;
	
	/**
	 * The shipping id as a string: from shipping_info.id in the preview, or from the picker's int
	 * id turned into text.
	 */
	private String shipping_type;
	/**
	 * These request codes tell the two picker results apart in onActivityResult.
	 */
	private static final int MODIFY_RECEIVERADD_REQUESTCODE=1;
	private static final int MODIFY_SHIPPING_REQUESTCODE=2;
	private TextView shippingtypeText;
	
	private ScrollView mScroll;
	
	/**
	 * These codes drive the handler; 0 is left for a reply whose code is not 1.
	 */
	private static final int LOAD_SUCCESS=1;
	private static final int SHOPING_CHECKOUT_SUCCESS=2;
	protected static final int SHOPING_ONLINE_CHECKOUT_SUCCESS = 3;
	private static final int NETWORK_EXCEPTION=4;
	
	
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settlementactivity);
		
		// The launching intent must carry extras; getExtras returns null when there are none, and
		// this cast would then throw.
		goodslist=(ArrayList<HashMap<String, Object>>) getIntent().getExtras().getSerializable("goodslist");
		
		// init must run after setContentView, because every findViewById in it looks up this
		// layout.
		init();
	}

	private void init() {
		
		// The same placeholder shows while a row image loads and when it fails; RGB_565 uses 2
		// bytes per pixel instead of 4.
		options =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default120x90)
		.showImageOnFail(R.drawable.default120x90)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		loader=ImageLoader.getInstance();
		
		// This handler is created on the UI thread, so the worker threads hand results to it. They
		// set data, checkdata or cashcheckdata before sending the message. A server code other than
		// 1 leaves msg.what at 0, and the default branch shows the server's msg text.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOAD_SUCCESS:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					// fillList changes views, so it runs here on the UI thread and not on the
					// worker that parsed the reply.
					fillList();
					break;
				case SHOPING_CHECKOUT_SUCCESS:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					showToash("订单提交成功");
					// The order confirmation toast is shown first, then the cash result screen is
					// opened and this activity finishes.
					goCashPaySuccess();
					break;
				case SHOPING_ONLINE_CHECKOUT_SUCCESS:
					processCheckData();
					break;
				case NETWORK_EXCEPTION:
					loadinglayout.setVisibility(View.INVISIBLE);
					showToash("网络异常");
					break;
				default:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					showToash(responseMessage);
					break;
				}
			}
		};
		
		receivername=(TextView)findViewById(R.id.receivername);
		receiverphone=(TextView)findViewById(R.id.receiverphone);
		receiveraddress=(TextView)findViewById(R.id.receiveraddress);
		editreceiver=(TextView)findViewById(R.id.editreceiveraddress);
		editreceiver.setOnClickListener(this);
		payTypeGroup=(RadioGroup)findViewById(R.id.pay_type_group);
		
		totalprice=(TextView)findViewById(R.id.totalprice);
		translatefee=(TextView)findViewById(R.id.translatefee);
		
		mScroll=(ScrollView)findViewById(R.id.settlementscroll);
		
		loadinglayout=(LinearLayout)findViewById(R.id.loadinglayout);
		loadfailedlayout=(LinearLayout)findViewById(R.id.loadingfailedlayout);

		confirmbutton=(Button)findViewById(R.id.confirmbutton);
		confirmbutton.setOnClickListener(this);
		
		goodslistview=(ListView)findViewById(R.id.settlegoodslist);
		
		edittextnum=(TextView)findViewById(R.id.edittextnum);
		
		shippingtypeText=(TextView)findViewById(R.id.shipping_type_text);
		shippingtypeText.setOnClickListener(this);
		
		leavemsgedit=(EditText)findViewById(R.id.add_content);
		leavemsgedit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp=s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the current length against the limit, for example "12/60"
				// after twelve characters.
				edittextnum.setText(s.length()+"/"+MAX_MESSAGE_LENGTH);
				selectionStart=leavemsgedit.getSelectionStart();
				selectionEnd=leavemsgedit.getSelectionEnd();
				// When temp is longer than MAX_MESSAGE_LENGTH (60), the character just before the cursor
				// is removed and the cursor position is put back.
				if(temp.length()>MAX_MESSAGE_LENGTH)
				{
					// Deleting from selectionStart-1 to selectionEnd removes the character just
					// typed, or the whole selection plus the character before it.
					s.delete(selectionStart-1, selectionEnd);
					int tempSelection=selectionEnd;
					leavemsgedit.setText(s);
					leavemsgedit.setSelection(tempSelection);
					Toast.makeText(getApplicationContext(), "留言最多和输入"+MAX_MESSAGE_LENGTH+"个字", 500).show();
				}
			}
		});
		// Drops focus from the message box so the page does not open with it focused.
		leavemsgedit.clearFocus();
		returnicon=(TextView)findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slides the screen out to the right before finishing, the reverse of the forward
				// transitions used elsewhere.
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				finish();
			}
		});
		
		infolist=new ArrayList<GoodsInfo>();
		adapter=new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				ViewHolder holder=null;
				
				// A row is inflated only when there is no recycled view; the holder is kept in the
				// tag so that recycled rows skip findViewById.
				if(convertView==null)
				{
					convertView=View.inflate(getApplicationContext(), R.layout.settlementlistitem, null);
					holder=new ViewHolder();
					holder.img=(ImageView)convertView.findViewById(R.id.itemimg);
					holder.name=(TextView)convertView.findViewById(R.id.itemname);
					holder.attribute=(TextView)convertView.findViewById(R.id.itemattribute);
					holder.price=(TextView)convertView.findViewById(R.id.itemprice);
					holder.number=(TextView)convertView.findViewById(R.id.itemnumber);
					convertView.setTag(holder);
				}
				else
				{
					holder=(ViewHolder)convertView.getTag();
				}
				
				// The image loads asynchronously with the shared options, so the placeholder shows
				// until the bitmap arrives.
				loader.displayImage(infolist.get(position).getImg_url(), holder.img,options);
				holder.name.setText(infolist.get(position).getName());
				holder.price.setText(infolist.get(position).getPrice());
				holder.attribute.setText(infolist.get(position).getAttribute());
				// The quantity comes from goodslist at the same position; for example, a goodsnum
				// of 3 shows as "x3".
				holder.number.setText("x"+goodslist.get(position).get("goodsnum").toString());
				
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				// Every row returns id 0; nothing in this screen reads the ids.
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
		
		// The load starts last, because its reply fills the views and the adapter created above.
		getGoodsInfo();
	}

	/**
	 * Broadcasts a cart-count update, returns RESULT_OK to the caller, then opens CashPayActivity
	 * with the order_id from cashcheckdata; if order_id is missing, the JSONException is caught
	 * and this screen stays open.
	 */
	protected void goCashPaySuccess() {
		sendBroadcast(new Intent("com.pelritra.tea.updateshopcarnum"));
		setResult(RESULT_OK);
		Intent intent=new Intent(SettlementActivity.this,CashPayActivity.class);
		Bundle bundle=new Bundle();
		try {
			bundle.putString("orderId",cashcheckdata.getString("order_id"));
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The online counterpart of goCashPaySuccess: it passes checkdata's order_id to PayActivity.
	 * The broadcast after finish still goes out, because finish only schedules the close.
	 */
	protected void processCheckData() {
		String orderId;
		try {
			orderId=checkdata.getString("order_id");
			Intent intent=new Intent(SettlementActivity.this,PayActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("orderId",orderId);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			setResult(RESULT_OK);
			finish();
			sendBroadcast(new Intent("com.pelritra.tea.updateshopcarnum"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the checkout preview. With no network it only shows a toast, and the loading layout
	 * is left as it is. If parsing or I/O fails, NETWORK_EXCEPTION hides the loading layout.
	 */
	private void getGoodsInfo() {
		if(!NetworkUtil.isNetworkConnected(SettlementActivity.this))
		{
			showToash("网络连接不可用");
		}
		else
		{
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params=new RequestParams();
					params.put("uid",""+MyLoderApplication.uid);
					// The ids and quantities are joined with commas in goodslist order; for
					// example, items 5×2 and 9×1 give goods_ids "5,9" and goods_numbers "2,1".
					String goodsids="";
					StringBuilder goodsnumbers=new StringBuilder();
					for(int i=0;i<goodslist.size();i++)
					{
						if(i==0)
						{
							goodsids+=goodslist.get(i).get("goodsid");
							goodsnumbers.append(goodslist.get(i).get("goodsnum"));
						}
						else
						{
							goodsids+=","+goodslist.get(i).get("goodsid");
							goodsnumbers.append(","+goodslist.get(i).get("goodsnum"));
						}
					}
					params.put("goods_ids",goodsids);
					params.put("goods_numbers",goodsnumbers.toString());
					params.put("time",""+(new Date()).getTime());
					// The sign is built from params.toString() at this point, so uid, the goods,
					// the quantities and the time are covered, while c and a are added afterwards
					// and left out; moving these puts would change the signed text.
					params.put("sign",CommonUtils.signConstruct(params.toString(),SettlementActivity.this));
					params.put("c","shop_cart");
					params.put("a","checkout");
					
					try {	
						String jsonstr=HttpUtils.doPost(getString(R.string.serverurl),params,"UTF-8");
						JSONObject jsonObject = new JSONObject(jsonstr);
						String code = jsonObject.getString("code");
						responseMessage=jsonObject.getString("msg");
						Log.i("resultmessage", "message :"+responseMessage);
						Message msg=new Message();
						msg.what=0;
						// Only code 1 counts as success, and data is assigned before sendMessage
						// so that the handler finds it set.
						if(Integer.valueOf(code)==1)
						{
							msg.what=LOAD_SUCCESS;
							data=jsonObject.getJSONObject("data");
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
	
	/**
	 * Builds a GoodsInfo for each preview item and sums the price times the quantity; for example,
	 * goods_price "12.5" with goodsnum 2 adds 25.0, which shows as "¥25.0".
	 */
	private void fillList()
	{
		if(data!=null)
		{
			Log.i("fillList", "fillList");
			float totalpricef=0;//总价
			float totaloldpricef=0;//原价总价
			try {
				JSONArray list = data.getJSONArray("goods_list");
				for (int i=0;i<list.length();i++) 
				{
					JSONObject obj = list.getJSONObject(i);
					
					GoodsInfo goods=new GoodsInfo();
					goods.setId(obj.getString("id"));
					goods.setName(obj.getString("goods_name"));
					goods.setImg_url(obj.getString("goods_img"));
					// The stored price carries a "¥" prefix for display, so the totals below parse
					// the raw goods_price instead.
					goods.setPrice("¥"+obj.getString("goods_price"));
					goods.setAttribute(obj.getString("attribute_note"));
					goods.setOldprice(obj.getString("original_price"));
					infolist.add(goods);
					
					float originalPrice=Float.valueOf(obj.getString("original_price"));
					// The quantity is taken from goodslist at the same index i, which assumes the
					// server returns the items in the order and number they were sent.
					totaloldpricef+=Integer.valueOf(goodslist.get(i).get("goodsnum").toString())*originalPrice;
					
					float price=Float.valueOf(obj.getString("goods_price"));
					totalpricef+=Integer.valueOf(goodslist.get(i).get("goodsnum").toString())*price;
				}
				
				// isNull is true for a key that is absent or JSON null; each field is set only
				// when present, so any other field keeps its current text.
				if(!data.isNull("default_address"))
				{
					JSONObject defaultAddress=data.getJSONObject("default_address");
					if(!defaultAddress.isNull("realname"))
					{
						receivername.setText(defaultAddress.getString("realname"));
					}
					if(!defaultAddress.isNull("phone"))
					{
						receiverphone.setText(defaultAddress.getString("phone"));
					}
					if(!defaultAddress.isNull("address"))
					{
						receiveraddress.setText(defaultAddress.getString("address"));
					}
					if(!defaultAddress.isNull("province"))
					{
						province=defaultAddress.getString("province");
					}
					if(!defaultAddress.isNull("city"))
					{
						city=defaultAddress.getString("city");
					}
					if(!defaultAddress.isNull("area"))
					{
						area=defaultAddress.getString("area");
					}
				}
				
				totalprice.setText("¥"+totalpricef);
				
				// shipping_info is required here; if it is absent, the JSONException skips the
				// shipping text, the adapter refresh and the height fix below, although the total
				// is already shown.
				JSONObject shippinginfo=data.getJSONObject("shipping_info");
				shipping_type=shippinginfo.getString("id");
				shippingtypeText.setText(shippinginfo.getString("name"));
				
				adapter.notifyDataSetChanged();
				// The list sits inside a ScrollView, so it is given the full height of its rows
				// and the page, not the list, does the scrolling.
				setListViewHeightBasedOnChildren(goodslistview);
				
				// Puts the page near its top once the list height has changed.
				mScroll.smoothScrollTo(0, 20);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Measures each row with a zero spec, which is UNSPECIFIED, and adds the divider gaps; for
	 * example, three rows of 100px with a 2px divider give 300 + 2×2 = 304px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {   
        if(listView==null || adapter==null)  
            return;  
        
        int totalHeight = 0;    
        for(int i = 0, len = adapter.getCount(); i < len; i++) {   
            View listItem = adapter.getView(i, null, listView);  
            listItem.measure(0, 0);   
            totalHeight += listItem.getMeasuredHeight();   
        }    
    
        ViewGroup.LayoutParams params = listView.getLayoutParams();    
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));     

        listView.setLayoutParams(params);   
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==MODIFY_RECEIVERADD_REQUESTCODE){
			if(resultCode==RESULT_OK){
				Bundle bundle=data.getExtras();
				receivername.setText(bundle.getString("realname"));
				receiverphone.setText(bundle.getString("phone"));
				receiveraddress.setText(bundle.getString("address"));
				province=bundle.getString("province");
				city=bundle.getString("city");
				area=bundle.getString("area");
			}
		}
		else if(requestCode==MODIFY_SHIPPING_REQUESTCODE){
			if(resultCode==RESULT_OK){
				Bundle bundle=data.getExtras();
				shipping_type=""+bundle.getInt("id");
				shippingtypeText.setText(bundle.getString("name"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.editreceiveraddress:
			Bundle bundle=new Bundle();
			// Opens the address list with isChoosing set to true, and the chosen address comes
			// back through MODIFY_RECEIVERADD_REQUESTCODE.
			bundle.putBoolean("isChoosing",true);
			Intent intent=new Intent(SettlementActivity.this,ReceiverAddresssActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent,MODIFY_RECEIVERADD_REQUESTCODE);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.confirmbutton:
			confirmSettlement();
			break;
		case R.id.shipping_type_text:
			Intent shippingIntent=new Intent(SettlementActivity.this,ShippingTypeActivity.class);
			startActivityForResult(shippingIntent, MODIFY_SHIPPING_REQUESTCODE);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		default:
			break;
		}
	}

	/**
	 * 结算提交
	 */
	private void confirmSettlement() {
		
		// Any checked button other than payonline, including none at all, leads to the cash path.
		if(payTypeGroup.getCheckedRadioButtonId()==R.id.payonline)
		{
			submitOnlinePay();
		}
		else
		{
			submitCashPay();
		}
	}

	/**
	 * Submits with pay_type "1" and action actCheckout; the receiver, remark and region values are
	 * read when the thread runs, not when the button is clicked.
	 */
	private void submitOnlinePay() {
		if(!NetworkUtil.isNetworkConnected(SettlementActivity.this))
		{
			showToash("网络连接不可用");
		}
		else
		{
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params=new RequestParams();
					params.put("uid",""+MyLoderApplication.uid);
					params.put("pay_type","1");
					params.put("province",province);
					params.put("city",city);
					params.put("area",area);
					params.put("shipping_type",shipping_type);
					params.put("realname",receivername.getText().toString());
					params.put("address",receiveraddress.getText().toString());
					params.put("phone",receiverphone.getText().toString());
					params.put("remark",leavemsgedit.getText().toString());
					
					StringBuilder goodsids=new StringBuilder();
					StringBuilder goodsnumbers=new StringBuilder();
					for(int i=0;i<goodslist.size();i++)
					{
						if(i==0)
						{
							goodsids.append(goodslist.get(i).get("goodsid"));
							goodsnumbers.append(goodslist.get(i).get("goodsnum"));
						}
						else
						{
							goodsids.append(","+goodslist.get(i).get("goodsid"));
							goodsnumbers.append(","+goodslist.get(i).get("goodsnum"));
						}
					}
					
					params.put("goods_ids",goodsids.toString());
					params.put("goods_numbers",goodsnumbers.toString());
					params.put("time",""+(new Date()).getTime());
					// As in the preview, the sign covers every field put so far, including the
					// receiver and remark, but not c and a.
					params.put("sign",CommonUtils.signConstruct(params.toString(),SettlementActivity.this));
					params.put("c","shop_cart");
					params.put("a","actCheckout");
					
					try {	
						String jsonstr=HttpUtils.doPost(getString(R.string.serverurl),params,"UTF-8");
						JSONObject jsonObject = new JSONObject(jsonstr);
						String code = jsonObject.getString("code");
						responseMessage=jsonObject.getString("msg");
						Log.i("resultmessage", "message :"+responseMessage);
						Message msg=new Message();
						msg.what=0;
						// On success, checkdata is stored before the message is sent, so
						// processCheckData can read order_id from it.
						if(Integer.valueOf(code)==1)
						{
							checkdata=jsonObject.getJSONObject("data");
							msg.what = SHOPING_ONLINE_CHECKOUT_SUCCESS;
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

	/**
	 * Matches submitOnlinePay except that it uses pay_type "2", stores its reply in cashcheckdata
	 * and sends SHOPING_CHECKOUT_SUCCESS.
	 */
	private void submitCashPay() {
		if(!NetworkUtil.isNetworkConnected(SettlementActivity.this))
		{
			showToash("网络连接不可用");
		}
		else
		{
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params=new RequestParams();
					params.put("uid",""+MyLoderApplication.uid);
					params.put("pay_type","2");
					params.put("province",province);
					params.put("city",city);
					params.put("area",area);
					params.put("shipping_type",shipping_type);
					params.put("realname",receivername.getText().toString());
					params.put("address",receiveraddress.getText().toString());
					params.put("phone",receiverphone.getText().toString());
					params.put("remark",leavemsgedit.getText().toString());
					
					StringBuilder goodsids=new StringBuilder();
					StringBuilder goodsnumbers=new StringBuilder();
					for(int i=0;i<goodslist.size();i++)
					{
						if(i==0)
						{
							goodsids.append(goodslist.get(i).get("goodsid"));
							goodsnumbers.append(goodslist.get(i).get("goodsnum"));
						}
						else
						{
							goodsids.append(","+goodslist.get(i).get("goodsid"));
							goodsnumbers.append(","+goodslist.get(i).get("goodsnum"));
						}
					}
					
					params.put("goods_ids",goodsids.toString());
					params.put("goods_numbers",goodsnumbers.toString());
					params.put("time",""+(new Date()).getTime());
					params.put("sign",CommonUtils.signConstruct(params.toString(),SettlementActivity.this));
					params.put("c","shop_cart");
					params.put("a","actCheckout");
					
					try {	
						String jsonstr=HttpUtils.doPost(getString(R.string.serverurl),params,"UTF-8");
						JSONObject jsonObject = new JSONObject(jsonstr);
						String code = jsonObject.getString("code");
						responseMessage=jsonObject.getString("msg");
						Log.i("resultmessage", "message :"+responseMessage);
						Message msg=new Message();
						msg.what=0;
						if(Integer.valueOf(code)==1)
						{
							cashcheckdata=jsonObject.getJSONObject("data");
							msg.what = SHOPING_CHECKOUT_SUCCESS;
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
	
	private void showToash(String text)
	{
		Toast.makeText(this, text, 500).show();
	}
	

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		 // The page name passed here must match the one started in onResume, so that the start and
		 // end events pair up.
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
