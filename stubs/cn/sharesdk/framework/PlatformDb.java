// Stand-in for ShareSDK (not served by any registry): the signed-in account a Platform holds
// after showUser.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<String, String>();

    void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return values.get("userId");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    /** The account setting carries no gender, so this is null unless one was stored. */
    public String getUserGender() {
        return values.get("gender");
    }
}
