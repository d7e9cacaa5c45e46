/*
 * Takes the user's feedback text, sends it to the server on a worker thread, and reports the
 * result on the main thread. submitFeedBack rejects empty input, builds signed request parameters
 * and parses the JSON reply. The worker keeps the reply's msg in responseMessage and sends a
 * Message to the handler, which either confirms and closes the screen or shows the server's
 * message.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 反馈.
 */
public class FeedBackActivity extends Activity {
	
	/** 返回图标. */
	private TextView returnicon;
	
	/** 反馈输入框. */
	private EditText feedbackEdit;
	
	/** 提交按钮. */
	private Button submitButton;
	
	/** 服务器返回消息. */
	private String responseMessage;
	
	/** 反馈成功. */
	protected static final int FEED_SUCCESS = 1;
	/**
	 * Runs on the thread that created the activity, so the toasts and finish happen on the UI
	 * thread even though the reply is parsed on the worker; responseMessage is set before the
	 * message is sent.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FEED_SUCCESS:
				Toast.makeText(FeedBackActivity.this, "反馈成功", 500).show();
				FeedBackActivity.this.finish();
				break;

			// A new Message has what 0, so any reply code other than 1 ends up here; for example
			// code "0" shows the server's msg and keeps the screen open.
			default:
				Toast.makeText(FeedBackActivity.this, responseMessage, 500).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		
		returnicon = (TextView) findViewById(R.id.returnicon);
		returnicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		
		feedbackEdit = (EditText) findViewById(R.id.feedbackedit);
		submitButton = (Button) findViewById(R.id.feedbackbutton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitFeedBack();
			}
		});
		
	}
	/**
	 * submitFeedBack:提交反馈. <br/> 
	 */
	private void submitFeedBack(){
		if(feedbackEdit.getText().toString().equals("")){
			Toast.makeText(FeedBackActivity.this, "请输入反馈内容", 500).show();
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.put("uid", "" + MyLoderApplication.uid);
					params.put("from_type", "" + 2);
					params.put("content", feedbackEdit.getText().toString());
					params.put("time", "" + new Date().getTime());
					// The sign covers only the parameters added so far (uid, from_type, content,
					// time); a and c are put afterwards and are not part of the signed string.
					params.put("sign",
							CommonUtils.signConstruct(params.toString(), FeedBackActivity.this));
					params.put("a", "actAdd");
					params.put("c", "feedback");
					try {
						JSONObject jsonObject = new JSONObject(HttpUtils.doget(getString(R.string.serverurl),
								params, "UTF-8"));
						String code = jsonObject.getString("code");
						responseMessage = jsonObject.getString("msg");
						Message message = new Message();
						if (Integer.valueOf(code) == 1) {
							message.what = FEED_SUCCESS;
						}
						handler.sendMessage(message);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Page and session tracking are paired with onResume, under the page name "SplashScreen".
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(FeedBackActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(FeedBackActivity.this);
	}
	
}
