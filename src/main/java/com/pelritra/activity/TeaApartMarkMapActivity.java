/*
 * Shows a list of tea houses, passed in through intent extras, as markers on a map, with a bottom
 * bar that details one of them and a button that opens navigation to it. onCreate reads the list
 * and the user's coordinates, and init then wires the views, sets the zoom and adds the markers.
 * Each marker carries its tea house in an extra bundle, so a tap can refill the bar and update the
 * navigation target. The activity's lifecycle callbacks are forwarded to the map view.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelritra.bean.TeaApart;
import com.pelritra.tea.R;

import java.util.ArrayList;
import java.util.List;

public class TeaApartMarkMapActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * One icon shared by every marker added in initOverlay; it is released in onDestroy.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	private TextView goAparticon;
	private LinearLayout bottombar;
	private ArrayList<TeaApart> apartlist;
	/**
	 * The user's own position from the launching intent, sent as the navigation start point.
	 */
	private double currentpositionLat;
	private double currentpositionLng;
	/**
	 * The tea house currently shown in the bottom bar, set by initbottombar and by marker taps,
	 * and read as the navigation target.
	 */
	private Double currentLat;
	private Double currentLng;
	private TextView name;
	private TextView price;
	private TextView distance;
    private RatingBar starRating;
	private int rating;
	
	// 地图上的标记及其坐标
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private List<LatLng> latLngs = new ArrayList<LatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tea_apart_markmap_activity);
		Bundle bundle = this.getIntent().getExtras();
		// The caller must supply these keys; Bundle.getDouble returns 0.0 for a missing key.
		apartlist = bundle.getParcelableArrayList("apartlist");
		currentpositionLat = bundle.getDouble("currentlat");
		currentpositionLng = bundle.getDouble("currentlng");

		// Must run after setContentView, since findViewById searches the inflated layout.
		init();
	}

	@SuppressWarnings("unused")
	private void init() {
		name = (TextView) findViewById(R.id.apartname);
		price = (TextView) findViewById(R.id.apartprice);
		distance = (TextView) findViewById(R.id.apartdistance);
		bottombar = (LinearLayout) findViewById(R.id.bottombar);
		starRating = (RatingBar) findViewById(R.id.apartrating);
		mMapView = (MapView) findViewById(R.id.teaapartmapView);
		goAparticon = (TextView) findViewById(R.id.goaparticon);
		goAparticon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TeaApartMarkMapActivity.this,ApartNaviActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("currentlat", currentpositionLat);
				bundle.putDouble("currentlng", currentpositionLng);
				// The target is whichever tea house the bottom bar last showed.
				bundle.putDouble("targetlat", currentLat);
				bundle.putDouble("targetlng", currentLng);
				intent.putExtras(bundle);
				startActivity(intent);
				TeaApartMarkMapActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		mBaiduMap = mMapView.getMap();
		// Zoom level 12 is set before the markers are added; initbottombar later moves the centre
		// but keeps this zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12.0f);
		mBaiduMap.setMapStatus(msu);
		initOverlay();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Toast.makeText(
						TeaApartMarkMapActivity.this,
						"当前位置：" + marker.getPosition().latitude + ", "
								+ marker.getPosition().longitude,
						Toast.LENGTH_LONG).show();
				// The bundle attached in initOverlay holds the tea house, so the tap needs no
				// lookup in apartlist.
				TeaApart apart = marker.getExtraInfo().getParcelable("apart");
				name.setText(apart.getName());
				price.setText("¥" + apart.getPrice());
				distance.setText(apart.getDistance() + "m");
				starRating.setRating(apart.getRating());
				currentLat = apart.getLatitude();
				currentLng = apart.getLongitude();
				// Returning true tells the map that the tap was handled.
				return true;
			}
		});
	}

	public void initOverlay() {
		// This only empties the kept marker list; overlays already on the map are removed by
		// clearOverlay.
		mMarkers.clear();
		//固定的点
		if(apartlist.size()!=0){
		// For a list of three houses, three markers are added, and then the bar shows index 0.
		for(int i=0;i<apartlist.size();i++){
			LatLng latLng = new LatLng(apartlist.get(i).getLatitude(), apartlist.get(i).getLongitude());
			OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bd)
					.zIndex(9).draggable(true);
			Marker marker = (Marker) (mBaiduMap.addOverlay(ooA));
			// extra用于存储对应的茶餐厅的信息
			Bundle bundle = new Bundle();
			bundle.putParcelable("apart", apartlist.get(i));
			marker.setExtraInfo(bundle);
			// 存到markers集合中
			mMarkers.add(marker);
		}
		// The bar is filled only when at least one house exists, because it reads index 0.
		initbottombar();
		} else {
			Toast.makeText(getApplicationContext(), "您所选的区域无茶馆", 300).show();
		}
	}



    //初始化填充bottombar信息
	private void initbottombar() {
		//页面以第一家茶馆为中心
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(apartlist.get(0).getLatitude(), apartlist.get(0).getLongitude()));
		mBaiduMap.setMapStatus(u);
		bottombar.setVisibility(View.VISIBLE);
		name.setText(apartlist.get(0).getName());
		price.setText("¥" + apartlist.get(0).getPrice());
		distance.setText(apartlist.get(0).getDistance() + "m");
		starRating.setRating(apartlist.get(0).getRating());
		currentLat = apartlist.get(0).getLatitude();
		currentLng = apartlist.get(0).getLongitude();
		
	}

	/**
	 * Takes a View so it matches a click handler's signature; the argument is not read.
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	public void resetOverlay(View view) {
		// The map is cleared first so markers are not stacked twice; then the bar resets to the
		// first house.
		clearOverlay(null);
		initOverlay();
	}

	@Override
	protected void onPause() {
		// The map view is paused and resumed along with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
		// 回收 bitmap 资源
		bd.recycle();
	}
}
