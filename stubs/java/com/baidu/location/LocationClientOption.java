// Stand-in for the Baidu location SDK's LocationClientOption: the request settings, kept but not needed by the stand-in client.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * LocationMode has only Device_Sensors here; the Baidu SDK also has Hight_Accuracy and
	 * Battery_Saving.
	 */
	public enum LocationMode {
		Device_Sensors
	}

	private String coorType;
	private boolean isNeedAddress;
	private boolean openGps;
	private int scanSpan;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
