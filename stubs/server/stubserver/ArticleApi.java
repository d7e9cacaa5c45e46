// Part of the shop server stand-in: tea article categories, the article list of a category (paged),
// an article's detail and its content page, article favourites, and the community page.
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ArticleApi {

	static void register(final ShopServer s) {
		s.api("article_category", "list", p -> ShopServer.ok(s.seed.getJSONArray("article_categories")));
		// The rows of one category, in seed order, page_size a page; total is the whole count
		s.api("article", "list", p -> {
			int page = Integer.parseInt(p.getOrDefault("page", "1"));
			int size = Integer.parseInt(p.getOrDefault("page_size", "20"));
			JSONArray all = s.seed.getJSONArray("articles"), list = new JSONArray();
			int total = 0;
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (p.get("category_id") != null && !p.get("category_id").equals(a.getString("category_id"))) {
					continue;
				}
				if (total >= (page - 1) * size && total < page * size) {
					list.put(new JSONObject().put("id", a.getString("id")).put("title", a.getString("name"))
							.put("summary", a.getString("content")).put("redirect_url", a.optString("redirect_url"))
							.put("publish_time", a.getString("publish_time")).put("img_url", a.getString("img_url")));
				}
				total++;
			}
			return ShopServer.ok(new JSONObject().put("total", total).put("list", list));
		});
		// content: type 1 text, type 2 a picture (the one the favourite keeps)
		s.api("article", "detail", p -> {
			JSONObject a = article(s, p.get("id"));
			if (a == null) {
				return ShopServer.fail(-1, "文章不存在");
			}
			Integer uid = HomeApi.uid(s, p);
			JSONArray content = new JSONArray().put(new JSONObject().put("type", 1).put("data", a.getString("content")));
			if (!a.getString("img_url").isEmpty()) {
				content.put(new JSONObject().put("type", 2).put("data", a.getString("img_url")));
			}
			return ShopServer.ok(new JSONObject().put("title", a.getString("name"))
					.put("publish_time", a.getString("publish_time")).put("content_url", pageUrl(a))
					.put("is_favorite", uid != null && favorite(s, uid, a.getString("id")) != null ? 1 : 0)
					.put("content", content));
		});
		// Kept as {"id", "article_id"} rows; saving one already kept answers as saved
		s.userApi("article_favorite", "actAdd", (uid, p) -> {
			JSONObject a = article(s, p.get("article_id"));
			if (a == null) {
				return ShopServer.fail(-1, "文章不存在");
			}
			synchronized (s) {
				if (favorite(s, uid, a.getString("id")) == null) {
					s.kept(uid, "article_favorite").put(new JSONObject().put("id", "" + s.newId())
							.put("article_id", a.getString("id")));
				}
			}
			return ShopServer.ok(null);
		});
		s.page("/article/", (rest, p) -> {
			JSONObject a = article(s, rest.replace(".html", ""));
			return a == null ? null : html(a.getString("name"), "<p>" + a.getString("publish_time") + "</p>"
					+ (a.getString("img_url").isEmpty() ? "" : "<img src=\"" + a.getString("img_url") + "\">")
					+ "<p>" + a.getString("content") + "</p>");
		});
		// The community tab's site: the topic list, and one page a topic
		s.page("/community.html", (rest, p) -> {
			String[] topics = { "新茶上市，大家都在喝什么", "晒晒你的茶席", "茶馆探店记" };
			if (p.containsKey("topic")) {
				int t = Integer.parseInt(p.get("topic"));
				return html(topics[t], "<p>茶友们的回帖</p><a href=\"community.html\">返回茶友社区</a>");
			}
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < topics.length; i++) {
				b.append("<p><a href=\"community.html?topic=").append(i).append("\">").append(topics[i]).append("</a></p>");
			}
			return html("茶友社区", b.toString());
		});
	}

	private static JSONObject article(ShopServer s, String id) throws Exception {
		JSONArray all = s.seed.getJSONArray("articles");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static String pageUrl(JSONObject a) throws Exception {
		return "http://127.0.0.1:" + ShopServer.PORT + "/article/" + a.getString("id") + ".html";
	}

	/** The user's favourite row of the article, or null. */
	private static JSONObject favorite(ShopServer s, int uid, String articleId) throws Exception {
		JSONArray favs = s.kept(uid, "article_favorite");
		for (int i = 0; i < favs.length(); i++) {
			if (favs.getJSONObject(i).getString("article_id").equals(articleId)) {
				return favs.getJSONObject(i);
			}
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}
}
