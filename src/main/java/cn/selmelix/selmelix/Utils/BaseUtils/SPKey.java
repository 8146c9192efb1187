package cn.selmelix.selmelix.Utils.BaseUtils;

public class SPKey {

    /**
     * Each value equals its name, so changing a string loses entries saved under the old key.
     */
    public static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    public static final String KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN";
    // key for save to cache store the last account user name
    public static final String KEY_LAST_ACCOUNT ="KEY_LAST_ACCOUNT";


}
