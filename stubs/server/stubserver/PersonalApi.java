// Part of the shop server stand-in.
package stubserver;

class PersonalApi {

	static void register(final ShopServer s) {
	}
}
