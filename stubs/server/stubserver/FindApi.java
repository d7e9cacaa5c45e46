// Part of the shop server stand-in.
package stubserver;

class FindApi {

	static void register(final ShopServer s) {
	}
}
