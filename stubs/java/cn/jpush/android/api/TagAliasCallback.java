// Stand-in for the JPush alias/tag callback; see README.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to JPushInterface.setAlias: code 0 is success, with the alias and tags now set.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
