// Stand-in for ShareSDK (not served by any registry): the WeChat friends platform
// (sign-in with the account of system property "sharesdk.wechat.account", and share).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "sharesdk.wechat.account");
    }
}
