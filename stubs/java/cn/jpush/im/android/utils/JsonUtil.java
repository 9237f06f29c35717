// Stand-in for the JMessage SDK JSON helper; see README.
package cn.jpush.im.android.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON through gson, used for the values the store keeps as JSON text.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    /** Null or empty text gives null. */
    public static <T> T fromJson(String json, TypeToken<T> type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return GSON.fromJson(json, type.getType());
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
