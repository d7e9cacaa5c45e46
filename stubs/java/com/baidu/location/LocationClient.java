// Stand-in for the Baidu location SDK's LocationClient (the device's position): start() hands the registered listeners one fix, on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The fix comes from Java system properties, read when it is delivered:
 * <ul>
 * <li>{@code location.lat}, {@code location.lng}: latitude and longitude in degrees (bd09ll). Both
 * must be set for a fix; without them the listeners get a failed location (locType 62, neither
 * {@link BDLocation#TypeGpsLocation} nor {@link BDLocation#TypeNetWorkLocation}).</li>
 * <li>{@code location.province}, {@code location.city}, {@code location.district},
 * {@code location.street}: the address parts, e.g. 浙江省 / 杭州市 / 西湖区 (default "").</li>
 * <li>{@code location.addr}: the address text (default: the four parts joined).</li>
 * </ul>
 * A fix is reported as a network location ({@link BDLocation#TypeNetWorkLocation}). Each start()
 * delivers one result; it is not repeated at the scan span. The client stays started until stop().
 */
public class LocationClient {

	private static final int TYPE_FAILED = 62;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	/**
	 * The context is ignored; the real client uses it to bind its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Stored but never read, so coordinate type, scan span and GPS settings have no effect here,
	 * unlike the real client.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}

	private static BDLocation readFix() {
		String lat = System.getProperty("location.lat");
		String lng = System.getProperty("location.lng");
		if (lat == null || lng == null) {
			return new BDLocation(TYPE_FAILED, 0, 0, 0f, null, null, null, null, null);
		}
		String province = System.getProperty("location.province", "");
		String city = System.getProperty("location.city", "");
		String district = System.getProperty("location.district", "");
		String street = System.getProperty("location.street", "");
		String addr = System.getProperty("location.addr", province + city + district + street);
		// The radius is always 40 m here, while the real client reports its estimated accuracy.
		return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(lat),
				Double.parseDouble(lng), 40f, addr, province, city, district, street);
	}
}
