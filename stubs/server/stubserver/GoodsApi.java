// Part of the shop server stand-in: one goods. Its detail with the other packings (SKUs), the
// graphic detail page, its comments, the shipping note, adding it to the favourites and the cart.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class GoodsApi {

	static void register(final ShopServer s) {
		s.api("goods", "detail", p -> {
			JSONObject g = goods(s, p.get("id"));
			if (g == null) {
				return ShopServer.fail(-1, "商品不存在");
			}
			Integer uid = HomeApi.uid(s, p);
			JSONObject detail = new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
					.put("price", g.getString("price")).put("original_price", g.getString("original_price"))
					.put("sold_num", g.getString("sold_num")).put("images_url", g.getJSONArray("images"))
					.put("content_url", "http://127.0.0.1:" + ShopServer.PORT + "/goodsinfo/" + g.getString("id") + ".html")
					.put("is_favorite", uid != null && find(s.kept(uid, "goods_favorite"), g.getString("id"), null) != null ? 1 : 0);
			// the packings (goods with an attribute): the listed goods and those that name it in
			// sku_of; a goods with no attribute of its own has none chosen when opened
			String first = g.optString("sku_of", g.getString("id"));
			JSONArray skus = new JSONArray();
			JSONArray all = s.seed.getJSONArray("goods");
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				if (o.has("attribute") && (o.getString("id").equals(first) || first.equals(o.optString("sku_of")))) {
					skus.put(new JSONObject().put("id", o.getString("id")).put("attribute", o.getString("attribute")));
				}
			}
			return ShopServer.ok(new JSONObject().put("detail", detail).put("attribute_goods", skus));
		});
		// the content_url of a detail: the graphic detail page
		s.page("/goodsinfo/", (rest, p) -> {
			JSONObject g = goods(s, rest.replace(".html", ""));
			return g == null ? null : "<html><body><h3>" + g.getString("name") + "</h3><p>" + g.getString("content")
					+ "</p><img src=\"" + g.getString("images_url") + "\"></body></html>";
		});
		// the comments of a goods, rows {goods_id, uname, ctime "date time", content, rank}; reviews
		// written later go to the same list
		s.api("goods_valuate", "list", p -> {
			JSONArray list = new JSONArray();
			JSONArray all = s.seed.getJSONArray("goods_comments");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("goods_id").equals(p.get("id"))) {
					list.put(all.getJSONObject(i));
				}
			}
			return ShopServer.ok(new JSONObject().put("list", list));
		});
		// {translatefeeurl}: a bare object
		s.page("/translatefee.php", (rest, p) -> new JSONObject().put("free_postage", s.seed.getJSONObject("free_postage")));
		// favourite rows {id, goods_id}; -6 is the caller's "already collected"
		s.userApi("goods_favorite", "actAdd", (uid, p) -> {
			if (goods(s, p.get("goods_id")) == null) {
				return ShopServer.fail(-1, "商品不存在");
			}
			JSONArray favorites = s.kept(uid, "goods_favorite");
			synchronized (favorites) {
				if (find(favorites, p.get("goods_id"), null) != null) {
					return ShopServer.fail(-6, "已收藏");
				}
				favorites.put(new JSONObject().put("id", String.valueOf(s.newId())).put("goods_id", p.get("goods_id")));
			}
			return ShopServer.ok(null);
		});
		// cart rows in the shared shape; the same goods with the same packing adds to its row
		s.userApi("shop_cart", "addGoodsToCart", (uid, p) -> {
			JSONObject g = goods(s, p.get("goods_id"));
			int num;
			try {
				num = Integer.parseInt(p.get("goods_num"));
			} catch (NumberFormatException e) {
				num = 0;
			}
			if (g == null || num < 1) {
				return ShopServer.fail(-1, g == null ? "商品不存在" : "数量不对");
			}
			String note = p.containsKey("attribute_note") ? p.get("attribute_note") : "";
			JSONArray cart = s.kept(uid, "cart");
			synchronized (cart) {
				JSONObject row = find(cart, g.getString("id"), note);
				if (row != null) {
					row.put("goods_num", String.valueOf(Integer.parseInt(row.getString("goods_num")) + num));
				} else {
					cart.put(new JSONObject().put("id", String.valueOf(s.newId())).put("goods_id", g.getString("id"))
							.put("goods_img", g.getString("images_url")).put("goods_name", g.getString("name"))
							.put("goods_price", g.getString("price")).put("original_price", g.getString("original_price"))
							.put("attribute_note", note).put("goods_num", String.valueOf(num)));
				}
			}
			return ShopServer.ok(null);
		});
	}

	/** The catalogue's goods of that id, or null. */
	static JSONObject goods(ShopServer s, String id) throws Exception {
		JSONArray all = s.seed.getJSONArray("goods");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The row of that goods_id (and attribute_note, unless null), or null. */
	private static JSONObject find(JSONArray rows, String goodsId, String note) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (r.optString("goods_id").equals(goodsId) && (note == null || note.equals(r.optString("attribute_note")))) {
				return r;
			}
		}
		return null;
	}
}
