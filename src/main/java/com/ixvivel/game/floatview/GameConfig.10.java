package com.ixvivel.game.floatview;
import com.ixvivel.game.device.NameNormalizer;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.DebugLog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the macro collections loaded from app storage. Saved macros are keyed by name in
 * macrosByName and downloaded ones by config id in configTimes; each value is a Macro array.
 */
public final class GameConfig {
    public static final class HotQuestion {}

    /**
     * After parsing, loadMacros and addMacro always overwrite data, md5, downloaded and favorite,
     * so these fields never keep values read from the file.
     */
    public static class Macro {
        public String name;
        public String md5;
        public String data;
        @JsonNames.Key("package")
        public String packageName;
        public String description;
        public String author;
        public String date;
        @JsonNames.Key("app_name")
        public String appName;
        public int locked;
        public String resolution;
        public String style;
        public String boundAddress;
        public String anchored;
        public int format;
        public boolean downloaded;
        public boolean favorite;
    }

    public static GameConfig instance = null;

    public String author = "";
    public String description = "";
    public int mode = 0;
    public MacroListener configCallback = null;
    public HotQuestion[] hotQuestions = null;
    public final HashMap configTimes = new HashMap();
    public final HashMap downloadTimes = new HashMap();
    public final HashMap macrosByName = new HashMap();
    public final HashMap configTimesByName = new HashMap();
    public final HashMap savedConfigs = new HashMap();
    public String[] favoriteMacroMd5s;
    public String[] favoriteConfigMd5s;
    public int groupCount = 0;

    /**
     * Favorites are read before any macro file, because each macro's favorite flag is looked up
     * against favoriteMacroMd5s as it loads.
     */
    public final void loadMacros() {
        AppStorage s = AppStorage.instance();
        FileInputStream in = null;
        File downloadDir = s.downloadPath(null);
        // migrate old downloaded macros
        {
            if (!downloadDir.exists() && !downloadDir.mkdirs()) {
                DebugLog.log("cannot create download macro directory");
            }
            File macroDir = s.subDir("macro");
            File[] files = macroDir.listFiles(new MacroFileFilter());
            if (files != null) {
                for (File src : files) {
                    File dst = s.downloadPath(src.getName());
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(src);
                        out = new FileOutputStream(dst);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        src.delete();
                    }
                }
            }
        }
        // load favorite macros
        favoriteMacroMd5s = new String[0];
        {
            try {
                File file = s.downloadPath("favorite.cfg");
                if (file.exists()) {
                    in = new FileInputStream(file);
                    byte[] buf = new byte[in.available()];
                    int len = in.read(buf);
                    String data = new String(buf, 0, len, StandardCharsets.UTF_8);
                    // favorite.cfg is parsed as plain JSON, without the Codec decryption the macro
                    // files go through.
                    TokenReader reader = new TokenReader(new StringReader(data));
                    reader.lenient = true;
                    IntensityFormatter gson = new IntensityFormatter();
                    favoriteMacroMd5s = (String[]) gson.read(reader, String[].class);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }  finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // load download macros
        ArrayList favorites = new ArrayList();
        {
            configTimes.clear();
            File[] files = downloadDir.listFiles(new DownloadFileFilter());
            if (files != null) {
                for (File downloadFile : files) {
                    try {
                        in = new FileInputStream(downloadFile);
                        byte[] buf = new byte[in.available()];
                        int len = in.read(buf);
                        String data = new String(buf, 0, len, StandardCharsets.UTF_8);
                        data = Codec.instance().decrypt(data);
                        TokenReader reader = new TokenReader(new StringReader(data));
                        reader.lenient = true;
                        IntensityFormatter gson = new IntensityFormatter();
                        // The typed array and the JSONArray below are parsed from the same text
                        // and paired by index, so element i of each describes the same macro.
                        Macro[] resObj = (Macro[]) gson.read(reader, Macro[].class);
                        if (resObj != null) {
                            JSONArray array = new JSONArray(data);
                            for (int i = 0; i < resObj.length; i++) {
                                JSONObject macroRawJson = array.getJSONObject(i);
                                // data is the raw JSON object re-serialized. Its md5 is the
                                // identity used for favorites and for duplicate checks in
                                // addMacro.
                                resObj[i].data = macroRawJson.toString();
                                resObj[i].downloaded = true;
                                resObj[i].md5 = DebugLog.md5(resObj[i].data);
                                resObj[i].favorite = isFavoriteMacro(resObj[i].md5);
                                if (resObj[i].favorite)
                                    favorites.add(resObj[i].md5);
                            }
                            String configId = downloadFile.getName();
                            // Drops the last two characters of the file name, so "abc.m" becomes
                            // the key "abc". This matches the name + ".m" files written by
                            // saveMacros.
                            configId = configId.substring(0, configId.length() - 2);
                            // configTimes is rebuilt from scratch. A file that fails to read or
                            // parse simply has no entry.
                            configTimes.put(configId, resObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        File savedDir = s.savedPath(null);
        // migrate old saved macros
        {
            if (!savedDir.exists() && !savedDir.mkdirs()) {
                DebugLog.log("cannot create saved macro directory");
            }
            File macroDir = s.subDir("macro");
            File srcDir = new File(macroDir, "saved");
            File[] files = srcDir.listFiles(new SavedSourceFilter());
            if (files != null) {
                for (File src : files) {
                    File dst = s.savedPath(src.getName());
                    FileOutputStream out = null;
                    try {
                        in = new FileInputStream(src);
                        out = new FileOutputStream(dst);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        src.delete();
                    }
                }
            }
        }
        // load saved macros
        {
            // macrosByName is rebuilt from scratch, the same way as configTimes.
            macrosByName.clear();
            File[] files = savedDir.listFiles(new SavedMacroFilter());
            if (files != null) {
                for (File macroFile : files) {
                    try {
                        in = new FileInputStream(macroFile);
                        byte[] buf = new byte[in.available()];
                        int len = in.read(buf);
                        String data = new String(buf, 0, len, StandardCharsets.UTF_8);
                        data = Codec.instance().decrypt(data);
                        TokenReader reader = new TokenReader(new StringReader(data));
                        reader.lenient = true;
                        IntensityFormatter gson = new IntensityFormatter();
                        Macro[] resObj = (Macro[]) gson.read(reader, Macro[].class);
                        if (resObj != null) {
                            JSONArray array = new JSONArray(data);
                            for (int i = 0; i < resObj.length; i++) {
                                JSONObject macroRawJson = array.getJSONObject(i);
                                resObj[i].data = macroRawJson.toString();
                                resObj[i].downloaded = false;
                                resObj[i].md5 = DebugLog.md5(resObj[i].data);
                                resObj[i].favorite = isFavoriteMacro(resObj[i].md5);
                                if (resObj[i].favorite)
                                    favorites.add(resObj[i].md5);
                            }
                            String macroName = macroFile.getName();
                            macroName = macroName.substring(0, macroName.length() - 2);
                            macrosByName.put(macroName, resObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Only the counts are compared. If favorites lost entries because their macros are gone,
        // the stored list shrinks to the md5s actually found and is written back. A macro present
        // in several files adds its md5 once per copy.
        if (favoriteMacroMd5s.length != favorites.size()) {
            favoriteMacroMd5s = new String[favorites.size()];
            favorites.toArray(favoriteMacroMd5s);
            saveFavoriteMacros();
        }
    }

    /**
     * Leaves hotQuestions unchanged (null on first load) when the file is absent or fails to
     * parse. The error is logged, not thrown.
     */
    public final void loadHotQuestions() {
        AppStorage s = AppStorage.instance();
        InputStream in = null;
        File configDir = s.configPath(null);
        if (!configDir.exists() && !configDir.mkdirs()) {
            DebugLog.log("cannot create download config directory");
        }
        try {
            File questionFile = s.configPath("hotquestion.cfg");
            if (questionFile.exists()) {
                in = new FileInputStream(questionFile);
                byte[] buf = new byte[in.available()];
                int len = in.read(buf);
                String data = new String(buf, 0, len, StandardCharsets.UTF_8);
                data = Codec.instance().decrypt(data);
                TokenReader reader = new TokenReader(new StringReader(data));
                reader.lenient = true;
                IntensityFormatter gson = new IntensityFormatter();
                hotQuestions = (HotQuestion[]) gson.read(reader, HotQuestion[].class);
            }
        } catch (Exception e) {
            DebugLog.logError("load hot question error", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Accepts either a number or a boolean token. Any number other than 1 reads as false.
     */
    public static Boolean readBoolean(TokenReader reader) {
        // numeric token: 1 means true
        if (reader.peek() == 7) {
            return reader.nextInt() == 1;
        } else {
            return reader.nextBoolean();
        }
    }

    /**
     * A string token is mapped to a direction code. Any other string maps to 0, including "n" and
     * the "null" text that readNullableString returns. A numeric token is returned as is.
     */
    public static int readDirection(TokenReader reader) {
        // string token: compass direction name
        if (reader.peek() == 6) {
            String direction = readNullableString(reader);
            switch (direction) {
                case "w":
                    return 2;
                case "s":
                    return 1;
                case "e":
                    return 3;
                case "ne":
                    return 5;
                case "nw":
                    return 4;
                case "sw":
                    return 6;
                case "se":
                    return 7;
                default:
                    return 0;
            }
        } else {
            return reader.nextInt();
        }
    }

    /**
     * Lets callers switch on the result without a null check.
     */
    public static String readNullableString(TokenReader reader) {
        // null token is returned as the text "null"
        if (reader.peek() == 9) {
            reader.nextNull();
            return "null";
        } else {
            return reader.nextString();
        }
    }

    /**
     * Every load step runs synchronously on construction, so the first getInstance call does all
     * the disk reads.
     */
    public GameConfig() {
        loadMacros();
        loadConfigs();
        loadHotQuestions();
    }

    /**
     * Lazily creates one shared instance on first call.
     */
    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    /**
     * With includeDownload true, both saved and downloaded entries are matched by normalized name.
     * With it false, both use an exact key lookup. In either mode, saved macros are added to the
     * list before downloaded ones.
     */
    public final Macro[] getMacros(String name, boolean includeDownload, boolean hideTouch) {
        ArrayList list = new ArrayList();
        Macro[] savedMacros;
        if (includeDownload) {
            NameNormalizer normalizer = NameNormalizer.instance();
            String normName = normalizer.normalize(name);
            ArrayList names = new ArrayList();
            Set knownNames = macrosByName.keySet();
            // Several stored names can normalize to the same key. Their arrays are all merged.
            for(String aName : (Set<String>) knownNames) {
                String key = normalizer.normalize(aName);
                if (normName.equals(key)) {
                    Macro[] values = (Macro[]) macrosByName.get(aName);
                    if (values != null) {
                        names.addAll(Arrays.asList(values));
                    }
                }
            }
            savedMacros = new Macro[names.size()];
            names.toArray(savedMacros);
        } else {
            savedMacros = (Macro[]) macrosByName.get(name);
        }
        if (savedMacros != null) {
            list.addAll(Arrays.asList(savedMacros));
        }
        Macro[] downloadedMacros;
        if (includeDownload) {
            NameNormalizer normalizer = NameNormalizer.instance();
            String normName = normalizer.normalize(name);
            ArrayList names = new ArrayList();
            Set knownNames = configTimes.keySet();
            for(String aName : (Set<String>) knownNames) {
                String key = normalizer.normalize(aName);
                if (normName.equals(key)) {
                    Macro[] values = (Macro[]) configTimes.get(aName);
                    if (values != null) {
                        names.addAll(Arrays.asList(values));
                    }
                }
            }
            downloadedMacros = new Macro[names.size()];
            names.toArray(downloadedMacros);
        } else {
            downloadedMacros = (Macro[]) configTimes.get(name);
        }
        if (downloadedMacros != null) {
            list.addAll(Arrays.asList(downloadedMacros));
        }
        // Drops macros whose style is exactly "touch". A null style is kept.
        if (hideTouch) {
            ArrayList filtered = new ArrayList();
            for(Macro macro : (ArrayList<Macro>)list) {
                if (!"touch".equals(macro.style)) {
                    filtered.add(macro);
                }
            }
            list = filtered;
        }
        Locale chinese = Locale.CHINA;
        Collator col = Collator.getInstance(chinese);
        // Collections.sort is stable, so macros the comparator ranks equal keep the
        // saved-before-downloaded order.
        Collections.sort(list, new MacroNameComparator(col));
        Macro[] macros = new Macro[list.size()];
        list.toArray(macros);
        return macros;
    }

    /**
     * A name with no recorded time counts as expired. Otherwise a download is fresh for 86400000
     * ms (24 h) after its stored time. The stored value must be a Long, or the cast throws.
     */
    public final boolean isDownloadExpired(String name) {
        if (!downloadTimes.containsKey(name)) {
            return true;
        }
        long now = System.currentTimeMillis();
        long expireAt = (long) downloadTimes.get(name) + 86400000L;
        return now > expireAt;
    }

    /**
     * Uses the same 24 h window as isDownloadExpired, but against configTimesByName.
     */
    public final boolean isSavedExpired(String name) {
        if (!configTimesByName.containsKey(name)) {
            return true;
        }
        long now = System.currentTimeMillis();
        long expireAt = (long) configTimesByName.get(name) + 86400000L;
        return now > expireAt;
    }

    public final void setSortMode(int mode) {
        this.groupCount = mode;
    }

    /**
     * Does nothing when the name has no entry. Otherwise it rewrites the whole file from each
     * macro's data string, so every data value must be a valid JSON object.
     */
    public final void saveMacros(String name) {
        Macro[] macros = (Macro[]) macrosByName.get(name);
        if (macros != null) {
            AppStorage s = AppStorage.instance();
            File macroFile = s.savedPath(name + ".m");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(macroFile);
                JSONArray array = new JSONArray();
                for (int i = 0; i < macros.length; i++) {
                    // If any element fails to parse, the exception is caught, but the file has
                    // already been opened for writing.
                    array.put(new JSONObject(macros[i].data));
                }
                String data = array.toString();
                data = Codec.instance().encrypt(data);
                out.write(data.getBytes());
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The md5 is computed here from data, so identity follows the JSON text, not the name or other
     * fields.
     */
    public final void addMacro(String name, Macro macro) {
        macro.downloaded = false;
        macro.md5 = DebugLog.md5(macro.data);
        macro.favorite = isFavoriteMacro(macro.md5);
        Macro[] savedMacros = (Macro[]) macrosByName.get(name);
        if (savedMacros == null) {
            savedMacros = new Macro[0];
        }
        boolean existed = false;
        // A macro whose md5 already exists under this name is ignored, and nothing is written to
        // disk.
        for (int i = 0; i < savedMacros.length; i++) {
            if (savedMacros[i].md5.equals(macro.md5)) {
                existed = true;
                break;
            }
        }
        if (!existed) {
            // A new array is built rather than changing the stored one in place, so arrays
            // previously returned by getMacros are not altered.
            Macro[] temp = new Macro[savedMacros.length + 1];
            System.arraycopy(savedMacros, 0, temp, 0, savedMacros.length);
            temp[savedMacros.length] = macro;
            macrosByName.put(name, temp);
            saveMacros(name);
        }
    }
}
