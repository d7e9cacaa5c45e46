// Part of the shop server stand-in.
package stubserver;

class WaterApi {

	static void register(final ShopServer s) {
	}
}
