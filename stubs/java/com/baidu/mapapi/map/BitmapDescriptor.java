// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, named by its drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * The drawable resource of the image.
	 */
	public int getResourceId() {
		return resourceId;
	}

	/**
	 * No bitmap is held, so there is nothing to free.
	 */
	public void recycle() {
	}
}
