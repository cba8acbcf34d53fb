/*
 * Holds one shared state for weapon detection: the current game's weapon config, read from its
 * saved JSON file or else the unpacked resource file, plus the reports the screen detector sends
 * back through update. Game changes and reloads go through loadGame, which also undoes expired
 * intensities, and isReady then decides from any device lock whether detection may run. Getters
 * turn the config's layout rects and per-weapon factors into screen rects and values for the
 * detector. Intensity entries are staged by applyIntensityData and reach the config only on
 * commitIntensity. Lists, favourites and saved entries are JSON files under AppStorage, and
 * network work runs on AsyncTask threads that report through DetectorCallback.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpClient;
import com.ixvivel.game.util.UrlBuilder;
import com.ixvivel.input.api.WeaponConfig;
import com.miracletek.game.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.detect.WeaponDetector;
import config.CaptureMode;

/**
 * Client side of the weapon detector: the detection config of the current game (a JSON file per
 * game under AppStorage, defaulting to the downloaded weapon resources), the state the screen
 * detector runs with and reports into, the intensity presets per game, and the downloads of the
 * intensity lists and weapon resources.
 */
public final class WeaponDetectorClient {

    /** Result of a download, upload or export; message is the game, the share code or the name. */
    public interface DetectorCallback {
        /**
         * The async paths call this from onPostExecute, on the main thread; a local save in
         * exportIntensity calls it directly on the caller's thread.
         */
        void onResult(String message, boolean success);
    }

    /** The newest weapon-resource version the server offers. */
    public static final class ResVersionInfo {
        /**
         * checkResUpdate compares this with the stored "weapon_res_version" preference, and
         * unpackResources writes it there after a successful unpack.
         */
        public int version;
        /**
         * checkResUpdate keeps an info in resVersionInfo only when this is non-empty.
         */
        public String url;
    }

    /** One intensity preset: per weapon data, with its lock, bound device and expiry (seconds). */
    public static final class Intensity {
        public String name;
        public String author;
        public String description;
        public String boundAddress;
        /**
         * exportIntensity writes 1 for locked and 0 otherwise.
         */
        public int locked;
        /**
         * Unix time in seconds, compared against currentTimeMillis / 1000; 0 or less means no
         * expiry.
         */
        public long expiry;
        public Data[] data;
        /**
         * Being transient, Gson neither writes nor reads these two; getIntensities sets them each
         * time it builds the list.
         */
        public transient boolean downloaded;
        public transient boolean favorite;

        /** The values of one weapon, as in WeaponConfig.WeaponInfo; a section can be left out. */
        public static final class Data {
            public int id;
            public String name;
            /**
             * JSON text of a table; applyIntensityData may scale it by a ratio on import.
             */
            public String intensity;
            public String accessoryStartup;
            public String adjustment;
            public String horizontalAdjustment;
            /**
             * JSON text of a four-level float array, indexed by the a, b, c, d of getSquatFactor
             * and setSquatFactor.
             */
            public String squatFactors;
            public String voldemortFactors;
            /**
             * Copied as is on import when the figure section is taken; 0 or less makes
             * getSquatFactor fall back to defaultSquatFactor.
             */
            public float squatFactor;
            public float voldemortFactor;
            /**
             * exportIntensity sets each ignore flag for every section the caller did not choose,
             * so an import leaves that section of this weapon alone.
             */
            public boolean ignoreIntensity;
            public boolean ignoreStartup;
            public boolean ignoreAdjustment;
            public boolean ignoreFigure;
        }
    }

    /**
     * Downloads the weapon-resource zip (url, target path), unpacks it into the resource folder
     * and has the client reload. Progress shows in a wait dialog.
     */
    public static final class DownloadTask extends AsyncTask<String, Void, Boolean> {
        public final WeaponDetectorClient client;
        public final Context context;
        /**
         * Built on the main thread in onPreExecute; DownloadProgressListener is handed this task.
         */
        public TextView statusText;
        private AlertDialog dialog;

        public DownloadTask(WeaponDetectorClient client, Context context) {
            this.client = client;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            statusText = new TextView(context);
            statusText.setText(R.string.please_wait);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            dialog = new AlertDialog.Builder(context).setTitle(R.string.weapon_res_downloading).setView(statusText).setCancelable(false).create();
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // args[0] is the download URL and args[1] the path the zip is written to.
            File zip = new File(args[1]);
            if (!HttpClient.download(args[0], null, zip, new DownloadProgressListener(this))) {
                return false;
            }
            // unpackResources records getResVersion() as the installed version, so resVersionInfo
            // should hold the offered version when this task runs.
            boolean unpacked = client.unpackResources(zip);
            // The zip is removed whether or not unpacking worked, since only the unpacked files
            // are read afterwards.
            zip.delete();
            return unpacked;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            dialog.dismiss();
            Toast.makeText(context, success ? R.string.weapon_res_updated : R.string.weapon_res_update_failed, Toast.LENGTH_SHORT).show();
            if (success) {
                // The reload is posted to the client's main-looper handler, away from this
                // callback.
                client.handler.post(new ClientRefreshRunnable(client));
            }
        }
    }

    private static final String SERVER = "https://www.maker.example/game/res/";
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, which hasUpdate compares download
     * ages against.
     */
    private static final long LIST_EXPIRY = 24 * 60 * 60 * 1000L;

    /** Accessory names by detected index + 1; index 0 is "none". */
    public static String[] sightNames = {"-"};
    public static String[] buttNames = {"-"};
    public static String[] gripNames = {"-"};
    public static String[] muzzleNames = {"-"};

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static WeaponDetectorClient instance;

    /**
     * Set through setContext, which prefers the application context; vibration, detector start and
     * the resource dialogs skip their work or cannot run while it is null.
     */
    public Context context;
    /**
     * Bound to the main looper, so runnables posted from background work run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole by loadGame; readers copy it into a local first so one call sees one
     * config object.
     */
    public WeaponConfig config;
    /**
     * loadGame resets this from the resource defaults; the two factor defaults below are not
     * written anywhere in this class.
     */
    public float defaultSightOffRatio = 1f;
    public float defaultSquatFactor = 1f;
    public float defaultVoldemortFactor = 1f;
    /**
     * The current game; while null, loadGame leaves config and defaults null.
     */
    public String packageName;
    /** Reported by the screen detector: detected slot items, calibration rects and icon hashes. */
    public String slotData = "";
    /**
     * Kept as given by update; this class does not parse them.
     */
    public String calibrationData = "";
    public String hashData = "";
    /**
     * Set by update when a state is passed; not read in this class.
     */
    public int deviceState;
    public ResVersionInfo resVersionInfo;
    /** Time of the last intensity-list download per game; 0 forces a new download. */
    public final HashMap<String, Long> settingsMap = new HashMap<>();
    /** Per device, the mapping whose touches the detector drives. */
    public final Map<Integer, MouseConfig> keyMappings = new HashMap<>();
    /** Whether a joystick mapping is bound, read by the detector for its touch handling. */
    public boolean joystickBound;

    private final Gson gson = new Gson();
    /**
     * The resource config of the current game, read separately from config so resets can go back
     * to the downloaded values.
     */
    private WeaponConfig defaults;
    /**
     * From CaptureMode.forGame for the current package, refreshed on a game change and in
     * configure.
     */
    private int captureMode;
    /**
     * -1 until startDetection or configure sets it; getActiveAddress returns null while it is
     * negative.
     */
    private int deviceIndex = -1;
    /**
     * Whether detection was started with a ready config; loadGame callers and configure may switch
     * it off but only startDetection switches it on.
     */
    private boolean running;
    /**
     * Suspends detection without stopping the detector; isRunning needs running and not paused.
     */
    private boolean paused;
    /**
     * Filled by applyIntensityData and consumed by commitIntensity; loadGame discards it so a
     * staged set never lands in another game's config.
     */
    private WeaponConfig.WeaponInfo[] pendingWeapons;
    private boolean pendingLocked;
    private String pendingAddress;
    private long pendingExpiry;

    /**
     * Synchronized, so two threads asking at once still share one instance.
     */
    public static synchronized WeaponDetectorClient getInstance() {
        if (instance == null) {
            instance = new WeaponDetectorClient();
        }
        return instance;
    }

    // ---- game, config and detector state ----

    /** Loads the new game's config; starts detection when asked and the config is usable. */
    public void onGameChanged(String pkg, boolean reload, boolean start) {
        // Reloads when asked, when the game differs or when no config is loaded yet; the
        // per-device mappings are dropped with the old game.
        if (reload || !TextUtils.equals(pkg, packageName) || config == null) {
            packageName = pkg;
            captureMode = CaptureMode.forGame(pkg);
            keyMappings.clear();
            loadGame();
        }
        // Starting needs a context; without one, or when not asked, detection keeps running only
        // if the newly loaded config is still ready.
        if (start && context != null) {
            startDetection(context, deviceIndex);
        } else {
            running = running && isReady();
        }
    }

    /**
     * Takes what is given (null keeps the value): the game, the detector's reports and its state.
     * reload re-reads the stored config; resume ends a pause.
     */
    public void update(boolean reload, String game, String slots, String calibration, String hashes, Integer state, boolean resume) {
        // A game change goes through onGameChanged without starting detection; a bare reload
        // re-reads the current game.
        if (game != null) {
            onGameChanged(game, reload, false);
        } else if (reload) {
            loadGame();
            running = running && isReady();
        }
        if (slots != null) {
            // The detected items are taken before slotData changes, so vibration fires only on a
            // real change: slots going from "0,0,0,0,0,3|" to "0,0,0,0,0,7|" move weapon 3 to 7
            // and vibrate under weapon_vibrate.
            int[] weapons = getDetectedWeapons();
            int[][] accessories = getDetectedAccessories();
            slotData = slots;
            if (!Arrays.equals(weapons, getDetectedWeapons())) {
                vibrateOnChange("weapon_vibrate");
            }
            if (!Arrays.deepEquals(accessories, getDetectedAccessories())) {
                vibrateOnChange("accessory_vibrate");
            }
        }
        // A null argument keeps the previous value for each report.
        if (calibration != null) calibrationData = calibration;
        if (hashes != null) hashData = hashes;
        if (state != null) deviceState = state;
        if (resume) paused = false;
    }

    /** Reloads the config and resources of the current game, e.g. after new resources. */
    public void refreshDetector() {
        loadGame();
        running = running && isReady();
    }

    /** A config is usable when present, and when locked to a device only while that one is there. */
    public boolean isReady() {
        // Reads config once into a local so every check below looks at the same object.
        WeaponConfig c = config;
        // A locked config with an empty bound address counts as ready on any device.
        return c != null && (!c.locked || TextUtils.isEmpty(c.boundAddress) || isDeviceAvailable(c.boundAddress));
    }

    public boolean isRunning() {
        return running && !paused;
    }

    public void startDetection(Context ctx, int index) {
        setContext(ctx);
        deviceIndex = index;
        // Reads the config lazily when a game was set but its config is not loaded.
        if (config == null && packageName != null) {
            loadGame();
        }
        // running is recomputed from scratch, so a lock to a missing device keeps detection off
        // even after a start.
        running = isReady();
        paused = false;
        if (running && context != null) {
            // Regions are pushed before the detector starts so it begins with this game's layout.
            updateRegions();
            WeaponDetector.getInstance().start(context);
        }
    }

    /** Restarts detection on the device it last ran for. */
    public void start(Context ctx) {
        // deviceIndex keeps its last value, -1 if detection was never started or configured.
        startDetection(ctx, deviceIndex);
    }

    public void stop() {
        running = false;
        // Only stop clears running; pause leaves it set.
        WeaponDetector.getInstance().stop();
    }

    public void pause(boolean pause) {
        // Only flips the flag; isRunning reports false while paused, and update with resume clears
        // it.
        paused = pause;
    }

    /** Hands the detector the device and the game's capture mode and accessory names. */
    public void configure(Context ctx, int index) {
        setContext(ctx);
        deviceIndex = index;
        if (packageName != null) {
            captureMode = CaptureMode.forGame(packageName);
        }
        // The accessory names are rebuilt from the config, running is checked against the lock
        // again, and the regions are pushed for the current layout.
        updateNames();
        running = running && isReady();
        updateRegions();
    }

    public void setJoystickBound(boolean bound) {
        joystickBound = bound;
    }

    public void setDetectorConfig(int device, MouseConfig mapping) {
        // Takes effect on the detector only at the next updateRegions, which turns each mapping's
        // origin into an aim zone.
        keyMappings.put(device, mapping);
    }

    /** Drops the bindings of devices that are no longer connected. */
    public void refreshBindings() {
        Device device = Device.getInstance();
        // Walks with an explicit iterator so entries can be removed while the map is traversed.
        Iterator<Integer> it = keyMappings.keySet().iterator();
        while (it.hasNext()) {
            if (!device.isConnected(it.next())) {
                it.remove();
            }
        }
    }

    public int getCaptureMode() {
        return captureMode;
    }

    /** Address of the device detection runs for. */
    public String getActiveAddress() {
        // Device.getAddress is only asked for a non-negative index.
        return deviceIndex < 0 ? null : Device.getInstance().getAddress(deviceIndex);
    }

    /** The weapon table usable with the device at this address, or null. */
    public WeaponConfig.WeaponInfo[] findWeaponInfo(String address) {
        WeaponConfig c = config;
        if (c == null || c.weapons == null || c.weapons.length == 0) return null;
        // The address comparison ignores case; an unlocked config, or a locked one without a bound
        // address, serves every address, null included.
        if (c.locked && !TextUtils.isEmpty(c.boundAddress) && !c.boundAddress.equalsIgnoreCase(address)) return null;
        return c.weapons;
    }

    /** The weapon the detector reads in each of the two bag slots: its id, -1 for none. */
    public int[] getDetectedWeapons() {
        // slotData is "slot0|slot1", each slot a comma list whose sixth item is the weapon id:
        // "1,0,2,0,0,14|" gives {14, -1}, and an empty slotData gives {-1, -1}.
        int[] weapons = {-1, -1};
        String[] slots = slotData.split("\\|", -1);
        for (int s = 0; s < slots.length && s < weapons.length; s++) {
            String[] items = slots[s].split(",", -1);
            if (items.length > 5) {
                // A non-numeric item throws NumberFormatException to the caller.
                weapons[s] = Integer.parseInt(items[5]);
            }
        }
        return weapons;
    }

    /**
     * The accessories the detector reads in each of the two bag slots (sight, butt, grip, muzzle):
     * their index in the name lists less one, -1 for none.
     */
    public int[][] getDetectedAccessories() {
        int[][] accessories = {{-1, -1, -1, -1}, {-1, -1, -1, -1}};
        String[] slots = slotData.split("\\|", -1);
        for (int s = 0; s < slots.length && s < accessories.length; s++) {
            String[] items = slots[s].split(",", -1);
            // The first four items are read only when the slot also carries the weapon item:
            // "2,0,1,3,0,14" gives {2, 0, 1, 3} for that slot.
            for (int i = 0; i < 4 && items.length > 5; i++) {
                accessories[s][i] = Integer.parseInt(items[i]);
            }
        }
        return accessories;
    }

    /** While the vibration setting (weapon_vibrate, accessory_vibrate) is on, a short vibration of the saved strength (1 to 10). */
    private void vibrateOnChange(String setting) {
        SharedPreferences prefs = GameSettings.getInstance().preferences;
        // Does nothing without a context or while the setting is off, which is its default.
        if (context == null || !prefs.getBoolean(setting, false)) return;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The 1 to 10 setting maps onto the 1 to 255 amplitude range in integer arithmetic: 4
            // * 255 / 10 = 102, 1 gives 25 and 10 gives 255.
            vibrator.vibrate(VibrationEffect.createOneShot(100L, prefs.getInt("vibrate_intensity", 1) * 255 / 10));
        } else {
            // Before API 26 there is no amplitude, so only the 100 ms duration applies.
            vibrator.vibrate(100L);
        }
    }

    // ---- weapons, bags and control rectangles ----

    public WeaponConfig.WeaponInfo[] getWeaponInfos() {
        WeaponConfig c = config;
        // Never null, so callers can loop without a check.
        return c == null || c.weapons == null ? new WeaponConfig.WeaponInfo[0] : c.weapons;
    }

    public WeaponConfig.WeaponInfo getWeaponInfo(int id) {
        for (WeaponConfig.WeaponInfo info : getWeaponInfos()) {
            // Linear search in which the first weapon with the id wins.
            if (info.id == id) return info;
        }
        return null;
    }

    public String getWeaponName(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        // An unknown weapon or a missing name reads as an empty string.
        return info == null || info.name == null ? "" : info.name;
    }

    public int getFigureFactor(int id) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        return info == null ? 0 : info.figureFactor;
    }

    public WeaponConfig.BagInfo[] getBagInfos() {
        WeaponConfig c = config;
        // May be null, unlike getWeaponInfos.
        return c == null ? null : c.bags;
    }

    /** The layout that fits the screen's aspect best, or -1 without one. */
    public int getDetectorId() {
        WeaponConfig c = config;
        if (c == null || c.layouts == null) return -1;
        int[] screen = screenSize();
        // The screen is 2400x1080, aspect 2.22; a 1920x1080 layout (1.78) differs by 0.44 and a
        // 2340x1080 one (2.17) by 0.05, so the second wins. Math.max(1, ...) keeps a zero height
        // from dividing by zero.
        float aspect = screen[0] / (float) Math.max(1, screen[1]);
        int best = -1;
        float bestDiff = Float.MAX_VALUE;
        for (int i = 0; i < c.layouts.length; i++) {
            WeaponConfig.Layout l = c.layouts[i];
            float diff = Math.abs(l.width / (float) Math.max(1, l.height) - aspect);
            // Strict less-than keeps the first of equally close layouts.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = i;
            }
        }
        return best;
    }

    public Rect getSightRect(int id, float scale) {
        WeaponConfig.Layout l = layout(id);
        // A negative scale, as updateRegions passes, gives the plain scaled rect without resizing.
        return l == null ? null : toScreen(l, l.sight, scale);
    }

    /** side 0 is the left probe, 1 the right. */
    public Rect getProbeRect(int id, float scale, int side) {
        WeaponConfig.Layout l = layout(id);
        // Any side other than 0 reads the right probe.
        return l == null ? null : toScreen(l, side == 0 ? l.probeLeft : l.probeRight, scale);
    }

    public Rect getSquatRect(int id, float scale) {
        WeaponConfig.Layout l = layout(id);
        return l == null ? null : toScreen(l, l.squat, scale);
    }

    public Rect getVoldemortRect(int id, float scale) {
        WeaponConfig.Layout l = layout(id);
        return l == null ? null : toScreen(l, l.voldemort, scale);
    }

    public Rect getBagRect(int id, float scale) {
        WeaponConfig.Layout l = layout(id);
        return l == null ? null : toScreen(l, l.bag, scale);
    }

    public Rect getSightChooserRect(int id, float scale) {
        WeaponConfig.Layout l = layout(id);
        return l == null ? null : toScreen(l, l.sightChooser, scale);
    }

    /** The bag slots' x offset, in screen pixels. */
    public int getOffsetValue() {
        WeaponConfig.Layout l = layout(getDetectorId());
        if (l == null) return 0;
        // bagOffsetX is in layout pixels and scales with the screen width in integer arithmetic:
        // 40 on a 1920-wide layout and a 2400-wide screen gives 40 * 2400 / 1920 = 50.
        return config.bagOffsetX * screenSize()[0] / Math.max(1, l.width);
    }

    // ---- intensity values of the current config ----

    public float getSightOffRatio() {
        WeaponConfig c = config;
        // A non-positive ratio in the config counts as unset.
        return c != null && c.sightOffRatio > 0 ? c.sightOffRatio : defaultSightOffRatio;
    }

    /** With a cell index (a >= 0) the per-cell value, else or when unset the weapon's own. */
    public float getSquatFactor(int id, int a, int b, int c, int d) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info == null) return defaultSquatFactor;
        // cell returns -1 when no index is given, the table is absent or unreadable or an index
        // falls outside it, so a stored negative cell also falls through to the weapon value.
        float cell = cell(info.squatFactors, a, b, c, d);
        if (cell >= 0) return cell;
        // 0 or less counts as unset, so the weapon falls back to defaultSquatFactor.
        return info.squatFactor > 0 ? info.squatFactor : defaultSquatFactor;
    }

    public float getVoldemortFactor(int id, int a, int b, int c, int d) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info == null) return defaultVoldemortFactor;
        // Same lookup as getSquatFactor, on the voldemort table and value.
        float cell = cell(info.voldemortFactors, a, b, c, d);
        if (cell >= 0) return cell;
        return info.voldemortFactor > 0 ? info.voldemortFactor : defaultVoldemortFactor;
    }

    /** Returns whether the value changed. */
    public boolean setSquatFactor(int id, float value, int a, int b, int c, int d) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info == null) return false;
        // Without a cell index the weapon-wide value is set; an exact float compare decides
        // whether anything changed.
        if (a < 0) {
            if (info.squatFactor == value) return false;
            info.squatFactor = value;
            return true;
        }
        // setCell returns null for an unchanged cell, an index out of range or a missing or
        // unreadable table, all reported as no change.
        String table = setCell(info.squatFactors, value, a, b, c, d);
        if (table == null) return false;
        info.squatFactors = table;
        return true;
    }

    public boolean setVoldemortFactor(int id, float value, int a, int b, int c, int d) {
        WeaponConfig.WeaponInfo info = getWeaponInfo(id);
        if (info == null) return false;
        if (a < 0) {
            if (info.voldemortFactor == value) return false;
            info.voldemortFactor = value;
            return true;
        }
        // Same rules as setSquatFactor, on the voldemort table.
        String table = setCell(info.voldemortFactors, value, a, b, c, d);
        if (table == null) return false;
        info.voldemortFactors = table;
        return true;
    }

    /** Puts the chosen sections of every weapon back to the resource defaults (not saved). */
    public void resetIntensity(boolean intensity, boolean adjustment, boolean figure) {
        if (config == null) return;
        for (WeaponConfig.WeaponInfo info : getWeaponInfos()) {
            // A weapon absent from the defaults, such as one added by an import, gets its chosen
            // sections cleared to null or 0.
            WeaponConfig.WeaponInfo def = defaultWeapon(info.id);
            if (intensity) {
                info.intensity = def == null ? null : def.intensity;
                info.accessoryStartup = def == null ? null : def.accessoryStartup;
            }
            if (adjustment) {
                info.adjustment = def == null ? null : def.adjustment;
                info.horizontalAdjustment = def == null ? null : def.horizontalAdjustment;
            }
            if (figure) {
                info.squatFactors = def == null ? null : def.squatFactors;
                info.voldemortFactors = def == null ? null : def.voldemortFactors;
                // 0 makes the getters fall back to the default factors.
                info.squatFactor = def == null ? 0 : def.squatFactor;
                info.voldemortFactor = def == null ? 0 : def.voldemortFactor;
            }
        }
    }

    /** Puts the position and mode2Factor of every bag slot back to the resource defaults (not saved). */
    public void resetPositions() {
        WeaponConfig c = config;
        if (c == null || c.bags == null || defaults == null || defaults.bags == null) return;
        // Slots are matched by index; extra slots on either side are left alone.
        for (int i = 0; i < c.bags.length && i < defaults.bags.length; i++) {
            resetPositions(c.bags[i].first, defaults.bags[i].first);
            resetPositions(c.bags[i].second, defaults.bags[i].second);
        }
    }

    private static void resetPositions(WeaponConfig.HashInfo[] hash, WeaponConfig.HashInfo[] def) {
        for (int k = 0; hash != null && def != null && k < hash.length && k < def.length; k++) {
            // Copies the default rect, so later edits to the config do not reach the defaults.
            hash[k].position = def[k].position == null ? null : new Rect(def[k].position);
            hash[k].mode2Factor = def[k].mode2Factor;
        }
    }

    /** Writes the current game's config to its file. */
    public void saveConfig() {
        if (config != null && packageName != null) {
            // Writes weapon_<game>.json, which loadGame prefers over the resource file in the
            // weapon folder.
            writeJson(AppStorage.getInstance().getFile("weapon_" + packageName + ".json"), config);
        }
    }

    /** Days left before the applied intensity expires; 0 without expiry. */
    public int getRemainingDays() {
        WeaponConfig c = config;
        if (c == null || c.expiry <= 0) return 0;
        long left = c.expiry - System.currentTimeMillis() / 1000;
        // Partial days round up: 90,000 seconds left gives (90000 + 86399) / 86400 = 2, and a
        // single second gives 1.
        return left <= 0 ? 0 : (int) ((left + 86399) / 86400);
    }

    /**
     * Prepares the entry's values for the chosen weapons (null = all) and sections, the intensity
     * tables scaled by ratio. An expired entry, or a locked one whose bound device is not
     * connected, is refused. commitIntensity puts the prepared values into the config.
     */
    public boolean applyIntensityData(Intensity.Data[] data, List<Integer> weaponIds, boolean intensity, boolean startup,
            boolean adjustment, boolean figure, float ratio, boolean locked, String boundAddress, long expiry) {
        if (config == null || data == null) return false;
        // The expiry is in seconds, so the current time is divided down before comparing.
        if (expiry > 0 && expiry <= System.currentTimeMillis() / 1000) return false;
        // Only a locked entry with a bound address needs that device connected and not unbound.
        if (locked && !TextUtils.isEmpty(boundAddress) && !isDeviceAvailable(boundAddress)) return false;
        ArrayList<WeaponConfig.WeaponInfo> weapons = new ArrayList<>(Arrays.asList(
                gson.fromJson(gson.toJson(getWeaponInfos()), WeaponConfig.WeaponInfo[].class)));
        for (Intensity.Data d : data) {
            // Negative ids and, when a list is given, weapons outside it are skipped.
            if (d.id < 0 || (weaponIds != null && !weaponIds.contains(d.id))) continue;
            WeaponConfig.WeaponInfo info = null;
            for (WeaponConfig.WeaponInfo w : weapons) {
                // There is no break, so with duplicate ids the last match is the one edited.
                if (w.id == d.id) info = w;
            }
            if (info == null) {
                // Unknown ids below 1000 are skipped; from 1000 up the entry adds a new weapon
                // marked continuous, editable and removable.
                if (d.id < 1000) continue;
                info = new WeaponConfig.WeaponInfo();
                info.id = d.id;
                info.name = d.name;
                info.continuous = true;
                info.editable = true;
                info.removable = true;
                weapons.add(info);
            }
            // Only the intensity table is scaled; a ratio of 1 keeps the text exactly as it was.
            if (intensity && !d.ignoreIntensity) info.intensity = scale(d.intensity, ratio);
            if (startup && !d.ignoreStartup) info.accessoryStartup = d.accessoryStartup;
            if (adjustment && !d.ignoreAdjustment) {
                info.adjustment = d.adjustment;
                info.horizontalAdjustment = d.horizontalAdjustment;
            }
            if (figure && !d.ignoreFigure) {
                info.squatFactors = d.squatFactors;
                info.voldemortFactors = d.voldemortFactors;
                info.squatFactor = d.squatFactor;
                info.voldemortFactor = d.voldemortFactor;
            }
        }
        // Each successful call replaces any set staged earlier.
        pendingWeapons = weapons.toArray(new WeaponConfig.WeaponInfo[0]);
        pendingLocked = locked;
        pendingAddress = boundAddress;
        pendingExpiry = expiry;
        return true;
    }

    /** The config keeps a lock once it took a locked entry; the entry's device and expiry follow. */
    public void commitIntensity() {
        if (pendingWeapons == null || config == null) return;
        config.weapons = pendingWeapons;
        if (pendingLocked) {
            config.locked = true;
            config.boundAddress = pendingAddress;
        }
        // An entry without expiry keeps whatever expiry the config already has.
        if (pendingExpiry > 0) {
            config.expiry = pendingExpiry;
        }
        // Cleared so a second commit does nothing.
        pendingWeapons = null;
    }

    /**
     * Exports the current values of the chosen weapons (null = all) and sections as an intensity
     * entry: kept with the game's saved entries, or uploaded (the callback gets the share code).
     * A locked or expiring config gives a locked or expiring entry.
     */
    public boolean exportIntensity(Context ctx, String pkg, String name, String author, String description, String boundAddress,
            long expiry, boolean upload, boolean shared, boolean listed, boolean locked, boolean intensity, boolean startup,
            boolean adjustment, boolean figure, List<Integer> weaponIds, final DetectorCallback callback) {
        WeaponConfig c = config;
        if (c == null || pkg == null) return false;
        setContext(ctx);
        final Intensity entry = new Intensity();
        entry.name = name;
        entry.author = author;
        entry.description = description;
        // A locked config passes its own bound address on unless the caller names one.
        entry.boundAddress = c.locked && TextUtils.isEmpty(boundAddress) ? c.boundAddress : boundAddress;
        // A locked config always yields a locked entry, whatever the caller asks.
        entry.locked = locked || c.locked ? 1 : 0;
        // The entry cannot outlive the config: with the config expiring at T, a requested 0 or
        // anything after T becomes T, and an earlier expiry stays.
        entry.expiry = c.expiry > 0 && (expiry <= 0 || expiry > c.expiry) ? c.expiry : expiry;
        ArrayList<Intensity.Data> list = new ArrayList<>();
        for (WeaponConfig.WeaponInfo info : getWeaponInfos()) {
            if (weaponIds != null && !weaponIds.contains(info.id)) continue;
            Intensity.Data d = new Intensity.Data();
            d.id = info.id;
            d.name = info.name;
            d.intensity = info.intensity;
            d.accessoryStartup = info.accessoryStartup;
            d.adjustment = info.adjustment;
            d.horizontalAdjustment = info.horizontalAdjustment;
            d.squatFactors = info.squatFactors;
            d.voldemortFactors = info.voldemortFactors;
            d.squatFactor = info.squatFactor;
            d.voldemortFactor = info.voldemortFactor;
            d.ignoreIntensity = !intensity;
            d.ignoreStartup = !startup;
            d.ignoreAdjustment = !adjustment;
            d.ignoreFigure = !figure;
            list.add(d);
        }
        entry.data = list.toArray(new Intensity.Data[0]);
        final String json = gson.toJson(entry);
        if (!upload) {
            // A local save appends to intensity_saved_<game>.json; an entry with the same author
            // and name is added again rather than replaced.
            Intensity[] saved = readList(savedFile(pkg));
            Intensity[] grown = Arrays.copyOf(saved, saved.length + 1);
            grown[saved.length] = entry;
            if (!writeJson(savedFile(pkg), grown)) return false;
            // Called synchronously here, before returning true.
            if (callback != null) callback.onResult(name, true);
            return true;
        }
        String url = SERVER + "intensity_upload.php" + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel())
                + "&package=" + Uri.encode(pkg) + "&shared=" + (shared ? 1 : 0) + "&listed=" + (listed ? 1 : 0);
        // The AccountManager session id is sent as a cookie header line.
        String cookie = "Cookie: PHPSESSID=" + AccountManager.getInstance().sessionId;
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... args) {
                // args are the URL, the cookie and the JSON body, in the order given to
                // executeOnExecutor.
                return HttpClient.post(args[0], args[1], args[2]);
            }

            @Override
            protected void onPostExecute(String result) {
                // Any reply starting with "OK" counts as success; the share code is whatever
                // follows "OK|", else the message is empty.
                boolean success = result != null && result.startsWith("OK");
                if (callback != null) {
                    callback.onResult(success && result.startsWith("OK|") ? result.substring(3) : "", success);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, cookie, json);
        // true means the upload was started, not that it succeeded.
        return true;
    }

    // ---- intensity lists ----

    /** The game's downloaded and saved entries, favourites first (see IntensityComparator). */
    public Intensity[] getIntensities(String pkg) {
        if (pkg == null) return new Intensity[0];
        Intensity[] downloaded = readList(AppStorage.getInstance().getFile("intensity_" + pkg + ".json"));
        Intensity[] saved = readList(savedFile(pkg));
        List<String> favorites = Arrays.asList(readFavorites());
        // Downloaded entries fill the front of the array, so the index alone marks them before
        // sorting.
        Intensity[] all = Arrays.copyOf(downloaded, downloaded.length + saved.length);
        System.arraycopy(saved, 0, all, downloaded.length, saved.length);
        for (int i = 0; i < all.length; i++) {
            all[i].downloaded = i < downloaded.length;
            // Favourites are stored as author/name keys, so entries sharing both are marked
            // together.
            all[i].favorite = favorites.contains(key(all[i]));
        }
        // The flags are set before sorting, as the order puts favourites first.
        Arrays.sort(all, new IntensityComparator(Collator.getInstance()));
        return all;
    }

    /** Whether the game's list was never downloaded or is older than a day. */
    public boolean hasUpdate(String pkg) {
        Long time = settingsMap.get(pkg);
        // A game missing from settingsMap counts as due, and this class does not persist the map,
        // so a new process downloads again.
        return time == null || System.currentTimeMillis() - time > LIST_EXPIRY;
    }

    public void setFavorite(Intensity intensity, boolean favorite) {
        ArrayList<String> favorites = new ArrayList<>(Arrays.asList(readFavorites()));
        // Removing before adding keeps a key from appearing twice.
        favorites.remove(key(intensity));
        if (favorite) favorites.add(key(intensity));
        // The in-memory flag changes only when the file write succeeds.
        if (writeJson(AppStorage.getInstance().getFile("intensity_favorite.json"), favorites.toArray(new String[0]))) {
            intensity.favorite = favorite;
        }
    }

    /** Only saved entries can be deleted; downloaded ones come back with the list. */
    public boolean deleteIntensity(String pkg, Intensity intensity) {
        if (pkg == null || intensity == null || intensity.downloaded) return false;
        ArrayList<Intensity> saved = new ArrayList<>(Arrays.asList(readList(savedFile(pkg))));
        for (int i = 0; i < saved.size(); i++) {
            // Matches by author/name key and removes only the first match.
            if (key(saved.get(i)).equals(key(intensity))) {
                saved.remove(i);
                return writeJson(savedFile(pkg), saved.toArray(new Intensity[0]));
            }
        }
        return false;
    }

    /** Downloads the game's intensity list; the callback gets the game and the outcome. */
    public void downloadIntensities(final String pkg, final DetectorCallback callback) {
        final String url = SERVER + "intensity_list.php" + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel())
                + "&package=" + Uri.encode(pkg);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... args) {
                String result = HttpClient.get(url, null);
                // A null or empty reply counts as failure.
                if (TextUtils.isEmpty(result)) return false;
                try {
                    // The reply is parsed only to check it; the raw text is what gets stored, for
                    // getIntensities to read back with the same mapping.
                    if (gson.fromJson(result, Intensity[].class) == null) return false;
                } catch (RuntimeException e) {
                    return false;
                }
                return writeText(AppStorage.getInstance().getFile("intensity_" + pkg + ".json"), result);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Only a successful download resets the one-day timer.
                if (success) settingsMap.put(pkg, System.currentTimeMillis());
                if (callback != null) callback.onResult(pkg, success);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ---- weapon resources ----

    /** The offered resource version, 0 when none is known. */
    public int getResVersion() {
        return resVersionInfo == null ? 0 : resVersionInfo.version;
    }

    /**
     * Asks the server for the newest resources; success means a version newer than the installed
     * one and not skipped ("skipped_weapon_res_version") is offered in resVersionInfo.
     */
    public void checkResUpdate(final DetectorCallback callback) {
        final String url = SERVER + "weapon_version.php" + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel());
        new AsyncTask<Void, Void, ResVersionInfo>() {
            @Override
            protected ResVersionInfo doInBackground(Void... args) {
                try {
                    // Gson returns null for a null reply; a malformed one throws and maps to null
                    // as well.
                    return gson.fromJson(HttpClient.get(url, null), ResVersionInfo.class);
                } catch (RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResVersionInfo info) {
                boolean offered = false;
                // An info without a URL is ignored and the previous resVersionInfo stays.
                if (info != null && !TextUtils.isEmpty(info.url)) {
                    resVersionInfo = info;
                    android.content.SharedPreferences prefs = GameSettings.getInstance().preferences;
                    // With 12 offered and 10 installed, a skipped version of 12 gives false and
                    // one of 11 gives true.
                    offered = info.version > prefs.getInt("weapon_res_version", 0)
                            && info.version != prefs.getInt("skipped_weapon_res_version", 0);
                }
                if (callback != null) callback.onResult(null, offered);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Unpacks the resource zip (one "<game>.json" config per game) and records its version. */
    boolean unpackResources(File zip) {
        File dir = AppStorage.getInstance().getFile("weapon");
        if (!dir.exists() && !dir.mkdirs()) return false;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                // Only the entry's base name is used, so every file lands flat in the weapon
                // folder and any folder path inside the zip is dropped.
                try (OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
                    int n;
                    // Reading stops at the end of the current entry, where read returns -1.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            // Any I/O failure aborts; files already written stay and the version is not recorded.
            return false;
        }
        // Records the offered version, 0 if none is known, so checkResUpdate stops offering it.
        GameSettings.getInstance().preferences.edit().putInt("weapon_res_version", getResVersion()).apply();
        return true;
    }

    // ---- helpers ----

    /** Hands the screen detector the game's regions for this screen. */
    private void updateRegions() {
        int id = getDetectorId();
        // Without a fitting layout the id is -1 and every rect handed over is null.
        WeaponDetector.getInstance().setRegions(getSightRect(id, -1f), getSquatRect(id, -1f), getVoldemortRect(id, -1f),
                getBagRect(id, -1f), getSightChooserRect(id, -1f), getProbeRect(id, -1f, 0), getProbeRect(id, -1f, 1));
        List<Rect> zones = WeaponDetector.getInstance().aimZones;
        WeaponConfig.Layout l = layout(id);
        // reloadRect, fireModeRect and the aim zones are written under the detector's lock object,
        // so code holding that lock sees a complete set.
        synchronized (WeaponDetector.getInstance().lock) {
            WeaponDetector.getInstance().reloadRect = l == null ? null : toScreen(l, l.reload, -1f);
            WeaponDetector.getInstance().fireModeRect = l == null ? null : toScreen(l, l.fireMode, -1f);
            zones.clear();
            for (MouseConfig key : keyMappings.values()) {
                if (key.origin != null) {
                    // Each zone is a square reaching screenWidth from the mapping's origin on
                    // every side: origin (500, 300) with 80 gives (420, 220, 580, 380).
                    zones.add(new Rect(key.origin.x - key.screenWidth, key.origin.y - key.screenWidth, key.origin.x + key.screenWidth, key.origin.y + key.screenWidth));
                }
            }
        }
    }

    private void setContext(Context ctx) {
        if (ctx != null) {
            // A null context is ignored, so an earlier context stays.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    /**
     * Reads the game's config (the saved one, else the resource default). An applied intensity
     * that has expired goes back to the defaults and the config loses its lock.
     */
    private void loadGame() {
        // A staged intensity set belongs to the old config, so it is dropped.
        pendingWeapons = null;
        if (packageName == null) {
            config = null;
            defaults = null;
        } else {
            // defaults always come from the resource file, so resets go back to the downloaded
            // values even when a saved config exists.
            defaults = readJson(new File(AppStorage.getInstance().getFile("weapon"), packageName + ".json"), WeaponConfig.class);
            config = readJson(AppStorage.getInstance().getFile("weapon_" + packageName + ".json"), WeaponConfig.class);
            if (config == null) {
                config = readJson(new File(AppStorage.getInstance().getFile("weapon"), packageName + ".json"), WeaponConfig.class);
            }
            // The reset runs after defaults are loaded, since resetIntensity copies from them.
            if (config != null && config.expiry > 0 && config.expiry <= System.currentTimeMillis() / 1000) {
                resetIntensity(true, true, true);
                config.locked = false;
                config.boundAddress = null;
                config.expiry = 0;
                // Saved at once so the expired values are not read again on the next load.
                saveConfig();
            }
        }
        // A missing or non-positive resource ratio falls back to 1.
        defaultSightOffRatio = defaults != null && defaults.sightOffRatio > 0 ? defaults.sightOffRatio : 1f;
        updateNames();
    }

    private void updateNames() {
        WeaponConfig c = config;
        sightNames = names(c == null ? null : c.sights);
        buttNames = names(c == null ? null : c.butts);
        gripNames = names(c == null ? null : c.grips);
        muzzleNames = names(c == null ? null : c.muzzles);
    }

    private static String[] names(String[] list) {
        // Index 0 is always "-", so detected index i maps to name i + 1: {"A", "B"} becomes {"-",
        // "A", "B"}.
        if (list == null) return new String[]{"-"};
        String[] result = new String[list.length + 1];
        result[0] = "-";
        System.arraycopy(list, 0, result, 1, list.length);
        return result;
    }

    private static boolean isDeviceAvailable(String address) {
        Device device = Device.getInstance();
        Device.DeviceState state = device.findStateByAddress(address);
        // Needs a known state, a live connection and a device that is not unbound.
        return state != null && device.isConnected(state.id) && !state.unbound;
    }

    private WeaponConfig.WeaponInfo defaultWeapon(int id) {
        if (defaults == null || defaults.weapons == null) return null;
        for (WeaponConfig.WeaponInfo info : defaults.weapons) {
            if (info.id == id) return info;
        }
        return null;
    }

    private WeaponConfig.Layout layout(int id) {
        WeaponConfig c = config;
        // An id outside the layout list, -1 included, gives null rather than throwing.
        return c == null || c.layouts == null || id < 0 || id >= c.layouts.length ? null : c.layouts[id];
    }

    /** Landscape width and height of the screen. */
    private static int[] screenSize() {
        InputClient client = InputClient.getInstance();
        // The larger side is taken as width, so a portrait reading still gives landscape sizes:
        // 1080x2400 gives {2400, 1080}.
        return new int[]{Math.max(client.screenWidth, client.screenHeight), Math.min(client.screenWidth, client.screenHeight)};
    }

    /** Scales a layout rect to the screen; a positive scale resizes it about its centre. */
    private static Rect toScreen(WeaponConfig.Layout l, Rect r, float scale) {
        if (r == null) return null;
        int[] screen = screenSize();
        float sx = screen[0] / (float) Math.max(1, l.width);
        float sy = screen[1] / (float) Math.max(1, l.height);
        // With a 1920x1080 layout on a 2400x1080 screen, sx is 1.25 and sy 1, so a left edge of
        // 100 becomes 125.
        Rect out = new Rect(Math.round(r.left * sx), Math.round(r.top * sy), Math.round(r.right * sx), Math.round(r.bottom * sy));
        if (scale > 0) {
            int dx = Math.round(out.width() * (scale - 1) / 2);
            int dy = Math.round(out.height() * (scale - 1) / 2);
            // A negative inset grows the rect: scale 1.2 on a 100-wide rect gives dx = 10, adding
            // 10 on each side; a scale below 1 shrinks it.
            out.inset(-dx, -dy);
        }
        return out;
    }

    private float cell(String table, int a, int b, int c, int d) {
        if (a < 0 || table == null) return -1;
        try {
            // The table is parsed on every call; an index beyond its bounds throws and is caught,
            // giving -1.
            float[][][][] v = gson.fromJson(table, float[][][][].class);
            return v[a][b][c][d];
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The table with one cell set, or null when unchanged or out of range. */
    private String setCell(String table, float value, int a, int b, int c, int d) {
        try {
            float[][][][] v = gson.fromJson(table, float[][][][].class);
            // An unchanged cell returns null so callers can report no change.
            if (v[a][b][c][d] == value) return null;
            v[a][b][c][d] = value;
            return gson.toJson(v);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Multiplies every set cell (>= 0) by ratio, keeping integer tables integer. */
    private String scale(String table, float ratio) {
        // A null table or a ratio of 1 is returned untouched, without a parse.
        if (table == null || ratio == 1f) return table;
        try {
            return gson.toJson(scale(JsonParser.parseString(table), ratio));
        } catch (RuntimeException e) {
            // An unreadable table is kept as it was rather than lost.
            return table;
        }
    }

    private static JsonElement scale(JsonElement e, float ratio) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(scale(item, ratio));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            String text = e.getAsString();
            double v = e.getAsDouble();
            // Negative cells mark unset values and stay as they are.
            if (v < 0) return e;
            boolean integral = text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0;
            // A number written without point or exponent stays integral: at ratio 1.5, 12 becomes
            // 18, 12.0 becomes 18.0, and 5 becomes Math.round(7.5) = 8.
            return integral ? new JsonPrimitive(Math.round(v * ratio)) : new JsonPrimitive((float) (v * ratio));
        }
        return e;
    }

    private static String key(Intensity intensity) {
        // A null author or name appears as "null" in the key.
        return intensity.author + "/" + intensity.name;
    }

    private File savedFile(String pkg) {
        return AppStorage.getInstance().getFile("intensity_saved_" + pkg + ".json");
    }

    private Intensity[] readList(File file) {
        Intensity[] list = readJson(file, Intensity[].class);
        return list == null ? new Intensity[0] : list;
    }

    private String[] readFavorites() {
        String[] list = readJson(AppStorage.getInstance().getFile("intensity_favorite.json"), String[].class);
        return list == null ? new String[0] : list;
    }

    private <T> T readJson(File file, Class<T> type) {
        // A missing file gives null, as does any read or parse error, so callers treat both as
        // absent.
        if (file == null || !file.exists()) return null;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return gson.fromJson(in, type);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean writeJson(File file, Object value) {
        return writeText(file, gson.toJson(value));
    }

    private static boolean writeText(File file, String text) {
        File dir = file.getParentFile();
        // Creates the parent folder first; the file is overwritten, not appended.
        if (dir != null && !dir.exists() && !dir.mkdirs()) return false;
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
