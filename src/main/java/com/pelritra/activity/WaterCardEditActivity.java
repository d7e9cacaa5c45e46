/*
 * Lets the user add a new water card or edit an existing one, and saves it by posting the form to
 * a server. onCreate reads the intent extras. When the "isModify" flag is set, it keeps the card
 * id and field values, and init fills the form with them. A save click goes through
 * parameterCheck, then starts a worker thread that posts a signed request and turns the reply into
 * a message for handler. The handler shows a toast, and on success returns RESULT_OK and closes
 * the screen. The worker writes responseMessage before sending FAIL, and the handler reads it.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;
import com.pelritra.util.WaterCardDBManager;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterCardEditActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Message codes sent from the worker threads to handler; FAIL covers any server reply whose
	 * code is not 1.
	 */
	protected static final int WATERCARD_ADD_SUCCESS = 1;
	protected static final int WATERCARD_EDIT_SUCCESS = 2;
	protected static final int FAIL = 0;
	private Button saveButton;
	private TextView returnicon;
	private TextView tagHint;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText cardNumberEdit;
	private EditText tagEdit;
	private String name;
	private String phone;
	private String tag;
	private String number;
	/**
	 * Set only from the "isModify" extra; it chooses between the edit and add requests and whether
	 * the form is prefilled.
	 */
	private boolean isModify = false;
	private WaterCardDBManager manager;//数据库管理类
	/**
	 * Filled from the reply's "msg" field by the worker thread just before it sends FAIL, so the
	 * default branch shows the server's text.
	 */
	private String responseMessage = "";
	/**
	 * Card id taken from the extras and sent as "id" in edit requests; it stays null in add mode.
	 */
	private String id;
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * messages are handled there and may touch views and finish the activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both success codes behave the same way: RESULT_OK is returned to the caller, then
			// the screen closes.
			case WATERCARD_ADD_SUCCESS:
				Toast.makeText(WaterCardEditActivity.this,"保存成功" , 300).show();
				setResult(Activity.RESULT_OK);
				finish();
				break;
				
			case WATERCARD_EDIT_SUCCESS:
				Toast.makeText(WaterCardEditActivity.this,"保存成功" , 300).show();
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default:
				Toast.makeText(WaterCardEditActivity.this, responseMessage, 300).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_card_edit_actvity);
		
		//获取传递过来的值
		Bundle bundle = getIntent().getExtras();
		// The other extras are read only when "isModify" is true; a missing bundle or a false flag
		// leaves the screen in add mode with empty fields.
		if(bundle!=null&&bundle.getBoolean("isModify", false)){
			isModify = bundle.getBoolean("isModify");
			id = bundle.getString("id");
			Log.i("id", "id:"+id);
			name = bundle.getString("name");
			phone = bundle.getString("phone");
			number = bundle.getString("number");
			tag= bundle.getString("tag");
			
		}
		
		init();
	}

	private void init() {
		
		returnicon  = (TextView)findViewById(R.id.returnicon);
		returnicon.setOnClickListener(this);
		nameEdit = (EditText)findViewById(R.id.shopname_edit);
		phoneEdit= (EditText)findViewById(R.id.shopphone_edit);
		cardNumberEdit = (EditText)findViewById(R.id.cardnumber_edit);
		tagEdit = (EditText)findViewById(R.id.shoptag_edit);
		// Keeps the tag hint visible exactly while the tag field is empty, for example after the
		// last character is deleted.
		tagEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().equals("")){
					tagHint.setVisibility(View.VISIBLE);
				}else{
					tagHint.setVisibility(View.GONE);
				}
			}
		});

		saveButton  = (Button)findViewById(R.id.cardinfo_save_button);
		
		tagHint = (TextView)findViewById(R.id.taghint);
		saveButton.setOnClickListener(this);
		
		manager  = new WaterCardDBManager(getApplicationContext());
		
		// Prefill runs after the listener and tagHint are set up, so setText on tagEdit can toggle
		// the hint without touching a null view.
		if(isModify){
			nameEdit.setText(name);
			phoneEdit.setText(phone);
			cardNumberEdit.setText(number);
			tagEdit.setText(tag);
			// Sets the hint visibility again, this time from the stored tag value.
			if("".equals(tag)){
				tagHint.setVisibility(View.VISIBLE);
			}else{
				tagHint.setVisibility(View.GONE);
			}
		}
		
		
		
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.returnicon:
			finish();
			// Called right after finish so the screen closes with a slide-to-right animation
			// instead of the default.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			
			break;
			
		case R.id.cardinfo_save_button:
			// parameterCheck results: 0 sends the request, while 1 and 2 each show their own toast
			// and send nothing.
			int checkvalue = parameterCheck();
			if(checkvalue==0){
				if(isModify){
					editWaterCard();
				}else{
					addWaterCard();
				}
				
			}else if(checkvalue==1){
				Toast.makeText(WaterCardEditActivity.this, "请先写完整必填信息", 300).show();
			}else{
				Toast.makeText(WaterCardEditActivity.this, "请输入合法的手机号或电话号", 300).show();
			}
				
				
			break;
		default:
			break;
		}
		
	}
	
	/**
	* 功能:空值验证
	*
	* 返回: 0 验证通过
	*      1 有空的参数
	*      2 电话号码格式错误
	*/
	private int parameterCheck(){
		// Tag is optional; only name, phone and card number must be non-empty. Example: name "A",
		// phone "" and number "9" returns 1 without checking the phone format. A field holding
		// only spaces counts as non-empty.
		if("".equals(nameEdit.getText().toString())||"".equals(phoneEdit.getText().toString())||"".equals(cardNumberEdit.getText().toString())){
			return 1;
		}else{
			boolean isPhone = CommonUtils.isPhoneNumber(phoneEdit.getText().toString());
		
		  if(isPhone){
			  return 0;
		  }else{
			  return 2;
		  }
		}
	}
	
	private void addWaterCard(){
		// The network call runs off the main thread; its outcome reaches the UI only through
		// handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", MyLoderApplication.uid+ "");//用户id
				params.put("time", new Date().getTime() + "");//时间戳
				params.put("shop_name", nameEdit.getEditableText().toString());//水店名
				params.put("phone", phoneEdit.getEditableText().toString());//手机号
				params.put("card_code", cardNumberEdit.getEditableText().toString());//卡号
				params.put("tag",tagEdit.getEditableText().toString());//备注
				// The signature is built from params as they stand at this point, so it covers
				// uid, time and the form fields; "a" and "c" are put in afterwards.
				params.put("sign", CommonUtils.signConstruct(params.toString(),WaterCardEditActivity.this));  //签名

				params.put("a", "actAddWaterCard");
				params.put("c", "waterShop");	
				String response;
				try {
					response = HttpUtils.doPost(getString(R.string.serverurl),params,"UTF-8");
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					// A reply of {"code":"1","msg":"..."} counts as success; any other numeric
					// code sends FAIL, and the toast shows msg. On a JSON or IO exception only a
					// stack trace is printed and no message reaches handler, so the screen stays
					// open with no toast.
					if(Integer.valueOf(code)==1){
						//成功
						handler.sendEmptyMessage(WATERCARD_ADD_SUCCESS);
					}else{
						handler.sendEmptyMessage(FAIL);
					}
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
	
	private void editWaterCard(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("uid", MyLoderApplication.uid+ "");//用户id
				params.put("time", new Date().getTime() + "");//时间戳
				// The only difference from the add request is the card id, which is put in before
				// signing so it is part of the signed fields.
				params.put("id", id);//水卡id
				params.put("shop_name", nameEdit.getEditableText().toString());//水店名
				params.put("phone", phoneEdit.getEditableText().toString());//手机号
				params.put("card_code", cardNumberEdit.getEditableText().toString());//卡号
				params.put("tag",tagEdit.getEditableText().toString());//备注
				// As in addWaterCard, "a" and "c" are added after signing and are left out of
				// the signature.
				params.put("sign", CommonUtils.signConstruct(params.toString(),WaterCardEditActivity.this));  //签名

				params.put("a", "actEditWaterCard");
				params.put("c", "waterShop");	
				String response;
				try {
					response = HttpUtils.doPost(getString(R.string.serverurl),params,"UTF-8");
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");
					// Same decision as the add path, but a code of 1 sends WATERCARD_EDIT_SUCCESS.
					if(Integer.valueOf(code)==1){
						//成功
						handler.sendEmptyMessage(WATERCARD_EDIT_SUCCESS);
					}else{
						handler.sendEmptyMessage(FAIL);
					}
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
