// Part of the shop server stand-in: the home feed per city, the cart count and the unread count.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {

	static void register(final ShopServer s) {
		// {index_prefix}{cityId}.js: a bare object, no code or msg; id 0 (no city chosen yet) is
		// the country-wide feed, which a city of the app's address data (seed "cities") without a
		// feed of its own gets too; any other id is not found
		s.page("/index/", (rest, p) -> {
			String id = rest.replace(".js", "");
			JSONObject feeds = s.seed.getJSONObject("feeds");
			return feeds.optJSONObject(feeds.has(id) || !s.seed.getJSONObject("cities").has(id) ? id : "0");
		});
		s.userApi("shop_cart", "getCartData", (uid, p) -> ShopServer.ok(s.kept(uid, "cart")));
		s.userApi("msg", "refreshMsg", (uid, p) -> {
			int unread = 0;
			JSONArray msgs = s.kept(uid, "msg");
			for (int i = 0; i < msgs.length(); i++) {
				if (msgs.getJSONObject(i).optInt("status") == 1) {
					unread++;
				}
			}
			return ShopServer.ok(unread);
		});
	}

	/** The known user that the request names, or null. */
	static Integer uid(ShopServer s, java.util.Map<String, String> p) {
		try {
			Integer uid = Integer.valueOf(p.get("uid"));
			return s.users.containsKey(uid) ? uid : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
