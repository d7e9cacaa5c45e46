/*
 * Lets the user choose a city, either from province and city lists read through DBManager or from
 * a fix from the Baidu location client. Either path writes cityName, id and pid to the
 * CURRENT_ADDRESS preferences, sets RESULT_OK and finishes. The location listener stores the city
 * name without 市 in city and posts LOCATION_SUCCESS or LOCATION_FAILED to handler. Success
 * switches relocationButton to select mode, so the next tap saves the located city. init must run
 * after setContentView, and it creates the location client last so that InitLocation can set it
 * up.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelritra.adapter.SelectedAdapterLine;
import com.pelritra.bean.AddressInfo;
import com.pelritra.tea.R;
import com.pelritra.util.DBManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CityChooseActivity extends Activity implements View.OnClickListener {

	private TextView returnicon, cityText;
	private Button relocationButton;
	private ListView provincelistView, cityListView;
	private BaseAdapter cityAdapter;
	private SelectedAdapterLine provinceAdapter;
	private List<AddressInfo> provinceList, cityList;
	private DBManager manager;
	private LocationClient mLocationClient;
	private String city;
	protected static final int LOCATION_SUCCESS = 1, LOCATION_FAILED = 2;
	/**
	 * isLocated decides what the relocation button does on its next tap; selected records that a
	 * located city was saved.
	 */
	private boolean isLocated = false, selected = false;
	private ProgressDialog pdialog;
	private BDLocationListener bdListener;
	/**
	 * Created on the main thread, so the view updates here run on the UI thread even though the
	 * listener posts from the location client.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOCATION_SUCCESS:
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
				// The client scans every second, so it is stopped after the first usable fix to
				// avoid repeat messages.
				if (mLocationClient.isStarted()) {
					mLocationClient.stop();
				}

				isLocated = true;
				relocationButton.setText("选择");
				cityText.setText("当前城市:" + city);
				break;
			case LOCATION_FAILED:
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
				mLocationClient.stop();
				Toast.makeText(CityChooseActivity.this, "定位失败", 500).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citychooseacitvity);
		init();
	}

	private void InitLocation() {
		bdListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				// A fix without a resolved city name counts as a failed location.
				if (location.getLocType() == BDLocation.TypeGpsLocation && location.getCity() != null) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
					// Removes every 市 character, e.g. 杭州市 becomes 杭州; this stripped name is what
					// gets shown and saved.
					city = location.getCity().replace("市", "");

					handler.sendEmptyMessage(LOCATION_SUCCESS);
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation
						&& location.getCity() != null) {
					city = location.getCity().replace("市", "");
					handler.sendEmptyMessage(LOCATION_SUCCESS);
					sb.append(location.getOperators());
				} else {
					handler.sendEmptyMessage(LOCATION_FAILED);
				}
			}
		};
		mLocationClient.registerLocationListener(bdListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();

		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系

		option.setIsNeedAddress(true);// 设置是否需要地址信息

		option.setOpenGps(true);// 设置是否使用gps

		// 设置发起定位请求的间隔，单位ms
		option.setScanSpan(1000);

		mLocationClient.setLocOption(option);

	}

	/**
	 * Starts the repeating scan and shows the spinner; handler dismisses the spinner on the first
	 * result.
	 */
	protected void reloadLocation() {
		mLocationClient.start();
		pdialog.show();
	}

	private void init() {

		cityText = (TextView) findViewById(R.id.currentcitytext);
		SharedPreferences preferences = getSharedPreferences("CURRENT_ADDRESS",
				MODE_PRIVATE);
		// An empty string means no city has been saved yet.
		city = preferences.getString("cityName", "");
		if (!city.equals("")) {
			cityText.setText("当前城市:" + city);
		} else {
			cityText.setText("未获取到城市");
		}
		pdialog = new ProgressDialog(this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setMessage("获取地址中，请稍候······");
		pdialog.setCancelable(true);
		relocationButton = (Button) findViewById(R.id.relocationbutton);
		relocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// After a successful fix, a tap saves the located city with the id and pid that
				// queryPidByCity returns; otherwise it starts a new location request.
				if (isLocated) {
					isLocated = false;
					selected = true;
					Log.i("edit citypreference", "city:" + city);
					SharedPreferences.Editor editor = getSharedPreferences(
							"CURRENT_ADDRESS", MODE_PRIVATE).edit();
					editor.putString("cityName", city);
					AddressInfo info = manager.queryPidByCity(city);
					editor.putInt("id", info.getId());
					editor.putInt("pid", info.getPid());
					editor.commit();
					setResult(RESULT_OK);
					finish();
				} else {
					reloadLocation();
				}
			}
		});
		manager = new DBManager(this);
		returnicon = (TextView) findViewById(R.id.returnicon);
		returnicon.setOnClickListener(this);
		provincelistView = (ListView) findViewById(R.id.provincelistview);
		cityListView = (ListView) findViewById(R.id.citylistview);
		provinceList = manager.queryAllProvince();
		Log.i("provinde", "province size:" + provinceList.size());
		cityList = new ArrayList<AddressInfo>();
		provinceAdapter = new SelectedAdapterLine(this, provinceList);
		provincelistView.setAdapter(provinceAdapter);
		// Selecting a province marks it in the adapter and replaces cityList with that province's
		// cities; the city adapter reads the field, so the new list shows after
		// notifyDataSetChanged.
		provincelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				provinceAdapter.setSelectedPosition(position);
				cityList.clear();
				cityList = manager.queryCityByProvince(provinceList.get(position)
						.getId());
				Log.i("provinde", "cityList size:" + cityList.size());
				cityAdapter.notifyDataSetChanged();
			}
		});

		provinceAdapter.notifyDataSetChanged();
		provinceAdapter.setSelectedPosition(0);
		// The first province is selected from the start, so provinceList must not be empty; its
		// cities fill the list before any tap.
		cityList = manager.queryCityByProvince(provinceList.get(0).getId());
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// A city tap saves that city's name, id and pid and returns RESULT_OK.
				SharedPreferences preferences = getSharedPreferences(
						"CURRENT_ADDRESS", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("cityName", cityList.get(position).getName());
				editor.putInt("id", cityList.get(position).getId());
				editor.putInt("pid", cityList.get(position).getPid());
				editor.commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		cityAdapter = new MyCityAdapter();
		cityListView.setAdapter(cityAdapter);
		cityAdapter.notifyDataSetChanged();
		Log.i("provinde", "cityList size:" + cityList.size());
		// Created here, before InitLocation registers the listener and options on it; scanning
		// only starts when the button calls reloadLocation.
		mLocationClient = new LocationClient(this);
		InitLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnicon:
			finish();
			if (selected)
				setResult(RESULT_OK);
			// Goes back with a slide in from the left.
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;

		}

	}

	/**
	 * Reads the cityList field on every call rather than keeping its own copy, so assigning a new
	 * list to cityList changes what it shows; each row is one text view with the city name.
	 */
	class MyCityAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int id) {

			return 0;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {

			ViewHolder holder;
			// Inflates only when no recycled row is passed; the ViewHolder in the tag saves the
			// findViewById call when a row is reused.
			if (convertview == null) {
				convertview = View.inflate(CityChooseActivity.this,
						R.layout.city_listview_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertview.findViewById(R.id.itemtext);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			holder.text.setText(cityList.get(position).getName());
			return convertview;
		}

		class ViewHolder {
			TextView text;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the page end and the pause to the analytics agent, paired with the start and
		// resume calls in onResume.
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
