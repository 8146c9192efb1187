// Stand-in for ShareSDK (not served by any registry): the Sina Weibo platform
// (share only; no sign-in account is set for it).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        // So showUser always reports onError here, unlike ShareSDK's Weibo sign-in.
        super(NAME, null);
    }
}
