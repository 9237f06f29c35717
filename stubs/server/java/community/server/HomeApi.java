// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * Home: the dashboard, sign-in, messages, notices, letters, convenience, property services, repairs,
 * bills, express, visitor passes, communities, activities, bookings and the points mall.
 */
public class HomeApi implements Api {

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) {
        this.store = store;
        try {
            store.seed("/seed-home.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
