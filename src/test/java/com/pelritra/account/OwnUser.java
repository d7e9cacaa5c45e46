/*
 * Creates a throwaway account on the shared ShopServer so a test never touches another test's
 * user. make puts a fresh record into the server's user map under a new id. logIn builds on make
 * and writes the same fields into USER_INFO and the static uid, as a logged-in app holds them. The
 * returned object is the very one stored in the map, so a test can later read changes the server
 * makes to it.
 */
package com.pelritra.account;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.pelritra.application.MyLoderApplication;

import stubserver.ShopServer;

/** A user of the test's own on the shop server (password 123456), so that a test changes no one else's account. */
public class OwnUser {

	/** Registered on the server, not logged in. */
	public static JSONObject make() throws Exception {
		ShopServer s = ShopServer.start();
		int uid = s.newId();
		// The phone is 139 followed by the id padded to eight digits, e.g. uid 42 gives
		// 13900000042, so each new id gives a distinct phone.
		JSONObject u = new JSONObject().put("uid", uid).put("phone", String.format("139%08d", uid))
				.put("password", "123456").put("email", "").put("phone_client_id", "client" + uid)
				.put("uname", "茶客" + uid).put("sex", "1").put("address", "").put("birth", "1990-1-1")
				.put("realname", "").put("head_img", "");
		// The insert locks users so it is consistent with other code that synchronizes on the same
		// map.
		synchronized (s.users) {
			s.users.put(uid, u);
		}
		return u;
	}

	/** Registered and logged in, as LoginActivity leaves it. */
	public static JSONObject logIn() throws Exception {
		JSONObject u = make();
		// commit writes synchronously, so the logged-in state is already stored when logIn
		// returns.
		RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit()
				.putInt("uid", u.getInt("uid")).putString("uname", u.getString("uname"))
				.putString("phone", u.getString("phone")).putString("email", "").putString("sex", "1")
				.putString("birth", u.getString("birth")).putString("realname", "").putString("head_img", "")
				.putBoolean("loginstate", true).commit();
		MyLoderApplication.uid = u.getInt("uid");
		return u;
	}
}
