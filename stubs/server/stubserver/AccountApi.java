// Part of the shop server stand-in.
package stubserver;

class AccountApi {

	static void register(final ShopServer s) {
	}
}
