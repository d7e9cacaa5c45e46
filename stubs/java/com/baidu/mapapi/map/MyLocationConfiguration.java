// Stand-in for the Baidu map SDK's MyLocationConfiguration: only its LocationMode values, which the app names.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	/**
	 * Only COMPASS here; the Baidu SDK also has NORMAL and FOLLOWING.
	 */
	public enum LocationMode {
		COMPASS
	}
}
