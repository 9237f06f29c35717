// Stand-in for the JMessage SDK group model; see README.
package cn.jpush.im.android.api.model;

/**
 * A group known to the local store (its id is the one the app's backend gave it), as read when
 * this object was made.
 */
public class GroupInfo {

    private final long groupId;
    private final String groupName;
    private final String groupDescription;

    GroupInfo(long groupId, String groupName, String groupDescription) {
        this.groupId = groupId;
        this.groupName = groupName == null ? "" : groupName;
        this.groupDescription = groupDescription == null ? "" : groupDescription;
    }

    public long getGroupID() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }
}
