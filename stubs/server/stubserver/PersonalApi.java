// Part of the shop server stand-in: the profile (avatar upload, field edits), the favourite goods
// and articles as the personal centre lists them, and the messages.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PersonalApi {

	static void register(final ShopServer s) {
		// multipart: uid, time, sign and the picture in the file part head_img; the picture is kept
		// and served at an address of its own
		s.userApi("user_info", "actUploadHeadImg", (uid, p) -> {
			String img = p.get("head_img");
			if (img == null || img.isEmpty()) {
				return ShopServer.fail(-1, "请选择头像");
			}
			String name = "head" + uid + "_" + s.newId();
			s.uploads.put(name + ".png", img.getBytes(StandardCharsets.ISO_8859_1));
			String url = ShopServer.img(name);
			s.users.get(uid).put("head_img", url);
			return ShopServer.ok(new JSONObject().put("url", url)).put("msg", "上传成功");
		});
		// one field a call: realname, sex ("1" male, "2" female) or birth
		s.userApi("user_info", "updateUserinfo", (uid, p) -> {
			JSONObject u = s.users.get(uid);
			for (String key : new String[] { "realname", "sex", "birth" }) {
				if (p.containsKey(key)) {
					u.put(key, p.get(key));
				}
			}
			return ShopServer.ok(null).put("msg", "修改成功");
		});
		s.userApi("goods_favorite", "myList", (uid, p) -> favourites(s, uid, p, "goods_favorite", "goods_id", "goods",
				(f, g) -> f.put("goods_img_url", g.getString("images_url")).put("goods_name", g.getString("name"))
						.put("goods_price", g.getString("price"))
						.put("goods_original_price", g.getString("original_price"))));
		// the publish time as "date time": the screen keeps the part before the space
		s.userApi("article_favorite", "myList", (uid, p) -> favourites(s, uid, p, "article_favorite", "article_id",
				"articles",
				(f, a) -> f.put("article_img_url", a.getString("img_url")).put("article_title", a.getString("name"))
						.put("article_publish_time", a.getString("publish_time")
								+ (a.getString("publish_time").contains(" ") ? "" : " 00:00:00"))));
		s.userApi("goods_favorite", "actDelete", (uid, p) -> delete(s, uid, p, "goods_favorite", "id"));
		s.userApi("article_favorite", "actDelete", (uid, p) -> delete(s, uid, p, "article_favorite", "id"));
		// rows: id, send_time, content, status (1 unread, 2 read), url; the newest first
		s.userApi("msg", "list", (uid, p) -> {
			List<JSONObject> all = newestFirst(s.kept(uid, "msg"));
			int start = Integer.parseInt(p.get("start"));
			int end = Math.min(all.size(), start + Integer.parseInt(p.get("num")));
			return ShopServer.ok(new JSONArray(start < end ? all.subList(start, end) : new ArrayList<JSONObject>()));
		});
		s.userApi("msg", "actDel", (uid, p) -> delete(s, uid, p, "msg", "ids"));
	}

	interface Join {
		JSONObject fill(JSONObject favourite, JSONObject item) throws Exception;
	}

	/**
	 * The page of a user's favourites (the latest first) that page and page_size name, each row the
	 * favourite's id and item id joined with the item's fields from the catalogue.
	 */
	private static JSONObject favourites(ShopServer s, int uid, Map<String, String> p, String kind,
			String itemKey, String catalogue, Join join) throws Exception {
		JSONArray items = s.seed.getJSONArray(catalogue);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : newestFirst(s.kept(uid, kind))) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (item.optString("id").equals(f.optString(itemKey))) {
					rows.add(join.fill(new JSONObject().put("id", f.optString("id"))
							.put(itemKey, f.optString(itemKey)), item));
				}
			}
		}
		int size = Integer.parseInt(p.get("page_size"));
		int from = Math.min(rows.size(), (Integer.parseInt(p.get("page")) - 1) * size);
		return ShopServer.ok(new JSONObject().put("list",
				new JSONArray(rows.subList(from, Math.min(rows.size(), from + size)))));
	}

	/** Removes the user's rows of a kind whose id is among the comma-separated ids in p.get(key). */
	private static JSONObject delete(ShopServer s, int uid, Map<String, String> p, String kind, String key)
			throws Exception {
		List<String> ids = Arrays.asList(String.valueOf(p.get(key)).split(","));
		JSONArray rows = s.kept(uid, kind);
		boolean found = false;
		synchronized (rows) {
			for (int i = rows.length() - 1; i >= 0; i--) {
				if (ids.contains(rows.getJSONObject(i).optString("id"))) {
					rows.remove(i);
					found = true;
				}
			}
		}
		return found ? ShopServer.ok(null).put("msg", "删除成功") : ShopServer.fail(-1, "记录不存在");
	}

	private static List<JSONObject> newestFirst(JSONArray rows) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (rows) {
			for (int i = rows.length() - 1; i >= 0; i--) {
				list.add(rows.getJSONObject(i));
			}
		}
		return list;
	}
}
