/*
 * Lets the user rate an order item with stars and an optional comment of up to MAX_LENGTH
 * characters, then submits the rating to the server. The caller passes index, indentId and goodsId
 * as extras. Publish checks the star count, shows the progress dialog and sends the request on a
 * background thread. That thread stores the server's msg and hands a message code to the
 * main-thread handler. On success the handler returns index and the chosen rating to the caller
 * with RESULT_OK and closes the screen.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommontsEditActivity extends Activity implements View.OnClickListener {
	
	private TextView returnicon;
	private TextView publish;
	private TextView edittextnum;
	private EditText commontscontent;
	private JSONObject data;
	private ProgressDialog pdialog;
	protected static final int LOAD_SUCCESS = 1;
	private RatingBar ratingBar;
	/**
	 * Written by the request thread before it sends its message and read by the handler on the
	 * main thread, so the handler shows the text of this reply.
	 */
	private String responseMessage;
	private String indentId;
	private String goodsId;
	/**
	 * Position received from the caller and returned unchanged in the result bundle.
	 */
	private int index;
	/**
	 * Limit used both by the text watcher and by the counter label, which reads for example
	 * 37/120.
	 */
	private static final int MAX_LENGTH=120;
	/**
	 * Runs on the main thread and dismisses the progress dialog for every message. Any code other
	 * than LOAD_SUCCESS shows responseMessage: the server's msg, or 网络异常 for an unreadable reply.
	 */
	private Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pdialog.dismiss();
			switch (msg.what) {
			case LOAD_SUCCESS:
				Toast.makeText(CommontsEditActivity.this, "评价成功", 500).show();
				// The result carries the keys index and rating, for example index 2 and rating
				// 4.0.
				Intent intent=new Intent();
				 Bundle bundle=new Bundle();
				 bundle.putInt("index", index);
				 bundle.putFloat("rating", ratingBar.getRating());
				 intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				CommontsEditActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
				break;
				default:
					Toast.makeText(CommontsEditActivity.this, responseMessage, 500).show();
					break;
				}
			
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonts_edit_activity);
		// getExtras() is used without a null check, so this screen must be started with extras
		// that hold index, indentId and goodsId.
		Bundle bundle=getIntent().getExtras();
		index=bundle.getInt("index");
		indentId=bundle.getString("indentId");
		goodsId=bundle.getString("goodsId");
		
		init();
		
		
	}

	
	

	private void init() {
		
		returnicon=(TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		
	    ratingBar=(RatingBar) findViewById(R.id.commontsratingbar);
	    
	    publish=(TextView) findViewById(R.id.publish);
	    publish.setOnClickListener(this);
	    
	      edittextnum= (TextView) findViewById(R.id.commonts_edittextnum);
	      commontscontent=(EditText) findViewById(R.id.commontsedit);
		// Keeps the comment at MAX_LENGTH characters. Typing a 121st character removes it again,
		// leaving 120.
		commontscontent.addTextChangedListener(new TextWatcher(){
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				temp=s;
			
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				// Refreshed on every change, including the deletion below, so the counter never
				// stays above 120/120.
				edittextnum.setText(s.length()+"/"+MAX_LENGTH);
				selectionStart=commontscontent.getSelectionStart();
				selectionEnd=commontscontent.getSelectionEnd();
				// Over the limit: drop the character just typed and keep the cursor in place
				if(temp.length()>MAX_LENGTH){
					s.delete(selectionStart-1, selectionEnd);
					// s.delete runs this watcher again, which leaves the cursor after the deletion in
					// selectionEnd.
					int tempSelection=selectionEnd;
					commontscontent.setText(s);
					commontscontent.setSelection(tempSelection);
					Toast.makeText(getApplicationContext(), "留言最多和输入"+MAX_LENGTH+"个字", 500).show();
				}
			}
		});
		
		// Built once and reused for every submit. It is cancelable, so Back can close it while the
		// request is still running.
		pdialog=new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("处理中，请稍候·······");
		pdialog.setCancelable(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			// Leaves without calling setResult, so the caller receives RESULT_CANCELED and no
			// rating.
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.publish:
			//进行提交
			submitCommont();
			break;
		default:
			break;
		}
	}

	

	private void submitCommont() {
		// A rating of 0 stars blocks the submit; the comment text may be empty.
		if(ratingBar.getRating()<=0){
			Toast.makeText(this, "请选择评价星级", 500).show();
			return;
		}
		
		// Shown before the thread starts. The reply path and the JSONException path both send a
		// handler message, which dismisses it.
		pdialog.show();
	
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params=new RequestParams();
				params.put("uid", ""+MyLoderApplication.uid);
				params.put("goods_id", goodsId);
				params.put("order_id", indentId);
				params.put("content", commontscontent.getText().toString());
				// rank is the float rating as text, for example 3.5 stars gives "3.5".
				params.put("rank", ""+ratingBar.getRating());
				params.put("time", ""+(new Date().getTime()));
				// sign is computed from params.toString() at this point, so it covers uid through
				// time only. a and c are added afterwards and stay outside the signed string;
				// moving a put above this line changes the signature.
				params.put("sign", CommonUtils.signConstruct(params.toString(), CommontsEditActivity.this));
				params.put("a", "actAdd");
				params.put("c", "goods_valuate");
				try {
					JSONObject jsonObject;
					String response = HttpUtils.doget(getString(R.string.serverurl), params, "UTF-8");
					jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					responseMessage=jsonObject.getString("msg");
					Message msg=new Message();
					// Code 1 becomes LOAD_SUCCESS. Any other numeric code is passed on as the
					// message code and lands in the handler's default branch.
					if(Integer.valueOf(code)==1){
						msg.what=CommontsEditActivity.LOAD_SUCCESS;
					}else{
						data=null;
						msg.what=Integer.valueOf(code);
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
				
					e.printStackTrace();
					// An unreadable reply (doget returns "" when the request fails) also ends the
					// dialog, through the default branch.
					responseMessage="网络异常";
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
		
	}

	
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Analytics page tracking: onPageEnd and onPause here pair with onPageStart and onResume
	    // below, under the page name SplashScreen.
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
