/*
 * Shows a route's two ends on a Baidu map. onCreate reads the four coordinates from the launching
 * intent, places a start marker and an end marker, and centres the map on their midpoint. The map
 * view is driven through the activity's resume, pause and destroy calls. The two marker icons are
 * loaded once per instance and released only when the activity is destroyed. Resume and pause are
 * also reported to MobclickAgent.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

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
 * The way to a tea house: the user's position ("currentlat"/"currentlng") and the tea house
 * ("targetlat"/"targetlng"), all double extras, as start and end markers, the map centred
 * between them.
 */
public class ApartNaviActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Used by the marker added in onCreate and recycled in onDestroy, so it must not be used after
	 * that.
	 */
	private BitmapDescriptor startbd = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
	private BitmapDescriptor endbd = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
	private View returnicon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apartnaviactivity);
		// getExtras() must return a bundle, because every extra is read without a check; a missing
		// key reads as 0.0.
		Bundle bundle = getIntent().getExtras();
		LatLng start = new LatLng(bundle.getDouble("currentlat"), bundle.getDouble("currentlng"));
		LatLng end = new LatLng(bundle.getDouble("targetlat"), bundle.getDouble("targetlng"));

		returnicon = findViewById(R.id.naviback);
		returnicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApartNaviActivity.this.finish();
				ApartNaviActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		mMapView = (MapView) findViewById(R.id.navimapview);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(12.0f));
		mBaiduMap.addOverlay(new MarkerOptions().position(start).icon(startbd).zIndex(9));
		mBaiduMap.addOverlay(new MarkerOptions().position(end).icon(endbd).zIndex(9));
		// A plain average of the two points: a start of (30.0, 120.0) and an end of (30.2, 120.4)
		// give (30.1, 120.2).
		LatLng center = new LatLng((start.latitude + end.latitude) / 2,
				(start.longitude + end.longitude) / 2);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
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
		// The map view is destroyed before the icons it drew are recycled.
		mMapView.onDestroy();
		super.onDestroy();
		startbd.recycle();
		endbd.recycle();
	}
}
