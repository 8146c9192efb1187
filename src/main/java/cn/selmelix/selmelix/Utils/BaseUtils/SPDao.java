/*
 * Reads and writes single values in one private preferences file, choosing the typed
 * SharedPreferences call from the runtime type of the value or default. Every instance opens the
 * same file, so values saved through one are seen by all.
 */
package cn.selmelix.selmelix.Utils.BaseUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写: values are read back with the type of the default passed to get.
 */
public class SPDao {

    private static final String FILE_NAME = "share_data";

    private SharedPreferences _preferences;

    public SPDao(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        _preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据: String, Boolean, Integer, Long and Float keep their type, anything else is saved as
     * its toString().
     */
    public void saveData(String key, Object value) {
        // Each call opens its own editor and commits one key, so several values are never saved as
        // one unit.
        SharedPreferences.Editor editor = _preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types, and null, are stored as strings: a Double 1.5 becomes "1.5", null
            // becomes "null", and they must be read back with a String default.
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously and blocks the caller until the file is written.
        editor.commit();
    }

    /**
     * 读取数据: the stored value, typed like defaultValue; defaultValue when nothing is stored.
     */
    public Object get(String key, Object defaultValue) {
        // SharedPreferences throws ClassCastException when the key holds a different type, so the
        // default must be of the same type as the saved value.
        if (defaultValue instanceof Boolean) {
            return _preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return _preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return _preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return _preferences.getFloat(key, (Float) defaultValue);
        } else {
            // Strings and all other defaults fall through to getString, with the default turned
            // into text.
            return _preferences.getString(key, defaultValue == null ? null : defaultValue.toString());
        }
    }
}
