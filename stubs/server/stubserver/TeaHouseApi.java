// Part of the shop server stand-in.
package stubserver;

class TeaHouseApi {

	static void register(final ShopServer s) {
	}
}
