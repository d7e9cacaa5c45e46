/*
 * Builds a five-tile grid from two parallel id arrays and sends each tapped position to its own
 * share routine. The article image loads in the background into imageBitmap, which only the first
 * WeChat tile uses as a thumbnail. QQ and Qzone shares report back through BaseUiListener, which
 * broadcasts SHARE_SUCCESS to the receiver registered in initView. SMS is started for a result
 * with request code 1, and onActivityResult handles that code itself while passing every other
 * code to the Tencent SDK.
 */
package com.pelritra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelritra.bean.ShareInfo;
import com.pelritra.tea.R;
import com.pelritra.util.BitmapUtil;
import com.pelritra.util.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Share sheet for one article, with a grid of five targets: two WeChat scenes, QQ, Qzone and SMS.
 * It expects the extras "imageurl", "title" and "articleUrl". It closes itself once a QQ share
 * completes or any started activity returns a result.
 */
public class Activity_Share_friends extends Activity{


	protected static final int MESSAGE_SEND_REQUEST=0x01;
	/**
	 * BaseUiListener broadcasts this action and the receiver below matches it, so both sides must
	 * use this same constant.
	 */
	public static final String SHARE_SUCCESS="com.pelritra.ShareSuccess";
	private Button cleanShare;
	private GridView shareGride;
	private IWXAPI wxApi;
	private String imageurl,title,articleurl;
	private Tencent mTencent;
	private Bitmap imageBitmap;
	/**
	 * Index i pairs with sharestringids[i] in initData, and with the position switch in initView.
	 * Reordering one array without the others would give a tile the wrong label or action.
	 */
	private int[] imageids={
			R.drawable.icon_weixin,R.drawable.icon_friends,R.drawable.icon_qq,R.drawable.icon_qz,R.drawable.icon_messages
	};
	private int[] sharestringids={R.string.share1,R.string.share2,R.string.share3,R.string.share4,R.string.share5
	};
	private List<ShareInfo> infos;
	/**
	 * Reads infos on every call, so infos must exist before the grid is given this adapter.
	 * getItemId returns 0 for every row, so item ids do not tell rows apart.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Its ViewHolder is
			// stored as the view's tag so later rebinds skip findViewById.
			if(convertView==null){
				convertView = View.inflate(Activity_Share_friends.this, R.layout.share_grid_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.shareimage);
				holder.text = (TextView)convertView.findViewById(R.id.sharetext);
				convertView.setTag(holder);
				
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.image.setImageResource(infos.get(position).getImageId());
			holder.text.setText(infos.get(position).getShareName());
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}
		
		@Override
		public int getCount() {
			return infos.size();
		}
		class ViewHolder{
			ImageView image;
			TextView text;
		}
	};
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
		
		}
	};
	/**
	 * Closes the sheet when a share is reported complete. Any other action that reaches it is
	 * ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(SHARE_SUCCESS.equals(intent.getAction())){
				Activity_Share_friends.this.finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_for_friends);
		
		// Runs before the extras are read, so imageurl, title and articleurl are still null here.
		// This is harmless because they are only used later, on a tap.
		initView();
		// Assumes the starting intent carries extras; with none, the next line throws.
		Bundle bundle  = getIntent().getExtras();
		imageurl = bundle.getString("imageurl");
		Log.i("imageUrl", "imageUrl"+imageurl);
		title = bundle.getString("title");
		articleurl = bundle.getString("articleUrl");
		System.out.println("article url:"+articleurl);

		// Loaded on the image loader's threads and handed back on the UI thread. Until it arrives,
		// or if loading fails, the bitmap stays null.
		ImageLoader.getInstance().loadImage(imageurl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage!=null){
					// Only a non-null result is scaled and kept. A tap made before this callback
					// finds imageBitmap still null.
					imageBitmap = BitmapUtil.imageZoom(loadedImage);
				}
			}
		});
	}

	private void initView() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SHARE_SUCCESS);
		// Registered once per onCreate and unregistered in onDestroy, which keeps the two calls
		// paired.
		registerReceiver(receiver, filter);
		cleanShare = (Button)findViewById(R.id.cleanShare);
		wxApi = WXAPIFactory.createWXAPI(Activity_Share_friends.this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		cleanShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity_Share_friends.this.finish();
			}
		});
		shareGride = (GridView)findViewById(R.id.shareGrid);
		shareGride.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of imageids: 0 and 1 are WeChat, 2 is QQ, 3 is Qzone
				// and 4 is SMS.
				switch(position){
					case 0:	
						// The argument becomes the WeChat scene: 0 sends to a chat session and 1,
						// below, posts to the Moments timeline.
						wechatSharePerson(0);
						break;
					case 1:
						wechatShareFriends(1);
						break;
					case 2:
						shareToQQfriends();
						break;
					case 3:
						shareToQQzone();
						break;
					case 4:
						Uri smsToUri = Uri.parse("smsto:");
						Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						intent.putExtra("sms_body", "一起来喝茶给你推荐文章，请打开链接："+articleurl);
						// Request code 1 tells onActivityResult that the SMS composer returned, so
						// it finishes without calling the Tencent SDK.
						startActivityForResult(intent, 1);
						break;
				}
			}
		});
		// Created before setAdapter and filled by initData; notifyDataSetChanged then makes the
		// grid draw all five tiles.
		infos = new ArrayList<ShareInfo>();
		shareGride.setAdapter(adapter);
		initData();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Fills infos with one ShareInfo per entry in imageids, taking the label from the same index
	 * in sharestringids.
	 */
	private void initData() {
		for(int i=0;i<imageids.length;i++){
			ShareInfo info = new ShareInfo();
			info.setImageId(imageids[i]);
			info.setShareName(getString(sharestringids[i]));
			infos.add(info);
		}
	}
	/**
	 * When WeChat is not installed, only a toast appears. Otherwise it sends the article as a
	 * webpage message whose thumbnail is whatever imageBitmap holds at tap time, with the current
	 * millisecond time as the transaction id.
	 */
	private void wechatSharePerson(int flag) {
		if(!wxApi.isWXAppInstalled()){
			Toast.makeText(Activity_Share_friends.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		}
		else{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = articleurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = title;
			msg.title=title;
			msg.thumbData = Util.bmpToByteArray(imageBitmap, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag;
			wxApi.sendReq(req);


		}
	}
	/**
	 * Unlike wechatSharePerson, the thumbnail is always the bundled WeChat icon, so it does not
	 * wait for the image load. The transaction id comes from buildTransaction.
	 */
	private void wechatShareFriends(int flag) {
		if(!wxApi.isWXAppInstalled()){
			Toast.makeText(Activity_Share_friends.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		}
		else{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = articleurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.mediaObject = webpage;
			msg.description = title;
			msg.title = title;
			msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.icon_weixin), true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = flag;
			wxApi.sendReq(req);
		}
	}
	private void shareToQQfriends() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "一起来喝茶");
		params.putString("summary", title);
		params.putString("targetUrl", articleurl);
		params.putString("appName", "一起来喝茶");
		params.putString("imageUrl", imageurl);
		// Passing this activity as the listener's context lets a completed share broadcast
		// SHARE_SUCCESS back here.
		mTencent.shareToQQ(Activity_Share_friends.this, params, new BaseUiListener(this));

	}
	private void shareToQQzone() {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "一起来喝茶");
		params.putString("summary", title);
		params.putString("targetUrl", articleurl);
		// Qzone takes a list of image URLs, so the single article image is wrapped in a
		// one-element list.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageurl);
		params.putStringArrayList("imageUrl", imageUrls);
		params.putInt("cflag", 1);
		mTencent.shareToQzone(Activity_Share_friends.this, params, new BaseUiListener(this));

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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver in initView; skipping it would leave the receiver
		// registered after this activity is gone.
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("onActivityResult", "resultcode:"+resultCode);

		// Both branches finish. Codes other than 1 first go to mTencent so it can deliver the
		// share outcome to the BaseUiListener passed in.
		if(requestCode==1){
			finish();
		}
		else{
			mTencent.onActivityResult(requestCode, resultCode, data);
			finish();
		}
	}
	/**
	 * Appends the current millisecond time to the type: a type of "webpage" at time 12345 gives
	 * "webpage12345". A null type gives just the time.
	 */
	private String buildTransaction(final String type) {
		return (type== null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
