// Stand-in for the app's backend (the server behind http://<host>:8080/community/); see README.
package community.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's state, in memory, first filled from seed.json on the class path: named collections
 * (JSON arrays of objects), e.g. "users", "cities", "areas", "communities". Areas add their own
 * collections to the seed or create them with list(name). Every method holds the lock of this Store,
 * and BackendServer holds it around each handler, so a handler's several steps are one step to others.
 * <p>
 * users: userId, phone, password, nick, head, sex ("男"/"女"/""), sum (balance, yuan), integral
 * (points), communityId (the chosen community's commId, "0" for none), owner (1 when certified as an
 * owner of it), addTime (ms). communities: commId, commName, address, icon, cityId, areaId, lon, lat,
 * property {community, description, phone}. The My tab's coupon count is the number of "coupons" with
 * the user's userId and status 1 (can use).
 */
public final class Store {

    private final JSONObject data;
    private final Map<String, Long> sequences = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private Store(JSONObject data) {
        this.data = data;
    }

    /** A Store holding a fresh copy of seed.json. */
    public static Store load() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed.json is not on the class path");
        }
        try {
            String text = new String(BackendServer.readAll(in), StandardCharsets.UTF_8);
            return new Store(JSON.parseObject(text, Feature.OrderedField));
        } finally {
            in.close();
        }
    }

    /** Adds the collections of another seed file on the class path (an area's own, e.g. /seed-shop.json). */
    public synchronized void seed(String resource) throws IOException {
        InputStream in = Store.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException(resource + " is not on the class path");
        }
        try {
            JSONObject more = JSON.parseObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
            for (String name : more.keySet()) {
                Object value = more.get(name);
                if (value instanceof JSONArray) {
                    list(name).addAll((JSONArray) value);
                } else {
                    data.put(name, value);
                }
            }
        } finally {
            in.close();
        }
    }

    /** The user of this id; refused ("用户不存在") when there is none. */
    public synchronized JSONObject user(String userId) {
        JSONObject user = find("users", "userId", userId);
        if (user == null) {
            throw new Refusal("用户不存在");
        }
        return user;
    }

    /** The collection of this name, created empty when the seed has none. */
    public synchronized JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** The first item of the collection whose key holds the value (compared as text), or null. */
    public synchronized JSONObject find(String name, String key, Object value) {
        for (Object item : list(name)) {
            JSONObject object = (JSONObject) item;
            if (String.valueOf(value).equals(object.getString(key))) {
                return object;
            }
        }
        return null;
    }

    /** Every item of the collection whose key holds the value (compared as text), in order. */
    public synchronized List<JSONObject> findAll(String name, String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (Object item : list(name)) {
            JSONObject object = (JSONObject) item;
            if (String.valueOf(value).equals(object.getString(key))) {
                found.add(object);
            }
        }
        return found;
    }

    /**
     * The next id of a collection's id field, as text: one above the highest number the collection
     * held when first asked, then counting up (ids of removed items are not given again).
     */
    public synchronized String nextId(String name, String idKey) {
        String sequence = name + "." + idKey;
        Long last = sequences.get(sequence);
        if (last == null) {
            last = 0L;
            for (Object item : list(name)) {
                try {
                    last = Math.max(last, Long.parseLong(((JSONObject) item).getString(idKey)));
                } catch (NumberFormatException e) {
                    // an id that is no number takes no part in the sequence
                }
            }
        }
        sequences.put(sequence, last + 1);
        return String.valueOf(last + 1);
    }

    /** A new 6-digit verification code for the phone and type, replacing the one given before. */
    public synchronized String makeCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + type, code);
        return code;
    }

    /** Whether the code is the one last given for the phone and type; a matching code is used up. */
    public synchronized boolean useCode(String phone, String type, String code) {
        String key = phone + "|" + type;
        if (code.length() > 0 && code.equals(codes.get(key))) {
            codes.remove(key);
            return true;
        }
        return false;
    }
}
