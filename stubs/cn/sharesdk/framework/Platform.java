// Stand-in for ShareSDK (not served by any registry): a sign-in and share service stand-in.
// showUser signs in with the account of the platform's setting (WeChat: JVM system property
// "sharesdk.wechat.account" = openid,unionid,nickname,iconUrl; unset or empty: no account, so
// onError). share succeeds when the params carry image data or the path of an existing image
// file, and fails otherwise. Results go to the listener on the main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_IMAGE = 1;
    public static final int SHARE_WEBPAGE = 2;

    private static final int ACTION_USER_INFO = 1;
    private static final int ACTION_SHARE = 2;

    private final String name;
    /** The system property naming this platform's account, or null when it offers no sign-in. */
    private final String accountProperty;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name, String accountProperty) {
        this.name = name;
        this.accountProperty = accountProperty;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses between signing in through the client app and through the web page; both lead to
     * the same account here, so nothing changes.
     */
    public void SSOSetting(boolean disable) {
    }

    /**
     * Signs in and reads the account's profile into getDb(); account names the user to look up,
     * null for the one signing in.
     */
    public void showUser(String account) {
        // The account argument is never read, so the profile is always the one from the setting.
        // ShareSDK's showUser, given a non-null account, asks for that other user's profile.
        String setting = accountProperty == null ? null : System.getProperty(accountProperty);
        String[] fields = setting == null ? new String[0] : setting.split(",", -1);
        if (fields.length < 4 || fields[0].trim().isEmpty()) {
            deliverError(ACTION_USER_INFO, new IllegalStateException(
                    "no " + name + " account signed in on this device"));
            return;
        }
        String openid = fields[0].trim();
        db.put("userId", openid);
        db.put("openid", openid);
        db.put("unionid", fields[1].trim());
        db.put("nickname", fields[2].trim());
        db.put("icon", fields[3].trim());
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("openid", openid);
        res.put("unionid", db.get("unionid"));
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        deliverComplete(ACTION_USER_INFO, res);
    }

    public void share(ShareParams params) {
        String path = params.getImagePath();
        if (params.getImageData() != null || (path != null && new File(path).isFile())) {
            deliverComplete(ACTION_SHARE, new HashMap<String, Object>());
        } else {
            deliverError(ACTION_SHARE, new IllegalArgumentException("nothing to share: no image"));
        }
    }

    private void deliverComplete(final int action, final HashMap<String, Object> res) {
        // Results are posted to the main looper here, unlike ShareSDK, which calls the listener on
        // a worker thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    private void deliverError(final int action, final Throwable throwable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Platform.this, action, throwable);
                }
            }
        });
    }

    /** What to share: text, title and links, and the image as a Bitmap or a file path. */
    public static class ShareParams {
        private String text;
        private String title;
        private String titleUrl;
        private String url;
        private String imagePath;
        private Bitmap imageData;
        /**
         * Only the image path and data are read. Text, titles, urls and shareType are kept but
         * ignored by share, while ShareSDK builds the shared post from them.
         */
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
