// Part of the shop server stand-in.
package stubserver;

class GoodsApi {

	static void register(final ShopServer s) {
	}
}
