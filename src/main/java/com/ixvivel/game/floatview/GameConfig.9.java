package com.ixvivel.game.floatview;

import android.content.Context;
import android.os.AsyncTask;

import com.miracletek.game.R;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.HttpClient;
import com.ixvivel.game.util.UrlBuilder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import codec.ConfigDecoder;
import config.CaptureMode;
import helpers.ConfigConverter;
import app.crosshair.settings.SettingsDatabase;
import settings.WeaponPreset;

/**
 * This holds config and macro lists per package, plus the in-flight flags and callbacks for server
 * calls. Each busy flag is set when its task starts and pairs with one callback field.
 */
public final class GameConfig {

    public static GameConfig instance;
    public String[] favoriteConfigMd5s;
    public boolean enabled = false;
    public Callback configCallback = null;
    public boolean joystickEnabled = false;
    public Callback listCallback = null;
    public boolean configLoading = false;
    public Callback configDownloadCallback = null;
    public boolean requestPending = false;
    public Callback requestCallback = null;
    public Callback resultCallback = null;
    public long timestamp = 0L;
    public HotQuestion[] hotQuestions = null;
    public HotQuestion[] localHotQuestions = null;
    public final HashMap macrosByName = new HashMap<>();
    public final HashMap downloadedConfigs = new HashMap<>();
    public final HashMap savedConfigs = new HashMap<>();
    public Config[] configs = null;
    public boolean configLoaded = false;
    public Callback configCallback2 = null;
    public boolean initialized = false;
    public int currentIndex = 0;

    public interface Callback {

        void onResult(String message, boolean success);
    }

    public static class Macro {

        @Hu3bcub5.AUx_2("app_name")
        public String appName;
        public String md5;
        public String name;
        public String resolution;
        public String style;
        @Hu3bcub5.AUx_2("package")
        public String packageName;
        public String author;
        public String anchored;
        public String date;
        public String data;
        public String description;

        public int format;
        public int locked;
        public boolean favorite;
        public boolean downloaded;
        public String boundAddress;
    }

    /**
     * data, md5, favorite and downloaded are set after parsing by loadConfigs and addConfig.
     */
    public static class Config {

        public String date;
        public String md5;
        public String name;
        public String icon;
        public String resolution;
        @Hu3bcub5.AUx_2("package")
        public String packageName;

        @Hu3bcub5.AUx_2("app_name")
        public String appName;
        public String author;

        public String deviceName;
        public String description;
        public String data;
        public String boundAddress;

        public boolean favorite;
        public int format;
        public int locked;
        public boolean downloaded;
    }

    public static final class ConfigUploadTask extends AsyncTask<String, Void, String> {

        @Override
        public final String doInBackground(String... params) {
            // params are the URL, the header line and the body, in that order.
            return HttpClient.post(params[0], params[1], params[2]);
        }

        @Override
        public final void onPostExecute(String result) {
            // The in-flight flag is cleared before the callback runs, so the callback may start
            // another upload. success needs only the "OK" prefix. message is the text after "OK|",
            // so "OK|12" gives "12", while plain "OK" gives success with an empty message.
            GameConfig owner = this.owner;
            owner.configLoaded = false;
            if (owner.configCallback2 != null) {
                boolean success = result.startsWith("OK");
                String message = result.startsWith("OK|") ? result.substring("OK|".length()) : "";
                owner.configCallback2.onResult(message, success);
            }
        }

        public final GameConfig owner;
        
        public ConfigUploadTask(GameConfig owner) {
            super();
            this.owner = owner;
        }
    }

    public static final class ConfigRequestTask extends AsyncTask<String, Void, String> {

        @Override
        public final String doInBackground(String... params) {
            return HttpClient.post(params[0], params[1], params[2]);
        }

        @Override
        public final void onPostExecute(String result) {
            // This follows the same contract as ConfigUploadTask, but clears the request flag that
            // guards addMacro.
            GameConfig owner = this.owner;
            owner.enabled = false;
            if (owner.configCallback != null) {
                boolean success = result.startsWith("OK");
                String message = result.startsWith("OK|") ? result.substring("OK|".length()) : "";
                owner.configCallback.onResult(message, success);
            }
        }

        public final GameConfig owner;
        
        public ConfigRequestTask(GameConfig owner) {
            super();
            this.owner = owner;
        }
    }

    public final void applyDeviceConfig(Context context, int deviceIndex, String packageName) {
        // An empty package name does nothing.
        if (packageName.isEmpty()) return;

        Device device = Device.getInstance();
        Device.DeviceState state = Device.getInstance().findState(deviceIndex);
        // For these device kinds only the "MOUSE_GAME_PACKAGE_NAME" package gets a config. Any
        // other package returns without touching the database.
        if (state.isMouse2() || state.isSpecialType()) {
            HashMap modes = CaptureMode.modes;
            if (!"MOUSE_GAME_PACKAGE_NAME".equals(packageName)) return;
        }

        SettingsDatabase db = SettingsDatabase.getInstance();
        String configKey = device.getConfigKey(deviceIndex);
        List<MouseConfig> parsedKeys = null;
        int profileId = -1;

        if (db.hasPackage(packageName)) {
            profileId = db.findGameId(configKey, device.getAddress(deviceIndex), packageName);
        } else {
            db.addPackage(packageName);
        }

        // profileId is still -1 when the package was just added, or when no profile is bound to
        // this key, address and package. In that case this branch builds and binds a new default
        // profile.
        if (profileId >= 0) {
            parsedKeys = db.loadMappings(profileId);
        } else {
            Device.DeviceConfig deviceConfig = device.findConfig(configKey);
            // The name is the default label plus the device display name, then a suffix. Devices
            // that support mouse over both Bluetooth and USB get the connection type (type 0 is
            // Bluetooth, 1 is USB, any other adds nothing). Otherwise an unbound device gets the
            // unbound label.
            String profileName = context.getString(R.string.default_config) + "-" + deviceConfig.getDisplayMame();

            if (deviceConfig.isKeySupported("MOUSE") && deviceConfig.isBothBtUsbSupported()) {
                if (device.findState(deviceIndex).type == 0) {
                    profileName = ConfigConverter.newBuilder(profileName, "-").append(context.getString(R.string.device_connection_bluetooth_s)).toString();
                } else if (device.findState(deviceIndex).type == 1) {
                    profileName = ConfigConverter.newBuilder(profileName, "-").append(context.getString(R.string.device_connection_usb_s)).toString();
                }
            } else if (device.findState(deviceIndex).unbound) {
                profileName = ConfigConverter.newBuilder(profileName, "-").append(context.getString(R.string.unbound_mode)).toString();
            }

            profileId = (int) db.insertProfile(configKey, packageName, profileName, 0, "", "");
            db.updateBinding(profileId, configKey, device.getAddress(deviceIndex), packageName);

            if (this.configs != null) {
                Config[] configs = this.configs;
                int i = 0;
                int length = configs.length;
                while (true) {
                    if (i >= length) break;
                    Config config = configs[i];
                    // The first bundled config whose package matches, and whose device name equals
                    // the config key ignoring case, supplies the mappings. When none matches,
                    // parsedKeys stays null and the new profile gets no keys.
                    if (config.packageName.equals(packageName) && configKey.equalsIgnoreCase(config.deviceName)) {
                        parsedKeys = parseKeys(config.data);
                        break;
                    }
                    i++;
                }
            }

            if (parsedKeys != null) {
                WeaponPreset weaponPreset = new WeaponPreset();
                weaponPreset.packageName = packageName;
                weaponPreset.profileId = profileId;
                WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
                boolean isSameGame = packageName.equals(weaponDetectorClient.packageName);
                boolean isDetecting = weaponDetectorClient.isEnabled();

                for (MouseConfig key : parsedKeys) {
                    // Keys with a virtual mode take the origin of the first mapping already stored
                    // for this package and mode.
                    if (key.hasVirtualMode()) {
                        ArrayList<MouseConfig> existingKeys = db.findMappings(packageName, key.mode);
                        if (!existingKeys.isEmpty()) {
                            key.origin = existingKeys.get(0).origin;
                        }
                    }

                    // A mapping on index 1 falls back to index 0 when the weapon detector is set
                    // to this same game but is not currently detecting.
                    if (key.mappingIndex == 1 && isSameGame && !isDetecting) {
                        key.mappingIndex = 0;
                    }

                    weaponPreset.addMouseConfig(key);
                    // This is saved once per key, and each save carries the preset holding every
                    // key added so far.
                    db.saveMapping(weaponPreset);
                }
            }
        }

        HashMap modes2 = CaptureMode.modes;
        // The key map command is sent only for this package, and only when its profile holds at
        // least one key. profileId may come from an existing profile or from the one just created.
        if (packageName.equals("MOUSE_GAME_PACKAGE_NAME")) {
            int keyCount = db.getKeyCount(profileId);
            if (keyCount > 0) {
                InputClient.getInstance().writeKeyMapCommand(deviceIndex, keyCount, 0, 0, null, null, 255, 255, null, 255, 127, 255, 255);
            }
        }

        // parsedKeys is null when a new profile found no matching bundled config.
        applyInputRegions(context, parsedKeys, deviceIndex);
    }

    public final boolean addMacro(Context context, String packageName, MouseConfig rootConfig, String name,
            String resolution, String style, String profileName, String folderName, boolean isLocal, boolean isShared, boolean isShared2,
            boolean isShared3, boolean isShared4, Callback callback) {
        String json = exportConfig(context, packageName, rootConfig, name, resolution, style, profileName, folderName, isShared3);
        // A null or empty export returns false without calling back.
        if (json != null) {
            if (!json.isEmpty()) {
                InputClient inputClient = InputClient.getInstance();
                // When isLocal is false, the macro is stored here and the callback runs
                // synchronously. Otherwise the macro is posted to the server.
                if (!isLocal) {
                    Macro macro = (Macro) ConfigConverter.fromJson(Macro.class, json);
                    macro.data = json;
                    macro.downloaded = false;
                    // The md5 of the exported JSON identifies the macro and decides its favorite
                    // flag.
                    macro.md5 = DebugLog.computeMd5(json);
                    macro.favorite = isFavoriteMacro(macro.md5);
                    HashMap<String, Macro[]> hashMap = this.macrosByName;
                    Macro[] macros = hashMap.get(packageName);
                    if (macros == null) {
                        macros = new Macro[0];
                    }
                    // The array grows by one, so two stored macros become three with the new one
                    // last. The list is then persisted for this package.
                    Macro[] macroArr = new Macro[macros.length + 1];
                    for (int i = 0; i < macros.length; i++) {
                        macroArr[i] = macros[i];
                    }
                    macroArr[macros.length] = macro;
                    hashMap.put(packageName, macroArr);
                    saveMacros(packageName);
                    callback.onResult(null, true);
                    return true;
                }
                // Only one macro request runs at a time. While one is pending this returns false,
                // and the callback is neither kept nor called.
                if (!this.enabled) {
                    this.enabled = true;
                    this.configCallback = callback;
                    (new ConfigRequestTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{UrlBuilder.buildRequestUrl(inputClient.screenWidth, inputClient.screenHeight, packageName, isShared, null, isShared2, isShared4), "Cookie: PHPSESSID=" + AccountManager.getInstance().sessionId, json});
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean fetchConfigs(Context context, String packageName, Callback callback) {
        String packageName2;
        // A download already in progress makes this return false. The callback is kept only for
        // the call that starts a download.
        if (this.configLoading) {
            return false;
        }
        this.configLoading = true;
        this.configDownloadCallback = callback;
        // A null package is sent as an empty package, both to the task and in the URL.
        if (packageName == null) {
            packageName2 = "";
        } else {
            packageName2 = packageName;
        }
        InputClient inputClient = InputClient.getInstance();
        (new DownloadConfigTask(context, this, packageName2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{UrlBuilder.buildConfigUrl(context, null, inputClient.screenWidth, inputClient.screenHeight, packageName2, false, null, false, false)});
        return true;
    }

    public final boolean addConfig(Context context, String packageName, ArrayList list, String name,
            String resolution, String style, String profileName, String folderName, boolean isLocal,
            boolean isShared, boolean isShared2, boolean isShared3, boolean isShared4, boolean isShared5, Callback callback) {
        String json = buildConfigJson(context, packageName, list, name, resolution, style, profileName, folderName, isShared3, isShared5);
        if (json != null) {
            if (!json.isEmpty()) {
                InputClient inputClient = InputClient.getInstance();
                if (!isLocal) {
                    Config config = (Config) ConfigConverter.fromJson(Config.class, json);
                    config.data = json;
                    config.downloaded = false;
                    config.md5 = DebugLog.computeMd5(json);
                    config.favorite = isFavoriteConfig(config.md5);
                    HashMap<String, Config[]> hashMap = this.savedConfigs;
                    Config[] configArr = hashMap.get(packageName);
                    if (configArr == null) {
                        configArr = new Config[0];
                    }
                    Config[] configArr2 = new Config[configArr.length + 1];
                    System.arraycopy(configArr, 0, configArr2, 0, configArr.length);
                    configArr2[configArr.length] = config;
                    hashMap.put(packageName, configArr2);
                    saveConfigs(packageName);
                    callback.onResult(null, true);
                    return true;
                }
                // Only one config upload runs at a time, and the flag is cleared in
                // ConfigUploadTask.onPostExecute. A busy call returns false without calling back.
                if (!this.configLoaded) {
                    this.configLoaded = true;
                    this.configCallback2 = callback;
                    (new ConfigUploadTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{UrlBuilder.buildConfigUrl(context, folderName, inputClient.screenWidth, inputClient.screenHeight, packageName, isShared, null, isShared2, isShared4), "Cookie: PHPSESSID=" + AccountManager.getInstance().sessionId, json});
                    return true;
                }
            }
        }
        return false;
    }

    public final void fetchMacroList(Context context, String packageName, Callback Callback) {
        // While a list fetch is pending, further calls are ignored and their callbacks dropped.
        if (!this.joystickEnabled) {
            this.joystickEnabled = true;
            this.listCallback = Callback;
            InputClient inputClient = InputClient.getInstance();
            (new MacroDownloadTask(context, this, packageName)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{UrlBuilder.buildRequestUrl(inputClient.screenWidth, inputClient.screenHeight, packageName, false, null, false, false)});
        }
    }

    public final void loadConfigs() {
        FileInputStream fis;
        String arrayData;
        Config[] configArr;
        AppStorage appStorage = AppStorage.getInstance();
        File defaultDir = appStorage.getFile(null);
        // A failure to create the directory is only logged. listFiles below then returns null and
        // the loop is skipped.
        if (!defaultDir.exists() && !defaultDir.mkdirs()) {
            DebugLog.warn("cannot create download config directory");
        }
        fis = null;
        // This starts empty, so a missing or unreadable favorites file leaves an empty list.
        // Favorites are read before any config, so every isFavoriteConfig call below comes after
        // this.
        this.favoriteConfigMd5s = new String[0];
        try {
            File favoriteFile = appStorage.getFile("favorite.cfg");
            if (favoriteFile.exists()) {
                fis = new FileInputStream(favoriteFile);
                // The whole file is read in one call into a buffer sized by available(), and
                // bytesRead bounds the string.
                byte[] buffer = new byte[fis.available()];
                int bytesRead = fis.read(buffer);
                arrayData = new String(buffer, 0, bytesRead, StandardCharsets.UTF_8);
                Hu397u3bc.coN_2 reader = new Hu397u3bc.coN_2(new StringReader(arrayData));
                reader.µΡ = true;
                this.favoriteConfigMd5s = (String[]) new Hub5P.ub5u397u3bc_2().if_(reader, String[].class);
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            throw th;
        }
        fis = null;
        try {
            File defaultFile = appStorage.getFile("default.c");
            if (defaultFile.exists()) {
                fis = new FileInputStream(defaultFile);
                byte[] buffer = new byte[fis.available()];
                int bytesRead = fis.read(buffer);
                arrayData = new String(buffer, 0, bytesRead, StandardCharsets.UTF_8);
                String stringData = ConfigDecoder.getInstance().decode(arrayData);
                Hu397u3bc.coN_2 reader = new Hu397u3bc.coN_2(new StringReader(stringData));
                reader.µΡ = true;
                this.configs = (Config[]) new Hub5P.ub5u397u3bc_2().if_(reader, Config[].class);
                if (this.configs != null) {
                    JSONArray array = new JSONArray(stringData);
                    for (int i = 0; i < this.configs.length; i++) {
                        // The typed array and this JSONArray are parsed from the same decoded
                        // text, so index i names the same entry in both. data keeps that entry's
                        // own JSON, and its md5 is what favorites are matched on.
                        this.configs[i].data = array.getJSONObject(i).toString();
                        this.configs[i].downloaded = true;
                        this.configs[i].md5 = DebugLog.computeMd5(this.configs[i].data);
                        this.configs[i].favorite = isFavoriteConfig(this.configs[i].md5);
                    }
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e3) {
            // A bad default.c is logged, and loading continues with the downloaded and saved
            // files.
            DebugLog.error("load default configs error", e3);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            throw th;
        }
        ArrayList favoriteKeys = new ArrayList();
        this.downloadedConfigs.clear();
        File[] files = defaultDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".c");
            }
        });
        if (files != null) {
            // Each file has its own try, so a bad file is skipped and the rest still load.
            for (File file : files) {
                fis = null;
                try {
                    try {
                        fis = new FileInputStream(file);
                        byte[] buffer = new byte[fis.available()];
                        int bytesRead = fis.read(buffer);
                        String stringData = new String(buffer, 0, bytesRead, StandardCharsets.UTF_8);
                        String decoded = ConfigDecoder.getInstance().decode(stringData);
                        Hu397u3bc.coN_2 reader = new Hu397u3bc.coN_2(new StringReader(decoded));
                        reader.µΡ = true;
                        configArr = (Config[]) new Hub5P.ub5u397u3bc_2().if_(reader, Config[].class);
                        if (configArr != null) {
                            JSONArray array = new JSONArray(decoded);
                            for (int i = 0; i < configArr.length; i++) {
                                configArr[i].data = array.getJSONObject(i).toString();
                                configArr[i].downloaded = true;
                                configArr[i].md5 = DebugLog.computeMd5(configArr[i].data);
                                configArr[i].favorite = isFavoriteConfig(configArr[i].md5);
                                if (configArr[i].favorite) {
                                    favoriteKeys.add(configArr[i].md5);
                                }
                            }
                            String fileName = file.getName();
                            // The map key is the file name without ".c", so "abc.c" is stored
                            // under "abc".
                            this.downloadedConfigs.put(fileName.substring(0, fileName.length() - 2), configArr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }
        File savedDir = appStorage.getFile("saved");
        if (!savedDir.exists() && !savedDir.mkdirs()) {
            DebugLog.warn("cannot create saved config directory");
        }
        this.savedConfigs.clear();
        File[] savedFiles = savedDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".c");
            }
        });
        if (savedFiles != null) {
            for (File file2 : savedFiles) {
                fis = null;
                try {
                    try {
                        fis = new FileInputStream(file2);
                        byte[] buffer2 = new byte[fis.available()];
                        int bytesRead2 = fis.read(buffer2);
                        String stringData2 = new String(buffer2, 0, bytesRead2, StandardCharsets.UTF_8);
                        String decoded2 = ConfigDecoder.getInstance().decode(stringData2);
                        Hu397u3bc.coN_2 reader = new Hu397u3bc.coN_2(new StringReader(decoded2));
                        reader.µΡ = true;
                        configArr = (Config[]) new Hub5P.ub5u397u3bc_2().if_(reader, Config[].class);
                        if (configArr != null) {
                            JSONArray array2 = new JSONArray(decoded2);
                            for (int i2 = 0; i2 < configArr.length; i2++) {
                                configArr[i2].data = array2.getJSONObject(i2).toString();
                                // Entries from the saved directory are marked not downloaded,
                                // unlike those from the download directory and default.c.
                                configArr[i2].downloaded = false;
                                configArr[i2].md5 = DebugLog.computeMd5(configArr[i2].data);
                                configArr[i2].favorite = isFavoriteConfig(configArr[i2].md5);
                                if (configArr[i2].favorite) {
                                    favoriteKeys.add(configArr[i2].md5);
                                }
                            }
                            String name2 = file2.getName();
                            this.savedConfigs.put(name2.substring(0, name2.length() - 2), configArr);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        }
        // Only the count is compared here. When it differs, the stored favorites are replaced by
        // the md5s actually found among the downloaded and saved configs. For example, five stored
        // md5s of which three still match gives a list of three, which is saved back. Entries from
        // default.c never count toward this list.
        if (this.favoriteConfigMd5s.length != favoriteKeys.size()) {
            this.favoriteConfigMd5s = new String[favoriteKeys.size()];
            favoriteKeys.toArray(this.favoriteConfigMd5s);
            saveFavoriteConfigs();
        }
    }

}
