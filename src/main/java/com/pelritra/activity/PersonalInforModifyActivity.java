/*
 * Lets the user edit one profile field, picked by the info_type extra: gender through a radio
 * group, birth through a date picker dialog, and any other type as free text. Save posts a signed
 * update on a background thread, and the server's reply code goes to a Handler on the main thread.
 * Code 1 stores the value in the USER_INFO preferences, hands it back as the activity result and
 * finishes. Any other code closes the spinner and shows the server's message. init, fillResult and
 * saveInfo must all branch on infotype the same way, because only the matching widget is ever
 * looked up.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInforModifyActivity extends Activity implements View.OnClickListener{
	private TextView title;
	private EditText contentedit;
	private TextView date;
	private TextView cancle;
	private TextView save;
    private ImageView delete;
    private RelativeLayout normalgroup;
    private RelativeLayout gendergroup;
    private RadioGroup genderradiogroup;
    private RelativeLayout dategroup;
    private String titlestring;
    private String content;
    /**
     * Decides which editor is shown and read; outside gender and birth it doubles as the request
     * parameter and preference key.
     */
    private String infotype;
    private ProgressDialog pdialog;
    private Handler mHandler;
    /**
     * Set by the worker thread before it sends a message, then read by the handler for the toast.
     */
    private String responseMessage;
    /**
     * Compared against the numeric code returned by the server.
     */
    private static final int SAVE_DATA_SUCCESS = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_modify_activity);
		// The starting intent must carry title, content and info_type, since init dereferences
		// content and infotype without checks.
		Bundle bundle = getIntent().getExtras();
	    titlestring = bundle.getString("title");
	    content = bundle.getString("content");
	    infotype = bundle.getString("info_type");
	    normalgroup = (RelativeLayout) findViewById(R.id.normalgroup);
	    gendergroup = (RelativeLayout) findViewById(R.id.gendergroup);
	    dategroup = (RelativeLayout) findViewById(R.id.dategroup);
	    Log.i("info", "info:" + titlestring + content + infotype);
	    init();
	}
    private void init(){
    	cancle = (TextView) findViewById(R.id.cancletext);  
    	save = (TextView) findViewById(R.id.savetext);
    	title = (TextView) findViewById(R.id.titletext);
    	title.setText(titlestring);
        
    	pdialog = new ProgressDialog(this);  
    	pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
    	pdialog.setMessage("加载中，请稍候······");  
    	pdialog.setCancelable(false);
        // Only the branch taken looks up its widgets, so genderradiogroup, date, contentedit and
        // delete stay null in the other modes.
        if(infotype.equals("gender")){
       	 normalgroup.setVisibility(View.GONE);
       	 gendergroup.setVisibility(View.VISIBLE);
       	 genderradiogroup = (RadioGroup) findViewById(R.id.genderradiogruop);
       	 // Any content other than the male label checks the second button, including an empty one.
       	 if(content.equals("男")){
       		 ((RadioButton)genderradiogroup.getChildAt(0)).setChecked(true);
       	 }else{
       		 ((RadioButton)genderradiogroup.getChildAt(1)).setChecked(true);
       	 }
        }else if(infotype.equals("birth")){
       	 normalgroup.setVisibility(View.GONE);
       	 dategroup.setVisibility(View.VISIBLE);
       	 date = (TextView) findViewById(R.id.datetext);
       	 date.setText(content);
       	 date.setOnClickListener(this);
        }else{	
		    delete = (ImageView) findViewById(R.id.deletecontent);
		    delete.setOnClickListener(this);
		    contentedit = (EditText) findViewById(R.id.contentedit);
		    contentedit.setText(content);
		    // Puts the cursor after the existing text.
		    contentedit.setSelection(content.length());
        }
	    cancle.setOnClickListener(this);
	    save.setOnClickListener(this);
	    
	    // Built in init on the main thread, so handleMessage runs there and may touch views the
	    // worker thread must not.
	    mHandler = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) {  
	            super.handleMessage(msg);   
	            switch (msg.what) { 
	            case SAVE_DATA_SUCCESS : 
	            	if (pdialog.isShowing()) {  
			   			pdialog.dismiss();  
			   		}
	            	// The result has to be set before finish so the caller receives it.
	            	fillResult();
	            	finish();
	            	break;
				default :
					if (pdialog.isShowing()) {  
			   			pdialog.dismiss();  
			   		} 
					Toast.makeText(PersonalInforModifyActivity.this, responseMessage, 100).show();
					break;
	            }
	       }  
	    };
    }
    /**
     * Reads whichever widget init set up and writes the value twice: to the result bundle for the
     * caller and to USER_INFO. Gender is stored as "1" for the male button and "2" otherwise,
     * while the bundle carries the display label.
     */
    protected void fillResult() {
    	SharedPreferences sp = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
    	Intent resultIntent = new Intent();
		Bundle returnbundle = new Bundle();
		returnbundle.putString("info_type", infotype);
        if(infotype.equals("gender")){
        	if(genderradiogroup.getCheckedRadioButtonId() == R.id.maleradio){
        		returnbundle.putString("content", "男");
        		editor.putString("sex", "1");
        	}else{
        		returnbundle.putString("content", "女");
        		editor.putString("sex", "2");
        	}
        }else if(infotype.equals("birth")){
        	returnbundle.putString("content", date.getText().toString());
        	editor.putString("birth", date.getText().toString());
        }else{
           	returnbundle.putString("content", contentedit.getText().toString());
           	editor.putString(infotype, contentedit.getText().toString());
       }
        // commit writes synchronously, so the stored value is in place before the activity
        // finishes.
        editor.commit();
    	resultIntent.putExtras(returnbundle);
    	this.setResult(RESULT_OK, resultIntent);
	}
	@Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.cancletext:{
			finish();
			break;
		}
		case R.id.savetext:{			
		    saveInfo();			
			break;
		}
		// Only reachable in text mode, the only mode where the delete icon gets this listener.
		case R.id.deletecontent:
			contentedit.setText("");
			break;
		case R.id.datetext:
			showDatePickerDialog(v);
			break;
		default:
			break;
		}
	}
	/**
	 * The spinner cannot be cancelled by the user and is dismissed only from the handler.
	 */
	private void saveInfo(){
		pdialog.show();
		new Thread(new Runnable() {			
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", "" + MyLoderApplication.uid);
				if(infotype.equals("gender")){
					params.put("sex", genderradiogroup.getCheckedRadioButtonId() == R.id.maleradio ? "1" : "2");
		        }else if(infotype.equals("birth")){
		        	params.put("birth", date.getText().toString());
		        }else{
		        	params.put(infotype, contentedit.getText().toString());
		        }
				params.put("time", new Date().getTime()+"");
				// The signature covers only the parameters added so far, uid, the edited field and
				// time, so c and a must be added after this line to stay unsigned.
				params.put("sign", CommonUtils.signConstruct(params.toString(), PersonalInforModifyActivity.this));
				params.put("c", "user_info");
				params.put("a", "updateUserinfo");
				try {
					// Blocking network call, which is why it runs on this thread rather than the
					// main thread.
					String result = HttpUtils.doPost(getString(R.string.serverurl), params, "UTF-8");
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					Log.i("resultmessage", "message :" + responseMessage);
					Message msg = new Message();
					// The server's code becomes msg.what: 1 takes the success branch, and any
					// other number falls to default with the server's msg.
					msg.what = Integer.valueOf(code);
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// 0 matches no case, so the default branch closes the dialog and shows this.
					responseMessage = "无法连接到网络";
					mHandler.sendEmptyMessage(0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					responseMessage = "无法连接到网络";
					mHandler.sendEmptyMessage(0);
				}
				
			}
		}).start();
	}
	 /**
	  * Opens a cancellable dialog around a fresh DatePicker; only the positive button changes the
	  * date text.
	  */
	 public void showDatePickerDialog( View view)
		{
		 final DatePicker mDatePicker = new DatePicker(this);
		 AlertDialog.Builder timeDialog = new AlertDialog.Builder(this);
			timeDialog.setIcon(null);
			timeDialog.setCancelable(true);
			// 设置自定义视图
			timeDialog.setView(mDatePicker);
			// 设置按钮
			timeDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 获取日期格式
						    date.setText(mDatePicker.getYear() + "-" + (mDatePicker.getMonth()+1) + "-" + mDatePicker.getDayOfMonth());
						
						}
					});
			timeDialog.show();
		}
	 @Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在onPause方法之前调用
	        MobclickAgent.onPause(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Pairs with the onPageEnd call in onPause under the same page name, so each visible
			// period is tracked once.
			MobclickAgent.onPageStart("SplashScreen");
	        MobclickAgent.onResume(this);
		}
}
