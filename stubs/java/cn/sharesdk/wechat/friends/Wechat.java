// Stand-in for the ShareSDK WeChat (friends) platform; see README.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    protected String getClientName() {
        return "微信";
    }
}
