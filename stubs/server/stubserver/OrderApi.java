// Part of the shop server stand-in: my orders (kind "orders", placed through CartApi's checkout),
// their payment on the pay server (payserverurl, pay_type_url) and the reviews of bought goods
// (kind "goods_valuate"). An order is paid only when its pay_status is set to "1"; nothing here
// sets it, as the payment services' notices never come.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderApi {

	/** Order states: 1 awaiting payment, 2 awaiting shipment, 3 shipped, 4 completed, 5 cancelled, 6 cash on delivery. */
	static void register(final ShopServer s) {
		// newest first
		s.userApi("order", "myList", (uid, p) -> {
			JSONArray orders = s.kept(uid, "orders"), newest = new JSONArray();
			for (int i = orders.length() - 1; i >= 0; i--) {
				newest.put(orders.get(i));
			}
			return ShopServer.ok(new JSONObject().put("total", orders.length()).put("list", CartApi.page(newest, p)));
		});
		s.api("order", "getOrderInfo", p -> {
			JSONObject order = order(s, p, p.get("order_id"));
			return order == null ? ShopServer.fail(-1, "订单不存在") : ShopServer.ok(order);
		});
		s.api("order", "cancel", p -> change(s, p, "1256", "5", "订单不可取消"));
		s.api("order", "actConfirmTake", p -> change(s, p, "3", "4", "订单不可确认收货"));
		s.api("order", "actDelete", p -> {
			JSONObject order = order(s, p, p.get("id"));
			if (order == null) {
				return ShopServer.fail(-1, "订单不存在");
			}
			if (!"145".contains(order.getString("order_status"))) {
				return ShopServer.fail(-1, "订单不可删除");
			}
			JSONArray orders = s.kept(Integer.valueOf(p.get("uid")), "orders");
			for (int i = 0; i < orders.length(); i++) {
				if (orders.get(i) == order) {
					orders.remove(i);
				}
			}
			return ShopServer.ok(null);
		});

		// the pay methods offered: a bare object
		s.page("/paytype.php", (rest, p) -> new JSONObject().put("arr_pay_id", s.seed.getJSONArray("pay_types")));
		// the pay server: the payment services' order data for an unpaid order, and the order's state
		s.page("/pay.php", (rest, p) -> {
			String call = p.get("c") + "/" + p.get("a");
			JSONObject order = order(s, p, p.get("order_id"));
			if (order == null) {
				return ShopServer.fail(-1, "订单不存在");
			}
			boolean paid = "1".equals(order.getString("pay_status"));
			if (call.equals("order/orderQuery")) {
				return paid ? ShopServer.ok(null) : ShopServer.fail(-1, "订单未支付");
			}
			if (paid || !order.getString("order_status").equals("1")) {
				return ShopServer.fail(-1, "订单无需支付");
			}
			String nonce = Long.toHexString(System.nanoTime());
			if (call.equals("aliPay/unifiedOrder")) {
				// The sign field here is only the hex nonce, unlike a real Alipay order string,
				// whose sign is a signature over the other fields made with the merchant's private
				// key.
				return ShopServer.ok("out_trade_no=\"" + order.getString("id") + "\"&subject=\"茶叶订单\"&total_fee=\""
						+ order.getString("total_price") + "\"&sign=\"" + nonce + "\"");
			}
			if (call.equals("wxPay/unifiedOrder")) {
				// Here sign just repeats the nonce, unlike WeChat Pay's app payment parameters,
				// whose sign is a digest of the other fields, sorted by key, joined with the
				// merchant's API key.
				return ShopServer.ok(new JSONObject().put("appid", "wx0000000000000000").put("partnerid", "1000000001")
						.put("prepayid", "wx" + order.getString("id")).put("package", "Sign=WXPay")
						.put("noncestr", nonce).put("timestamp", "" + System.currentTimeMillis() / 1000)
						.put("sign", nonce));
			}
			return ShopServer.fail(-1, "未知接口 " + call);
		});

		// the goods of my completed orders, not yet reviewed (is_valuate 0) or reviewed (1)
		s.userApi("goods_valuate", "myList", (uid, p) -> {
			boolean reviewed = "1".equals(p.get("is_valuate"));
			JSONArray orders = s.kept(uid, "orders"), rows = new JSONArray();
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject order = orders.getJSONObject(i);
				JSONArray goods = order.getJSONArray("goods_list");
				for (int j = 0; order.getString("order_status").equals("4") && j < goods.length(); j++) {
					JSONObject g = goods.getJSONObject(j);
					JSONObject review = review(s, uid, order.getString("id"), g.getString("goods_id"));
					if ((review != null) == reviewed) {
						rows.put(new JSONObject().put("order_id", order.getString("id")).put("goods_id", g.getString("goods_id"))
								.put("goods_img", g.getString("goods_img")).put("goods_name", g.getString("goods_name"))
								.put("goods_price", g.getString("goods_price")).put("is_valuate", reviewed ? 1 : 0)
								.put("rank", review == null ? "0" : review.getString("rank")));
					}
				}
			}
			return ShopServer.ok(new JSONObject().put("total", rows.length()).put("list", CartApi.page(rows, p)));
		});
		s.userApi("goods_valuate", "actAdd", (uid, p) -> {
			JSONObject order = order(s, p, p.get("order_id"));
			if (order == null || !order.getString("order_status").equals("4")
					|| CartApi.find(order.getJSONArray("goods_list"), "goods_id", p.get("goods_id")) == null) {
				return ShopServer.fail(-1, "只能评价已完成订单的商品");
			}
			if (review(s, uid, p.get("order_id"), p.get("goods_id")) != null) {
				return ShopServer.fail(-1, "已评价过该商品");
			}
			if (!(Float.parseFloat(p.containsKey("rank") ? p.get("rank") : "0") > 0)) {
				return ShopServer.fail(-1, "请选择评价星级");
			}
			s.kept(uid, "goods_valuate").put(new JSONObject().put("id", "" + s.newId()).put("order_id", p.get("order_id"))
					.put("goods_id", p.get("goods_id")).put("content", p.containsKey("content") ? p.get("content") : "")
					.put("rank", p.get("rank")).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			// and it shows among the goods' comments
			s.seed.getJSONArray("goods_comments").put(new JSONObject().put("goods_id", p.get("goods_id"))
					.put("uname", s.users.get(uid).getString("uname")).put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("content", p.containsKey("content") ? p.get("content") : "").put("rank", p.get("rank")));
			return ShopServer.ok(null);
		});
	}

	/** The request's user's order of that id, or null. */
	private static JSONObject order(ShopServer s, Map<String, String> p, String id) throws Exception {
		Integer uid = HomeApi.uid(s, p);
		return uid == null ? null : CartApi.find(s.kept(uid, "orders"), "id", id);
	}

	/** Moves the order p names from one of the states in from to the state to. */
	private static JSONObject change(ShopServer s, Map<String, String> p, String from, String to, String refused)
			throws Exception {
		JSONObject order = order(s, p, p.get("id"));
		if (order == null) {
			return ShopServer.fail(-1, "订单不存在");
		}
		String state = order.getString("order_status");
		if (!from.contains(state)) {
			return ShopServer.fail(-1, refused);
		}
		order.put("order_status", to);
		if (to.equals("4")) {
			order.put("shipping_status", "1");
		}
		return ShopServer.ok(null);
	}

	private static JSONObject review(ShopServer s, int uid, String orderId, String goodsId) throws Exception {
		JSONArray reviews = s.kept(uid, "goods_valuate");
		for (int i = 0; i < reviews.length(); i++) {
			JSONObject r = reviews.getJSONObject(i);
			if (r.getString("order_id").equals(orderId) && r.getString("goods_id").equals(goodsId)) {
				return r;
			}
		}
		return null;
	}
}
