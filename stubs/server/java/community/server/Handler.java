// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Answers one path. Handlers run one at a time (BackendServer holds the Store's lock around each
 * call), so they may read and change the Store freely. The reply is {"status":…,"msg":…,"data":…}.
 */
public interface Handler {

    JSONObject handle(Request request) throws Exception;

    /** A success reply (status 1); data may be null. */
    static JSONObject ok(String msg, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", 1);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    /** A refusal (status 0); the app shows msg to the user. */
    static JSONObject fail(String msg) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", 0);
        reply.put("msg", msg);
        reply.put("data", null);
        return reply;
    }
}
