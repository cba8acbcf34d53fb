package com.ixvivel.game.floatview;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.JsonWriter;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.KeyCodeUtil;
import com.ixvivel.input.api.WeaponConfig;
import config.CaptureMode;
import config.TouchMapper;
import app.crosshair.settings.ButtonMapping;
import app.crosshair.settings.SettingsDatabase;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Key mapping configuration: parsing, export and runtime key points.
 * 按键映射配置：解析、导出与运行时按键坐标。
 */
public final class GameConfig {

    /* ===================== Inner types / 内部类型 ===================== */

    /**
     * Callback when some async task completes.
     * 异步任务回调。
     */
    public interface Callback {
        /**
         * Reports the outcome of one asynchronous task; key names the task or item it belongs to.
         */
        void onResult(String key, boolean success);
    }

    public static final class HotQuestion {
    }

    /**
     * Container for structured config fields.
     */
    public static class Config {
        public int format;

        /**
         * These two annotations bind the JSON names "app_name" and "package" to fields whose Java
         * names differ.
         */
        @JsonBinding.Name("app_name") public String appName;
        @JsonBinding.Name("package") public String packageName;

        public String author;
        public String name;
        public String description;
        public String icon;
        public String data;
        public String date;
        public String deviceName;
        public String md5;
        public String resolution;
        public String boundAddress;

        public int locked;
        public boolean downloaded;
        public boolean favorite;
    }


    /* ===================== Fields / 字段 ===================== */

    public static GameConfig instance;

    public String[] configScanFailedTokens;

    public String[] extraTokens;

    public String author = "";

    public String description = "";

    public int liveHandle = 0;

    public boolean profileEnabled = false;

    public Callback configParseListener = null;

    public boolean authenticated = false;

    public Callback configListener = null;

    public boolean downloading = false;

    public Callback downloadListener = null;

    public long publishTime = 0L;

    public boolean listening = false;

    public Callback hotQuestionListener = null;

    public Callback noticeListener = null;

    public long noticeTime = 0L;

    public HotQuestion[] hotQuestions = null;

    public HotQuestion[] notices = null;

    public final HashMap publishTimes = new HashMap<>();

    public final HashMap lastSeenTimes = new HashMap<>();

    public final HashMap parsedConfigs = new HashMap<>();

    public final HashMap loadedConfigs = new HashMap<>();

    public final HashMap scanResults = new HashMap<>();

    public final HashMap listenerBindings = new HashMap<>();

    public Config[] loadedConfigSlots = null;

    public boolean allLoaded = false;

    public Callback loadAllCallback = null;

    public boolean configDirty = false;

    public int activeTasks = 0;


    /* ===================== JSON helpers / 解析辅助 ===================== */

    /**
     * Parse the "keys" array of a config into MouseConfig entries; other top-level values are skipped.
     */
    public static ArrayList parseKeys(String json) {
        // Any malformed input lands in the catch below, so callers get null on a parse error but
        // an empty list when the object has no "keys" array.
        try {
            JsonStream.ConfigReader reader = new JsonStream.ConfigReader(new StringReader(json));
            // Lenient mode lets the reader accept input that strict JSON would reject.
            reader.lenient = true;
            ArrayList list = new ArrayList<>();
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "name":
                    case "author":
                    case "description":
                    case "deviceName":
                    case "date":
                    case "package":
                    case "app_name":
                    case "resolution":
                        // Metadata values are read and thrown away so the reader stays aligned on
                        // the next name; readNullableString also accepts a JSON null here.
                        readNullableString(reader);
                        continue;
                    case "format":
                        reader.nextInt();
                        continue;
                    case "keys":
                        reader.beginArray();
                        while (reader.hasNext()) {
                            // One MouseConfig per element of "keys", added even when the element
                            // has no recognised member.
                            MouseConfig cfg = new MouseConfig();
                            reader.beginObject();
                            while (reader.hasNext()) {
                                switch (reader.nextName()) {
                                    case "joystick":
                                        reader.beginObject();
                                        // Each parse helper must consume the members of the nested
                                        // object but not its closing brace, which the shared
                                        // endObject call after the switch reads.
                                        parseJoystick(cfg, reader);
                                        break;
                                    case "touch":
                                        reader.beginObject();
                                        // mappingIndex records the entry's kind: 0 for touch, 1
                                        // for swipe, 2 for macro. Joystick leaves it unchanged. If
                                        // one entry holds several of these objects, the last one
                                        // parsed decides.
                                        cfg.mappingIndex = 0;
                                        parseTouch(cfg, reader);
                                        break;
                                    case "swipe":
                                        reader.beginObject();
                                        cfg.mappingIndex = 1;
                                        parseSwipe(cfg, reader);
                                        break;
                                    case "macro":
                                        reader.beginObject();
                                        cfg.mappingIndex = 2;
                                        parseMacro(cfg, reader);
                                        break;
                                    default:
                                        // skipValue consumes the whole value, so continue is used
                                        // to skip the shared endObject call below.
                                        reader.skipValue();
                                        continue;
                                }
                                reader.endObject();
                            }
                            reader.endObject();
                            list.add(cfg);
                        }
                        reader.endArray();
                        continue;
                    default:
                        reader.skipValue();
                        continue;
                }
            }
            reader.endObject();
            reader.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /* ===================== Runtime / 运行时 ===================== */

    public static ArrayList getKeyPoints(MouseConfig cfg, Device.Entry entry) {
        // Returns an empty list when cfg has no button mappings. Never returns null.
        ArrayList out = new ArrayList();
        ArrayList<ButtonMapping> buttons = cfg.buttonMappings;
        if (buttons == null) {
            return out;
        }

        for (int i = 0; i < buttons.size(); i++) {
            ButtonMapping btn = buttons.get(i);
            if (btn == null) continue;
            // Linked buttons (linkIndex >= 0) produce no key point of their own.
            if (btn.linkIndex >= 0) continue;

            TouchMapper.KeyPoint e2 = new TouchMapper.KeyPoint();
            // A copy, so changing p below never changes btn.position.
            Point p = new Point(btn.position);
            e2.position = p;

            // Key types not listed in the switch produce no key point.
            boolean done = true;
            switch (btn.keyType) {
                case 2:
                    e2.code = 2;
                    break;
                case 3:
                    e2.code = 3;
                    break;
                case 4:
                    e2.code = 4;
                    break;

                case 6:
                    e2.code = 68;
                    break;

                case 10:
                    e2.code = 78;
                    break;
                case 11:
                    e2.code = 79;
                    break;
                case 12:
                    e2.code = 82;
                    break;
                case 13:
                    e2.code = 67;
                    break;
                case 14:
                    e2.code = 83;
                    break;
                case 15:
                    e2.code = 66;
                    break;
                case 16:
                    e2.code = 84;
                    break;
                case 17:
                    e2.code = 85;
                    break;
                case 18:
                    e2.code = 86;
                    break;
                case 19:
                    e2.code = 91;
                    break;
                case 20:
                    e2.code = 92;
                    break;

                case 23:
                    e2.code = 100;
                    break;
                case 24:
                    e2.code = 103;
                    break;

                // Here the Point does not hold screen coordinates: x carries 2 or 3 and y carries
                // btn.amount. For amount 5 the entries are (2, 5) with code 109 and (3, 5) with
                // code 111.
                case 26: {
                    // This key type yields two entries (codes 109 and 111).
                    p.x = 2;
                    p.y = btn.amount;
                    e2.code = 109;
                    // The first entry is added here without going through the name-based overrides
                    // below. Only the second entry is added at the end of the loop.
                    out.add(e2);

                    e2 = new TouchMapper.KeyPoint();
                    p = new Point(btn.position);
                    e2.position = p;
                    p.x = 3;
                    p.y = btn.amount;
                    e2.code = 111;
                    break;
                }

                case 33:
                    e2.code = 124;
                    break;
                case 34:
                    e2.code = 125;
                    break;

                case 0:
                    e2.code = 0;
                    break;
                default:
                    done = false;
                    break;
            }

            if (done) {
                WeaponDetectorClient det = WeaponDetectorClient.getInstance();
                int handle = det.getHandle();

                SettingsDatabase db = SettingsDatabase.getInstance();
                // Switching on a String throws NullPointerException when btn.name is null, so
                // every button that reaches this point needs a name. Names not listed keep the
                // button's own position.
                switch (btn.name) {
                    case "fire": {
                        // Uses the first touch mapping (mappingIndex 0) of the matching stored
                        // config that has an empty or "mapping" name, invertAxis 0 or 1, and
                        // offsetX 1. If the config is not found or nothing matches, the button
                        // position stays.
                        int configIndex = db.findConfigIndex(entry.key, entry.address, getInstance().author);
                        if (configIndex >= 0) {
                            String configAuthor = getInstance().author;
                            ArrayList mappings = db.getMappings(configIndex);
                            if (mappings.size() > 0) {
                                for (int j = 0; j < mappings.size(); j++) {
                                    MouseConfig mc = (MouseConfig) mappings.get(j);
                                    if (mc.mappingIndex == 0
                                            && (TextUtils.isEmpty(mc.mappingName)
                                            || mc.mappingName.equals("mapping"))
                                            && (mc.invertAxis == 0 || mc.invertAxis == 1)
                                            && mc.offsetX == 1) {
                                        e2.position = new Point(mc.origin);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }

                    case "sight": {
                        // Each detector case moves the point to the centre of the detected
                        // rectangle. A null rectangle keeps the button position.
                        Rect r = det.getSightRect(handle, -1.0F);
                        if (r != null) {
                            e2.position = new Point(r.centerX(), r.centerY());
                        }
                        break;
                    }
                    case "probe_left": {
                        // The last argument picks the side: 0 for the left probe here, 1 for the
                        // right probe below.
                        Rect r = det.getProbeRect(handle, -1.0F, 0);
                        if (r != null) {
                            e2.position = new Point(r.centerX(), r.centerY());
                        }
                        break;
                    }
                    case "squat": {
                        Rect r = det.getSquatRect(handle, -1.0F);
                        if (r != null) {
                            e2.position = new Point(r.centerX(), r.centerY());
                        }
                        break;
                    }
                    case "voldemort": {
                        Rect r = det.getVoldemortRect(handle, -1.0F);
                        if (r != null) {
                            e2.position = new Point(r.centerX(), r.centerY());
                        }
                        break;
                    }
                    case "bag": {
                        Rect r = det.getBagRect(handle, -1.0F);
                        if (r != null) {
                            e2.position = new Point(r.centerX(), r.centerY());
                        }
                        break;
                    }
                    case "sight_chooser": {
                        Rect r = det.getSightChooserRect(handle, -1.0F);
                        if (r != null) {
                            e2.position = new Point(r.centerX(), r.centerY());
                        }
                        break;
                    }
                    case "probe_right": {
                        Rect r = det.getProbeRect(handle, -1.0F, 1);
                        if (r != null) {
                            e2.position = new Point(r.centerX(), r.centerY());
                        }
                        break;
                    }
                    case "bag_sight1":
                    case "bag_sight2": {
                        int mode = det.captureMode;
                        // Bag sight points are moved only while the capture mode is enabled and
                        // bag info is available. Otherwise they keep the button position.
                        if (!CaptureMode.isEnabled(mode)) break;
                        WeaponConfig.BagInfo[] bags = det.getBagInfos();
                        if (bags == null) break;

                        if ("bag_sight1".equals(btn.name)) {
                            // Reads the first bag and its first slot without a length check, so a
                            // non-null result must hold at least one bag, each with non-empty
                            // first and second arrays. Only x is shifted by bagOffsetX.
                            e2.position =
                                    new Point(
                                            bags[0].first[0].position.centerX() + det.bagOffsetX,
                                            bags[0].first[0].position.centerY());
                        } else {
                            e2.position =
                                    new Point(
                                            bags[0].second[0].position.centerX() + det.bagOffsetX,
                                            bags[0].second[0].position.centerY());
                        }
                        break;
                    }
                }

                out.add(e2);
            }
        }

        return out;
    }

    /**
     * Check if a key conflicts with existing mappings.
     */
    public static boolean hasConflictingKey(String key, List<MouseConfig> list, int invertAxis) {
        // Both keys are parsed with the same invertAxis. Only a key that parses to exactly one
        // code can conflict.
        List<Byte> codes = KeyCodeUtil.parseKeyCodes(invertAxis, key);
        if (codes.size() == 1) {
            byte code = codes.get(0).byteValue();
            for (int i = 0; i < list.size(); i++) {
                MouseConfig cfg = list.get(i);
                List<Byte> codes2 = KeyCodeUtil.parseKeyCodes(invertAxis, cfg.mode);
                // A conflict is an existing combination (two or more codes) whose first code
                // equals this key's code and whose offsetY is 1. For example, key [A] conflicts
                // with a mapping of [A, B], but not with another single [A].
                if (codes2.size() > 1
                        && code == codes2.get(0).byteValue()
                        && cfg.offsetY == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes members into an object the caller has already begun. The caller also closes it.
     */
    public static void writeKey(MouseConfig cfg, JsonWriter writer) throws IOException {
        // The JSON names differ from the field names: radius comes from screenWidth, delay from
        // zoom and back from zoomMin.
        writer.name("key").value(cfg.mode)
                .name("desc").value(cfg.label)
                .name("position").beginObject()
                .name("x").value(cfg.origin.x)
                .name("y").value(cfg.origin.y)
                .endObject()
                .name("radius").value(cfg.screenWidth)
                .name("delay").value(cfg.zoom)
                .name("back").value(cfg.zoomMin);

        // "switch" and "switch_percent" are written only as a pair, and only when profileKey is
        // set.
        if (cfg.profileKey != null) {
            writer.name("switch").value(cfg.profileKey);
            writer.name("switch_percent").value(cfg.touchSize);
        }

        writer.name("navigate_mode").value(cfg.macroCount);
        // "navigate_stop" is left out when macroName is null. The other navigate and keep_pressing
        // values are always written.
        if (cfg.macroName != null) {
            writer.name("navigate_stop").value(cfg.macroName);
        }

        writer.name("navigate_mouse_lasting").value(cfg.macroDelay);
        writer.name("keep_pressing_mode").value(cfg.macroFlags);
    }

}
