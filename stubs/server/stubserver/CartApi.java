// Part of the shop server stand-in.
package stubserver;

class CartApi {

	static void register(final ShopServer s) {
	}
}
