// Part of the shop server stand-in: finding tea. The goods list for every caller (category, class,
// keyword, paging), the category tree, the 茶博 promotions per city and the hot search keywords.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class FindApi {

	static void register(final ShopServer s) {
		// {getteacategoryUrl}: a bare array of classes, each {id, category: [{id, name}]}
		s.page("/teacategory.js", (rest, p) -> s.seed.getJSONArray("goods_classes").toString());
		// {getteaActivityUrl}{cityId}.js: a bare array; a city without its own gets the country-wide one
		s.page("/teaactivity/", (rest, p) -> {
			JSONObject all = s.seed.getJSONObject("tea_activities");
			String id = rest.replace(".js", "");
			return (all.has(id) ? all.getJSONArray(id) : all.getJSONArray("0")).toString();
		});
		// {searchkeyurl}: a bare array of strings
		s.page("/searchkey.js", (rest, p) -> s.seed.getJSONArray("hot_keys").toString());
		s.api("goods", "list", p -> list(s, p));
	}

	/**
	 * goods/list. category_id (not empty) picks a category, class_id a class; keyword (search) or
	 * key (the tea list's later pages send the class name there) matches a goods name, a category
	 * name or a class name. The tea list's first page of 茶叶 sends only an empty category_id: the
	 * tea class. sort_type is the label the search screens send. Other packings of a goods (sku_of)
	 * are not listed.
	 */
	private static JSONObject list(ShopServer s, Map<String, String> p) throws Exception {
		String category = p.get("category_id");
		String cls = p.get("class_id");
		String word = p.get("keyword") != null ? p.get("keyword") : p.get("key");
		if (isEmpty(category) && isEmpty(cls) && isEmpty(word) && category != null) {
			cls = "1";
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray goods = s.seed.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			if (g.has("sku_of") || !isEmpty(category) && !category.equals(g.getString("category_id"))
					|| !isEmpty(cls) && !cls.equals(g.getString("class_id"))
					|| !isEmpty(word) && !matches(s, g, word)) {
				continue;
			}
			found.add(g);
		}
		Comparator<JSONObject> order = sortOrder(p.get("sort_type"));
		if (order != null) {
			found.sort(order);
		}
		int page = CartApi.num(p.get("page"), 1), size = CartApi.num(p.get("page_size"), 20);
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
			JSONObject g = found.get(i);
			rows.put(new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
					.put("price", g.getString("price")).put("original_price", g.getString("original_price"))
					.put("images_url", g.getString("images_url")).put("sold_num", g.getString("sold_num"))
					.put("valuate_num", g.getString("valuate_num")));
		}
		return ShopServer.ok(new JSONObject().put("total", found.size()).put("list", rows));
	}

	private static boolean matches(ShopServer s, JSONObject g, String word) throws Exception {
		if (g.getString("name").contains(word)) {
			return true;
		}
		JSONArray classes = s.seed.getJSONArray("goods_classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			if (c.getString("id").equals(g.getString("class_id")) && c.getString("name").equals(word)) {
				return true;
			}
			JSONArray cats = c.getJSONArray("category");
			for (int j = 0; j < cats.length(); j++) {
				JSONObject cat = cats.getJSONObject(j);
				if (cat.getString("id").equals(g.getString("category_id")) && cat.getString("name").contains(word)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The search screens' labels, each most first as they re-sort; 推荐 keeps the catalogue order. */
	private static Comparator<JSONObject> sortOrder(String label) {
		final String field = "销量".equals(label) ? "sold_num" : "价格".equals(label) ? "price"
				: "评论数".equals(label) ? "valuate_num" : null;
		if (field == null) {
			return null;
		}
		return (a, b) -> Double.compare(Double.parseDouble(b.optString(field)), Double.parseDouble(a.optString(field)));
	}

	private static boolean isEmpty(String v) {
		return v == null || v.isEmpty();
	}
}
