/*
 * Plain holder for a tea house that can also travel inside an Intent. writeToParcel writes all
 * eleven fields in a fixed order, and the private Parcel constructor, reached through CREATOR,
 * reads them back in that same order. A new field must be added at the same place in both, or
 * every later field is read from the wrong bytes.
 */
package com.pelritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tea house near the user. It is Parcelable because the map screen gets the list in an intent;
 * every field travels. Strings are null, rating and coordinates 0 until set.
 */
public class TeaApart implements Parcelable {
	private String name;// 茶馆名称
	/**
	 * Several numbers arrive as one string; split it on "," to get each one, so "a,b" gives two
	 * entries.
	 */
	private String phone;// 电话，可有多个，以","分隔
	/**
	 * Metres as text, such as "850"; parse it before comparing or sorting, because as text "90"
	 * sorts after "850".
	 */
	private String distance;// 距离(米)
	private String tag;// 标签
	private String imageUrl;// 图片
	private String address;// 地址
	private String price;// 人均价格
	private float rating;// 评分
	private String type;// 类型
	private double latitude;// 纬度
	private double longitude;// 经度

	public TeaApart() {
	}

	private TeaApart(Parcel in) {
		name = in.readString();
		phone = in.readString();
		distance = in.readString();
		tag = in.readString();
		imageUrl = in.readString();
		address = in.readString();
		price = in.readString();
		rating = in.readFloat();
		type = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads.
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(distance);
		dest.writeString(tag);
		dest.writeString(imageUrl);
		dest.writeString(address);
		dest.writeString(price);
		dest.writeFloat(rating);
		dest.writeString(type);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * The Parcelable machinery finds this field by its name, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<TeaApart> CREATOR = new Parcelable.Creator<TeaApart>() {
		@Override
		public TeaApart createFromParcel(Parcel source) {
			return new TeaApart(source);
		}

		@Override
		public TeaApart[] newArray(int size) {
			return new TeaApart[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
