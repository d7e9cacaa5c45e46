// Stand-in for the Baidu location SDK's BDLocation: one location result as LocationClient hands it over.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String addrStr;
	private final String province;
	private final String city;
	private final String district;
	private final String street;

	/**
	 * Package-private and without setters here, while the real BDLocation can be built and filled
	 * by any caller.
	 */
	BDLocation(int locType, double latitude, double longitude, float radius, String addrStr,
			String province, String city, String district, String street) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	/**
	 * The mobile operator is not known here.
	 */
	public int getOperators() {
		return 0;
	}
}
