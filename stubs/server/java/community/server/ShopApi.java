// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * Shop: the shop home, products, flash sales, favourites, carts, orders, payments and coupons.
 */
public class ShopApi implements Api {

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) {
        this.store = store;
        try {
            store.seed("/seed-shop.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
