/*
 * Builds the personal-center screen. It wires the entry rows and the message icon in the host
 * activity's view to open other activities. It also shows the login state, user name, avatar and
 * an unread-message badge, read from the USER_INFO and MESSAGE_INFO preferences. onAttach must run
 * before onActivityCreated, because init finds every view through the stored activity. The badge
 * is set in init and refreshed on each UPDATE_MESSAGE_NUM broadcast. The login display is redrawn
 * on resume only when the static isUpdated flag has been set, and the flag is then cleared.
 */
package com.pelritra.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelritra.activity.ControlActivity;
import com.pelritra.activity.LoginActivity;
import com.pelritra.activity.MainActivity;
import com.pelritra.activity.MessageActivity;
import com.pelritra.activity.MyCommontsActivity;
import com.pelritra.activity.MyIndentActivity;
import com.pelritra.activity.MyWaterIndentActivity;
import com.pelritra.activity.PersonalInfoActivity;
import com.pelritra.activity.PersonalStoreActivity;
import com.pelritra.activity.ReceiverAddresssActivity;
import com.pelritra.activity.SettingActivity;
import com.pelritra.customview.CircleImageView;
import com.pelritra.tea.R;
import com.umeng.analytics.MobclickAgent;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener {
	private LinearLayout personalinfo;
	private LinearLayout myindent;
	private LinearLayout mystore;
	private LinearLayout mysendwater;
	private LinearLayout intelligentcount;
	private LinearLayout setting;
	private LinearLayout receiveadd;
	private LinearLayout mycommonts;
	private TextView username;
	private TextView usernamehint;
	/**
	 * Host activity stored in onAttach; view lookups, preference reads and receiver registration
	 * all go through it, so it must be set before init runs.
	 */
	private Activity activity;
	private SharedPreferences userpreference;
	private CircleImageView userphoto;
	private DisplayImageOptions options;
	private ImageView messageicon;
	/**
	 * Action the receiver filters on; a broadcast with it makes the badge reread newMessages from
	 * MESSAGE_INFO instead of taking a count from the intent.
	 */
	public static final String UPDATE_MESSAGE_NUM = "com.pelritra.updatemessagenum";
	private TextView messageNumText;
	/**
	 * Last unread count read from MESSAGE_INFO; only values above zero make the badge visible.
	 */
	private int messageNum = 0;
	// 更新个人信息标识
	public static Boolean isUpdated = false;
	private ImageLoader loader;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By this callback the inflated layout is already in the activity's hierarchy, which lets
		// init look views up with activity.findViewById.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_MESSAGE_NUM);
		// Registered here and unregistered in onDestroy, so the badge keeps updating while the
		// fragment is paused or stopped.
		activity.registerReceiver(receiver, filter);

		messageNumText = (TextView) activity.findViewById(R.id.messagenum_text);
		SharedPreferences sp = activity.getSharedPreferences("MESSAGE_INFO",
				Context.MODE_PRIVATE);
		// A missing key yields 0, which hides the badge; a stored 3 shows the text "3", while a
		// stored 0 or a negative number hides it.
		messageNum = sp.getInt("newMessages", 0);
		if (messageNum > 0) {
			messageNumText.setText(messageNum + "");
			messageNumText.setVisibility(View.VISIBLE);
		} else
			messageNumText.setVisibility(View.GONE);

		// Used by both avatar loads in refreshphoto: the default picture shows while loading,
		// results are cached in memory and on disk, and RGB_565 takes two bytes per pixel instead
		// of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default120x120).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();

		messageicon = (ImageView) activity.findViewById(R.id.messageicon);
		messageicon.setOnClickListener(this);

		personalinfo = (LinearLayout) activity
				.findViewById(R.id.personalinfoentance);
		myindent = (LinearLayout) activity.findViewById(R.id.myindententance);
		mystore = (LinearLayout) activity.findViewById(R.id.myinstoreentance);
		mysendwater = (LinearLayout) activity.findViewById(R.id.mywaterentance);
		mycommonts = (LinearLayout) activity
				.findViewById(R.id.mycommontsentance);
		receiveadd = (LinearLayout) activity
				.findViewById(R.id.receiveaddentance);
		intelligentcount = (LinearLayout) activity
				.findViewById(R.id.intelligententance);
		setting = (LinearLayout) activity.findViewById(R.id.settingentance);

		// All eight entry rows go to onClick, which dispatches on the view id.
		personalinfo.setOnClickListener(this);
		myindent.setOnClickListener(this);
		mysendwater.setOnClickListener(this);
		mystore.setOnClickListener(this);
		mycommonts.setOnClickListener(this);
		receiveadd.setOnClickListener(this);
		intelligentcount.setOnClickListener(this);
		setting.setOnClickListener(this);

		username = (TextView) activity.findViewById(R.id.username);
		// The name label acts as the login link while logged out; judgeLoginState switches its
		// clickability.
		username.setOnClickListener(this);
		usernamehint = (TextView) activity.findViewById(R.id.usernamehint);
		userphoto = (CircleImageView) activity.findViewById(R.id.userphoto);
		userpreference = activity.getSharedPreferences("USER_INFO",
				Context.MODE_PRIVATE);
		// Must come after the lookups and the preference fetch above, since it uses userpreference
		// and all three header views.
		judgeLoginState();
	}

	/**
	 * 判断登录状态
	 */
	private void judgeLoginState() {
		// A missing loginstate counts as logged out; then the avatar is set straight from the
		// default drawable without the image loader, and the name becomes a clickable login
		// prompt.
		if (!userpreference.getBoolean("loginstate", false)) {
			userphoto.setImageResource(R.drawable.default120x120);
			usernamehint.setText(activity.getString(R.string.unloginhint));
			username.setText(activity.getString(R.string.loghint));
			username.setClickable(true);
		} else {
			usernamehint.setText(activity.getString(R.string.welcome));
			// Falls back to the gentelman string when uname is absent.
			username.setText(userpreference.getString("uname",
					activity.getString(R.string.gentelman)));
			// 禁止点击用户名跳转登录页面
			username.setClickable(false);
			refreshphoto();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the inflater applies no layout params to the root; the
		// fragment manager attaches the returned view to the container.
		return inflater.inflate(R.layout.personalcenterfragment, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// isUpdated is static and shared by all instances; once it is set, the next instance to
		// resume reloads the name and avatar and clears it, so later resumes skip the reload.
		if (isUpdated) {
			judgeLoginState();
			isUpdated = false;
		}

		// Reports a page-start event to the Umeng analytics agent on every resume, whether or not
		// a reload happened.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 刷新头像
	 */
	private void refreshphoto() {
		String photo = userpreference.getString("head_img", "");
		// The text "null" is treated like an empty value, so a head_img stored as that word also
		// falls back to the default drawable.
		if (!photo.equals("") && !photo.equals("null")) {
			// All four callbacks are empty, so this code does nothing with the outcome; only the
			// loading image from options applies.
			loader.displayImage(photo, userphoto, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			loader.displayImage(ImageDownloader.Scheme.DRAWABLE
					.wrap(String.valueOf(R.drawable.default120x120)), userphoto, options);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		// Personal info, orders, store, water orders and addresses need loginstate and toast
		// otherwise; the message icon does nothing when logged out; comments, settings, login and
		// the control entry open without any check.
		switch (view.getId()) {
		case R.id.personalinfoentance:
			if (userpreference.getBoolean("loginstate", false)) {
				startActivity(new Intent(activity, PersonalInfoActivity.class));
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				showToash("未登录");
			}
			break;
		case R.id.myindententance:
			if (userpreference.getBoolean("loginstate", false)) {
				// This is started through the host activity with INDENT_EMPTY_REQUESTCODE, so the result
				// goes to the activity's onActivityResult, not this fragment's.
				activity.startActivityForResult(new Intent(activity,
						MyIndentActivity.class), MainActivity.INDENT_EMPTY_REQUESTCODE);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				showToash("未登录");
			}
			break;
		case R.id.myinstoreentance:
			if (userpreference.getBoolean("loginstate", false)) {
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				startActivity(new Intent(activity, PersonalStoreActivity.class));
			} else {
				showToash("未登录");
			}
			break;
		case R.id.mywaterentance:
			if (userpreference.getBoolean("loginstate", false)) {
				startActivity(new Intent(activity, MyWaterIndentActivity.class));
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				showToash("未登录");
			}
			break;
		case R.id.receiveaddentance:
			if (userpreference.getBoolean("loginstate", false)) {
				Bundle addBundle = new Bundle();
				addBundle.putBoolean("isChoosing", false);
				Intent intent = new Intent(activity,
						ReceiverAddresssActivity.class);
				intent.putExtras(addBundle);
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				startActivity(intent);
			} else {
				showToash("未登录");
			}
			break;
		case R.id.messageicon:
			if (userpreference.getBoolean("loginstate", false)) {
				startActivity(new Intent(activity, MessageActivity.class));
				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		// Reachable only while logged out, since judgeLoginState disables clicks on the name after
		// login.
		case R.id.username:
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			startActivity(new Intent(activity, LoginActivity.class));
			break;
		case R.id.mycommontsentance: {
			Intent intent = new Intent(activity, MyCommontsActivity.class);
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			startActivity(intent);
		}
			break;
		case R.id.settingentance:
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			startActivity(new Intent(activity, SettingActivity.class));
			break;
		case R.id.intelligententance:
			// The only entry opened without the slide transition.
			startActivity(new Intent(activity, ControlActivity.class));
			break;
		default:
			break;
		}
	}

	private void showToash(String string) {
		Toast.makeText(activity.getApplicationContext(), string, 500).show();
	}

	/**
	 * Created as a field initializer, so it exists before init registers it and until onDestroy
	 * unregisters the same instance.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UPDATE_MESSAGE_NUM.equals(action)) {
				SharedPreferences sp = activity.getSharedPreferences(
						"MESSAGE_INFO", Context.MODE_PRIVATE);
				messageNum = sp.getInt("newMessages", 0);
				// Guards against updating a badge view that has not been looked up yet.
				if (messageNumText != null) {
					if (messageNum > 0) {
						messageNumText.setText(messageNum + "");
						messageNumText.setVisibility(View.VISIBLE);
					} else
						messageNumText.setVisibility(View.GONE);
				}
			}
		}
	};

}
