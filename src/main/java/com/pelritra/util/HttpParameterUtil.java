/*
 * Puts a query string's parameters into ascending key order. It splits on &, keys each part by the
 * text before its first = (or by the whole part), sorts the keys and rejoins the original parts,
 * so "b=2&a=1&c" becomes "a=1&b=2&c".
 */
package com.pelritra.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpParameterUtil {

	public HttpParameterUtil() {
		
	}
	
	
	public static String parameterToString(String parameterstring){
		
		List<String> list = new ArrayList<String>();
		
		Map<String,Object> parametermap=new HashMap<String,Object>();
		String[] results = parameterstring.split("&");
		for(int i=0;i<results.length;i++){
			if(results[i].contains("=")){
				list.add(results[i].substring(0,results[i].indexOf("=")));
				// A repeated key keeps only its last part in the map but appears twice in the
				// list, so "a=1&a=2" yields "a=2&a=2".
				parametermap.put(results[i].substring(0,results[i].indexOf("=")), results[i]);
			}
			else{
				list.add(results[i]);
				parametermap.put(results[i],results[i]);
			}
		}
		
		
		Collections.sort(list);
		StringBuilder str = new StringBuilder();
		for(int i=0;i<list.size();i++){
			if(i<list.size()-1)
				str.append(parametermap.get(list.get(i)).toString()+"&");
			else
				str.append(parametermap.get(list.get(i)).toString());
		}
		return str.toString();
	}
}
