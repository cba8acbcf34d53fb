package com.ixvivel.game.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import com.ixvivel.game.device.AppManager;
import com.ixvivel.game.device.AutoGrabGameTask;
import com.ixvivel.game.device.ExtendVisionRegionTask;
import com.ixvivel.game.device.MotionSensorManager;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.NameNormalizer;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.KeyCodeUtil;
import com.ixvivel.input.api.WeaponConfig;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import capture.CaptureMode;
import codec.ConfigCodec;
import files.FileNames;
import kalman.KalmanFilter;
import matrix.Matrix;
import app.crosshair.settings.SettingsDatabase;
import textutil.ConfigConverter;

/**
 * Holds the current game (the author field, set by setGame), the saved and downloaded config lists
 * keyed by game name, and pushes the current game's key mappings to connected devices.
 */
public final class GameConfig {

    public String author = "";
    public String description = "";

    public int mode = 0;
    public boolean enabled = false;
    public boolean joystickEnabled = false;
    public MacroListener listCallback = null;
    public boolean configLoading = false;

    public MacroListener configDownloadCallback = null;

    public final HashMap<String, Config[]> downloadedConfigs = new HashMap<>();
    public final HashMap configTimesByName = new HashMap<>();
    public final HashMap<String, Config[]> savedConfigs = new HashMap<>();

    /**
     * Flipped on every updateKeyBinding call, so the touch-size scaling of the joystick radius
     * applies only on every other call.
     */
    public boolean dirty = false;

    public static class Config {
        public String boundAddress;
        public boolean downloaded;
        public boolean favorite;
        public int locked;
        public int format;

        public String md5;
        public String date;
        public String data;

        public String name;
        public String icon;
        public String description;

        public String author;
        @Hu3bcub5.AUx_2("package")
        public String packageName;
        public String resolution;
        @Hu3bcub5.AUx_2("app_name")
        public String appName;
        public String deviceName;
    }

    /**
     * Returns the first mapping in the current game's profile for this device whose mode resolves
     * to exactly one key code equal to keyCode. Returns null when the game is not in the database,
     * there is no profile, or nothing matches.
     */
    public final MouseConfig findButtonByKey(int keyCode, int deviceIndex) {
        String description = this.author;
        SettingsDatabase settingsDatabase = SettingsDatabase.getInstance();
        if (settingsDatabase.hasGame(description)) {
            Device device = Device.getInstance();
            int profileIndex = settingsDatabase.findProfileIndex(device.getKey(deviceIndex), device.getAddress(deviceIndex), description);
            if (profileIndex >= 0) {
                for (MouseConfig mouseConfig : (ArrayList<MouseConfig>) settingsDatabase.getMappings(profileIndex)) {
                    List<Byte> keyCodes = KeyCodeUtil.getKeyCodes(deviceIndex, mouseConfig.mode);
                    if ((keyCodes.size() == 1) && (keyCodes.get(0).byteValue() == keyCode)) {
                        return mouseConfig;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Result order before sorting: saved configs for deviceType, then saved configs for each
     * compatible device in list order, then downloaded configs for deviceType only. Downloaded
     * configs of compatible devices are never included. The sort below reorders everything, and
     * Collections.sort is stable, so this order survives only among entries that compare equal.
     * Every config's deviceName must be non-null.
     */
    public final Config[] getConfigs(String description, String deviceType, boolean fuzzyMatch) {
        ArrayList<Config> result = new ArrayList<>();
        HashMap<String, Config[]> saved = this.savedConfigs;
        Config[] savedList;
        // Fuzzy matching merges the configs of every key whose normalized form equals the
        // normalized description. Their order follows HashMap iteration, which is unspecified.
        if (fuzzyMatch) {
            NameNormalizer normalizer = NameNormalizer.getInstance();
            String normalized = normalizer.normalize(description);
            ArrayList<Config> matches = new ArrayList<>();
            for (String key : saved.keySet()) {
                if (normalized.equals(normalizer.normalize(key))) {
                    Config[] configs = saved.get(key);
                    if (configs != null) {
                        matches.addAll(Arrays.asList(configs));
                    }
                }
            }
            savedList = new Config[matches.size()];
            matches.toArray(savedList);
        } else {
            savedList = saved.get(description);
        }
        if (savedList != null) {
            for (Config config : savedList) {
                if (config.deviceName.equals(deviceType)) {
                    result.add(config);
                }
            }

            // Configs of compatible devices follow the device's own configs
            ArrayList<String> compatibleDevices = new ArrayList<>();
            // An unlisted device type stays at -1 and gets no compatible devices, so only its
            // exact matches are returned.
            int group = -1;
            switch (deviceType) {
                case "RAWM Qwerty":
                    group = 0;
                    break;
                case "RAWM Shell Lite":
                    group = 1;
                    break;
                case "M20":
                    group = 2;
                    break;
                case "S30":
                    group = 3;
                    break;
                case "Anying GT2":
                    group = 4;
                    break;
                case "Anying GT3":
                    group = 5;
                    break;
                case "RAWM Shell":
                    group = 6;
                    break;
                default:
                    break;
            }

            switch (group) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                    compatibleDevices.add("RAWM Shell");
                    compatibleDevices.add("RAWM Shell Lite");
                    compatibleDevices.add("Anying GT2");
                    compatibleDevices.add("Anying GT3");
                    compatibleDevices.add("RAWM Qwerty");
                    // Removing the device's own name keeps its configs from being added twice.
                    compatibleDevices.remove(deviceType);
                    break;
                case 2:
                    compatibleDevices.add("RAWM Aeolus mini");
                    compatibleDevices.add("M20");
                    compatibleDevices.remove(deviceType);
                    break;
                case 3:
                    compatibleDevices.add("RAWM Edge");
                    compatibleDevices.add("S30");
                    compatibleDevices.remove(deviceType);
                    break;
                default:
                    break;
            }

            for (String compatibleDevice : compatibleDevices) {
                for (Config config : savedList) {
                    if (config.deviceName.equals(compatibleDevice)) {
                        result.add(config);
                    }
                }
            }
        }
        HashMap<String, Config[]> downloaded = this.downloadedConfigs;
        Config[] downloadedList;
        if (fuzzyMatch) {
            NameNormalizer normalizer = NameNormalizer.getInstance();
            String normalized = normalizer.normalize(description);
            ArrayList<Config> matches = new ArrayList<>();
            for (String key : downloaded.keySet()) {
                if (normalized.equals(normalizer.normalize(key))) {
                    Config[] configs = downloaded.get(key);
                    if (configs != null) {
                        matches.addAll(Arrays.asList(configs));
                    }
                }
            }
            downloadedList = new Config[matches.size()];
            matches.toArray(downloadedList);
        } else {
            downloadedList = downloaded.get(description);
        }
        if (downloadedList != null) {
            for (Config config : downloadedList) {
                if (config.deviceName.equals(deviceType)) {
                    result.add(config);
                }
            }
        }
        // Favorites come first, sorted by name with the collation rules for Locale.CHINA. All
        // other configs are sorted by date.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(result, new Comparator<Config>() {
            @Override
            public int compare(final Config config, final Config other) {
                final boolean favorite = config.favorite;
                final boolean otherFavorite = other.favorite;
                if (favorite && !otherFavorite) {
                    return -1;
                }
                if (!favorite && otherFavorite) {
                    return 1;
                }
                if (favorite) {
                    return collator.compare(config.name, other.name);
                }
                // Newer configs first
                return other.date.compareTo(config.date);
            }
        });
        Config[] sorted = new Config[result.size()];
        result.toArray(sorted);
        return sorted;
    }

    /**
     * The auto-grab task is queued with the new target before author is replaced. The detector is
     * notified only when the name changes, ignoring case.
     */
    public final void setGame(String target) {
        AppManager appManager = AppManager.getInstance();
        String description = this.description;
        ThreadPoolExecutor executor = AppManager.executor;
        DebugLog.debug("InputClient: autoGrabGame, queue size = " + executor.getQueue().size());
        executor.submit(new AutoGrabGameTask(appManager, target, description));

        if (!target.equalsIgnoreCase(this.author)) {
            WeaponDetectorClient.getInstance().onGameChanged(target, false, false);
        }

        this.author = target;
        // The capture mode is always recomputed from the target, even when the game is unchanged.
        this.mode = CaptureMode.forGame(target);
    }

    /**
     * Checks every device from iterateDevices(2, false). Devices without a profile for the current
     * game are skipped. Returns true at the first mapping with mappingIndex 0, invertAxis 0 or 1,
     * and offsetX 1, and false when there is none.
     */
    public final boolean hasJoystickBinding() {
        String target = this.author;
        SettingsDatabase db = SettingsDatabase.getInstance();

        Iterator iterator = ConfigConverter.iterateDevices(2, false);
        while (true) {
            Device.DeviceState configId;
            int profileIndex;

            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                configId = (Device.DeviceState) iterator.next();
                profileIndex = db.findProfileIndex(configId.key, configId.address, target);
            } while (profileIndex < 0);

            for (Object mouseConfig : db.getMappings(profileIndex)) {
                MouseConfig mapping = (MouseConfig) mouseConfig;
                if ((mapping.mappingIndex == 0) && (mapping.invertAxis == 0 || mapping.invertAxis == 1) && (mapping.offsetX == 1)) {
                    return true;
                }
            }
        }
    }

    /**
     * Resends the first "JOYSTICK" mapping of the current game's profile for this device. Nothing
     * is written when there is no device state, no profile, or no such mapping.
     */
    public final void updateKeyBinding(Context context, int deviceIndex) {
        this.dirty = !this.dirty;

        Device device = Device.getInstance();
        Device.DeviceState deviceState = device.getDeviceState(deviceIndex);
        MouseConfig navigatedItem = null;

        if (deviceState != null) {
            String target = GameConfig.getInstance().author;
            int profileIndex = -1;

            if (SettingsDatabase.getInstance().hasGame(target)) {
                profileIndex = SettingsDatabase.getInstance().findProfileIndex(deviceState.key, deviceState.address, target);
            }

            if (profileIndex >= 0) {
                Iterator iterator = SettingsDatabase.getInstance().getMappings(profileIndex).iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        navigatedItem = (MouseConfig) iterator.next();
                        if (navigatedItem.mode.equals("JOYSTICK")) {
                            break;
                        }
                    } else {
                        navigatedItem = null;
                        break;
                    }
                }
            }
        }

        if (navigatedItem != null) {
            AppManager appManager = AppManager.getInstance();

            byte keyCode = KeyCodeUtil.getKeyCode(deviceIndex, navigatedItem.profileKey);
            float originDp = navigatedItem.screenWidth;

            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            // screenWidth is treated as a dp radius, truncated to int. For example, 60 dp at
            // density 2.75 gives 165 px.
            int originPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, originDp, metrics);

            ArrayList navigateKeys = new ArrayList();
            Device.DeviceConfig deviceConfig = device.getDeviceConfig(deviceState.key);
            // When the device config lacks "MOUSE" support, an empty navigate-key list is sent. A
            // macroCount of 0 or 1 selects a set of key names, and a null name becomes key code 0.
            if (deviceConfig != null && deviceConfig.isKeySupported("MOUSE")) {
                int macroCount = navigatedItem.macroCount;
                if (macroCount == 0 || macroCount == 1) {
                    String[] keyNames = deviceConfig.getNavigateKeyNames(macroCount);
                    for (String keyName : keyNames) {
                        navigateKeys.add(keyName != null ? KeyCodeUtil.getKeyCode(deviceIndex, keyName) : (byte) 0);
                    }
                } else {
                    // Navigation is done by the mouse, so no navigate keys are sent
                    navigateKeys.add((byte) 0);
                    navigateKeys.add((byte) 0);
                    navigateKeys.add((byte) 0);
                    navigateKeys.add((byte) 0);
                    appManager.setNavigateByMouse(deviceIndex, navigatedItem.macroDelay, true);
                }
            }

            Point originPoint = navigatedItem.origin;

            // In simple touch mode the key is dropped and, when toggled, the radius is scaled
            if (navigatedItem.touchMode == 1 && keyCode != 0) {
                if (this.dirty) {
                    // Multiplying before dividing keeps integer precision. For example, 165 px
                    // with touchSize 80 gives 165 * 80 / 100 = 132.
                    originPx = originPx * navigatedItem.touchSize / 100;
                }
                keyCode = 0;
            }

            // The byte casts keep only the low 8 bits, so values above 127 arrive as negative
            // bytes.
            appManager.writeTapCommand(
                    deviceIndex,
                    KeyCodeUtil.getKeyCodes(deviceIndex, navigatedItem.mode),
                    originPoint,
                    originPx,
                    (byte) navigatedItem.zoom,
                    (byte) navigatedItem.zoomMin,
                    keyCode,
                    (byte) navigatedItem.touchSize,
                    navigateKeys,
                    navigatedItem.macroFlags == 1,
                    (byte) navigatedItem.macroRepeat
            );
        }

        // Runs even when no joystick mapping was written.
        WeaponDetectorClient.getInstance().refreshBindings();
    }

    /**
     * Writes every saved config for the name as a JSON array, encoded by ConfigCodec, into the
     * "saved" directory. A name with no list writes nothing. Each config's data must be JSON
     * object text. Errors are printed and not propagated.
     */
    public final void saveConfigs(final String name) {
        try {
            final Config[] configs = savedConfigs.get(name);
            if (configs != null) {
                AppStorage storage = AppStorage.getInstance();
                final File file;
                String fileName = FileNames.toFileName(name, ".c");
                if (fileName == null) {
                    file = storage.getDirectory("saved");
                } else {
                    file = new File(storage.getDirectory("saved"), fileName);
                }
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    final JSONArray configArray = new JSONArray();
                    for (int i = 0; i < configs.length; i++) {
                        configArray.put(new JSONObject(configs[i].data));
                    }
                    outputStream.write(ConfigCodec.getInstance().encode(configArray.toString()).getBytes());
                    outputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Skipped only when both the global suspend flag and this device's suspend state are set. A
     * null list does nothing at all.
     */
    public final void applyInputRegions(Context context, List<MouseConfig> list, int index) {
        Device device = Device.getInstance();
        if ((!device.suspended) || (!device.getDeviceState(index).isSuspended())) {
            if (list != null) {
                AppManager appManager = AppManager.getInstance();
                WeaponDetectorClient detectorClient = WeaponDetectorClient.getInstance();
                appManager.setParams();
                // Touch reset and per-key actions are sent only while the detector is not running.
                // If several JOYSTICK mappings exist, the last one supplies the rect and
                // macroCount. Without one, -1 and a null rect are sent.
                if (!detectorClient.isRunning()) {
                    appManager.resetTouch(index, "NONE");

                    int joystickMacroCount = -1;
                    Rect joystickRect = null;

                    for (MouseConfig mouseConfig : list) {
                        if (!mouseConfig.hasVirtualMode()) {
                            // keyTest is 1 when no other mapping in the list conflicts with this
                            // mapping's mode.
                            boolean keyTest = !hasConflictingKey(mouseConfig.mode, list, index);
                            sendKeyActions(context, mouseConfig, keyTest ? 1 : 0, index);
                            if ("JOYSTICK".equalsIgnoreCase(mouseConfig.mode)) {
                                Point point = mouseConfig.origin;
                                int dpValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mouseConfig.screenWidth, context.getResources().getDisplayMetrics());
                                // A square around the origin. For example, origin (300, 700) with
                                // radius 165 gives (135, 535, 465, 865).
                                joystickRect = new Rect(point.x - dpValue, point.y - dpValue, point.x + dpValue, point.y + dpValue);
                                joystickMacroCount = mouseConfig.macroCount;
                            }
                        }
                    }

                    appManager.sendDeviceKeys(index, joystickMacroCount);
                    appManager.setDPadMode(joystickRect, GameSettings.getInstance().preferences.getBoolean("dpad_mode", false));
                }
                // The joystick-bound state is set before detection starts, so a newly started
                // detector sees it.
                detectorClient.setJoystickBound(hasJoystickBinding());
                if (!detectorClient.isRunning()) {
                    detectorClient.startDetection(context, index);
                }
                detectorClient.configure(context, index);

                AppManager shortcutManager = AppManager.getInstance();
                for (WeaponConfig.WeaponInfo weaponInfo : detectorClient.getWeapons()) {
                    if (!TextUtils.isEmpty(weaponInfo.shortcut)) {
                        ArrayList keyCodes = new ArrayList<>();
                        // Shortcut names are joined by "_". Names that resolve to code 0 are
                        // dropped, and a weapon with no resolved keys sends nothing.
                        for (String shortcut : weaponInfo.shortcut.split("_")) {
                            byte keyCode = KeyCodeUtil.getKeyCode(index, shortcut);
                            if (keyCode != 0) {
                                keyCodes.add(Byte.valueOf(keyCode));
                            }
                        }
                        if (!keyCodes.isEmpty()) {
                            int weaponId = weaponInfo.id;
                            // Ids from 1000 on are sent with the high bit set
                            if (weaponId >= 1000) {
                                weaponId = weaponId - 1000;
                                weaponId |= 0x80;
                            }
                            shortcutManager.writeTouchCommand(index, keyCodes, (byte) 2, (byte) 38, (byte) weaponId, new ArrayList<>(), (byte) 0);
                        }
                    }
                }

                MotionSensorManager motionSensors = MotionSensorManager.getInstance();
                String game = this.author;
                SettingsDatabase settingsDatabase = SettingsDatabase.getInstance();
                Iterator devices = ConfigConverter.iterateDevices(2, false);
                // Motion sensors are enabled when any device's profile has a mapping with
                // mappingIndex 0 and either invertAxis 7 or releaseDelay 1.
                boolean flag = false;
                outer:
                while (devices.hasNext()) {
                    Device.DeviceState deviceState = (Device.DeviceState) devices.next();
                    int profileIndex = settingsDatabase.findProfileIndex(deviceState.key, deviceState.address, game);
                    if (profileIndex < 0) {
                        continue;
                    }
                    for (MouseConfig mapping : (ArrayList<MouseConfig>) settingsDatabase.getMappings(profileIndex)) {
                        if ((mapping.mappingIndex == 0) && ((mapping.invertAxis == 7) || (mapping.releaseDelay == 1))) {
                            flag = true;
                            break outer;
                        }
                    }
                }
                // Listeners are registered or unregistered only when the state changes, so
                // repeated calls do not register them twice.
                if (flag != motionSensors.enabled) {
                    motionSensors.enabled = flag;

                    SensorEventListener fusedListener = motionSensors.fusedListener;
                    SensorEventListener secondaryListener = motionSensors.secondaryListener;
                    SensorEventListener primaryListener = motionSensors.primaryListener;
                    if (flag) {
                        MotionSensorManager.KalmanTracker tracker = motionSensors.kalmanTracker;
                        try {
                            tracker.filter = new KalmanFilter();
                            tracker.measurement = new Matrix(2, 1);
                            // Constant-velocity form with a time step of 1: the four states hold
                            // two positions and two velocities, and each position gains its
                            // velocity.
                            double[][] transition = {{1.0, 0.0, 1.0, 0.0}, {0.0, 1.0, 0.0, 1.0}, {0.0, 0.0, 1.0, 0.0},
                                    {0.0, 0.0, 0.0, 1.0}};
                            tracker.filter.transitionMatrix = new Matrix(transition);
                            KalmanFilter filter = tracker.filter;
                            Matrix covariance = filter.errorCovariance;
                            int rows = covariance.rows;
                            int columns = covariance.columns;
                            // Reset the error covariance to the identity matrix
                            Matrix identity = new Matrix(rows, columns);
                            for (int row = 0; row < rows; row++) {
                                for (int column = 0; column < columns; column++) {
                                    identity.data[row][column] = row == column ? 1.0 : 0.0;
                                }
                            }
                            filter.errorCovariance = identity;
                        } catch (Exception e) {
                            // A setup failure is only logged, and the listeners are still
                            // registered.
                            DebugLog.error("KalmanFilter initial error", e);
                        }
                        if (motionSensors.fusedSensor != null) {
                            // Clearing the last timestamp and values keeps the first event after
                            // enabling from using values left from an earlier session.
                            motionSensors.lastTimestamp = 0L;
                            Arrays.fill(motionSensors.lastValues = new float[3], 0.0F);
                            motionSensors.sensorManager.registerListener(fusedListener, motionSensors.fusedSensor, 4, 1);
                        } else {
                            Sensor primarySensor = motionSensors.primarySensor;
                            if (primarySensor != null) {
                                motionSensors.sensorManager.registerListener(primaryListener, primarySensor, 1, 1);
                            }
                            Sensor secondarySensor = motionSensors.secondarySensor;
                            if (secondarySensor != null) {
                                motionSensors.sensorManager.registerListener(secondaryListener, secondarySensor, 2, 1);
                            }
                        }
                    } else {
                        // Unregistering follows the same fused-or-separate choice as registering.
                        boolean hasFusedSensor = motionSensors.fusedSensor != null;
                        SensorManager manager = motionSensors.sensorManager;
                        if (hasFusedSensor) {
                            manager.unregisterListener(fusedListener);
                        } else {
                            manager.unregisterListener(primaryListener);
                            motionSensors.sensorManager.unregisterListener(secondaryListener);
                        }
                    }
                }
                // Queued at the end of every call that received a non-null list.
                ThreadPoolExecutor executor = AppManager.executor;
                DebugLog.debug("InputClient: setExtendVisionRegion, queue size = " + executor.getQueue().size());
                executor.submit(new ExtendVisionRegionTask(appManager));
                return;
            }
        }
    }

    /**
     * Applies s to every device returned by iterateDevices(2, false), by device id.
     */
    public final void sendKeyToDevices(final Context context, final String s) {
        Iterator iterator = ConfigConverter.iterateDevices(2, false);
        while (iterator.hasNext()) {
            applyDeviceConfig(context, ((Device.DeviceState) iterator.next()).id, s);
        }
    }
}
