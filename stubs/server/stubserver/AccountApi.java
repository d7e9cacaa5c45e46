// Part of the shop server stand-in: log in, register, password reset and change, e-mail binding,
// feedback, and the agreement and help pages. The codes "sent by SMS or e-mail" are kept in
// AccountApi.sent, where a run reads them as the user would on the phone.
package stubserver;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AccountApi {

	/** The last code sent to each phone number or e-mail address. */
	public static final Map<String, String> sent = new ConcurrentHashMap<String, String>();

	private static final Random random = new Random();

	static void register(final ShopServer s) {
		// LoginActivity: -4 wrong password, -5 wrong from_type, -6 empty password, -7 no such account
		s.api("user", "login", p -> {
			if (!"2".equals(p.get("from_type"))) {
				return ShopServer.fail(-5, "登录来源错误");
			}
			String password = p.get("password");
			if (password == null || password.isEmpty()) {
				return ShopServer.fail(-6, "密码不能为空");
			}
			JSONObject u = byPhone(s, p.get("login_account"));
			if (u == null) {
				u = byName(s, p.get("login_account"));
			}
			if (u == null) {
				return ShopServer.fail(-7, "账号不存在");
			}
			if (!password.equals(u.getString("password"))) {
				return ShopServer.fail(-4, "密码错误");
			}
			return ShopServer.ok(profile(u));
		});
		s.api("user", "sendRegisterVerifyCode", p -> {
			if (byPhone(s, p.get("phone")) != null) {
				return ShopServer.fail(-1, "该手机号已注册");
			}
			return send(p.get("phone"), "验证码已发送");
		});
		s.api("user", "checkRegisterVerifyCode", p -> check(p.get("phone"), p.get("verify_code"))
				? ShopServer.ok(null) : ShopServer.fail(-1, "验证码错误"));
		s.api("user", "register", p -> {
			String phone = p.get("phone");
			if (!check(phone, p.get("verify_code"))) {
				return ShopServer.fail(-1, "验证码错误");
			}
			if (byPhone(s, phone) != null) {
				return ShopServer.fail(-1, "该手机号已注册");
			}
			if (byName(s, p.get("uname")) != null) {
				return ShopServer.fail(-1, "用户名已被使用");
			}
			String problem = newPassword(p);
			if (problem != null) {
				return ShopServer.fail(-1, problem);
			}
			int uid = s.newId();
			JSONObject u = new JSONObject().put("uid", uid).put("phone", phone).put("password", p.get("password"))
					.put("email", "").put("phone_client_id", "client" + uid).put("uname", p.get("uname"))
					.put("sex", "").put("address", "").put("birth", "").put("realname", "").put("head_img", "");
			synchronized (s.users) {
				s.users.put(uid, u);
			}
			sent.remove(phone);
			return ShopServer.ok(profile(u));
		});
		s.api("password_reset", "sendVerifyCode", p -> {
			if (byPhone(s, p.get("phone")) == null) {
				return ShopServer.fail(-1, "该手机号未注册");
			}
			return send(p.get("phone"), "验证码已发送");
		});
		s.api("password_reset", "checkVerifyCode", p -> check(p.get("phone"), p.get("verify_code"))
				? ShopServer.ok(null) : ShopServer.fail(-1, "验证码错误"));
		s.api("password_reset", "resetPassword", p -> {
			JSONObject u = byPhone(s, p.get("phone"));
			if (u == null || !check(p.get("phone"), p.get("verify_code"))) {
				return ShopServer.fail(-1, "验证码错误");
			}
			String problem = newPassword(p);
			if (problem != null) {
				return ShopServer.fail(-1, problem);
			}
			u.put("password", p.get("password"));
			sent.remove(p.get("phone"));
			return ShopServer.ok(null);
		});
		s.userApi("user_info", "updatePassword", (uid, p) -> {
			JSONObject u = s.users.get(uid);
			if (!u.getString("password").equals(p.get("old_password"))) {
				return ShopServer.fail(-1, "原密码错误");
			}
			String problem = newPassword(p);
			if (problem != null) {
				return ShopServer.fail(-1, problem);
			}
			u.put("password", p.get("password"));
			return ShopServer.ok(null);
		});
		s.userApi("userInfo", "sendEmailCode", (uid, p) -> send(p.get("email"), "验证码已发送到邮箱"));
		s.userApi("userInfo", "bindEmail", (uid, p) -> {
			if (!check(p.get("email"), p.get("verify_code"))) {
				return ShopServer.fail(-1, "验证码错误");
			}
			s.users.get(uid).put("email", p.get("email"));
			sent.remove(p.get("email"));
			return ShopServer.ok(null).put("msg", "邮箱绑定成功");
		});
		// feedback from a logged-out user is kept under uid 0
		s.api("feedback", "actAdd", p -> {
			String content = p.get("content");
			if (content == null || content.isEmpty()) {
				return ShopServer.fail(-1, "请输入反馈内容");
			}
			Integer uid = HomeApi.uid(s, p);
			s.kept(uid == null ? 0 : uid, "feedback").put(new JSONObject().put("id", s.newId())
					.put("from_type", p.get("from_type")).put("content", content));
			return ShopServer.ok(null);
		});
		s.page("/agree.html", (rest, p) -> page("用户协议",
				"欢迎使用本茶叶商城。注册即表示您同意遵守本协议：如实填写信息，妥善保管账号和密码，文明购物。"));
		s.page("/help.html", (rest, p) -> page("帮助",
				"如何购买：选好商品，加入购物车，结算并付款。忘记密码：在登录页点“忘记密码？”，用手机验证码重设。"));
	}

	/** The user whose phone this is, or null. */
	static JSONObject byPhone(ShopServer s, String phone) {
		synchronized (s.users) {
			for (JSONObject u : s.users.values()) {
				if (u.optString("phone").equals(phone)) {
					return u;
				}
			}
		}
		return null;
	}

	private static JSONObject byName(ShopServer s, String uname) {
		synchronized (s.users) {
			for (JSONObject u : s.users.values()) {
				if (u.optString("uname").equals(uname)) {
					return u;
				}
			}
		}
		return null;
	}

	/** The user as the app stores it after logging in or registering (all but the password). */
	static JSONObject profile(JSONObject u) throws Exception {
		JSONObject d = new JSONObject(u.toString());
		d.remove("password");
		return d;
	}

	private static JSONObject send(String to, String msg) throws Exception {
		if (to == null || to.isEmpty()) {
			return ShopServer.fail(-1, "地址为空");
		}
		sent.put(to, String.format("%06d", random.nextInt(1000000)));
		return ShopServer.ok(null).put("msg", msg);
	}

	private static boolean check(String to, String code) {
		return to != null && code != null && code.equals(sent.get(to));
	}

	/** Why the new password (password, password1) cannot be taken, or null. */
	private static String newPassword(Map<String, String> p) {
		String password = p.get("password");
		if (password == null || password.length() < 6 || password.length() > 20) {
			return "密码长度应该为6-20位";
		}
		if (!password.equals(p.get("password1"))) {
			return "两次输入不一致";
		}
		return null;
	}

	private static String page(String title, String text) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>";
	}
}
