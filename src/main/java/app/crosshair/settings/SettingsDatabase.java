/*
 * Keeps per-game settings, device aliases and key-mapping configs in one SQLite file, and mirrors
 * some per-game values in in-memory maps. Game writes go through updateGame, which updates the
 * game's row or inserts one. Setters given a cache then bound it with refreshCache before storing
 * the new value, so readers of that cache see the value just saved. Configs, their mappings and
 * the active choice are linked only by config id. insertPreset replaces a config's mappings in one
 * transaction, and deleteConfig removes a config's mappings and active rows once its own row is
 * gone.
 */
package app.crosshair.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.JsonConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import settings.WeaponPreset;

/**
 * SQLite store of the app. Table game holds one row per game package (gameName) with the
 * per-game settings that GameSettings reads through the caches below; alias holds the names
 * users gave their devices. The key-mapping configs are kept per device key and package in
 * config, their mappings (MouseConfig as JSON) in mapping, and the config in use per device key,
 * address and package in active_config. Opened with GameSettings' context, which must be set
 * before the first getInstance().
 */
public final class SettingsDatabase extends SQLiteOpenHelper {
    /** A cache is emptied once it holds this many games. */
    private static final int MAX_CACHED = 32;

    /** Integer columns of table game that start at 0. */
    private static final String[] GAME_COLUMNS = {"flags", "showCrosshairs", "showMarkers",
            "figureMode", "driverMode", "sightMode", "sightOnByLongPress", "autoWeaponCanAutoClick",
            "probeSightMode", "stopAssistOnSightOff", "separateIntensity", "multiFingerMode",
            "reloadMode", "fireOptimize", "autoResetAccessoryStatus", "startupEnhancement",
            "smartDetect", "autoResolution", "simulatorQuickPauseX", "simulatorQuickPauseY",
            "simulatorQuickPause", "crosshairsX", "crosshairsY", "bagRegionMode2", "detectMode2",
            "globalSensitivity", "sightSwitcherMode", "bagMode", "simpleAccessoryMode",
            "sensitivity", "sightFigureSensitivity", "gamePackage2", "handMoveFactor",
            "markerAdjustFactor", "detectShape"};

    /**
     * Public and static, so it can be set directly; getInstance builds one only while this is
     * null.
     */
    public static SettingsDatabase instance;

    /**
     * Per-game mirrors keyed by package. The setters below that pass a cache write the new value
     * here after writing the table, and refreshCache empties any of these maps at 32 entries.
     */
    public final HashMap<String, Integer> showCrosshairsCache = new HashMap<>();
    public final HashMap<String, Integer> showWeaponShapeCache = new HashMap<>();
    public final HashMap<String, Integer> showMarkersCache = new HashMap<>();
    public final HashMap<String, Integer> figureModeCache = new HashMap<>();
    public final HashMap<String, Integer> driverModeCache = new HashMap<>();
    public final HashMap<String, Integer> sightModeCache = new HashMap<>();
    public final HashMap<String, Integer> sightOnByLongPressCache = new HashMap<>();
    public final HashMap<String, Integer> autoWeaponCanAutoClickCache = new HashMap<>();
    public final HashMap<String, Integer> probeSightModeCache = new HashMap<>();
    public final HashMap<String, Integer> stopAssistOnSightOffCache = new HashMap<>();
    public final HashMap<String, Integer> separateIntensityCache = new HashMap<>();
    public final HashMap<String, Integer> multiFingerModeCache = new HashMap<>();
    public final HashMap<String, Integer> reloadModeCache = new HashMap<>();
    public final HashMap<String, Integer> fireOptimizeCache = new HashMap<>();
    public final HashMap<String, Integer> autoResetAccessoryStatusCache = new HashMap<>();
    public final HashMap<String, Integer> startupEnhancementCache = new HashMap<>();
    public final HashMap<String, Integer> smartDetectCache = new HashMap<>();
    public final HashMap<String, Integer> autoResolutionCache = new HashMap<>();
    public final HashMap<String, Integer> simulatorQuickPauseXCache = new HashMap<>();
    public final HashMap<String, Integer> simulatorQuickPauseYCache = new HashMap<>();
    public final HashMap<String, Integer> simulatorQuickPauseCache = new HashMap<>();
    public final HashMap<String, Integer> crosshairsXCache = new HashMap<>();
    public final HashMap<String, Integer> crosshairsYCache = new HashMap<>();
    public final HashMap<String, Integer> bagRegionMode2Cache = new HashMap<>();
    public final HashMap<String, Integer> detectMode2Cache = new HashMap<>();
    public final HashMap<String, Integer> globalSensitivityCache = new HashMap<>();
    public final HashMap<String, Integer> sightSwitcherModeCache = new HashMap<>();
    public final HashMap<String, Integer> bagModeCache = new HashMap<>();
    public final HashMap<String, Integer> simpleAccessoryModeCache = new HashMap<>();
    public final HashMap<String, Integer> mouseUpWhenNoMoveCache = new HashMap<>();
    public final HashMap<String, Integer> mouseUpNoMoveTimeCache = new HashMap<>();
    public final HashMap<String, Integer> mouseClickAniCache = new HashMap<>();
    public final HashMap<String, String> autoResolutionLevelsCache = new HashMap<>();
    public final HashMap<String, String> userSensitivityCache = new HashMap<>();
    public final HashMap<String, String> fireOptimizedWeaponsCache = new HashMap<>();

    /**
     * A cache must be listed here for refreshCache to bound it; a map left out would grow with
     * each game.
     */
    private final List<HashMap<String, ?>> caches = Arrays.<HashMap<String, ?>>asList(
            showCrosshairsCache, showWeaponShapeCache, showMarkersCache, figureModeCache,
            driverModeCache, sightModeCache, sightOnByLongPressCache, autoWeaponCanAutoClickCache,
            probeSightModeCache, stopAssistOnSightOffCache, separateIntensityCache,
            multiFingerModeCache, reloadModeCache, fireOptimizeCache, autoResetAccessoryStatusCache,
            startupEnhancementCache, smartDetectCache, autoResolutionCache,
            simulatorQuickPauseXCache, simulatorQuickPauseYCache, simulatorQuickPauseCache,
            crosshairsXCache, crosshairsYCache, bagRegionMode2Cache, detectMode2Cache,
            globalSensitivityCache, sightSwitcherModeCache, bagModeCache, simpleAccessoryModeCache,
            mouseUpWhenNoMoveCache, mouseUpNoMoveTimeCache, mouseClickAniCache,
            autoResolutionLevelsCache, userSensitivityCache, fireOptimizedWeaponsCache);

    /**
     * Created lazily on the first call with the GameSettings context. SQLiteOpenHelper opens
     * settings.db only when a readable or writable database is first requested.
     */
    public static SettingsDatabase getInstance() {
        if (instance == null) {
            instance = new SettingsDatabase(GameSettings.getInstance().context);
        }
        return instance;
    }

    public SettingsDatabase(Context context) {
        // Schema version 1. Raising it makes SQLiteOpenHelper call onUpgrade on existing installs,
        // which drops every table.
        super(context, "settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Defaults match what the GameSettings getters return for a game without a row.
        StringBuilder game = new StringBuilder("CREATE TABLE game (gameName TEXT PRIMARY KEY, "
                + "flagValue INTEGER DEFAULT -1, showWeaponShape INTEGER DEFAULT -1, "
                + "mouseUpWhenNoMove INTEGER DEFAULT 1, mouseUpNoMoveTime INTEGER DEFAULT 500, "
                + "mouseClickAni INTEGER DEFAULT 1, autoResolutionLevels TEXT, userSensitivity TEXT, "
                + "fireOptimizedWeapons TEXT");
        // Each name in GAME_COLUMNS becomes an INTEGER column defaulting to 0, so a row created by
        // addPackage or updateGame reads 0 there until it is set. The columns declared above carry
        // their own defaults.
        for (String column : GAME_COLUMNS) {
            game.append(", ").append(column).append(" INTEGER DEFAULT 0");
        }
        db.execSQL(game.append(")").toString());
        // address is the key, so each device address has at most one name.
        db.execSQL("CREATE TABLE alias (address TEXT PRIMARY KEY, name TEXT NOT NULL)");
        // AUTOINCREMENT keeps ids rising and never reuses them, so ordering by id, as getConfigs
        // does, gives creation order.
        db.execSQL("CREATE TABLE config (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceKey TEXT, "
                + "packageName TEXT, name TEXT, locked INTEGER DEFAULT 0, boundAddress TEXT, icon TEXT)");
        // configId links a row to config.id. packageName and mode are copied in by insertPreset,
        // so findMappings can search across configs without a join.
        db.execSQL("CREATE TABLE mapping (id INTEGER PRIMARY KEY AUTOINCREMENT, configId INTEGER, "
                + "packageName TEXT, mode TEXT, data TEXT)");
        // The three-column key allows one active config per device key, address and package;
        // setActiveConfig relies on this to replace the old choice.
        db.execSQL("CREATE TABLE active_config (deviceKey TEXT, address TEXT, packageName TEXT, "
                + "configId INTEGER, PRIMARY KEY (deviceKey, address, packageName))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all tables and rebuilds them, so stored games, aliases,
        // configs and mappings are lost, not migrated.
        for (String table : new String[]{"game", "alias", "config", "mapping", "active_config"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Bounds the caches: one that has reached MAX_CACHED games is emptied, so its games are read
     * from the table again. Call it before putting a new entry.
     */
    public final void refreshCache() {
        for (HashMap<String, ?> cache : caches) {
            // The whole map is emptied, not just its oldest entry. A cache holding 32 games is
            // cleared and the next put leaves it with 1, while one holding 31 is kept and grows to
            // 32.
            if (cache.size() >= MAX_CACHED) {
                cache.clear();
            }
        }
    }

    /* ---------- games ---------- */

    public final boolean hasGame(String gamePackage) {
        // Counts matching rows; gameName is the primary key, so the count is 0 or 1.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "game", "gameName = ?",
                new String[]{gamePackage}) > 0;
    }

    public final void addPackage(String gamePackage) {
        ContentValues cv = new ContentValues();
        cv.put("gameName", gamePackage);
        // CONFLICT_IGNORE leaves an existing row untouched. A new row gets the column defaults, 0
        // for most columns and -1 for flagValue and showWeaponShape.
        getWritableDatabase().insertWithOnConflict("game", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The mini-info and option bits of a game, 0 without a row. */
    public final int getFlags(String gamePackage) {
        // Reads 0 both when the game has no row and when its row still holds the column default.
        return readInt("game", "flags", "gameName = ?", new String[]{gamePackage}, 0);
    }

    public final void setFlags(int flags, String gamePackage) {
        // No cache is passed, so only the row changes and no in-memory value is updated.
        setGameValue("flags", flags, gamePackage, null);
    }

    /** A negative value means unset. */
    public final int getFlagValue(String gamePackage) {
        // -1 is also the column default, so a row added by addPackage reads as unset too.
        return readInt("game", "flagValue", "gameName = ?", new String[]{gamePackage}, -1);
    }

    public final void setSensitivity(int value, String gamePackage) {
        setGameValue("sensitivity", value, gamePackage, null);
    }

    public final void setSightFigureSensitivity(int value, String gamePackage) {
        setGameValue("sightFigureSensitivity", value, gamePackage, null);
    }

    public final void setGamePackage2(int value, String gamePackage) {
        setGameValue("gamePackage2", value, gamePackage, null);
    }

    public final void setSightOnByLongPress(int value, String gamePackage) {
        // Passing the cache makes a later cached read return this value instead of a stale one.
        setGameValue("sightOnByLongPress", value, gamePackage, sightOnByLongPressCache);
    }

    public final void setAutoWeaponCanAutoClick(int value, String gamePackage) {
        setGameValue("autoWeaponCanAutoClick", value, gamePackage, autoWeaponCanAutoClickCache);
    }

    public final void setShowMarkers(int value, String gamePackage) {
        setGameValue("showMarkers", value, gamePackage, showMarkersCache);
    }

    public final void setHandMoveFactor(int value, String gamePackage) {
        setGameValue("handMoveFactor", value, gamePackage, null);
    }

    public final void setMarkerAdjustFactor(int value, String gamePackage) {
        setGameValue("markerAdjustFactor", value, gamePackage, null);
    }

    public final void setDetectShape(int value, String gamePackage) {
        setGameValue("detectShape", value, gamePackage, null);
    }

    public final void setAutoMouseResolution(int value, String gamePackage) {
        setGameValue("autoResolution", value, gamePackage, autoResolutionCache);
    }

    /** The per-scope resolutions as a JSON int array, read back by getAutoResolutionLevels. */
    public final void setAutoMouseResolutionValues(String gamePackage, String json) {
        ContentValues cv = new ContentValues();
        cv.put("autoResolutionLevels", json);
        updateGame(cv, gamePackage);
        // Bounding runs before the put, so a clear cannot drop the JSON just stored, and the next
        // read finds it without querying.
        refreshCache();
        autoResolutionLevelsCache.put(gamePackage, json);
    }

    public final void setCrosshairsEnabled(int value, String gamePackage) {
        setGameValue("showCrosshairs", value, gamePackage, showCrosshairsCache);
    }

    public final void setCrosshairsX(int value, String gamePackage) {
        setGameValue("crosshairsX", value, gamePackage, crosshairsXCache);
    }

    public final void setCrosshairsY(int value, String gamePackage) {
        setGameValue("crosshairsY", value, gamePackage, crosshairsYCache);
    }

    /**
     * Shared by the integer setters. The row is written first; then, only when a cache is given,
     * that cache is bounded and updated. A null cache leaves the in-memory state alone.
     */
    private void setGameValue(String column, int value, String gamePackage, HashMap<String, Integer> cache) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        updateGame(cv, gamePackage);
        if (cache != null) {
            refreshCache();
            cache.put(gamePackage, value);
        }
    }

    /** Updates the game's row, or adds the row when the game has none yet. */
    private void updateGame(ContentValues cv, String gamePackage) {
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed. 0 means the game has no row yet, so gameName
        // is added to the same values and the row is inserted, with defaults in every other
        // column.
        if (db.update("game", cv, "gameName = ?", new String[]{gamePackage}) == 0) {
            cv.put("gameName", gamePackage);
            db.insert("game", null, cv);
        }
    }

    /* ---------- devices ---------- */

    /** The name the user gave the device at this address, "" for none. */
    public final String getAlias(String address) {
        // Kept when no row matches, since moveToFirst is then false.
        String alias = "";
        Cursor c = getReadableDatabase().query("alias", new String[]{"name"}, "address = ?",
                new String[]{address}, null, null, null);
        if (c.moveToFirst()) {
            alias = c.getString(0);
        }
        c.close();
        return alias;
    }

    /* ---------- key-mapping configs ---------- */

    public final long insertConfig(String deviceKey, String packageName, String name, int locked,
            String boundAddress, String icon) {
        ContentValues cv = new ContentValues();
        cv.put("deviceKey", deviceKey);
        cv.put("packageName", packageName);
        cv.put("name", name);
        cv.put("locked", locked);
        cv.put("boundAddress", boundAddress);
        cv.put("icon", icon);
        // Returns the new row id, which is the config id used by insertPreset, setActiveConfig and
        // getMappings. SQLiteDatabase.insert returns -1 when the insert fails.
        return getWritableDatabase().insert("config", null, cv);
    }

    /**
     * Makes the preset's mappings the whole content of its config. Saving a preset again, for
     * example after each added key, leaves one row per mapping.
     */
    public final void insertPreset(WeaponPreset preset) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts run in one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, leaving the old
        // mappings in place.
        db.beginTransaction();
        try {
            // Clearing first is what keeps one row per mapping: saving a preset of 3 mappings
            // twice leaves 3 rows, not 6.
            db.delete("mapping", "configId = ?", new String[]{String.valueOf(preset.configId)});
            for (MouseConfig mapping : preset.mappings) {
                ContentValues cv = new ContentValues();
                cv.put("configId", preset.configId);
                cv.put("packageName", preset.packageName);
                cv.put("mode", mapping.mode);
                // The whole MouseConfig is stored as JSON; readMappings turns it back with
                // JsonConverter.fromJson.
                cv.put("data", JsonConverter.toJson(mapping));
                db.insert("mapping", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 1 when the config is locked. */
    public final int getConfigLockState(int configId) {
        // Also 0 when no config has this id.
        return readInt("config", "locked", "id = ?", new String[]{String.valueOf(configId)}, 0);
    }

    /** Makes the config the one in use for this device key, address and package. */
    public final void setActiveConfig(int configId, String deviceKey, String address, String packageName) {
        ContentValues cv = new ContentValues();
        cv.put("deviceKey", deviceKey);
        cv.put("address", address);
        cv.put("packageName", packageName);
        cv.put("configId", configId);
        // CONFLICT_REPLACE replaces any earlier row for the same device key, address and package,
        // so switching configs needs no delete first.
        getWritableDatabase().insertWithOnConflict("active_config", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Id of the config in use for this device key, address and package, -1 for none. */
    public final int findProfileIndex(String deviceKey, String address, String packageName) {
        // Returns the stored id without checking the config table; loadConfig joins with that
        // table and so returns null when the config row is missing.
        return readInt("active_config", "configId", "deviceKey = ? AND address = ? AND packageName = ?",
                new String[]{deviceKey, address, packageName}, -1);
    }

    /** Id and name of the config in use for this device key, address and package, or null. */
    public final Pair<Integer, String> loadConfig(String deviceKey, String address, String packageName) {
        Pair<Integer, String> config = null;
        // The join drops an active_config row whose configId matches no config, so such a choice
        // reads as null here.
        Cursor c = getReadableDatabase().rawQuery("SELECT config.id, config.name FROM active_config "
                + "JOIN config ON config.id = active_config.configId WHERE active_config.deviceKey = ? "
                + "AND active_config.address = ? AND active_config.packageName = ?",
                new String[]{deviceKey, address, packageName});
        if (c.moveToFirst()) {
            config = new Pair<>(c.getInt(0), c.getString(1));
        }
        c.close();
        return config;
    }

    /** Id and name of every config of the device key and package, oldest first. */
    public final ArrayList<Pair<Integer, String>> getConfigs(String deviceKey, String packageName) {
        ArrayList<Pair<Integer, String>> configs = new ArrayList<>();
        Cursor c = getReadableDatabase().query("config", new String[]{"id", "name"},
                "deviceKey = ? AND packageName = ?", new String[]{deviceKey, packageName}, null, null, "id");
        while (c.moveToNext()) {
            configs.add(new Pair<>(c.getInt(0), c.getString(1)));
        }
        c.close();
        return configs;
    }

    /** Removes the config with its mappings; devices that used it are left without one. */
    public final void deleteConfig(int configId, String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        String[] id = {String.valueOf(configId)};
        // The packageName condition must match too. The config's mappings and active rows are
        // removed only when a config row was actually deleted, so a wrong package deletes nothing.
        if (db.delete("config", "id = ? AND packageName = ?", new String[]{id[0], packageName}) > 0) {
            db.delete("mapping", "configId = ?", id);
            db.delete("active_config", "configId = ?", id);
        }
    }

    public final ArrayList<MouseConfig> getMappings(int configId) {
        // In the order insertPreset wrote them, which is the order of preset.mappings.
        return readMappings("configId = ?", new String[]{String.valueOf(configId)});
    }

    /** Every stored mapping of the package for this key, in any config. */
    public final ArrayList<MouseConfig> findMappings(String packageName, String mode) {
        // mode must equal the MouseConfig.mode that insertPreset stored for the row.
        return readMappings("packageName = ? AND mode = ?", new String[]{packageName, mode});
    }

    public final int getKeyCount(int configId) {
        // Counts mapping rows; after insertPreset this equals the size of that preset's mappings
        // list.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "mapping", "configId = ?",
                new String[]{String.valueOf(configId)});
    }

    private ArrayList<MouseConfig> readMappings(String selection, String[] args) {
        ArrayList<MouseConfig> mappings = new ArrayList<>();
        Cursor c = getReadableDatabase().query("mapping", new String[]{"data"}, selection, args,
                null, null, "id");
        // Each data column is parsed back into a MouseConfig, with rows read in id order.
        while (c.moveToNext()) {
            mappings.add(JsonConverter.fromJson(MouseConfig.class, c.getString(0)));
        }
        c.close();
        return mappings;
    }

    private int readInt(String table, String column, String selection, String[] args, int defaultValue) {
        int value = defaultValue;
        Cursor c = getReadableDatabase().query(table, new String[]{column}, selection, args,
                null, null, null);
        // Only the first matching row is read. With no match, defaultValue is returned unchanged,
        // which is how the getters report a missing game, config or active choice.
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        c.close();
        return value;
    }
}
