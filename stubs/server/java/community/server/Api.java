// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import java.io.IOException;
import java.util.Map;

/**
 * One area of the backend (account, home, shop, neighbours, my). It puts a handler for each of its
 * paths (the part after /community/, e.g. "app/login") into the routes; BackendServer lists the areas.
 */
public interface Api {

    void register(Map<String, Handler> routes, Store store) throws IOException;
}
