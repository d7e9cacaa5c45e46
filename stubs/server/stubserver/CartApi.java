// Part of the shop server stand-in: the cart (kind "cart"), checkout that turns the ticked goods into
// an order (kind "orders", read back by OrderApi), the shipping types and the receiver addresses
// (kind "address").
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CartApi {

	static void register(final ShopServer s) throws Exception {
		s.userApi("shop_cart", "actDel", (uid, p) -> {
			removeWhere(s.kept(uid, "cart"), "id", ids(p.get("ids")));
			return ShopServer.ok(null);
		});
		s.userApi("shop_cart", "getShippingType", (uid, p) -> ShopServer.ok(s.seed.getJSONArray("shipping_types")));
		// the preview: one row a goods id, in the order sent, with the default address and the
		// first shipping type
		s.userApi("shop_cart", "checkout", (uid, p) -> {
			JSONArray list = new JSONArray();
			for (String id : ids(p.get("goods_ids"))) {
				JSONObject g = goods(s, uid, id);
				if (g == null) {
					return ShopServer.fail(-1, "商品不存在");
				}
				list.put(new JSONObject().put("id", id).put("goods_name", g.getString("goods_name"))
						.put("goods_img", g.getString("goods_img")).put("goods_price", g.getString("goods_price"))
						.put("attribute_note", g.getString("attribute_note"))
						.put("original_price", g.getString("original_price")));
			}
			JSONObject data = new JSONObject().put("goods_list", list)
					.put("shipping_info", s.seed.getJSONArray("shipping_types").get(0));
			JSONObject address = defaultAddress(s, uid);
			if (address != null) {
				data.put("default_address", address);
			}
			return ShopServer.ok(data);
		});
		// places the order; pay_type 1 waits for online payment, 2 is cash on delivery
		s.userApi("shop_cart", "actCheckout", (uid, p) -> {
			if (empty(p, "realname", "phone", "address")) {
				return ShopServer.fail(-1, "请选择收货地址");
			}
			List<String> ids = ids(p.get("goods_ids"));
			List<String> nums = ids(p.get("goods_numbers"));
			if (ids.isEmpty() || ids.size() != nums.size()) {
				return ShopServer.fail(-1, "请选择商品");
			}
			JSONArray goodsList = new JSONArray();
			double total = 0;
			for (int i = 0; i < ids.size(); i++) {
				JSONObject g = goods(s, uid, ids.get(i));
				if (g == null) {
					return ShopServer.fail(-1, "商品不存在");
				}
				goodsList.put(new JSONObject().put("goods_id", ids.get(i)).put("goods_name", g.getString("goods_name"))
						.put("goods_attribute_note", g.getString("attribute_note"))
						.put("goods_price", g.getString("goods_price")).put("original_price", g.getString("original_price"))
						.put("goods_num", nums.get(i)).put("goods_img", g.getString("goods_img")));
				total += Double.parseDouble(g.getString("goods_price")) * Integer.parseInt(nums.get(i));
			}
			Date now = new Date();
			String id = new SimpleDateFormat("yyyyMMdd").format(now) + s.newId();
			boolean cash = "2".equals(p.get("pay_type"));
			JSONObject order = new JSONObject().put("id", id)
					.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now))
					.put("order_status", cash ? "6" : "1").put("pay_type", cash ? "2" : "1").put("pay_status", "0")
					.put("pay_id", "").put("pay_time", "").put("shipping_status", "0")
					.put("shipping_type", p.containsKey("shipping_type") ? p.get("shipping_type") : "1")
					.put("shipping_price", "0.00").put("total_price", String.format("%.2f", total))
					.put("goods_list", goodsList);
			for (String k : new String[] { "realname", "phone", "address", "province", "city", "area", "remark" }) {
				order.put(k, p.containsKey(k) ? p.get(k) : "");
			}
			s.kept(uid, "orders").put(order);
			removeWhere(s.kept(uid, "cart"), "goods_id", ids);
			return ShopServer.ok(new JSONObject().put("order_id", id));
		});

		s.userApi("user_address", "list", (uid, p) -> {
			return ShopServer.ok(page(s.kept(uid, "address"), p));
		});
		s.userApi("user_address", "actAdd", (uid, p) -> {
			if (empty(p, "realname", "phone", "address", "province", "city", "area")) {
				return ShopServer.fail(-1, "请填写完整的收货信息");
			}
			JSONArray list = s.kept(uid, "address");
			JSONObject a = new JSONObject().put("id", "" + s.newId()).put("province_id", 0).put("city_id", 0)
					.put("area_id", 0).put("is_default", list.length() == 0 ? "1" : "0");
			list.put(fill(a, p));
			return ShopServer.ok(null);
		});
		s.userApi("user_address", "actEdit", (uid, p) -> {
			JSONObject a = find(s.kept(uid, "address"), "id", p.get("id"));
			if (a == null) {
				return ShopServer.fail(-1, "地址不存在");
			}
			if (empty(p, "realname", "phone", "address", "province", "city", "area")) {
				return ShopServer.fail(-1, "请填写完整的收货信息");
			}
			fill(a, p);
			return ShopServer.ok(null);
		});
		s.userApi("user_address", "actSetDefault", (uid, p) -> {
			JSONArray list = s.kept(uid, "address");
			if (find(list, "id", p.get("id")) == null) {
				return ShopServer.fail(-1, "地址不存在");
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject a = list.getJSONObject(i);
				a.put("is_default", a.getString("id").equals(p.get("id")) ? "1" : "0");
			}
			return ShopServer.ok(null);
		});
		// the name the app's delete call sends
		s.userApi("userAddress", "actDel", (uid, p) -> {
			removeWhere(s.kept(uid, "address"), "id", ids(p.get("ids")));
			return ShopServer.ok(null);
		});
	}

	/** The user's cart row of that goods, else the catalogue's goods in the cart row's shape. */
	private static JSONObject goods(ShopServer s, int uid, String id) throws Exception {
		JSONObject row = find(s.kept(uid, "cart"), "goods_id", id);
		if (row != null) {
			return row;
		}
		JSONObject g = find(s.seed.getJSONArray("goods"), "id", id);
		return g == null ? null
				: new JSONObject().put("goods_name", g.getString("name")).put("goods_img", g.getString("images_url"))
						.put("goods_price", g.getString("price")).put("original_price", g.getString("original_price"))
						.put("attribute_note", "");
	}

	static JSONObject defaultAddress(ShopServer s, int uid) throws Exception {
		return find(s.kept(uid, "address"), "is_default", "1");
	}

	/** The page of a list that page and page_size ask for (page 1 when absent). */
	static JSONArray page(JSONArray list, Map<String, String> p) throws Exception {
		int page = Math.max(1, num(p.get("page"), 1)), size = Math.max(1, num(p.get("page_size"), 10));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < list.length() && i < page * size; i++) {
			out.put(list.get(i));
		}
		return out;
	}

	static int num(String v, int otherwise) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static void removeWhere(JSONArray list, String key, List<String> values) throws Exception {
		for (int i = list.length() - 1; i >= 0; i--) {
			if (values.contains(list.getJSONObject(i).optString(key))) {
				list.remove(i);
			}
		}
	}

	private static List<String> ids(String v) {
		return v == null || v.isEmpty() ? Arrays.<String>asList() : Arrays.asList(v.split(","));
	}

	private static boolean empty(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (p.get(k) == null || p.get(k).trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject fill(JSONObject a, Map<String, String> p) throws Exception {
		for (String k : new String[] { "realname", "phone", "address", "province", "city", "area" }) {
			a.put(k, p.get(k));
		}
		return a;
	}
}
