// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * My: balance and recharge, points, my community and certification, addresses, areas, feedback,
 * about and updates.
 */
public class MyApi implements Api {

    private Store store;

    @Override
    public void register(Map<String, Handler> routes, Store store) {
        this.store = store;
        try {
            store.seed("/seed-my.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
