// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

/** A request a handler's rules turn down: BackendServer replies status 0 with this message. */
public final class Refusal extends RuntimeException {

    public Refusal(String msg) {
        super(msg);
    }
}
