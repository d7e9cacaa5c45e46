/*
 * Shows one place on a Baidu map. onCreate reads the position and the address from the launching
 * intent, writes the address under the map, adds a single marker at zoom 16 and centres the map on
 * it. The map view follows the activity's resume, pause and destroy calls, and the marker icon is
 * recycled only after the view is destroyed. Resume and pause are also reported to MobclickAgent.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelritra.tea.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows one tea house on the map: a marker at the "lat"/"lng" extras (double), centred, with the
 * "address" extra (String) below.
 */
public class TeaApartMapActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Loaded with the instance and recycled in onDestroy.
	 */
	private BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	private View returnicon;
	private TextView addressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teaapartmapactivity);
		// The extras must be present; a missing "lat" or "lng" reads as 0.0, and a missing
		// "address" as null.
		Bundle bundle = getIntent().getExtras();
		double lat = bundle.getDouble("lat");
		double lng = bundle.getDouble("lng");
		String address = bundle.getString("address");

		returnicon = findViewById(R.id.apartmapback);
		returnicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TeaApartMapActivity.this.finish();
				TeaApartMapActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		addressText = (TextView) findViewById(R.id.apartmapaddress);
		addressText.setText(address);

		mMapView = (MapView) findViewById(R.id.apartmapview);
		mBaiduMap = mMapView.getMap();
		LatLng latLng = new LatLng(lat, lng);
		// Zoom and centre are set as two separate status updates; the second changes only the
		// centre, so zoom 16 stays.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(bd).zIndex(9));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
		bd.recycle();
	}
}
