/*
 * Shows one product's detail page. A header holds banner images, name, prices, sold count, package
 * buttons and a quantity counter, and sits above a list of user comments, with controls to
 * favourite, buy now or add to the cart. Each server request runs on its own new Thread, stores
 * its parsed result in a field, then posts a code to mHandler, which updates the views on the main
 * thread. Message code 0 drives the banner's automatic advance: startFlipping queues it,
 * flipperNext shows the next page and queues it again, and stopFlipping or a new detail load
 * removes it. Checking another package button replaces goodsId and reloads the detail, which
 * rebuilds the whole header through fillHeader.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.bean.CommentInfo;
import com.pelritra.customview.MyFilpperListView;
import com.pelritra.customview.MyRadioGroup;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.http.NetworkUtil;
import com.pelritra.util.json.CommonUtils;
import com.pelritra.util.json.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 商品详细页
 */
public class GoodsDetailActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	
	/**
	 * These constants are the msg.what codes that mHandler switches on. Code 0 is kept for the
	 * banner tick, so none of these use it.
	 */
	private static final int ADDSHOPCART_SUCCESS = 4;
	protected static final int LOGIN_REQUEST_CODE = 12;
	private static final int LOAD_SUCCESS = 1;
	protected static final int COLLECT_GOODS_SUCCESS = 5;
	protected static final int COLLECT_FAILED = 7;
	protected static final int ADD_SUCCESS_GOTO_SHOPCART = 8;
	private static final int NETWORK_EXCEPTION = 2;
	private static final int LOAD_COMMONTS_SUCCESS = 3;
	protected static final int GOODS_HAS_COLLECT = 6;
	protected static final int GET_SHOPCARTINFO_SUCCESS = 9;
	/**
	 * Request code for opening the cart from the cart icon; onActivityResult matches it together
	 * with result code 5.
	 */
	public static final int SHOPINGCAR_EMPTY_REQUESTCODE = 10;
	protected static final int FEE_UPDATE = 11;
	protected static final int ADDSHOPCART_FAILED = 13;
	/**
	 * Milliseconds between automatic banner flips, passed to sendEmptyMessageDelayed in
	 * startFlipping.
	 */
	private long interval = 5000;
	private RadioGroup tabgroup;
	private String goodsId;
	private LinearLayout loadinglayout;
	private LinearLayout loadfailedlayout;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private RelativeLayout headerlayout;
	private MyFilpperListView goodsdetaillistview;
	private TextView returnicon;
	private BaseAdapter adapter;
	private MyRadioGroup packetgroup;//包装，规格单选按钮组
	private ImageView shoppingcaricon;//购物车图标
	private ViewFlipper mflipper;//轮播
	private ImageView addnum;//添加商品数量按钮
	private ImageView minusnum;//减少商品数量按钮
	private Button buynow;//立即购买
	private Button addtoshoppingcar;//加入购物车
	private TextView goodsnum;//商品数量
	private TextView goodsname;//商品名称
	private TextView price;//现价
	private TextView goodsoldprice;//原价
	private TextView soldnum;//销售量
	/**
	 * Written by the loadInfoRemote worker thread, and set to null on any non-1 code; fillHeader
	 * reads it on the main thread and does nothing while it is null.
	 */
	private JSONObject data;//请求响应数据--商品详细
	/**
	 * Stays empty until a package button is checked. buyNow and addGoodsToShoppingcar refuse to
	 * send while it is empty.
	 */
	private String packattr="";//选择的包装
	private String weightattr="";//选择的克数
	/**
	 * Holds the msg text of whichever request finished last, and the failure branches of mHandler
	 * show it as a toast.
	 */
	private String responseMessage;//网络请求结果--信息
	/**
	 * Backs the comment adapter directly; fillList appends to it and then notifies the adapter.
	 */
	private List<CommentInfo> infolist;//评论list
	private JSONObject commontsdata;//评论json 响应数据
	private TextView commontsnum;//评论数量
	private LinearLayout commontslayout;//评论父容器
	/**
	 * Image URLs from the detail. fillViewPager shows at most the first four, and collectGoods
	 * sends the first as the goods image.
	 */
	private List<String> bannerurllist;//设置banner url
	private LinearLayout footerlayout;
	private Button showmorecommonts;
	/**
	 * The x positions at ACTION_DOWN and ACTION_UP, which onTouch compares to detect a horizontal
	 * swipe.
	 */
	private float touchDownX;
	private float touchUpX;
	/**
	 * The sku list from the detail reply; fillHeader builds one radio button per entry.
	 */
	private JSONArray attributeGoods;
	/**
	 * False while a detail request is in flight and true once fillHeader ends. It gates banner
	 * flips and the package-button reload, so pre-checking the current sku while the buttons are
	 * built does not start another load.
	 */
	private boolean isReady = false;
	private CheckBox collectbox;
	private TextView shopcaritemnumtext;//购物车上加入数量
	private Boolean isCollected=false;
	private TextView translatefeetext;
	/**
	 * Fee text from loadTranslateFee, copied into translatefeetext when FEE_UPDATE arrives.
	 */
	private String feemessage;
	/**
	 * The detail's content_url, passed on to GoodsGraphDetailActivity. It is empty if the detail
	 * has not loaded yet.
	 */
	private String imageDetailUrl="";
	private LinearLayout showgoodsgraphdetail;
	/**
	 * Needs a non-empty goodsId extra. Without one it shows an error toast and calls finish, and
	 * init is still called in both cases.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsdetailactivity);
		Bundle bundle=getIntent().getExtras();
		if(bundle.getString("goodsId")!=null&&!bundle.getString("goodsId").equals("")){
			goodsId=bundle.getString("goodsId");
		}else{
			Toast.makeText(this, "页面跳转错误", Toast.LENGTH_LONG).show();
			finish();
		}
		init();
	}
	
	
	/**
	 * Broadcasts the current goodsId under the action com.pelritra.tea.updateshopcarnum. Both
	 * successful cart-add paths in mHandler call it.
	 */
	protected void updateShopcart() {
		Intent intent=new Intent("com.pelritra.tea.updateshopcarnum");
		Bundle bundle=new Bundle();
		bundle.putString("goodsid", goodsId);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	

	/**
	 * Called on the main thread for LOAD_SUCCESS, it copies the detail JSON into the header in a
	 * fixed order. If a JSON error occurs, the fill stops at that field and only the stack trace
	 * is printed, so later fields keep their old values.
	 */
	@SuppressLint("NewApi") protected void fillHeader() {
		if(data!=null){
			try {
				JSONObject detail=data.getJSONObject("detail");
				imageDetailUrl =detail.getString("content_url");
				//imageloder
				bannerurllist=JsonUtils.getList(detail.get("images_url").toString());
				// Rebuilds the flipper pages and dot buttons from the new URL list.
				fillViewPager();
				//商品名称
				goodsname.setText(detail.getString("name"));
				//当前现价
				price.setText("¥"+detail.getString("price"));
				//已售出数量
				soldnum.setText(detail.getString("sold_num"));
				//设置老价格
				goodsoldprice.setText("¥"+detail.getString("original_price"));
				//商品sku
				attributeGoods=data.getJSONArray("attribute_goods");
				//是否已收藏
				if(detail.getInt("is_favorite")==1){
					// The box listener acts only when the box becomes checked, so a goods that is
					// already a favourite stays checked and locked.
					collectbox.setChecked(true);
					collectbox.setClickable(false);
					isCollected = true;
				}else{
					// Another packing may have left the box checked.
					collectbox.setChecked(false);
					collectbox.setClickable(true);
					isCollected=false;
				}
				//填充包装，规格按钮
				LinearLayout subgroup=null;
				LinearLayout.LayoutParams glp = null;
				// Clears the rows from an earlier load, because choosing another package rebuilds
				// every button.
				packetgroup.removeAllViews();
				int i = 0;
				// Buttons go three to a horizontal row: indexes 0, 1 and 2 share a row, and the
				// row is added when i%3 is 2. For example, seven skus give rows of 3, 3 and 1.
				for(;i<attributeGoods.length();i++){
					// A new row and new row layout params start at every index that is a multiple
					// of three.
					if(i%3==0||i==0){
						subgroup = new LinearLayout(this);
						glp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						glp.setMargins(0, 5, 0, 5);
					}
					RadioButton rdbtn=(RadioButton) View.inflate(this, R.layout.goods_arrtibute_radiobutton, null);
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 5, 8, 5);
					rdbtn.setPadding(8, 5, 8, 5);
					rdbtn.setGravity(Gravity.CENTER);
					String attr=attributeGoods.getJSONObject(i).getString("attribute");
					rdbtn.setText(attr);
					rdbtn.setMaxEms(7);
					rdbtn.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					// The sku id becomes the view id, so the checked listener can read the chosen
					// goods id back through getId.
					rdbtn.setId(Integer.valueOf(attributeGoods.getJSONObject(i).getString("id")));
					rdbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Uncheck events are ignored; only the button that becomes checked
							// acts.
							if(isChecked){
								packattr=buttonView.getText().toString();
								// Switches the page to the chosen sku. The reload and every later
								// favourite or cart request use this id.
								goodsId=buttonView.getId()+"";
								// isReady is false while the buttons are being built, so the
								// pre-check below only marks the button and starts no request.
								if(isReady){
									loadInfoRemote();
								}
							}
						}
					});
					// Pre-checks the button whose id matches the goods being shown.
					if(attributeGoods.getJSONObject(i).getString("id").equals(goodsId)){
						rdbtn.setChecked(true);
					}
					subgroup.addView(rdbtn, lp);
					if(i%3==2){
						packetgroup.addView(subgroup, glp);
					}
				}
				// After the loop, i equals the sku count. A nonzero remainder means the last row
				// holds one or two buttons and has not been added yet. With zero skus nothing is
				// added.
				if(i%3!=0){
					packetgroup.addView(subgroup,glp);
				}
				// From here on, banner ticks and package taps take effect.
				isReady=true;
				// The load removed the pending flip.
				startFlipping();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Handles message 0. It shows the next page, checks the dot at the shown index and queues the
	 * next tick, so the loop keeps itself going until message 0 is removed. It does nothing while
	 * a detail load is in flight.
	 */
	protected void flipperNext() {
		if(isReady){
			mflipper.setInAnimation(this, R.anim.in_from_right);
			mflipper.setOutAnimation(this, R.anim.out_to_left);
			mflipper.showNext();
			((RadioButton)tabgroup.getChildAt(mflipper.getDisplayedChild())).setChecked(true);
			startFlipping();
		}
	}
	/**
	 * Binds the views and creates the header and footer before the list, because they must be
	 * added to it before setAdapter. It then starts the detail, comment and fee requests, each on
	 * its own thread.
	 */
	private void init() {
		// Failed images fall back to a default drawable; images are cached in memory and on disk
		// and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
									.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
									.showImageOnFail(R.drawable.default612x240)
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();
		loader=ImageLoader.getInstance();
		loadinglayout=(LinearLayout)findViewById(R.id.loadinglayout);
		loadfailedlayout=(LinearLayout)findViewById(R.id.loadingfailedlayout);
		//绑定购物车图标，按钮
		shoppingcaricon = (ImageView)findViewById(R.id.shoppingcaricon);
		shoppingcaricon.setOnClickListener(this);
		shopcaritemnumtext=(TextView) findViewById(R.id.shopcargoodsnum);
		//初始化 Header
		initHeader();
		//初始化 Footer
		initFooter();
		
		//初始化listivew
		goodsdetaillistview=(MyFilpperListView)findViewById(R.id.goodsdetaillist);
		goodsdetaillistview.requestDisallowInterceptTouchEvent(true);
		// Stays empty until the comments arrive; the adapter reads its size directly.
		infolist=new ArrayList<CommentInfo>();
		returnicon=(TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		buynow=(Button) findViewById(R.id.buynowbutton);
		addtoshoppingcar=(Button) findViewById(R.id.addshopcarbutton);
		buynow.setOnClickListener(this);
		addtoshoppingcar.setOnClickListener(this);
		//设置头
		goodsdetaillistview.addHeaderView(headerlayout);
		//设置尾
		goodsdetaillistview.addFooterView(footerlayout);
		adapter = new GoodsDetailAdapter();
		goodsdetaillistview.setAdapter(adapter);
		//收藏按钮设置
		collectbox = (CheckBox)findViewById(R.id.collectgoodscheckbox);
		// collectGoods reads the header that fillHeader fills: until then the box takes no taps.
		collectbox.setClickable(false);
		// When logged out, checking the box undoes itself with a toast. When logged in, the box
		// locks at once so the favourite request goes out only one time.
		collectbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					// A null uid counts as logged out here, while the cart buttons check the
					// loginstate flag in USER_INFO preferences instead.
					if(MyLoderApplication.uid!=null){
						buttonView.setClickable(false);
						collectGoods();
					}else{
						showToash("未登陆");
						collectbox.setChecked(false);
					}
				}
			}
		});
		// The three requests are independent and can finish in any order; each reports back
		// through mHandler.
		loadInfoRemote();//载入详情
		loadCommonts();//载入评论
		//运费载入
		loadTranslateFee();
	}
	/**
	 * Inflates the footer and wires its button, which opens the full comment list.
	 */
	private void initFooter() {
		footerlayout = (LinearLayout)View.inflate(this, R.layout.googs_detail_footer, null);
		showmorecommonts = (Button)footerlayout.findViewById(R.id.showmorecommonts);
		showmorecommonts.setOnClickListener(this);
	}

	/**
	 * Fetches the comments for goodsId with a GET and keeps the data object for fillList. Without
	 * a network connection it shows the same failure layout as the detail load.
	 */
	private void loadCommonts() {
		if (!NetworkUtil.isNetworkConnected(GoodsDetailActivity.this)) {
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("c", "goods_valuate");
					params.put("a", "list");
					params.put("id", goodsId);
					try {
						// Runs off the main thread because doget returns the reply body
						// synchronously.
						String response=HttpUtils.doget(GoodsDetailActivity.this.getString(R.string.serverurl),params , "UTF-8");
						JSONObject jsonObject=new JSONObject(response);
						String code=jsonObject.getString("code");
						responseMessage=jsonObject.getString("msg");
						Log.i("resultmessage", "message :"+responseMessage);
						Message msg=new Message();
						msg.what=Integer.valueOf(code);
						// Only a successful reply keeps the comment data. Other codes go to the
						// failure branch, like the detail request.
						if(Integer.valueOf(code)==1){
							msg.what=LOAD_COMMONTS_SUCCESS;
							commontsdata=jsonObject.getJSONObject("data");
						}else{
							commontsdata=null;
							msg.what=NETWORK_EXCEPTION;
						}
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						// A malformed reply shows the failure layout and the last stored msg.
						e.printStackTrace();
						mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
					}
				}
			}).start();
		}
	}

	/**
	 * Inflates the header and caches its views in fields. It must run before fillHeader or any
	 * click or touch handler reads those fields.
	 */
	private void initHeader() {
		headerlayout=(RelativeLayout) View.inflate(this, R.layout.goods_detal_header, null);
		mflipper=(ViewFlipper)headerlayout.findViewById(R.id.goodsdetailviewpager);
		// Touches on the flipper go to onTouch for swipe handling.
		mflipper.setOnTouchListener(this);
		tabgroup=(RadioGroup)headerlayout.findViewById(R.id.flipperbottomgroup);
		addnum=(ImageView)headerlayout.findViewById(R.id.addgoodsbtn);
		minusnum=(ImageView)headerlayout.findViewById(R.id.minusgoodsbtn);
		addnum.setOnClickListener(this);
		minusnum.setOnClickListener(this);
		showgoodsgraphdetail=(LinearLayout)headerlayout.findViewById(R.id.showgraphdetail);
		showgoodsgraphdetail.setOnClickListener(this);
		
		goodsnum=(TextView)headerlayout.findViewById(R.id.goodsnum);
		commontsnum=(TextView)headerlayout.findViewById(R.id.babycommonts);
		commontslayout=(LinearLayout)headerlayout.findViewById(R.id.commontsnumlayout);
		
		goodsname=(TextView)headerlayout.findViewById(R.id.goodsname);
		price=(TextView)headerlayout.findViewById(R.id.goodsprice);
		goodsoldprice=(TextView)headerlayout.findViewById(R.id.goodsdetailoldprice);
		// Draws the original price struck through.
		goodsoldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		soldnum=(TextView)headerlayout.findViewById(R.id.soldnum);
		translatefeetext=(TextView) headerlayout.findViewById(R.id.translatefeetext);
		packetgroup=(MyRadioGroup)headerlayout.findViewById(R.id.packetgroup);
		commontsnum=(TextView)headerlayout.findViewById(R.id.babycommonts);
		commontslayout=(LinearLayout)headerlayout.findViewById(R.id.commontsnumlayout);
	}
	/**
	 * Posts a favourite built from the values the header currently shows. Code 1 means it was
	 * added; -6 means it was already a favourite, which shows nothing; any other code shows the
	 * server msg. Exceptions only print their trace, so the box then stays locked without a toast.
	 */
	private void collectGoods() {
		if (!NetworkUtil.isNetworkConnected(GoodsDetailActivity.this)) {
			showToash("网络连接不可用");
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					final RequestParams params = new RequestParams();
					params.put("uid",MyLoderApplication.uid+"");
					params.put("goods_id", goodsId);
					params.put("goods_name", goodsname.getText().toString());
					// substring(1) drops the ¥ that fillHeader prepends, so ¥128.00 is sent as
					// 128.00.
					params.put("goods_original_price", goodsoldprice.getText().toString().substring(1));
					params.put("goods_price", price.getText().toString().substring(1));
					params.put("goods_img_url", bannerurllist.get(0));
					params.put("time",new Date().getTime() + "");
					// The sign is computed over the params added so far; c and a are put
					// afterwards and are not part of the signed text.
					params.put("sign",CommonUtils.signConstruct(params.toString(), GoodsDetailActivity.this));
					params.put("c","goods_favorite");
					params.put("a","actAdd");
					try {
						String response=HttpUtils.doPost(GoodsDetailActivity.this.getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject=new JSONObject(response);
						String code=jsonObject.getString("code");
						responseMessage=jsonObject.getString("msg");
						Log.i("resultmessage", "message :"+responseMessage);
						Message msg=new Message();
						if(Integer.valueOf(code)==1){
							msg.what=COLLECT_GOODS_SUCCESS;
						}else if(Integer.valueOf(code)==-6){
							msg.what=GOODS_HAS_COLLECT;
						}else{
							msg.what=COLLECT_FAILED;
						}
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}  catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	/**
	 * Fetches the detail for goodsId and shows the loading layout while it runs. It is called once
	 * at start and again each time another sku is checked.
	 */
	private void loadInfoRemote() {
		if (!NetworkUtil.isNetworkConnected(GoodsDetailActivity.this)) {
			showToash("网络连接不可用");
			loadfailedlayout.setVisibility(View.VISIBLE);
			loadinglayout.setVisibility(View.INVISIBLE);
		}else{
			loadfailedlayout.setVisibility(View.INVISIBLE);
			loadinglayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Until fillHeader sets it back, banner ticks and package taps do nothing.
					isReady=false;
					mHandler.removeMessages(0);
					RequestParams params = new RequestParams();
					params.put("id", goodsId);
					// String concatenation turns a null uid into the text "null".
					params.put("uid", MyLoderApplication.uid + "");
					params.put("time", new Date().getTime() + "");
					// Signed the same way as the favourite request: c and a are added after the
					// sign.
					params.put("sign", CommonUtils.signConstruct(params.toString(), GoodsDetailActivity.this));
					params.put("c", "goods");
					params.put("a", "detail");
					try {
						String response=HttpUtils.doPost(GoodsDetailActivity.this.getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject=new JSONObject(response);
						String code=jsonObject.getString("code");
						responseMessage=jsonObject.getString("msg");
						Log.i("resultmessage", "message :"+responseMessage);
						Message msg=new Message();
						// Code 1 equals LOAD_SUCCESS, so success reaches fillHeader. Any other code
						// goes to the failure branch.
						msg.what=Integer.valueOf(code);
						if(Integer.valueOf(code)==1){
							data=jsonObject.getJSONObject("data");
						}else{
							data=null;
							msg.what=NETWORK_EXCEPTION;
						}
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
					}  catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// A transport failure replaces the msg so the toast explains it.
						responseMessage="网络连接不可用";
						mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
					}
				}
			}).start();
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. Worker threads only send codes and leave their data in fields.
	 */
	private Handler mHandler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case LOAD_SUCCESS:
					fillHeader();
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.INVISIBLE);
					break;
				case FEE_UPDATE:
					translatefeetext.setText(feemessage);
					break;
				case NETWORK_EXCEPTION:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					showToash(responseMessage);
					break;
				// Banner tick queued by startFlipping.
				case 0:
					//轮播图滚动
					flipperNext();
					break;
				// Buy-now success broadcasts the cart change, opens the cart and closes this page.
				case ADD_SUCCESS_GOTO_SHOPCART:
					//添加到购物车，跳转到shoppingcar	
					updateShopcart();
					
					Intent intent=new Intent(GoodsDetailActivity.this,ShoppingCarListActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					finish();
					break;
				case COLLECT_GOODS_SUCCESS:
					showToash("收藏成功");				
					break;
				// Already a favourite: nothing is shown, and the box stays checked and locked.
				case GOODS_HAS_COLLECT:
					break;
				case COLLECT_FAILED:
				case ADDSHOPCART_FAILED:
					showToash(responseMessage);
					break;
				// msg.obj is the number of cart entries counted by getShopcarInfo.
				case GET_SHOPCARTINFO_SUCCESS:
					if(shopcaritemnumtext.getVisibility()==View.INVISIBLE){
						shopcaritemnumtext.setVisibility(View.VISIBLE);
					}
					shopcaritemnumtext.setText(msg.obj+"");
					break;
				case LOAD_COMMONTS_SUCCESS:
					fillList();
					break;
				// Add success refreshes the badge from the server and broadcasts the change.
				case ADDSHOPCART_SUCCESS:
						showToash("已加入购物车");
						getShopcarInfo();
						updateShopcart();
					break;
				// Any unlisted code is handled like NETWORK_EXCEPTION.
				default:
					loadinglayout.setVisibility(View.INVISIBLE);
					loadfailedlayout.setVisibility(View.VISIBLE);
					showToash(responseMessage);
					break;
				}
			}
	};
	
	/**
	 * Turns each entry of data.list into a CommentInfo, appends it to infolist, shows the count
	 * and notifies the adapter. A JSON error stops at the failing entry, and the entries read
	 * before it are not shown until the adapter is notified again.
	 */
	private void fillList() {
		if(commontsdata!=null){
			try {
				JSONArray list=commontsdata.getJSONArray("list");
				for(int i=0;i<list.length();i++){
					JSONObject obj=list.getJSONObject(i);
					CommentInfo commentInfo=new CommentInfo();
					commentInfo.setCommenter(obj.getString("uname"));
					String pubtime=obj.getString("ctime");
					// Keeps only the text before the first space of ctime.
					commentInfo.setCommentTime(pubtime.substring(0,pubtime.indexOf(" ")));
					commentInfo.setCommentContent(obj.getString("content"));
					// rank comes as text and is parsed as a float for the rating bar.
					commentInfo.setCommentStars(Float.valueOf(obj.getString("rank")));
					infolist.add(commentInfo);
				}
				// The count is the size of infolist, so five entries show (5).
				commontsnum.setText("("+infolist.size()+")");
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Stops the banner ticks while the page is hidden, and onResume restarts them. It also reports
	 * page end and pause to MobclickAgent analytics.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopFlipping();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	private void stopFlipping() {
		mHandler.removeMessages(0);	
	}
	/**
	 * Restarts the banner ticks and sets the cart badge from MainActivity.shopcargoodsnum, hiding
	 * the badge at zero or below.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startFlipping();
		if(MainActivity.shopcargoodsnum>0){
			shopcaritemnumtext.setVisibility(View.VISIBLE);
			shopcaritemnumtext.setText(""+MainActivity.shopcargoodsnum);
		}else{
			shopcaritemnumtext.setVisibility(View.INVISIBLE);
		}
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	/**
	 * Removing before sending keeps at most one tick pending. Repeated calls from swipes, resumes
	 * and loads therefore restart the interval and do not speed the banner up.
	 */
	private void startFlipping() {
		mHandler.removeMessages(0);	
		mHandler.sendEmptyMessageDelayed(0, interval);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Supplies the comment rows between the list's header and footer.
	 */
	private class GoodsDetailAdapter extends BaseAdapter{
		/**
		 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		public  class ViewHolder{
			TextView name;
			TextView date;
			TextView commonts;
			RatingBar rating;		
		}
		@Override
		public int getCount() {
			return infolist.size();
		}
		@Override
		public Object getItem(int position) {
			return infolist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its holder; only new rows are inflated.
			if(convertView==null){
				convertView=View.inflate(GoodsDetailActivity.this, R.layout.commontslistitem, null);
				holder=new ViewHolder();
				holder.name=(TextView)convertView.findViewById(R.id.itemusername);
				holder.date=(TextView)convertView.findViewById(R.id.itemcommontdate);
				holder.commonts=(TextView)convertView.findViewById(R.id.itemcommonts);
				holder.rating=(RatingBar)convertView.findViewById(R.id.itemratingbar);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			holder.name.setText(infolist.get(position).getCommenter());
			holder.date.setText(infolist.get(position).getCommentTime());
			holder.commonts.setText(infolist.get(position).getCommentContent());
			holder.rating.setRating(infolist.get(position).getCommentStars());
			return convertView;
		}
	}
	/**
	 * Rebuilds pages and dots from bannerurllist, capped at four, so six URLs give four pages and
	 * four dots. Page i and dot i share child index i, which lets flips check a dot through
	 * getDisplayedChild.
	 */
	private void fillViewPager() {
		tabgroup.removeAllViews();
		mflipper.removeAllViews();
		int i;
		for(i=0;i<bannerurllist.size()&&i<4;i++){
			ImageView img=new ImageView(this);
			loader.displayImage(bannerurllist.get(i), img, options);
			mflipper.addView(img);		
			RadioButton rdbtn=(RadioButton) View.inflate(this, R.layout.bannerradiobutton, null);
			// Dot ids start at 1000.
			rdbtn.setId((1000+i));
			tabgroup.addView(rdbtn);
		}
		((RadioButton)tabgroup.getChildAt(0)).setChecked(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dispatches clicks by view id to navigation, quantity and cart actions.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.shoppingcaricon:
			Intent intent=new Intent(GoodsDetailActivity.this,ShoppingCarListActivity.class);
			// Started for a result so that onActivityResult can close this page.
			startActivityForResult(intent, SHOPINGCAR_EMPTY_REQUESTCODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.retrunicon:
			finish();
			// The reverse animation marks a step back.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.minusgoodsbtn:
			minusgoodsnum();
			break;
		case R.id.addgoodsbtn:
			addgoodsnum();
			break;
		case R.id.showgraphdetail:
			// Passes content_url, which is empty if the detail has not loaded yet.
			Intent graphIntent=new Intent(GoodsDetailActivity.this,GoodsGraphDetailActivity.class);
			Bundle graphBundle = new Bundle();
			graphBundle.putString("imageDetailUrl", imageDetailUrl);
			graphIntent.putExtras(graphBundle);
			startActivity(graphIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.showmorecommonts:
			Intent in=new Intent(GoodsDetailActivity.this,CommontsListAcitvity.class);
			Bundle bundle=new Bundle();
			bundle.putString("goodsid",goodsId);
			in.putExtras(bundle);
			startActivity(in);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.buynowbutton:
			buyNow();
			break;
		case R.id.addshopcarbutton:
			addGoodsToShoppingcar();
			break;
		default:
			break;
		}		
	}


	/**
	 * Sends the same addGoodsToCart request as addGoodsToShoppingcar, but on success mHandler
	 * opens the cart and finishes this page instead of refreshing the badge. It checks the network
	 * first, then the loginstate flag, then that a package is chosen.
	 */
	private void buyNow() {
		if (!NetworkUtil.isNetworkConnected(GoodsDetailActivity.this)) {
			showToash("网络连接不可用");
		}else{
			SharedPreferences sp = getSharedPreferences("USER_INFO", 0);
			if (sp.getBoolean("loginstate", false)) {
				// packattr is set only by the package radio listener.
				if(packattr==null||packattr.equals("")){
					showToash("请选择规格");
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						RequestParams params = new RequestParams();
						params.put("uid", MyLoderApplication.uid + "");
						params.put("goods_id", goodsId);
						// The quantity is the counter's text; minusgoodsnum never takes it below
						// 1.
						params.put("goods_num",goodsnum.getText());
						params.put("attribute_note","包装:"+packattr+";"+"克数:"+weightattr);
						params.put("time",new Date().getTime() + "");
						params.put("sign", CommonUtils.signConstruct(params.toString(), GoodsDetailActivity.this));
						params.put("c", "shop_cart");
						params.put("a", "addGoodsToCart");
						try {
							String response=HttpUtils.doPost(GoodsDetailActivity.this.getString(R.string.serverurl), params, "UTF-8");
							JSONObject jsonObject=new JSONObject(response);
							String code=jsonObject.getString("code");
							responseMessage=jsonObject.getString("msg");
							Log.i("resultmessage", "message :"+responseMessage);
							Message msg=new Message();
							// Starts as failure; only code 1 changes it.
							msg.what=ADDSHOPCART_FAILED;
							if(Integer.valueOf(code)==1){
								msg.what=ADD_SUCCESS_GOTO_SHOPCART;
							}
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
				return;
			} else {
				Toast.makeText(GoodsDetailActivity.this, "未登录", 300).show();
				return;
			}	
	}}
	/**
	 * Adds the chosen sku and quantity to the cart after the same network, login and package
	 * checks as buyNow. Success toasts, refreshes the badge and broadcasts the change.
	 */
	private void addGoodsToShoppingcar() {
		if (!NetworkUtil.isNetworkConnected(GoodsDetailActivity.this)) {
			showToash("网络连接不可用");
		}else{
			SharedPreferences sp = getSharedPreferences("USER_INFO", 0);
			if (sp.getBoolean("loginstate", false)) {
				if(packattr==null||packattr.equals("")){
					showToash("请选择规格");
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						RequestParams params = new RequestParams();
						params.put("uid", MyLoderApplication.uid + "");
						params.put("goods_id", goodsId);
						params.put("goods_num",goodsnum.getText());
						params.put("attribute_note","包装:"+packattr+";"+"克数:"+weightattr);
						params.put("time",new Date().getTime() + "");
						params.put("sign", CommonUtils.signConstruct(params.toString(), GoodsDetailActivity.this));
						params.put("c", "shop_cart");
						params.put("a", "addGoodsToCart");
						try {
							String response=HttpUtils.doPost(GoodsDetailActivity.this.getString(R.string.serverurl), params, "UTF-8");
							JSONObject jsonObject=new JSONObject(response);
							String code=jsonObject.getString("code");
							responseMessage=jsonObject.getString("msg");
							Log.i("resultmessage", "message :"+responseMessage);
							Message msg=new Message();
							msg.what=ADDSHOPCART_FAILED;
							if(Integer.valueOf(code)==1){
								msg.what=ADDSHOPCART_SUCCESS;
							}
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
				return;
			} else {
				Toast.makeText(GoodsDetailActivity.this, "未登录", 300).show();
				return;
			}	
		}
	}

	/**
	 * Lowers the counter only when it is above 1, so 3 becomes 2 and 1 stays 1.
	 */
	@SuppressLint("ShowToast") private void minusgoodsnum() {
		int currentnum=Integer.parseInt(goodsnum.getText().toString());
		if(currentnum>1){
			goodsnum.setText(""+(currentnum-1));
		}
	}
	
	/**
	 * Raises the counter by one with no upper limit.
	 */
	private void addgoodsnum() {
		int currentnum=Integer.parseInt(goodsnum.getText().toString());
		goodsnum.setText(""+(currentnum+1));
	}
	/**
	 * Detects swipes on the banner. Returning true for DOWN makes the UP event arrive. On UP, a
	 * move of more than 100 px to the right shows the previous page and more than 100 px to the
	 * left shows the next: down at 300 and up at 150 is 150 px left, so the next page shows.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result=false;
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			touchDownX=event.getX();
			result=true;
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			touchUpX=event.getX();
			if ((touchUpX - touchDownX) > 100) {
				mflipper.setInAnimation(this, R.anim.in_from_left);
				mflipper.setOutAnimation(this, R.anim.out_to_right);
				mflipper.showPrevious();
				((RadioButton)tabgroup.getChildAt(mflipper.getDisplayedChild())).setChecked(true);
				// A swipe restarts the tick timer, so the automatic advance waits a full interval
				// after it.
				startFlipping();
			} else if ((touchDownX - touchUpX) > 100) {
				mflipper.setInAnimation(this, R.anim.in_from_right);
				mflipper.setOutAnimation(this, R.anim.out_to_left);
				mflipper.showNext();
				((RadioButton)tabgroup.getChildAt(mflipper.getDisplayedChild())).setChecked(true);
				startFlipping();
			}
			// Smaller moves count as consumed taps and do not change the page.
			result=true;
		}
		return result;
	}
	private void showToash(String message){
		Toast.makeText(this, message, 500).show();
	}
	
	/**
	 * Fetches the cart and posts its entry count for the badge. Without a network connection it
	 * does nothing.
	 */
	private void getShopcarInfo(){
		if(NetworkUtil.isNetworkConnected(this)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", MyLoderApplication.uid+"");
					params.put("time",  new Date().getTime() + "");
					params.put("sign",CommonUtils.signConstruct(params.toString(),GoodsDetailActivity.this));
					params.put("a", "getCartData");
					params.put("c", "shop_cart");
					try {
						String response=HttpUtils.doPost(GoodsDetailActivity.this.getString(R.string.serverurl), params, "UTF-8");
						JSONObject jsonObject=new JSONObject(response);
						String code=jsonObject.getString("code");
						Message msg=mHandler.obtainMessage();		
						if(Integer.valueOf(code)==1){
							msg.what = GET_SHOPCARTINFO_SUCCESS;
							// Counts the entries in the data array, so three entries show 3.
							msg.obj=jsonObject.getJSONArray("data").length();
						}else{
							// A non-1 code shows the failure layout.
							msg.what=NETWORK_EXCEPTION;
						}
						mHandler.sendMessage(msg);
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
	 * When the cart opened from the icon returns result code 5, this page closes too, using the
	 * back animation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 购物车为空时返回的结果码
		if(requestCode==SHOPINGCAR_EMPTY_REQUESTCODE&&resultCode==5){
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		
	}
	/**
	 * 查询运费
	 */
	private void loadTranslateFee(){
		// Reads free_postage.msg from a separate fee URL, sending no parameters, and shows it when
		// FEE_UPDATE arrives. Unlike the other requests it runs without a network check.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				try {
					String response=HttpUtils.doget(GoodsDetailActivity.this.getString(R.string.translatefeeurl), params, "UTF-8");
					JSONObject jsonObject=new JSONObject(response);
					jsonObject = jsonObject.getJSONObject("free_postage");
					feemessage=jsonObject.getString("msg");
					Message message = new Message();
					message.what=FEE_UPDATE;
					mHandler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply shows the failure layout, as a failed detail load does.
					mHandler.sendEmptyMessage(NETWORK_EXCEPTION);
				}	
			}
		}).start();
	}
	
	
	
}
