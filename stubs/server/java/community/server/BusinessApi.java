// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * Businesses: lists, store pages, comments, service bookings and orders, the curated list and
 * merchant applications.
 */
public class BusinessApi implements Api {

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) {
        this.store = store;
        try {
            store.seed("/seed-business.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
