// Server replacement (stands in for the app's book server): bookshelf recommendations.
package bookserver;

/**
 * The bookshelf's recommendation lists (data/config.json): header carousel, bottom list and the
 * books put on an empty shelf.
 */
public class ShelfRoutes implements Routes {
    private final Store store;

    public ShelfRoutes(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.add("apkadv/Bookrack/top", req -> Reply.ok(store.books(store.config.bookrackTop)));
        router.add("apkadv/Bookrack/bottom", req -> Reply.ok(store.books(store.config.bookrackBottom)));
        router.add("apkadv/Bookrack/recommendList", req -> Reply.ok(store.books(store.config.bookselfList)));
    }
}
