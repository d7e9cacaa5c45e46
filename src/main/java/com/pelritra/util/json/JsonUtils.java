/*
 * Turns a JSON array text into a list of strings, one per element, in array order.
 */
package com.pelritra.util.json;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for reading JSON replies.
 */
public class JsonUtils {

	/**
	 * Reads a JSON array text such as ["http://a/1.png","http://a/2.png"] into a list of its
	 * items as strings, in order. Text that is not a JSON array throws JSONException.
	 */
	public static List<String> getList(String jsonText) throws JSONException {
		List<String> list = new ArrayList<String>();
		JSONArray array = new JSONArray(jsonText);
		for (int i = 0; i < array.length(); i++) {
			// An empty array gives an empty list, because the loop never runs.
			list.add(array.getString(i));
		}
		return list;
	}
}
