// Part of the shop server stand-in.
package stubserver;

class ArticleApi {

	static void register(final ShopServer s) {
	}
}
