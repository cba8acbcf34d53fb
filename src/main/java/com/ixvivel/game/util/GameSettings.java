/*
 * Keeps per-game switches and values in columns of the "game" table, one HashMap cache per column,
 * alongside app-wide preference reads. A column getter returns its cache entry when present, else
 * queries the matching row, falls back to a column-specific default, and caches the outcome; a
 * column setter updates the row, calls refreshCache(), then stores the same value in that cache.
 * Getters without a package parameter key by GameConfig.getInstance().author, so they and their
 * setters share whichever game is current. Several results fold in live state from InputClient,
 * Device, WeaponDetectorClient, DebugLog or AccountManager that is never stored. changeListener
 * fans preference changes out to listeners once it is registered on the preferences.
 */
package com.ixvivel.game.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.input.api.WeaponConfig;

import java.util.ArrayList;
import java.util.HashMap;

import app.crosshair.settings.SettingsDatabase;

import storage.StorageHelper;

/**
 * Settings accessors. Static methods read and write per-game columns of the "game" table in
 * SettingsDatabase, each backed by an in-memory cache keyed by game name. Instance methods read
 * app-wide SharedPreferences.
 */
public final class GameSettings {
    /**
     * Created lazily on the first getInstance() call, without locking. getInstance() does not set
     * context or preferences, and the instance methods dereference them, so both must be assigned
     * first.
     */
    public static GameSettings instance;

    /**
     * Read only by isWithoutActivateMode and isPublicStorageOnAndroidData, which compare its
     * package name; those two throw if it was never assigned.
     */
    public Context context;
    /**
     * Backs every instance method here, and AccountManager's constructor takes this same object,
     * so it must be assigned before either class is first used.
     */
    public SharedPreferences preferences;

    /**
     * Receivers for changeListener, called in list order; this class never adds or removes entries
     * itself, so registration is up to callers.
     */
    public final ArrayList<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new ArrayList<>();

    /**
     * Forwards each change to every entry in listeners, in list order. Adding to or removing from
     * listeners inside a callback would make the for-each throw ConcurrentModificationException.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Each listener gets the same preferences object and key; an exception thrown by one
            // ends the loop, so listeners after it miss that change.
            for (SharedPreferences.OnSharedPreferenceChangeListener listener : listeners) {
                listener.onSharedPreferenceChanged(sharedPreferences, key);
            }
        }
    };

    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }

    /**
     * Sets or clears every bit in flag and leaves the other bits as stored. Example: stored 0b0101
     * with flag 0b0010 and enable gives 0b0111; flag 0b0100 with enable false gives 0b0001. The
     * read and the write are separate calls, so concurrent updates for one package can overwrite
     * each other.
     */
    public static void setFlag(int flag, String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        int flags = db.getFlags(gamePackage);
        // ~flag clears exactly the flag bits. With flag 0 both branches write the stored value
        // back unchanged, and when flag holds several bits they all move together.
        db.setFlags(enable ? flags | flag : flags & ~flag, gamePackage);
    }

    /**
     * True when any bit of flag is set. Flag 1 also needs CPU temperature support on the input
     * client; without it the call reports false whatever is stored.
     */
    public static boolean hasFlag(int flag, String gamePackage) {
        int flags = SettingsDatabase.getInstance().getFlags(gamePackage);
        boolean enabled = (flags & flag) != 0;
        // Only a flag of exactly 1 consults temperature support. Example: flag 3, stored 1 and no
        // support gives (1 & 3) != 0, so true, because 3 is not 1 and skips this check.
        if (flag == 1 && !InputClient.getInstance().cpuTempSupported) {
            return false;
        }
        return enabled;
    }

    /**
     * A negative stored value counts as unset and reads true. Otherwise only exactly 1 reads true,
     * so a stored 2 reads false.
     */
    public static boolean isFlagEnabled(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        if (db.getFlagValue(gamePackage) < 0) {
            return true;
        } else {
            return db.getFlagValue(gamePackage) == 1;
        }
    }

    /**
     * Read pattern shared by the per-game getters below. A cache hit skips the query. On a miss
     * the "game" row for this name is queried: the default stays if no row matches, and the last
     * row wins if several match. The result is then cached, so a missing row keeps returning the
     * default without further queries until the cache entry changes.
     */
    public static boolean isShowCrosshairs(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.showCrosshairsCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"showCrosshairs"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                // Without an ORDER BY, which row is last when several share the name follows the
                // order SQLite returns them in.
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("showCrosshairs");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        // Any non-zero value, negatives included, reads true; a missing row reads false through
        // the default 0.
        return result != 0;
    }

    /**
     * This column has three states. With no matching row the value stays -1, which defers to the
     * weapon detector; 0 and 1 come from the row. The detector fallback runs on every call and is
     * not cached, so its answer follows the active address while the cache keeps -1.
     */
    public static boolean isShowWeaponShape(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.showWeaponShapeCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"showWeaponShape"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            // -1 is both the no-row default and what gets cached, so a row that stores -1 behaves
            // exactly like a missing row.
            result = -1;
            if (c != null) {
                while (c.moveToNext()) {
                    result = c.getInt(c.getColumnIndex("showWeaponShape"));
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        // Example: with no row and no weapon info for the active address, the value becomes 0 and
        // falls through to the package check below.
        if (result < 0) {
            WeaponDetectorClient client = WeaponDetectorClient.getInstance();
            result = client.findWeaponInfo(client.getActiveAddress()) == null ? 0 : 1;
        }

        // 特殊优化游戏，默认开启
        if (result == 0) {
            // For a stored or derived 0, only the single hard-coded package reads true; every
            // other package reads false.
            return "com.tencent.tmgp.gnyx".equals(gamePackage);
        }

        // Reached for any non-zero value: a stored 1 or 2, or 1 from the detector. The special
        // package therefore reads true whatever is stored, since its 0 also returns true above.
        return true;
    }

    /**
     * Same read pattern as isShowCrosshairs on the showMarkers column, keyed by the package
     * argument; no row reads false and any non-zero reads true. No setter in this class writes
     * this column or its cache.
     */
    public static boolean isShowMarkers(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.showMarkersCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"showMarkers"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("showMarkers");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result != 0;
    }

    /**
     * Keyed by the current GameConfig game name rather than by a parameter. The matching setter
     * without a name argument writes to the same game, so both follow whatever game is current at
     * call time.
     */
    public static boolean isFigureMode() {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;

        HashMap<String, Integer> cache = db.figureModeCache;
        Integer cachedData = cache.get(gameName);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"figureMode"}, "gameName = ?", new String[]{gameName}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("figureMode");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gameName);
        }
        return result != 0;
    }

    public static boolean isDriverMode() {
        SettingsDatabase db = SettingsDatabase.getInstance();
        // Reads under the current game, the same key setDriverMode writes, so a value stored while
        // a mouse is attached shows up once Device reports the mouse gone.
        String gameName = GameConfig.getInstance().author;

        HashMap<String, Integer> cache = db.driverModeCache;
        Integer cachedData = cache.get(gameName);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"driverMode"}, "gameName = ?", new String[]{gameName}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("driverMode");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gameName);
        }
        // A connected mouse forces false without changing the stored value.
        return result != 0 && !Device.getInstance().mouseConnected;
    }

    /**
     * Keyed by the current game, matching setSightMode; the default is 0 with no row, and any
     * non-zero stored value reads true.
     */
    public static boolean isSightMode() {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;

        HashMap<String, Integer> cache = db.sightModeCache;
        Integer cachedData = cache.get(gameName);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"sightMode"}, "gameName = ?", new String[]{gameName}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("sightMode");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gameName);
        }
        return result != 0;
    }

    /**
     * Keyed by the package argument rather than the current game. No setter in this class writes
     * this column or its cache, so the value comes only from the row.
     */
    public static boolean isSightOnByLongPress(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.sightOnByLongPressCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"sightOnByLongPress"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("sightOnByLongPress");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result != 0;
    }

    /**
     * Default 0 and a != 0 test, so a missing row reads false; as with isSightOnByLongPress,
     * nothing in this class writes this column.
     */
    public static boolean isAutoWeaponCanAutoClick(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.autoWeaponCanAutoClickCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"autoWeaponCanAutoClick"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("autoWeaponCanAutoClick");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result != 0;
    }

    /**
     * Keyed by the current game, paired with setProbeSightMode; a missing row reads false.
     */
    public static boolean isProbeSightMode() {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;

        HashMap<String, Integer> cache = db.probeSightModeCache;
        Integer cachedData = cache.get(gameName);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"probeSightMode"}, "gameName = ?", new String[]{gameName}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("probeSightMode");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gameName);
        }
        return result != 0;
    }

    /**
     * Keyed by the package argument, unlike isSightMode which uses the current game;
     * setStopAssistOnSightOff writes only 0 or 1, for which the == 1 test below agrees with a != 0
     * test.
     */
    public static boolean isStopAssistOnSightOff(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.stopAssistOnSightOffCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"stopAssistOnSightOff"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("stopAssistOnSightOff");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        // Only exactly 1 counts as on here, unlike the getters that test != 0, so a stored 2 reads
        // false.
        return result == 1;
    }

    /**
     * setSeparateIntensity writes only 0 or 1, for which this == 1 test agrees with a != 0 test; a
     * missing row reads false.
     */
    public static boolean isSeparateIntensity(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.separateIntensityCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"separateIntensity"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("separateIntensity");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result == 1;
    }

    public static boolean isMultiFingerMode() {
        SettingsDatabase db = SettingsDatabase.getInstance();
        // Keyed by the current game, the same key setMultiFingerMode writes; the DebugLog check is
        // applied after the cache lookup, so toggling DebugLog takes effect on the next call.
        String gameName = GameConfig.getInstance().author;

        HashMap<String, Integer> cache = db.multiFingerModeCache;
        Integer cachedData = cache.get(gameName);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"multiFingerMode"}, "gameName = ?", new String[]{gameName}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("multiFingerMode");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gameName);
        }
        // Forced off while DebugLog is enabled; the stored value is left as is.
        return result != 0 && !DebugLog.isEnabled();
    }

    /**
     * Keyed by the current game, paired with setReloadMode; a missing row reads false and any
     * non-zero value reads true.
     */
    public static boolean isReloadMode() {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;

        HashMap<String, Integer> cache = db.reloadModeCache;
        Integer cachedData = cache.get(gameName);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"reloadMode"}, "gameName = ?", new String[]{gameName}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("reloadMode");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gameName);
        }
        return result != 0;
    }

    /**
     * Seven levels, parsed from the literal on every call.
     */
    public static int[] getDefaultLevels() {
        return JsonConverter.fromJson(int[].class, "[100,50,30,22,14,12,10]");
    }

    /**
     * Null or empty text yields six zeros, one fewer entry than the seven default sensitivity
     * levels. A NULL column caches null, which the next call sees as a miss, so such a row is
     * queried again on each call.
     */
    public static int[] getAutoResolutionLevels(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, String> cache = db.autoResolutionLevelsCache;
        String cachedData = cache.get(gamePackage);

        String result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"autoResolutionLevels"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            // "" stands for a missing row; a row whose column is NULL replaces it with null, and
            // both then yield the six-zero array below.
            result = "";
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("autoResolutionLevels");
                    result = c.getString(index);
                }
                c.close();
            }
            // Keep the put after refreshCache(). In the other order, refreshCache() would act on
            // the new entry.
            db.refreshCache();
            cache.put(gamePackage, result);
        }
        boolean needUpdate = TextUtils.isEmpty(result);
        // Stored text is parsed as a JSON int array of whatever length was stored; only the
        // fallback is fixed at six entries, so callers cannot rely on either length.
        return needUpdate ? JsonConverter.fromJson(int[].class, "[0,0,0,0,0,0]") : JsonConverter.fromJson(int[].class, result);
    }

    /**
     * String-valued counterpart of the int getters: same cache-then-query path as
     * getAutoResolutionLevels, including the refreshCache() call before the put and the repeated
     * query for a NULL column.
     */
    public static int[] getUserSensitivity(String gameName) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, String> cache = db.userSensitivityCache;
        String cachedData = cache.get(gameName);

        String result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"userSensitivity"}, "gameName = ?", new String[]{gameName}, null, null, null, null);
            result = "";
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("userSensitivity");
                    result = c.getString(index);
                }
                c.close();
            }
            db.refreshCache();
            cache.put(gameName, result);
        }
        // Null or empty text falls back to the seven default levels.
        boolean needUpdate = TextUtils.isEmpty(result);
        return needUpdate ? getDefaultLevels() : JsonConverter.fromJson(int[].class, result);
    }

    /**
     * update() only changes an existing row. With no row for this package nothing is written, yet
     * the cache below still takes the new value, so reads return it until the cache entry is
     * replaced.
     */
    public static void setUserSensitivity(String gamePackage, int[] sensitivity) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        // The array is serialized once and the same text goes to both the row and the cache, so a
        // later cache hit parses exactly what was written.
        String json = JsonConverter.toJson(sensitivity);
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userSensitivity", json);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        // refreshCache() runs before the cache put here too, the same order the string getters
        // keep.
        db.refreshCache();
        db.userSensitivityCache.put(gamePackage, json);
    }

    /**
     * Same string pattern as getUserSensitivity on fireOptimizedWeapons; a missing row caches "",
     * which later counts as a hit, while a NULL column caches null and is queried again on each
     * call.
     */
    public static int[] getFireOptimizedWeapons(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, String> cache = db.fireOptimizedWeaponsCache;
        String cachedData = cache.get(gamePackage);

        String result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"fireOptimizedWeapons"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = "";
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("fireOptimizedWeapons");
                    result = c.getString(index);
                }
                c.close();
            }
            db.refreshCache();
            cache.put(gamePackage, result);
        }
        // Unlike the other array getters, an empty or null value returns null, so callers must
        // check for it.
        return TextUtils.isEmpty(result) ? null : JsonConverter.fromJson(int[].class, result);
    }

    /**
     * Mirror of setUserSensitivity: the array's JSON text goes to the row and the cache alike, and
     * with no matching row only the cache changes.
     */
    public static void setFireOptimizedWeapons(String gamePackage, int[] weapons) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String json = JsonConverter.toJson(weapons);
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fireOptimizedWeapons", json);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.fireOptimizedWeaponsCache.put(gamePackage, json);
    }

    /**
     * Returns the stored integer as is, 0 with no row; no range is checked, and setFireOptimize
     * stores whatever value it is given.
     */
    public static int getFireOptimize(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.fireOptimizeCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"fireOptimize"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("fireOptimize");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result;
    }

    /**
     * The value comes before the package here, as in setGlobalSensitivity and
     * setMouseUpNoMoveTime; the other setters take the package first.
     */
    public static void setFireOptimize(int value, String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fireOptimize", value);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.fireOptimizeCache.put(gamePackage, value);
    }

    /**
     * A == 1 test on a default of 0; setAutoResetAccessoryStatus writes 0 or 1, so values written
     * through this class read back as the boolean given.
     */
    public static boolean isAutoResetAccessoryStatus(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.autoResetAccessoryStatusCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"autoResetAccessoryStatus"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("autoResetAccessoryStatus");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result == 1;
    }

    /**
     * Same == 1 test and default 0 as isAutoResetAccessoryStatus; a missing row reads false.
     */
    public static boolean isStartupEnhancement(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.startupEnhancementCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"startupEnhancement"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("startupEnhancement");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result == 1;
    }

    /**
     * Writes 1 or 0, so isStartupEnhancement reads back the boolean given while the row exists or
     * the cache entry stands.
     */
    public static void setStartupEnhancement(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("startupEnhancement", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.startupEnhancementCache.put(gamePackage, enable ? 1 : 0);
    }

    /**
     * Default 0 and a != 0 test; setSmartDetect below writes 1 or 0 and puts the same value into
     * the cache.
     */
    public static boolean isSmartDetect(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.smartDetectCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"smartDetect"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("smartDetect");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result != 0;
    }

    /**
     * Writes 1 or 0 for the package and the same into smartDetectCache, which isSmartDetect checks
     * before any query.
     */
    public static void setSmartDetect(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("smartDetect", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.smartDetectCache.put(gamePackage, enable ? 1 : 0);
    }

    /**
     * Reads the autoResolution switch only; the level array lives in a separate column read by
     * getAutoResolutionLevels, and nothing in this class writes either.
     */
    public static boolean isAutoResolution(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.autoResolutionCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"autoResolution"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("autoResolution");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result != 0;
    }

    /**
     * gameName is read once, so the row update and the cache put use the same key even if the
     * current game changes during the call.
     */
    public static void setFigureMode(boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("figureMode", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gameName});
        db.refreshCache();
        db.figureModeCache.put(gameName, enable ? 1 : 0);
    }

    /**
     * Stores the choice even while a mouse is connected; isDriverMode masks it only at read time,
     * so it takes effect again once the mouse is gone.
     */
    public static void setDriverMode(boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("driverMode", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gameName});
        db.refreshCache();
        db.driverModeCache.put(gameName, enable ? 1 : 0);
    }

    /**
     * Raw stored coordinate, 0 with no row. X and Y are separate columns with separate caches, so
     * one can be a cache hit while the other still queries.
     */
    public static int getSimulatorQuickPauseX(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.simulatorQuickPauseXCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"simulatorQuickPauseX"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("simulatorQuickPauseX");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result;
    }

    /**
     * Counterpart of getSimulatorQuickPauseX for the Y column; setSimulatorQuickPause changes
     * neither.
     */
    public static int getSimulatorQuickPauseY(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.simulatorQuickPauseYCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"simulatorQuickPauseY"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("simulatorQuickPauseY");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result;
    }

    /**
     * Writes only the simulatorQuickPause column; the X and Y coordinates read above stay
     * unchanged.
     */
    public static void setSimulatorQuickPause(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("simulatorQuickPause", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.simulatorQuickPauseCache.put(gamePackage, enable ? 1 : 0);
    }

    /**
     * 0 with no row, so an unset position cannot be told apart from a stored 0; no setter in this
     * class writes this column.
     */
    public static int getCrosshairsX(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.crosshairsXCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"crosshairsX"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("crosshairsX");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result;
    }

    /**
     * Y counterpart of getCrosshairsX, with its own cache and the same 0 default.
     */
    public static int getCrosshairsY(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.crosshairsYCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"crosshairsY"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("crosshairsY");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result;
    }

    /**
     * Writes 1 or 0, which the == 1 test in isSeparateIntensity reads back as the boolean given.
     */
    public static void setSeparateIntensity(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("separateIntensity", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.separateIntensityCache.put(gamePackage, enable ? 1 : 0);
    }

    /**
     * The stored choice is kept even while DebugLog is enabled; isMultiFingerMode masks it at read
     * time, so it returns once DebugLog is off.
     */
    public static void setMultiFingerMode(boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("multiFingerMode", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gameName});
        db.refreshCache();
        db.multiFingerModeCache.put(gameName, enable ? 1 : 0);
    }

    /**
     * Writes under the current game, the key isReloadMode reads.
     */
    public static void setReloadMode(boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("reloadMode", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gameName});
        db.refreshCache();
        db.reloadModeCache.put(gameName, enable ? 1 : 0);
    }

    /**
     * A == 1 test on a default of 0: a missing row, or any stored value other than 1, reads false.
     */
    public static boolean isBagRegionMode2(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.bagRegionMode2Cache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"bagRegionMode2"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("bagRegionMode2");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result == 1;
    }

    /**
     * Writes 1 or 0 for the package, matching the == 1 test in isBagRegionMode2.
     */
    public static void setBagRegionMode2(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bagRegionMode2", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.bagRegionMode2Cache.put(gamePackage, enable ? 1 : 0);
    }

    public static boolean isDetectMode2(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.detectMode2Cache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"detectMode2"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("detectMode2");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        // 特殊优化游戏，默认开启
        if (result != 1) {
            return "com.tencent.tmgp.gnyx".equals(gamePackage);
        }
        // Only a stored 1 reaches here. Example: setDetectMode2(p, false) stores 0, which reads
        // false for any package except the special one, which still reads true.
        return true;
    }

    /**
     * Storing 0 with enable false does not turn the special package off, because isDetectMode2
     * returns true for it on any value other than 1.
     */
    public static void setDetectMode2(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("detectMode2", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.detectMode2Cache.put(gamePackage, enable ? 1 : 0);
    }

    /**
     * One int per package, 0 with no row; it is independent of the per-level arrays from
     * getUserSensitivity.
     */
    public static int getGlobalSensitivity(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.globalSensitivityCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"globalSensitivity"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("globalSensitivity");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result;
    }

    /**
     * Stored as given with no clamping; with no matching row only the cache takes the value.
     */
    public static void setGlobalSensitivity(int sensitivity, String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("globalSensitivity", sensitivity);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.globalSensitivityCache.put(gamePackage, sensitivity);
    }

    /**
     * Writes 1 or 0, which the == 1 test in isAutoResetAccessoryStatus reads back as the boolean
     * given.
     */
    public static void setAutoResetAccessoryStatus(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("autoResetAccessoryStatus", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.autoResetAccessoryStatusCache.put(gamePackage, enable ? 1 : 0);
    }

    /**
     * Writes under the current game, the key isSightMode reads, whereas setStopAssistOnSightOff
     * takes a package instead.
     */
    public static void setSightMode(boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sightMode", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gameName});
        db.refreshCache();
        db.sightModeCache.put(gameName, enable ? 1 : 0);
    }

    /**
     * Writes under the current game, the key isProbeSightMode reads.
     */
    public static void setProbeSightMode(boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("probeSightMode", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gameName});
        db.refreshCache();
        db.probeSightModeCache.put(gameName, enable ? 1 : 0);
    }

    /**
     * Writes 1 or 0, so the == 1 test in isStopAssistOnSightOff reads back the boolean given.
     */
    public static void setStopAssistOnSightOff(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("stopAssistOnSightOff", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.stopAssistOnSightOffCache.put(gamePackage, enable ? 1 : 0);
    }

    /**
     * Keyed by the current game with a default of 0; setSightSwitcherMode writes the same key.
     */
    public static boolean isSightSwitcherMode() {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;

        HashMap<String, Integer> cache = db.sightSwitcherModeCache;
        Integer cachedData = cache.get(gameName);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"sightSwitcherMode"}, "gameName = ?", new String[]{gameName}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("sightSwitcherMode");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gameName);
        }
        return result != 0;
    }

    /**
     * The row and the cache both use the single gameName read at the start of the call.
     */
    public static void setSightSwitcherMode(boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sightSwitcherMode", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gameName});
        db.refreshCache();
        db.sightSwitcherModeCache.put(gameName, enable ? 1 : 0);
    }

    /**
     * Keyed by the current game; nothing in this class writes this column, and it is separate from
     * bagRegionMode2, which is keyed by package.
     */
    public static boolean isBagMode() {
        SettingsDatabase db = SettingsDatabase.getInstance();
        String gameName = GameConfig.getInstance().author;

        HashMap<String, Integer> cache = db.bagModeCache;
        Integer cachedData = cache.get(gameName);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"bagMode"}, "gameName = ?", new String[]{gameName}, null, null, null, null);
            result = 0;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("bagMode");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gameName);
        }
        return result != 0;
    }

    /**
     * Only consulted by isSimpleAccessoryModeEnabled when the detector has more than one sight and
     * at least one bag; otherwise a stored false still reads true.
     */
    public static void setSimpleAccessoryMode(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("simpleAccessoryMode", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.simpleAccessoryModeCache.put(gamePackage, enable ? 1 : 0);
    }

    /**
     * Returns false only when three things hold: the detector is ready with more than one sight,
     * it has at least one bag entry, and the stored value is 0. Every other case returns true. The
     * column is read and cached only when both detector checks pass.
     */
    public static boolean isSimpleAccessoryModeEnabled(String gamePackage) {
        WeaponDetectorClient wdClient = WeaponDetectorClient.getInstance();
        WeaponConfig weaponConfig;
        // hasSights needs a ready detector with a non-null config that holds more than one sight.
        boolean hasSights = wdClient.isReady() && (weaponConfig = wdClient.config) != null && weaponConfig.sights.length > 1;

        // 不支持多瞄具或背包信息时，默认返回 true
        boolean enabled = true;
        if (hasSights) {
            WeaponDetectorClient bagClient = WeaponDetectorClient.getInstance();
            WeaponConfig.BagInfo[] bagInfos;
            // isReady() is checked again here, so a detector that stops being ready between the
            // two checks leaves the mode on without reading the column.
            boolean hasBags = bagClient.isReady() && (bagInfos = bagClient.getBagInfos()) != null && bagInfos.length > 0;

            if (hasBags) {
                SettingsDatabase db = SettingsDatabase.getInstance();

                HashMap<String, Integer> cache = db.simpleAccessoryModeCache;
                Integer cachedData = cache.get(gamePackage);

                int result;
                if (cachedData != null) {
                    result = cachedData;
                } else {
                    Cursor c = db.getReadableDatabase().query("game", new String[]{"simpleAccessoryMode"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
                    // Default 0 means a missing row turns the mode off, the opposite of the true
                    // returned when the detector checks fail.
                    result = 0;
                    if (c != null) {
                        while (c.moveToNext()) {
                            int index = c.getColumnIndex("simpleAccessoryMode");
                            result = c.getInt(index);
                        }
                        c.close();
                    }
                    StorageHelper.cacheValue(db, result, cache, gamePackage);
                }
                // Only 0 turns the mode off; any other stored value leaves it on.
                if (result == 0) {
                    enabled = false;
                }
            }
        }

        return enabled;
    }

    public static boolean isMouseUpWhenNoMove(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.mouseUpWhenNoMoveCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"mouseUpWhenNoMove"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            // A missing row defaults to 1, so this setting reads on until it is turned off.
            result = 1;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("mouseUpWhenNoMove");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        // Exactly 1 reads true, so the no-row default of 1 reads on and
        // setMouseUpWhenNoMove(false), which stores 0, reads off.
        return result == 1;
    }

    public static void setMouseUpWhenNoMove(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("mouseUpWhenNoMove", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.mouseUpWhenNoMoveCache.put(gamePackage, enable ? 1 : 0);
    }

    /**
     * Returned whether or not isMouseUpWhenNoMove is on; the two are separate columns with
     * separate caches.
     */
    public static int getMouseUpNoMoveTime(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.mouseUpNoMoveTimeCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"mouseUpNoMoveTime"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            // A missing row defaults to 500.
            result = 500;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("mouseUpNoMoveTime");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        return result;
    }

    /**
     * Stored as given with no range check; with no matching row only the cache keeps it.
     */
    public static void setMouseUpNoMoveTime(int ms, String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("mouseUpNoMoveTime", ms);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.mouseUpNoMoveTimeCache.put(gamePackage, ms);
    }

    public static boolean isMouseClickAni(String gamePackage) {
        SettingsDatabase db = SettingsDatabase.getInstance();

        HashMap<String, Integer> cache = db.mouseClickAniCache;
        Integer cachedData = cache.get(gamePackage);

        int result;
        if (cachedData != null) {
            result = cachedData;
        } else {
            Cursor c = db.getReadableDatabase().query("game", new String[]{"mouseClickAni"}, "gameName = ?", new String[]{gamePackage}, null, null, null, null);
            // A missing row defaults to 1, so the animation reads on.
            result = 1;
            if (c != null) {
                while (c.moveToNext()) {
                    int index = c.getColumnIndex("mouseClickAni");
                    result = c.getInt(index);
                }
                c.close();
            }
            StorageHelper.cacheValue(db, result, cache, gamePackage);
        }
        // Any non-zero value reads true here, unlike the == 1 test in isMouseUpWhenNoMove, though
        // both default to 1.
        return result != 0;
    }

    public static void setMouseClickAni(String gamePackage, boolean enable) {
        SettingsDatabase db = SettingsDatabase.getInstance();
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("mouseClickAni", enable ? 1 : 0);
        database.update("game", cv, "gameName = ?", new String[]{gamePackage});
        db.refreshCache();
        db.mouseClickAniCache.put(gamePackage, enable ? 1 : 0);
    }

    /**
     * Off unless allow_bond was stored true.
     */
    public final boolean isAllowBond() {
        return preferences.getBoolean("allow_bond", false);
    }

    /**
     * On unless allow_upgrade was stored false.
     */
    public final boolean isAllowUpgrade() {
        return preferences.getBoolean("allow_upgrade", true);
    }

    /**
     * 获取通道
     */
    public final int getChannel() {
        // Returns a channel only if it matches the channelId of the logged-in account; everything
        // else falls back to 1. Example: stored 3 with a logged-in account whose channelId is 3
        // gives 3. When logged out, the comparison is against 1, which a channel already known not
        // to be 1 can never equal, so 1 is returned.
        int channel = preferences.getInt("channel", 1);
        if (channel != 1) {
            // AccountManager is created here on first use, and its constructor reads this class's
            // preferences, so preferences must already be set.
            AccountManager account = AccountManager.getInstance();
            if (channel == (account.isLoggedIn() ? account.channelId : 1)) {
                return channel;
            }
        }
        return 1;
    }

    public final boolean isForceSwapXy() {
        return preferences.getBoolean("force_swap_xy", false);
    }

    /**
     * 获取设备名
     */
    public final String getDeviceName() {
        // configs must hold at least one entry, because configs[0] is read before any check.
        InputClient inputClient = InputClient.getInstance();
        Device device = Device.getInstance();

        Device.DeviceConfig[] configs = device.configs;
        // Example: configs A, B, C where only B supports running without activation; with the
        // client not allowed the default becomes B, otherwise it stays A.
        Device.DeviceConfig defaultConfig = configs[0];
        // When the client is not allowed, the fallback default becomes the first config that
        // supports running without activation. If none does, configs[0] stays.
        if (!inputClient.isClientAllowed()) {
            for (Device.DeviceConfig config : configs) {
                if (config.isWithoutActivateSupported()) {
                    defaultConfig = config;
                    break;
                }
            }
        }

        String name = preferences.getString("device_name_default", defaultConfig.getName());
        // A saved name is kept if it matches no config or if its config supports running without
        // activation. Otherwise the name of the first supporting config replaces it. If no config
        // supports it, the saved name is returned unchanged.
        if (!inputClient.isClientAllowed()) {
            // Example with the same A, B, C: a saved A returns B, a saved B returns B, and a saved
            // name matching no config comes back unchanged.
            Device.DeviceConfig config = device.findConfig(name);
            if (config == null || config.isWithoutActivateSupported()) {
                return name;
            }

            for (Device.DeviceConfig c : configs) {
                if (c.isWithoutActivateSupported()) {
                    return c.getName();
                }
            }
        }

        return name;
    }

    public final void setDeviceName(String name) {
        // apply() writes to disk asynchronously, but the in-memory value is visible to
        // getDeviceName() right away.
        preferences.edit().putString("device_name_default", name).apply();
    }

    /**
     * 获取快捷键名
     */
    public final String getQuickKeyName(int quickKey) {
        // The default "NONE" is what either branch below returns, so nothing changes until a name
        // is stored.
        String name = preferences.getString("quick_key_name", "NONE");

        Device device = Device.getInstance();
        Device.DeviceConfig deviceConfig = device.findConfig(device.getConfigKey(quickKey));
        // && binds tighter than ||. The name is kept when the config is missing, or when the name
        // is not simulated and the config supports JOYSTICK; every other case yields "NONE". The
        // stored name is one value for all quickKey arguments; quickKey only selects the config it
        // is checked against.
        if (deviceConfig == null || !deviceConfig.isSimulated(name) && deviceConfig.isKeySupported("JOYSTICK")) {
            return name;
        }
        return "NONE";
    }

    /**
     * 是否开启模拟器
     */
    public final boolean isShowSimulator() {
        // When the key was never stored, Device.isDefaultMode() decides the default.
        return preferences.getBoolean("show_simulator", Device.isDefaultMode());
    }

    /**
     * 获取模拟器大小
     */
    public final int getSimulatorSize() {
        // 72 when unset; setSimulatorSize writes the same key.
        return preferences.getInt("simulator_size", 72);
    }

    /**
     * 获取模拟器透明度
     */
    public final float getSimulatorAlpha() {
        // 100f when unset; nothing in this class writes this key or checks its range.
        return preferences.getFloat("simulator_alpha", 100f);
    }

    public final int[] getMouseUserKeyType(String packageName) {
        // Stored per package. An empty value yields nine zeros.
        String json = preferences.getString("mouse_user_key_type_" + packageName, "");
        boolean needUpdate = TextUtils.isEmpty(json);
        return needUpdate ? JsonConverter.fromJson(int[].class, "[0,0,0,0,0,0,0,0,0]") : JsonConverter.fromJson(int[].class, json);
    }

    /**
     * 获取灵敏度
     */
    public final int[] getMouseUserSensitivity(String packageName) {
        // Keyed per package like the other mouse arrays; a stored array's length is not checked
        // against the nine-entry default.
        String json = preferences.getString("mouse_user_sensitivity_" + packageName, "");
        boolean needUpdate = TextUtils.isEmpty(json);
        // The default has nine entries: 100 first, then eight 50s.
        return needUpdate ? JsonConverter.fromJson(int[].class, "[100,50,50,50,50,50,50,50,50]") : JsonConverter.fromJson(int[].class, json);
    }

    public final int[] getMouseUserKey(String packageName) {
        // Same per-package key scheme; unlike the two arrays above, the default depends on the
        // package name.
        String json = preferences.getString("mouse_user_key_" + packageName, "");
        boolean needUpdate = TextUtils.isEmpty(json);
        if (needUpdate) {
            // Only the one package name compared here gets its own default key set. Neither
            // default is written back to preferences.
            if ("pubg".equals(packageName)) {
                return JsonConverter.fromJson(int[].class, "[32,67,90,49,50,51,0,0,0]");
            } else {
                return JsonConverter.fromJson(int[].class, "[0,0,0,49,50,0,0,0,0]");
            }
        }
        return JsonConverter.fromJson(int[].class, json);
    }

    /**
     * 是否需要显示启动用户指导
     */
    public final boolean isStartupGuideNeeded(int mask) {
        // True only when none of the mask bits has been recorded. Example: stored 0b101 with mask
        // 0b010 gives true; mask 0b110 gives false because bit 0b100 is already set.
        int startupUserGuide = preferences.getInt("startup_user_guide", 0);
        return (mask & startupUserGuide) == 0;
    }

    /**
     * 获取触摸容忍度
     */
    public final int getTouchTolerance() {
        // 10 when unset; nothing in this class writes this key.
        return preferences.getInt("touch_tolerance", 10);
    }

    /**
     * 设置默认设备连接
     */
    public final void setDeviceConnectionDefault(int type) {
        // Written through StorageHelper; nothing in this class reads this key back.
        StorageHelper.putInt(preferences, "device_connection_default", type);
    }

    /**
     * 设置免激活模式
     */
    public final void setWithoutActivateMode(boolean enabled) {
        // Once stored, the package-name default in isWithoutActivateMode no longer applies, since
        // that default is used only while the key is absent.
        StorageHelper.putBoolean(preferences, "without_activate_mode", enabled);
    }

    public final boolean isWithoutActivateMode() {
        // Defaults to true for any build whose package name differs from the one compared here.
        return preferences.getBoolean("without_activate_mode", !context.getPackageName().equals("com.ixvivel.game"));
    }

    /**
     * On until driver_mode_remind is stored false; nothing in this class writes it.
     */
    public final boolean isDriverModeRemind() {
        return preferences.getBoolean("driver_mode_remind", true);
    }

    public final boolean isPowerSavingMode() {
        return preferences.getBoolean("power_saving_mode", false);
    }

    public final boolean isPublicStorageOnAndroidData() {
        // Defaults to true only for the build whose package name matches the one compared here.
        return preferences.getBoolean("public_storage_on_android_data", context.getPackageName().equals("com.rawmhub.game"));
    }

    public final boolean isSimpleMappingKey() {
        return preferences.getBoolean("simple_mapping_key", false);
    }

    /**
     * The per-game flag bits, as setFlag and hasFlag use them.
     */
    public final int getFlags(String gamePackage) {
        // An uncached read straight from SettingsDatabase, the same source setFlag and hasFlag
        // use; it touches no instance state.
        return SettingsDatabase.getInstance().getFlags(gamePackage);
    }

    public final void setSimulatorSize(int size) {
        // Same key and unset default 72 as getSimulatorSize.
        StorageHelper.putInt(preferences, "simulator_size", size);
    }

    public final int getCoolerFanSpeed() {
        // Folds the stored value to its parity: 2 gives 0 and 3 gives 1. Java keeps the sign of
        // the dividend, so a stored -3 gives -1.
        return preferences.getInt("cooler_fan_speed", 0) % 2;
    }

    public final int getCoolerUserColor() {
        // The default is opaque, because Color.rgb sets alpha to 0xFF.
        return preferences.getInt("cooler_user_color", Color.rgb(0x40, 0x80, 0xFE));
    }

    public final boolean isCoolerStatus() {
        // On until cooler_status is stored false.
        return preferences.getBoolean("cooler_status", true);
    }

    public final int getCoolerLightMode() {
        // Mode 4 is reported as 2 while the client is not allowed; the stored value stays 4.
        int mode = preferences.getInt("cooler_light_mode", 2);
        if (!InputClient.getInstance().isClientAllowed() && mode == 4) {
            return 2;
        }
        return mode;
    }

    public final boolean isMouseKeepScreenOn() {
        return preferences.getBoolean("mouse_keep_screen_on", false);
    }

    public final void setShouldRemoveBond(String bondName, boolean shouldRemoveBond) {
        // Stored under bondName with "_should_remove_bond" appended, so each bond name has its own
        // key.
        preferences.edit().putBoolean(bondName + "_should_remove_bond", shouldRemoveBond).apply();
    }

    /**
     * Bits are only ever added here; nothing in this class clears them. The read and the write are
     * separate steps, so two concurrent calls can lose one of the bits.
     */
    public final void addStartupUserGuide(int type) {
        int startupUserGuide = preferences.getInt("startup_user_guide", 0);
        // Example: stored 0b001 and type 0b100 store 0b101, after which
        // isStartupGuideNeeded(0b100) reads false and isStartupGuideNeeded(0b010) still reads
        // true.
        preferences.edit().putInt("startup_user_guide", type | startupUserGuide).apply();
    }
}
