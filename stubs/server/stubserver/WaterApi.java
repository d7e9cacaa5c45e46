// Part of the shop server stand-in: water delivery. Shops near the located place (seed
// "water_shops"), a shop's detail, the user's water cards, favourite shops, common shop and
// call-water records (kept per user: water_card, water_favorite, water_common, water_call_log).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class WaterApi {

	/** Shops farther than this from the located place are not near. */
	static final double NEAR_KM = 5;

	static void register(final ShopServer s) {
		// current_address_xy is "longitude,latitude"
		s.api("water_shop", "nearList", p -> {
			String[] xy = String.valueOf(p.get("current_address_xy")).split(",");
			double lng = Double.parseDouble(xy[0]), lat = Double.parseDouble(xy[1]);
			List<JSONObject> near = new ArrayList<JSONObject>();
			JSONArray shops = s.seed.getJSONArray("water_shops");
			for (int i = 0; i < shops.length(); i++) {
				JSONObject shop = shops.getJSONObject(i);
				double km = TeaHouseApi.metres(lat, lng, shop.getDouble("lat"), shop.getDouble("lng")) / 1000;
				if (km <= NEAR_KM) {
					near.add(new JSONObject().put("id", shop.getString("id"))
							.put("shop_name", shop.getString("shop_name")).put("address", shop.getString("address"))
							.put("phone", shop.getString("phone")).put("logo_url", shop.getString("logo_url"))
							.put("distance", String.format(Locale.ROOT, "%.1f", km)));
				}
			}
			near.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
			return ShopServer.ok(new JSONObject().put("list", new JSONArray(near)).put("total", near.size()));
		});
		// the request names no place, so the distance is from the place the app is located at (杭州)
		s.api("water_shop", "detail", p -> {
			JSONObject shop = shop(s, p.get("id"));
			if (shop == null) {
				return ShopServer.fail(-1, "水店不存在");
			}
			Integer uid = HomeApi.uid(s, p);
			boolean favorite = uid != null && find(s.kept(uid, "water_favorite"), "water_shop_id", shop.getString("id")) >= 0;
			return ShopServer.ok(new JSONObject().put("shop_name", shop.getString("shop_name"))
					.put("logo_url", shop.getString("logo_url")).put("content", shop.getString("content"))
					.put("address", shop.getString("address")).put("phone", shop.getString("phone"))
					.put("distance", String.format(Locale.ROOT, "%.1f",
							TeaHouseApi.metres(30.259, 120.130, shop.getDouble("lat"), shop.getDouble("lng")) / 1000))
					.put("is_favorite", favorite ? 1 : 0));
		});
		s.userApi("waterShopFavorite", "getInCommonUseShop", (uid, p) -> {
			JSONArray common = s.kept(uid, "water_common");
			JSONObject shop = common.length() == 0 ? null : shop(s, common.getJSONObject(0).getString("water_shop_id"));
			if (shop == null) {
				return ShopServer.fail(-1, "未设置常用水店");
			}
			return ShopServer.ok(new JSONObject().put("water_shop_id", shop.getString("id"))
					.put("water_shop_phone", shop.getString("phone")));
		});
		s.userApi("water_shop_favorite", "setInCommonUseShop", (uid, p) -> {
			if (shop(s, p.get("id")) == null) {
				return ShopServer.fail(-1, "水店不存在");
			}
			JSONArray common = s.kept(uid, "water_common");
			common.put(0, new JSONObject().put("water_shop_id", p.get("id")));
			return ShopServer.ok(null);
		});
		s.userApi("water_shop_favorite", "actAdd", (uid, p) -> {
			JSONArray favorites = s.kept(uid, "water_favorite");
			if (find(favorites, "water_shop_id", p.get("water_shop_id")) >= 0) {
				return ShopServer.fail(-1, "已收藏");
			}
			JSONObject row = new JSONObject().put("id", "" + s.newId());
			for (String k : new String[] { "water_shop_id", "water_shop_name", "water_shop_logo_url",
					"water_shop_phone", "water_shop_address" }) {
				row.put(k, p.get(k));
			}
			favorites.put(row);
			return ShopServer.ok(null);
		});
		s.userApi("water_shop_favorite", "myList", (uid, p) -> list(s, uid, p, "water_favorite"));
		s.userApi("water_shop_favorite", "actDelete", (uid, p) -> delete(s, uid, p, "water_favorite"));
		s.userApi("waterShop", "getMyWaterCart", (uid, p) -> ShopServer.ok(s.kept(uid, "water_card")));
		s.userApi("waterShop", "actAddWaterCard", (uid, p) -> {
			JSONArray cards = s.kept(uid, "water_card");
			cards.put(card(new JSONObject().put("id", "" + s.newId()), p));
			return ShopServer.ok(null);
		});
		s.userApi("waterShop", "actEditWaterCard", (uid, p) -> {
			JSONArray cards = s.kept(uid, "water_card");
			int i = find(cards, "id", p.get("id"));
			if (i < 0) {
				return ShopServer.fail(-1, "水卡不存在");
			}
			card(cards.getJSONObject(i), p);
			return ShopServer.ok(null);
		});
		s.userApi("waterShop", "actDelWaterCard", (uid, p) -> delete(s, uid, p, "water_card"));
		// type "0": a card's number was called, "1": a shop's
		s.userApi("waterShop", "actLogCallWater", (uid, p) -> {
			JSONArray log = s.kept(uid, "water_call_log");
			log.put(new JSONObject().put("id", "" + s.newId()).put("type", p.get("type"))
					.put("water_shop_id", p.get("water_shop_id")).put("water_shop_name", p.get("water_shop_name"))
					.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return ShopServer.ok(null).put("msg", "已记录叫水");
		});
		s.userApi("waterShop", "getMyCallWaterLog", (uid, p) -> list(s, uid, p, "water_call_log"));
		s.userApi("waterShop", "actDelCallWaterLog", (uid, p) -> delete(s, uid, p, "water_call_log"));
	}

	/** One page of a user's rows, newest first. */
	private static Object list(ShopServer s, int uid, Map<String, String> p, String kind) throws Exception {
		JSONArray rows = s.kept(uid, kind);
		int page = Integer.parseInt(p.get("page")), size = Integer.parseInt(p.get("page_size"));
		JSONArray list = new JSONArray();
		for (int i = rows.length() - 1 - (page - 1) * size; i >= 0 && list.length() < size; i--) {
			list.put(rows.get(i));
		}
		return ShopServer.ok(new JSONObject().put("list", list).put("total", rows.length()));
	}

	/** Removes the user's row of that kind whose id is sent. */
	private static Object delete(ShopServer s, int uid, Map<String, String> p, String kind) throws Exception {
		JSONArray rows = s.kept(uid, kind);
		int i = find(rows, "id", p.get("id"));
		if (i < 0) {
			return ShopServer.fail(-1, "记录不存在");
		}
		rows.remove(i);
		return ShopServer.ok(null).put("msg", "删除成功");
	}

	private static JSONObject card(JSONObject card, Map<String, String> p) throws Exception {
		for (String k : new String[] { "shop_name", "phone", "card_code", "tag" }) {
			card.put(k, p.containsKey(k) ? p.get(k) : "");
		}
		return card;
	}

	static JSONObject shop(ShopServer s, String id) throws Exception {
		JSONArray shops = s.seed.getJSONArray("water_shops");
		int i = find(shops, "id", id);
		return i < 0 ? null : shops.getJSONObject(i);
	}

	static int find(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
