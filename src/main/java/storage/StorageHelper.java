package storage;

import android.content.SharedPreferences;

import java.util.HashMap;

import app.crosshair.settings.SettingsDatabase;

/**
 * Small writers for SharedPreferences and for the per-game caches of SettingsDatabase.
 */
public final class StorageHelper {

    private StorageHelper() {
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(SharedPreferences preferences, String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Keeps a value just read from the database. The refresh runs first, so it never drops the
     * entry put here.
     */
    public static void cacheValue(SettingsDatabase db, int value, HashMap<String, Integer> cache, String key) {
        db.refreshCache();
        cache.put(key, value);
    }
}
