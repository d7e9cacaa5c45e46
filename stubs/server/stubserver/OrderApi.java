// Part of the shop server stand-in.
package stubserver;

class OrderApi {

	static void register(final ShopServer s) {
	}
}
