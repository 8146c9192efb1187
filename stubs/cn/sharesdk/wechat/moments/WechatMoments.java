// Stand-in for ShareSDK (not served by any registry): the WeChat Moments platform
// (share only; no sign-in account is set for it).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, null);
    }
}
