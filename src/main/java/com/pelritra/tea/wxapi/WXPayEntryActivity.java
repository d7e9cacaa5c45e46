/*
 * Shows the outcome of a WeChat payment and confirms success with the app's server. The SDK
 * delivers the result to onResp from onCreate or onNewIntent. A pay-type response with ERR_OK
 * starts checkPayStateRemote, a cancel shows a dialog that broadcasts com.pelritra.pay.PAY_CANCLE,
 * and any other error shows one that broadcasts com.pelritra.pay.PAY_FAILED. checkPayStateRemote
 * queries the order on a worker thread and posts the result code to the main-thread handler. The
 * handler either shows the success dialog or retries until checkCount reaches 5. Each dialog
 * closes the activity when its button is pressed.
 */
package com.pelritra.tea.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.pelritra.activity.PayActivity;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.tea.R;
import com.pelritra.util.http.HttpUtils;
import com.pelritra.util.json.CommonUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		api.handleIntent(getIntent(), this);
	}

	/**
	 * One field is reused by every result dialog, so the button listeners dismiss whichever dialog
	 * was shown last.
	 */
	private AlertDialog dialog;
	private ProgressDialog pdialog;
	private String responseMessage;

	protected void showPayFailDialog() {
		dialog = new AlertDialog.Builder(this, R.style.Dialog)
				.create();
		dialog.show();
		Window win = dialog.getWindow();
		win.setContentView(R.layout.confirm_dialog);

		((TextView) win.findViewById(R.id.dialogmessage)).setText("支付异常！");
		((Button) win.findViewById(R.id.dialogpositive))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						WXPayEntryActivity.this
								.sendBroadcast(new Intent(
										"com.pelritra.pay.PAY_FAILED"));

						WXPayEntryActivity.this.finish();
					}
				});
		// Touches outside the dialog don't dismiss it.
		dialog.setCanceledOnTouchOutside(false);
	}

	protected void showPaySuccessDialog() {
		dialog = new AlertDialog.Builder(
				WXPayEntryActivity.this, R.style.Dialog).create();
		dialog.show();
		Window win = dialog.getWindow();
		win.setContentView(R.layout.confirm_dialog);

		((TextView) win.findViewById(R.id.dialogmessage))
				.setText("支付成功！");
		((Button) win.findViewById(R.id.dialogpositive))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// finish() only requests closing, so the broadcast on the next statement
						// is still sent.
						WXPayEntryActivity.this.finish();

						WXPayEntryActivity.this.sendBroadcast(new Intent(
								"com.pelritra.pay.WX_PAY_SUCCESS"));
					}
				});
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent() pointing at the newest intent when WeChat reopens this
		// existing activity, and handleIntent then delivers that result to onReq or onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	protected static final int LOAD_SUCCESS = 1;
	protected static final int LOAD_EXCEPTION = 0;

	/**
	 * Created on the main thread during construction, so handleMessage runs there and can show
	 * dialogs for the worker thread's results.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_SUCCESS:
				pdialog.dismiss();
				showPaySuccessDialog();
				break;

			// Every what other than LOAD_SUCCESS counts as failure here: a server code such as 0
			// or 3, or an exception. Because checkCount starts at 1 and retries happen while it is
			// 1 to 4, five queries run in all before the failure dialog appears.
			default:
				if (checkCount < 5) {
					checkCount++;
					checkPayStateRemote();
				} else {
					pdialog.dismiss();
					showPayFailDialog();
				}
				break;
			}
		};
	};

	private JSONObject data;

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG,
				"onPayFinish, errCode = " + resp.errCode);

		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// Copies the response into a bundle only to log whether it carries a prepayId key.
		Log.i(TAG, "containkey:" + bundle.containsKey("prepayId"));

		// Responses of other command types are ignored and leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				checkPayStateRemote();
			} else {
				if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
					dialog = new AlertDialog.Builder(
							WXPayEntryActivity.this, R.style.Dialog)
							.create();
					dialog.show();
					Window win = dialog.getWindow();
					win.setContentView(R.layout.confirm_dialog);

					((TextView) win.findViewById(R.id.dialogmessage))
							.setText("支付已取消！");
					((Button) win.findViewById(R.id.dialogpositive))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();

									WXPayEntryActivity.this
											.sendBroadcast(new Intent(
													"com.pelritra.pay.PAY_CANCLE"));

									WXPayEntryActivity.this.finish();
								}
							});
					dialog.setCanceledOnTouchOutside(false);
				} else {
					dialog = new AlertDialog.Builder(
							WXPayEntryActivity.this, R.style.Dialog)
							.create();
					dialog.show();
					Window win = dialog.getWindow();
					win.setContentView(R.layout.confirm_dialog);

					((TextView) win.findViewById(R.id.dialogmessage))
							.setText("支付异常！");
					((Button) win.findViewById(R.id.dialogpositive))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									WXPayEntryActivity.this
											.sendBroadcast(new Intent(
													"com.pelritra.pay.PAY_FAILED"));

									WXPayEntryActivity.this.finish();
								}
							});
					dialog.setCanceledOnTouchOutside(false);
				}
			}
		}
	}

	/**
	 * Counts queries over this activity's life; only retries raise it, and it is never reset here.
	 */
	private int checkCount = 1;

	private void checkPayStateRemote() {
		// The progress dialog is built once and shown again for each retry; only the handler's
		// final outcome dismisses it.
		if (pdialog == null) {
			pdialog = new ProgressDialog(this);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pdialog.setMessage("处理中，请稍候······");
			pdialog.setCancelable(true);
		}

		pdialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				RequestParams params = new RequestParams();

				params.put("uid", MyLoderApplication.uid + "");
				params.put("order_id", PayActivity.orderId);
				params.put("time", new Date().getTime() + "");
				params.put("sign", CommonUtils.signConstruct(params.toString(),
						WXPayEntryActivity.this));

				params.put("c", "order");
				params.put("a", "orderQuery");

				String response;

				try {
					// Each query, including retries, starts after a 2.5 s pause on the worker
					// thread.
					Thread.sleep(2500);
					response = HttpUtils
							.doPost(WXPayEntryActivity.this
									.getString(R.string.payserverurl),
									params, "UTF-8");

					JSONObject jsonObject = new JSONObject(response);
					String resultcode = jsonObject.getString("code");
					responseMessage = jsonObject.getString("msg");

					Log.i("resultmessage", "message :" + responseMessage);

					// 支付成功，code = 1
					Message msg = new Message();
					// The server code becomes the message's what: "1" maps to LOAD_SUCCESS, while
					// "0" equals LOAD_EXCEPTION and any other number also goes to the default
					// branch.
					msg.what = Integer.valueOf(resultcode);
					if (Integer.valueOf(resultcode) == 1) {
						msg.what = LOAD_SUCCESS;
					}

					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_EXCEPTION);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_EXCEPTION);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_EXCEPTION);
				} catch (InterruptedException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_EXCEPTION);
				}
			}
		}).start();
	}
}
