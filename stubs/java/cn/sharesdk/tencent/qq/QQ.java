// Stand-in for the ShareSDK QQ platform; see README.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    protected String getClientName() {
        return "QQ";
    }
}
