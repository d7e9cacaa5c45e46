// Part of the shop server stand-in: tea houses near the user (seed/teahouses.json).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TeaHouseApi {

	static void register(final ShopServer s) {
		// The city's houses in district `area`, or else within `distance` metres (default 10000)
		// of lat/lng; sort 1 nearest, 2 best rated, 3 cheapest first, order 2 turns it round;
		// one page of page_size rows and the total
		s.api("teaShop", "nearList", p -> {
			double lat, lng;
			try {
				lat = Double.parseDouble(p.get("lat"));
				lng = Double.parseDouble(p.get("lng"));
			} catch (RuntimeException e) {
				return ShopServer.fail(-1, "无法获取您的位置");
			}
			String city = String.valueOf(p.get("city")).replace("市", "");
			String area = p.get("area");
			int within = p.containsKey("distance") ? Integer.parseInt(p.get("distance")) : 10000;
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray houses = s.seed.getJSONArray("teahouses");
			for (int i = 0; i < houses.length(); i++) {
				JSONObject h = houses.getJSONObject(i);
				long metres = Math.round(metres(lat, lng, h.getDouble("lat"), h.getDouble("lng")));
				if (h.getString("city").equals(city)
						&& (area != null ? h.getString("area").equals(area) : metres <= within)) {
					found.add(new JSONObject().put("phone", h.getString("phone"))
							.put("name", h.getString("name")).put("distance", metres + "")
							.put("tag", h.getString("tag")).put("img_url", ShopServer.img("teahouse" + h.getInt("id")))
							.put("address", h.getString("address")).put("price", h.getString("price"))
							.put("overall_rating", h.getString("overall_rating"))
							.put("location", new JSONObject().put("lat", h.getDouble("lat")).put("lng", h.getDouble("lng"))));
				}
			}
			String sort = String.valueOf(p.get("sort"));
			Comparator<JSONObject> by = sort.equals("2")
					? Comparator.comparingDouble((JSONObject h) -> -Double.parseDouble(h.optString("overall_rating")))
					: Comparator.comparingDouble((JSONObject h) -> Double.parseDouble(
							h.optString(sort.equals("3") ? "price" : "distance")));
			found.sort("2".equals(p.get("order")) ? by.reversed() : by);
			int size = Integer.parseInt(p.getOrDefault("page_size", "20"));
			int page = Integer.parseInt(p.getOrDefault("page", "1"));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
				list.put(found.get(i));
			}
			return ShopServer.ok(new JSONObject().put("total", found.size()).put("list", list));
		});
	}

	/** Distance on the earth's surface, in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
