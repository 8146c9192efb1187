/*
 * Keeps process-wide state for the screens: the signed-in user, the openId, the current city name
 * and a shared Volley image loader. onCreate stores the instance and applies the language settings
 * before any screen starts, so getInstance and getContext work only after that. The image loader
 * is built on first use on NetworkManager's queue, whose own constructor also goes through
 * getContext.
 */
package cn.selmelix.selmelix.FullVariable;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import cn.selmelix.selmelix.Models.User;
import cn.selmelix.selmelix.Utils.BaseUtils.LocaleChangedUtils;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.NetworkManager;

import com.android.volley.toolbox.ImageLoader;

/**
 * The application: holds the signed-in user, the openId and the current city for every screen.
 */
public class MyApplication extends Application {

    /**
     * Passed between screens as the ordinal, so the order of the constants must stay.
     */
    public enum DeviceShareType {
        DeviceShareTypeOwner,
        DeviceShareTypeFullShare,
        DeviceShareTypeOnlyRead
    }

    /**
     * Set in onCreate; until then getInstance returns null and getContext throws.
     */
    private static MyApplication _instance;

    // 当前登录用户, null until signed in
    public User user;
    public String openId;
    public String cityName;

    private ImageLoader _imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Done in the application's onCreate so the language is set before the first screen is
        // created.
        _instance = this;
        // 初始化语言设置
        LocaleChangedUtils.initLanguageSettings(getApplicationContext());
    }

    public static MyApplication getInstance() {
        return _instance;
    }

    /**
     * Always the application context, so callers that hold on to it do not keep a screen alive.
     */
    public static Context getContext() {
        return _instance.getApplicationContext();
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * One ImageLoader for the whole app, on NetworkManager's queue, with a small memory cache.
     */
    public ImageLoader getImageLoader() {
        if (_imageLoader == null) {
            _imageLoader = new ImageLoader(NetworkManager.getInstance().getRequestQueue(),
                    new ImageLoader.ImageCache() {
                        // sizeOf is not overridden, so LruCache counts entries: at most 20 bitmaps
                        // are kept, whatever their size, and the least recently used one is
                        // dropped first.
                        private final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>(20);

                        @Override
                        public Bitmap getBitmap(String url) {
                            return _cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            _cache.put(url, bitmap);
                        }
                    });
        }
        return _imageLoader;
    }
}
