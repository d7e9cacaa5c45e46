// Stand-in for the cascade address picker's BaseActivity (com.mrwujay.cascade): an Activity holding the province/city/district/zip code data, read from res/raw/province_data.json.
package com.mrwujay.cascade.activity;

import android.app.Activity;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * province_data.json is an array of provinces
 * {"name":…,"cities":[{"name":…,"districts":[{"name":…,"zipcode":…}]}]}.
 */
public class BaseActivity extends Activity {

	/**
	 * All province names, in file order.
	 */
	protected String[] mProvinceDatas;
	/**
	 * Province name to its city names.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * City name to its district names.
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * District name to its zip code.
	 */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	/**
	 * The selection; initProvinceDatas sets it to the first province, its first city and that
	 * city's first district.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	protected String mCurrentZipCode = "";

	/**
	 * Not generic, as on the Android versions of this class's time, so that subclasses can pass the
	 * result straight to overloaded methods such as PopupWindow.showAtLocation.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * Reads the data file into the fields above.
	 */
	protected void initProvinceDatas() {
		// A file that cannot be read or parsed throws here, while the cascade demo's BaseActivity
		// reads province_data.xml from assets and only prints such errors.
		try {
			JSONArray provinces = new JSONArray(readData());
			mProvinceDatas = new String[provinces.length()];
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				mProvinceDatas[i] = province.getString("name");
				JSONArray cities = province.getJSONArray("cities");
				String[] cityNames = new String[cities.length()];
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					cityNames[j] = city.getString("name");
					JSONArray districts = city.getJSONArray("districts");
					String[] districtNames = new String[districts.length()];
					for (int k = 0; k < districts.length(); k++) {
						JSONObject district = districts.getJSONObject(k);
						districtNames[k] = district.getString("name");
						mZipcodeDatasMap.put(districtNames[k], district.getString("zipcode"));
						if (i == 0 && j == 0 && k == 0) {
							mCurrentDistrictName = districtNames[k];
							mCurrentZipCode = district.getString("zipcode");
						}
					}
					mDistrictDatasMap.put(cityNames[j], districtNames);
					if (i == 0 && j == 0) {
						mCurrentCityName = cityNames[j];
					}
				}
				mCitisDatasMap.put(mProvinceDatas[i], cityNames);
				if (i == 0) {
					mCurrentProviceName = mProvinceDatas[i];
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException("province_data.json is not valid", e);
		} catch (IOException e) {
			throw new IllegalStateException("province_data.json cannot be read", e);
		}
	}

	private String readData() throws IOException {
		// Looked up by name: this class is built without the app's R.
		int id = getResources().getIdentifier("province_data", "raw", getPackageName());
		InputStream in = getResources().openRawResource(id);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
