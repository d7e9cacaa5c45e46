/*
 * Shows the signed-in user's profile from the "USER_INFO" shared preferences, lets the user edit
 * fields in child activities, log out, and replace the avatar. Avatar changes run in steps: the
 * photo row opens a camera/album dialog, the picked image goes to a crop activity, and the cropped
 * bitmap is posted as a multipart form on a background thread. That thread writes data and
 * msgString, then posts a code to the handler. On the main thread the handler stores the returned
 * url, shows the new image and dismisses the progress dialog. Results from the edit activities
 * update the text views, and the email result is also written back to preferences.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pelritra.application.MyLoderApplication;
import com.pelritra.customview.CircleImageView;
import com.pelritra.fragment.PersonalCenterFragment;
import com.pelritra.tea.R;
import com.pelritra.util.json.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the profile rows, the dialog's camera and album entries, and the
 * logout button, all dispatched by view id in onClick.
 */
public class PersonalInfoActivity extends Activity implements View.OnClickListener {
	private TextView returnicon, uname, uphone, uemail;
	private TextView urealname, ugender, ubirth;
	private LinearLayout namelayout, phonelayout, emaillayout;
	private LinearLayout realnamelayout, genderlayout, birthlayout;
	private LinearLayout personalphotolayout;
	private Button logoutbutton;
	private CircleImageView userphoto;
	private Dialog dlg;
	/**
	 * Request codes for startActivityForResult and the handler's message codes share one range, 1
	 * to 8; CUT_SUCCESS is the crop request code, not a handler message.
	 */
	private static final int CAMARA_REQUEST_CODE = 1;
	private static final int REQUEST_ALBUM_PHOTO_CODE = 2;
	private static final int UPDATE_BITMAP_SUCCESS = 3;
	private static final int UPLOAD_ERROR = 4;

	private static final int UPDATE_FILE_SUCCESS = 5;
	private static final int USER_INFO_MODIFY_REQUESTCODE = 6;

	private static final int CUT_SUCCESS = 7;
	private static final int EMAIL_MODIFY_REQUESTCODE = 8;
	private Handler handler;

	private ProgressDialog pdialog;
	/**
	 * Written by the upload thread to the server's "data" object before a success message is
	 * posted, then read on the main thread by updatePhotoUrl; set to null when the server refuses.
	 */
	private JSONObject data = null;
	/**
	 * Server "msg" text, shown by the handler's default branch when the server reports a
	 * non-success code.
	 */
	private String msgString = "";
	private String resultfile = null;
	/**
	 * Holds the cropped bitmap from the crop result until the success message arrives, so the
	 * handler can show it; cleared after display.
	 */
	private Bitmap resultbitmap = null;
	// 图片加载
	private DisplayImageOptions options;
	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basicinfo);
		init();
	}

	/**
	 * The handler and the progress dialog are both created here, before fillContent runs and
	 * before any upload can start, because the upload path uses both.
	 */
	private void init() {
		// Shows a placeholder while loading and caches in memory and on disk; RGB_565 stores 2
		// bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default120x120)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		loader = ImageLoader.getInstance();

		returnicon = (TextView) findViewById(R.id.retrunicon);
		returnicon.setOnClickListener(this);
		personalphotolayout = (LinearLayout) findViewById(R.id.personalphotolayout);
		personalphotolayout.setOnClickListener(this);
		namelayout = (LinearLayout) findViewById(R.id.namelayout);
		namelayout.setClickable(false);
		phonelayout = (LinearLayout) findViewById(R.id.phonelayout);
		phonelayout.setClickable(false);
		logoutbutton = (Button) findViewById(R.id.logoutbutton);
		logoutbutton.setOnClickListener(this);
		emaillayout = (LinearLayout) findViewById(R.id.emaillayout);
		emaillayout.setOnClickListener(this);
		realnamelayout = (LinearLayout) findViewById(R.id.realnamelayout);
		realnamelayout.setOnClickListener(this);
		genderlayout = (LinearLayout) findViewById(R.id.genderlayout);
		genderlayout.setOnClickListener(this);
		birthlayout = (LinearLayout) findViewById(R.id.birthlayout);
		birthlayout.setOnClickListener(this);
		userphoto = (CircleImageView) findViewById(R.id.userphotoicon);
		// Created on the main thread, so handleMessage runs on the UI thread; the upload thread
		// only sends message codes and leaves all view work to this handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_BITMAP_SUCCESS:
					Log.i("updatehandler", "bitmapsuccess");
					// The new url is saved to preferences before the view changes; isUpdated tells
					// the personal center fragment to refresh.
					updatePhotoUrl();
					changePhotoBitMap();
					PersonalCenterFragment.isUpdated = true;
					pdialog.dismiss();
					break;
				case UPDATE_FILE_SUCCESS:
					Log.i("updatehandler", "filesuccess");
					updatePhotoUrl();
					changePhotoFile();
					PersonalCenterFragment.isUpdated = true;
					pdialog.dismiss();
					break;
				// Reached for any exception in uploadFile, including a non-200 response.
				case UPLOAD_ERROR:
					if (pdialog.isShowing()) {
						pdialog.cancel();
					}
					showToash("头像上传错误，请检查网络");
					break;
				// Message code 0, sent when the server's code is not 1, shows the server's own
				// message.
				default:
					if (pdialog.isShowing()) {
						pdialog.cancel();
					}
					showToash(msgString);
				}

			}
		};
		SharedPreferences preferences = getSharedPreferences("USER_INFO",
				Context.MODE_PRIVATE);
		// A missing flag reads as false; INVISIBLE hides the logout button but keeps its space in
		// the layout.
		boolean loginstate = preferences.getBoolean("loginstate", false);
		if (loginstate == false) {
			logoutbutton.setVisibility(View.INVISIBLE);
		}
		// 上传图片对话框
		pdialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while the upload thread runs; only the
		// handler closes it.
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("头像上传中，请稍候······");
		pdialog.setCancelable(false);
		fillContent();
	}

	protected void changePhotoBitMap() {
		userphoto.setImageBitmap(resultbitmap);
		resultbitmap = null;
	}

	protected void changePhotoFile() {
		ImageLoader.getInstance().displayImage("file://" + resultfile,
				userphoto);
		resultfile = null;
	}

	/**
	 * Copies data's "url" into "head_img" so fillContent shows the new avatar next time; if "url"
	 * is absent the JSONException is printed and the stored value stays as it was.
	 */
	protected void updatePhotoUrl() {
		SharedPreferences pf = getSharedPreferences("USER_INFO",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pf.edit();
		try {
			ed.putString("head_img", data.getString("url"));
			ed.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each optional field treats both an empty string and the literal text "null" as unset; for
	 * example an email stored as "null" shows 未绑定.
	 */
	private void fillContent() {
		uname = (TextView) findViewById(R.id.uname);
		uphone = (TextView) findViewById(R.id.uphone);
		uemail = (TextView) findViewById(R.id.uemail);
		urealname = (TextView) findViewById(R.id.urealname);
		ugender = (TextView) findViewById(R.id.ugender);
		ubirth = (TextView) findViewById(R.id.ubirth);
		SharedPreferences pf = getSharedPreferences("USER_INFO",
				Context.MODE_PRIVATE);
		uname.setText(pf.getString("uname", ""));
		uphone.setText(pf.getString("phone", ""));
		String photo = pf.getString("head_img", "");
		if (photo.equals("") || photo.equals("null")) {
			// The default drawable id is wrapped as a drawable-scheme URI, so the placeholder goes
			// through the same loader and options as a remote url.
			loader.displayImage(
					ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.default120x120)), userphoto,
					options);
		} else {
			loader.displayImage(photo, userphoto, options);
		}

		if (pf.getString("email", "").equals("")
				|| pf.getString("email", "").equals("null"))
			uemail.setText("未绑定");
		else
			uemail.setText(pf.getString("email", ""));
		if (pf.getString("realname", "").equals("")
				|| pf.getString("realname", "").equals("null"))
			urealname.setText("");
		else
			urealname.setText(pf.getString("realname", ""));
		if (pf.getString("sex", "").equals("")
				|| pf.getString("sex", "").equals("null"))
			ugender.setText("");
		else {
			// "1" shows 男; any other non-empty value, such as "0" or "2", shows 女.
			if (pf.getString("sex", "").equals("1"))
				ugender.setText("男");
			else
				ugender.setText("女");
		}
		if (pf.getString("birth", "").equals("")
				|| pf.getString("birth", "").equals("null"))
			ubirth.setText("");
		else
			ubirth.setText(pf.getString("birth", ""));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrunicon:
			// The slide animation is set right after finish so it applies to the closing
			// transition.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.personalphotolayout:
			// A new dialog is built on each tap and kept in dlg so the camera and album cases can
			// dismiss it after starting their intents.
			dlg = new Dialog(this, R.style.MyDialog);
			LinearLayout content = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.mydialog, null);
			TextView cam = (TextView) content.findViewById(R.id.camtext);
			TextView album = (TextView) content.findViewById(R.id.albumtext);
			cam.setOnClickListener(this);
			album.setOnClickListener(this);
			dlg.setContentView(content);
			dlg.setCancelable(true);
			dlg.show();
			break;
		case R.id.namelayout:
			startInfoModify(v.getId());
			break;
		case R.id.phonelayout:
			startInfoModify(v.getId());
			break;
		case R.id.emaillayout:
			// Email uses its own activity and request code; its result updates both the view and
			// preferences.
			Intent emailIntent = new Intent(this, EmailSetActivity.class);
			startActivityForResult(emailIntent, EMAIL_MODIFY_REQUESTCODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.realnamelayout:
			startInfoModify(v.getId());
			break;
		case R.id.genderlayout:
			startInfoModify(v.getId());
			break;
		case R.id.birthlayout:
			startInfoModify(v.getId());
			break;
		case R.id.logoutbutton:
			// Clears the whole USER_INFO file, not just the login flag, then resets the global
			// uid, broadcasts so the cart count is cleared, and opens the login screen.
			SharedPreferences pf = getSharedPreferences("USER_INFO",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pf.edit();
			ed.clear();
			ed.commit();
			PersonalCenterFragment.isUpdated = true;
			MyLoderApplication.uid = null;
			sendBroadcast(new Intent("com.pelritra.tea.clearshopcarnum"));
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		case R.id.camtext:
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size photo to tmp.jpg at the external storage root;
			// onActivityResult reads the same path back, so the two names must match.
			cameraIntent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "tmp.jpg")));
			startActivityForResult(cameraIntent, CAMARA_REQUEST_CODE);
			dlg.dismiss();
			break;
		case R.id.albumtext:
			// Picks from the external media store's images; the chosen item's uri returns through
			// data.getData().
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, REQUEST_ALBUM_PHOTO_CODE);
			dlg.dismiss();
			break;
		}
	}

	/**
	 * Passes title, info_type and content to the edit activity; only the real name, gender and
	 * birth rows fill the bundle, and any other id sends it empty.
	 */
	private void startInfoModify(int viewid) {
		Intent intent = new Intent(this,
				PersonalInforModifyActivity.class);
		Bundle bundle = new Bundle();
		switch (viewid) {
		case R.id.realnamelayout:
			Log.i("start", "startA:NAME4" + urealname.getText().toString());
			bundle.putString("title", "姓名");
			bundle.putString("info_type", "realname");
			bundle.putString("content", urealname.getText().toString());
			break;
		case R.id.genderlayout:
			Log.i("start", "startA:NAME5" + ugender.getText().toString());
			bundle.putString("title", "性别");
			bundle.putString("info_type", "gender");
			bundle.putString("content", ugender.getText().toString());
			break;
		case R.id.birthlayout:
			Log.i("start", "startA:NAME5" + ubirth.getText().toString());
			bundle.putString("title", "出生日期");
			bundle.putString("info_type", "birth");
			bundle.putString("content", ubirth.getText().toString());
			break;
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, USER_INFO_MODIFY_REQUESTCODE);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and album results go to cropping, the crop result goes to upload, and edit
		// results go to the text views; results other than RESULT_OK are ignored.
		switch (requestCode) {
		case CAMARA_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Same path the camera intent was told to write to.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/tmp.jpg");
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case REQUEST_ALBUM_PHOTO_CODE:
			if (resultCode == RESULT_OK)
				startPhotoZoom(data.getData());
			break;
		case USER_INFO_MODIFY_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				// The edit activity must return info_type and content in its extras; a null bundle
				// only shows a toast.
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String infotype = bundle.getString("info_type");
					String content = bundle.getString("content");
					updateInfoTextView(infotype, content);
				} else {
					Toast.makeText(this, "modify failed", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case CUT_SUCCESS:
			if (resultCode == RESULT_OK) {
				// With return-data set to true, the crop activity returns the bitmap inline under
				// "data"; it is kept in resultbitmap for the success handler.
				Bundle extras = data.getExtras();   
                if (extras != null) {   
                    Bitmap photo = extras.getParcelable("data");  
                    resultbitmap=photo;
                    uploadPhoto(photo);
                }   
			}
			break;
		case EMAIL_MODIFY_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// Saved so fillContent shows the new email the next time the screen opens.
				uemail.setText(bundle.getString("email"));
				SharedPreferences preferences = getSharedPreferences(
						"USER_INFO", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("email", bundle.getString("email"));
				editor.commit();
			}
		}
	}
        /**
         * Asks the crop activity for a 1:1 box scaled to 150 by 150 and returned inline as a
         * bitmap rather than as a file; the result arrives under CUT_SUCCESS.
         */
        private void startPhotoZoom(Uri uri) {   
            Intent intent = new Intent("com.android.camera.action.CROP");   
            intent.setDataAndType(uri, "image/*");   
            intent.putExtra("crop", "true");   
            intent.putExtra("aspectX", 1);// 裁剪框比例  
            intent.putExtra("aspectY", 1);   
            intent.putExtra("outputX", 150);// 输出图片大小  
            intent.putExtra("outputY", 150);   
            intent.putExtra("return-data", true);
            startActivityForResult(intent, CUT_SUCCESS);   
        }
	/**
	 * Matches info_type to its view; an unknown type changes nothing, and infotype must not be
	 * null.
	 */
	private void updateInfoTextView(String infotype, String content) {
		if (infotype.equals("uname"))
			uname.setText(content);
		else if (infotype.equals("phone"))
			uphone.setText(content);
		else if (infotype.equals("email"))
			uemail.setText(content);
		else if (infotype.equals("realname"))
			urealname.setText(content);
		else if (infotype.equals("gender"))
			ugender.setText(content);
		else if (infotype.equals("birth"))
			ubirth.setText(content);
	}

	

	private void uploadPhoto(final String filename) {
		pdialog.show();
		new Thread(new Runnable() {
			public void run() {
				uploadFile(filename, null);
			}
		}).start();
	}

	/**
	 * "tmp.jpg" is passed only so its ".jpg" extension can name the upload part; the bytes
	 * themselves come from the bitmap.
	 */
	private void uploadPhoto(final Bitmap photo) {
		pdialog.show();
		new Thread(new Runnable() {
			public void run() {
				uploadFile("tmp.jpg", photo);
			}
		}).start();
	}

	/**
	 * Builds a multipart body by hand on a worker thread: each part is a boundary line, a
	 * Content-Disposition header, a blank line and the value. The parts are c, a, time, sign, uid
	 * and head_img, and the outcome is reported only through the handler.
	 */
	private void uploadFile(String filename, Bitmap bitmap) {
		String end = "\r\n";
		String hyphens = "--";
		String boundary = "****************fD4fH3gL0hK7aI6";
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(
					getString(R.string.serverurl)).openConnection();
			con.setConnectTimeout(10000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "keep-alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			con.connect();
			// Used only to build the signature string; these params are never sent themselves.
			RequestParams params = new RequestParams();
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// 以下为 controller
			ds.writeBytes(hyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"c\"" + end);
			ds.writeBytes(end);// 这个参数必须要空一行，否则controller层接收不到！
			ds.writeBytes("user_info" + end);
			// 以下为 action
			ds.writeBytes(hyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"a\"" + end);
			ds.writeBytes(end);
			ds.writeBytes("actUploadHeadImg" + end);
			// 以下为时间
			ds.writeBytes(hyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"time\"" + end);
			ds.writeBytes(end);
			// The same timestamp is written as the time part and included in the signed params, so
			// both carry one value.
			long time = new Date().getTime();
			ds.writeBytes(time + end);
			// 以下为签名
			ds.writeBytes(hyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"sign\"" + end);
			ds.writeBytes(end);
			// Concatenating with "" turns a null uid into the text "null" in the signature and in
			// the uid part.
			params.put("uid", MyLoderApplication.uid + "");
			params.put("time", time + "");
			Log.i("sign no endode",
					"sign no encode:"
							+ CommonUtils.signConstructWithoutURLEncode(
									params.toString(), this));
			ds.writeBytes(CommonUtils.signConstructWithoutURLEncode(
					params.toString(), this) + end);
			// 以下为uid
			ds.writeBytes(hyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"uid\"" + end);
			ds.writeBytes(end);
			ds.writeBytes(MyLoderApplication.uid + end);
			// 以下为文件
			ds.writeBytes(hyphens + boundary + end);
			// The part's filename is "temp" plus the extension of filename, so "tmp.jpg" gives
			// "temp.jpg"; a name with no dot makes substring(-1) throw, which ends in
			// UPLOAD_ERROR.
			ds.writeBytes("Content-Disposition: form-data; name=\"head_img\";"
					+ "filename=\"temp"
					+ filename.substring(filename.lastIndexOf(".")) + "\"" + end);
			ds.writeBytes("Content-Type: image/jpg" + end);
			ds.writeBytes(end);
			FileInputStream fStream = null;
			ByteArrayInputStream bInputStream = null;
			// With no bitmap, filename is read as a path; otherwise the bitmap is compressed to
			// PNG in memory, where the quality 100 has no effect.
			if (bitmap == null)
				fStream = new FileInputStream(filename);
			else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				bInputStream = new ByteArrayInputStream(baos.toByteArray());
			}
			// Copies the image into the request 1024 bytes at a time, whichever source is used.
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			if (bitmap == null) {
				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}
			} else {
				while ((length = bInputStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}
			}
			// 以下为文件结束标记
			ds.writeBytes(end);
			ds.writeBytes(hyphens + boundary + hyphens + end);
			if (bitmap == null)
				fStream.close();
			else
				bInputStream.close();
			ds.flush();

			// Getting the input stream completes the request; the status code is checked only
			// after that.
			InputStream is = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			String line = null;
			StringBuffer response = new StringBuffer();
			// Any status other than 200 throws and is caught below as UPLOAD_ERROR.
			if (con.getResponseCode() == 200) {
				while ((line = (reader.readLine())) != null) {
					response.append(line);
				}
				JSONObject jsonObject = new JSONObject(response.toString());
				msgString = jsonObject.getString("msg");
				// The server's code field must parse as an integer; anything else throws and ends
				// in UPLOAD_ERROR. Code 1 is success; any other code reaches the handler's default
				// branch, which shows msgString.
				if (Integer.valueOf(jsonObject.getString("code")) == 1) {
					// 得到服务器传来的data
					data = jsonObject.getJSONObject("data");
					// The bitmap or file path used for the upload decides which success message is
					// posted.
					if (bitmap != null)
						handler.sendEmptyMessage(UPDATE_BITMAP_SUCCESS);
					else
						handler.sendEmptyMessage(UPDATE_FILE_SUCCESS);
				} else {
					data = null;
					// 0 matches no case, so a refusal lands in the default branch.
					handler.sendEmptyMessage(0);
				}
			} else {
				throw new RuntimeException("upload failed");
			}

			System.out.println("上传成功" + response.toString());
			ds.close();
		} catch (Exception e) {
			// Network, JSON and status failures all end here, so the user sees one generic upload
			// error.
			e.printStackTrace();
			System.out.println("上传失败" + e.getMessage());
			handler.sendEmptyMessage(UPLOAD_ERROR);
		}
	}

	private void showToash(String message) {
		Toast.makeText(getApplicationContext(), message, 500).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page timing begun in onResume, then pauses the session.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the page timing and session that onPause ends.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
}
