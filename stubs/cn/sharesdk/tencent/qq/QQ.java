// Stand-in for ShareSDK (not served by any registry): the QQ platform
// (share only; no sign-in account is set for it).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        // So showUser always reports onError here, unlike ShareSDK's QQ sign-in.
        super(NAME, null);
    }
}
