// Stand-in for the Baidu map SDK's BaiduMap: keeps the markers added to it and hands marker taps to the OnMarkerClickListener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Nothing is drawn. {@link #getMarkers()} and {@link #performMarkerClick(Marker)} stand for looking
 * at the map and tapping a marker.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	/**
	 * Only marker options are used by the app; the marker is returned.
	 */
	public Marker addOverlay(OverlayOptions options) {
		// Any OverlayOptions other than MarkerOptions throws ClassCastException here, while the
		// Baidu SDK also draws other overlays such as lines and polygons.
		MarkerOptions markerOptions = (MarkerOptions) options;
		Marker marker = new Marker(markerOptions.position, markerOptions.icon);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * The markers on the map, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/**
	 * A tap on the marker: hands it to the listener and returns what the listener returns (false
	 * without a listener or when the marker is not on the map).
	 */
	public boolean performMarkerClick(Marker marker) {
		if (onMarkerClickListener == null || !markers.contains(marker)) {
			return false;
		}
		return onMarkerClickListener.onMarkerClick(marker);
	}
}
