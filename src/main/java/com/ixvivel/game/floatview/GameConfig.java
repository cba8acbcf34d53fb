package com.ixvivel.game.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonWriter;
import android.util.TypedValue;
import com.google.gson.annotations.SerializedName;
import com.ixvivel.game.device.AutoGrabGameTask;
import com.ixvivel.game.device.ExtendVisionRegionTask;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.KeyCodeTable;
import com.ixvivel.game.device.MotionSensorManager;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.NameNormalizer;
import com.ixvivel.game.device.QuestionActivity;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpClient;
import com.ixvivel.game.util.JsonConverter;
import com.ixvivel.game.util.KeyCodeUtil;
import com.ixvivel.game.util.StringUtils;
import com.ixvivel.game.util.TokenReader;
import com.ixvivel.game.util.UrlBuilder;
import com.ixvivel.input.api.WeaponConfig;
import com.miracletek.game.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crosshair.settings.ButtonMapping;
import app.crosshair.settings.DialogManager;
import app.crosshair.settings.MapConfig;
import app.crosshair.settings.SettingsDatabase;
import codec.ConfigCodec;
import config.CaptureMode;
import config.PacketDecoder;
import config.TouchMapper;
import files.FileNames;
import kalman.KalmanFilter;
import matrix.Matrix;
import settings.WeaponPreset;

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
        public String question;
        public String answer;
    }

    /**
     * Container for structured config fields.
     * data, md5, favorite and downloaded are set after parsing by loadConfigs and addConfig.
     */
    public static class Config {
        public int format;

        /**
         * These two annotations bind the JSON names "app_name" and "package" to fields whose Java
         * names differ.
         */
        @SerializedName("app_name") public String appName;
        @SerializedName("package") public String packageName;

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
            TokenReader reader = new TokenReader(new StringReader(json));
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
                                        parseNavigation(cfg, reader);
                                        break;
                                    case "touch":
                                        reader.beginObject();
                                        // mappingIndex records the entry's kind: 0 for touch, 1
                                        // for swipe, 2 for macro. Joystick leaves it unchanged. If
                                        // one entry holds several of these objects, the last one
                                        // parsed decides.
                                        cfg.mappingIndex = 0;
                                        parseSettings(cfg, reader);
                                        break;
                                    case "swipe":
                                        reader.beginObject();
                                        cfg.mappingIndex = 1;
                                        parseActionBlock(cfg, reader);
                                        break;
                                    case "macro":
                                        reader.beginObject();
                                        cfg.mappingIndex = 2;
                                        parseProfileBody(cfg, reader);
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

    public static ArrayList getKeyPoints(MouseConfig cfg, Device.DeviceState entry) {
        // Returns an empty list when cfg has no button mappings. Never returns null.
        ArrayList out = new ArrayList();
        ArrayList<ButtonMapping> buttons = cfg.buttonMappings;
        if (buttons == null) {
            return out;
        }

        for (int i = 0; i < buttons.size(); i++) {
            ButtonMapping btn = buttons.get(i);
            if (btn == null) continue;
            // Buttons with a macro (macroType >= 0) produce no key point of their own.
            if (btn.macroType >= 0) continue;

            TouchMapper.KeyPoint e2 = new TouchMapper.KeyPoint();
            // A copy, so changing p below never changes btn.position.
            Point p = new Point(btn.position);
            e2.position = p;

            // Key types not listed in the switch produce no key point.
            boolean done = true;
            switch (btn.type) {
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
                // btn.fireSimulatorKey. For key 5 the entries are (2, 5) with code 109 and (3, 5) with
                // code 111.
                case 26: {
                    // This key type yields two entries (codes 109 and 111).
                    p.x = 2;
                    p.y = btn.fireSimulatorKey;
                    e2.code = 109;
                    // The first entry is added here without going through the name-based overrides
                    // below. Only the second entry is added at the end of the loop.
                    out.add(e2);

                    e2 = new TouchMapper.KeyPoint();
                    p = new Point(btn.position);
                    e2.position = p;
                    p.x = 3;
                    p.y = btn.fireSimulatorKey;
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
                int handle = det.getDetectorId();

                SettingsDatabase db = SettingsDatabase.getInstance();
                // Switching on a String throws NullPointerException when btn.touchTarget is null, so
                // every button that reaches this point needs a name. Names not listed keep the
                // button's own position.
                switch (btn.touchTarget) {
                    case "fire": {
                        // Uses the first touch mapping (mappingIndex 0) of the matching stored
                        // config that has an empty or "mapping" name, invertAxis 0 or 1, and
                        // offsetX 1. If the config is not found or nothing matches, the button
                        // position stays.
                        int configIndex = db.findProfileIndex(entry.key, entry.address, getInstance().author);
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
                        int mode = det.getCaptureMode();
                        // Bag sight points are moved only while the capture mode is enabled and
                        // bag info is available. Otherwise they keep the button position.
                        if (!CaptureMode.isBagMode(mode)) break;
                        WeaponConfig.BagInfo[] bags = det.getBagInfos();
                        if (bags == null) break;

                        if ("bag_sight1".equals(btn.touchTarget)) {
                            // Reads the first bag and its first slot without a length check, so a
                            // non-null result must hold at least one bag, each with non-empty
                            // first and second arrays. Only x is shifted by the offset value.
                            e2.position =
                                    new Point(
                                            bags[0].first[0].position.centerX() + det.getOffsetValue(),
                                            bags[0].first[0].position.centerY());
                        } else {
                            e2.position =
                                    new Point(
                                            bags[0].second[0].position.centerX() + det.getOffsetValue(),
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
        List<Byte> codes = KeyCodeUtil.getKeyCodes(invertAxis, key);
        if (codes.size() == 1) {
            byte code = codes.get(0).byteValue();
            for (int i = 0; i < list.size(); i++) {
                MouseConfig cfg = list.get(i);
                List<Byte> codes2 = KeyCodeUtil.getKeyCodes(invertAxis, cfg.mode);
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

    /*
     * Holds the mode and on/off flags for a game profile, and the static writer that turns one
     * MouseConfig key into its JSON form.
     */
   public int mode;
   public boolean enabled;
   public boolean active;

   /**
    * Writes the fields of one key mapping, including its shadow keys and their macro steps,
    * into the JSON object that is currently open.
    */
   public static void writeKeyConfig(MouseConfig key, JsonWriter sw) throws IOException {
      sw.name("key").value(key.mode);
      sw.name("desc").value(key.label);
      // The key carries two points: "position" from origin and "s_position" from pointerPosition.
      // Both are written for every type.
      sw.name("position").beginObject().name("x").value(key.origin.x).name("y").value(key.origin.y).endObject();
      sw.name("s_position").beginObject().name("x").value(key.pointerPosition.x).name("y").value(key.pointerPosition.y).endObject();
      sw.name("touch_target").value(key.mappingName);
      switch (key.invertAxis) {
         case 1:
            sw.name("type").value("repeat");
            sw.name("frequency").value(key.speed);
            // Integer flags become booleans by comparing with 1. Any other value, including 2 or
            // -1, is written as false.
            sw.name("weapon_detect").value(key.offsetX == 1);
            sw.name("sight_auto_on").value(key.hitCount == 1);
            sw.name("assist").beginObject();
            sw.name("enable").value(key.wheelAcceleration == 1);
            // The extra assist fields appear only when assist is enabled. Otherwise the object
            // holds just "enable": false.
            if(key.wheelAcceleration == 1) {
               // A clickDelay of 1 is written as "key", and every other value becomes "touch".
               sw.name("activate").value(key.clickDelay == 1 ? "key" : "touch")
                     .name("intensity").value(key.clickCount)
                     .name("intensity_left").value(key.holdTime)
                     .name("intensity_right").value(key.dragThreshold);
            }
            sw.endObject();
            sw.name("gyroscope").beginObject();
            sw.name("enable").value(key.releaseDelay == 1);
            if(key.releaseDelay == 1) {
               // Gyroscope activation codes 0 and 1 map to "key" and "auto", and any other value
               // falls back to "sight".
               switch (key.profileVersion) {
                  case 0:
                     sw.name("activate").value("key");
                     break;
                  case 1:
                     sw.name("activate").value("auto");
                     break;
                  default:
                     sw.name("activate").value("sight");
                     break;
               }
               sw.name("intensity").value(key.keyRepeat);
               // The gyroscope key is written only when keyMapping is set. A null keyMapping
               // leaves the field out instead of writing a JSON null.
               if (key.keyMapping != null) sw.name("key").value(key.keyMapping);
            }
            sw.endObject();
            sw.name("right_drop").beginObject();
            sw.name("enable").value(key.pollFlags == 1);
            sw.endObject();
            sw.name("toggle_mouse").beginObject();
            sw.name("enable").value(key.toggleMouseEnabled == 1);
            // The delay and call fields are written only when this option is enabled. The same
            // rule applies to relock_mouse and repush_joystick below.
            if(key.toggleMouseEnabled == 1) {
               sw.name("delay").value(key.toggleMouseDelay);
               sw.name("call").value(key.lockUnlockCall);
            }
            sw.endObject();
            sw.name("relock_mouse").beginObject();
            sw.name("enable").value(key.relockEnabled == 1);
            if(key.relockEnabled == 1) {
               sw.name("delay").value(key.relockDelay);
               sw.name("touch_type").value(key.relockTouchType);
            }
            sw.endObject();
            sw.name("repush_joystick").beginObject();
            sw.name("enable").value(key.repushEnabled == 1);
            if(key.repushEnabled == 1) {
               sw.name("delay").value(key.repushDelay);
            }
            sw.endObject();
            break;
         case 2:
            sw.name("type").value("press");
            break;
         case 3:
            sw.name("type").value("release");
            break;
         case 4:
            sw.name("type").value("double");
            break;
         case 5:
            sw.name("type").value("link");
            sw.name("link").beginObject();
            // A link's occupied and reverse flags are true only when the stored int is 1.
            sw.name("radius").value(key.linkRadius).name("occupied").value(key.linkOccupied == 1).name("reverse").value(key.linkReverse == 1);
            sw.endObject();
            break;
         case 21:
            sw.name("type").value("toggle_mouse");
            break;
         case 10:
            sw.name("type").value("increase_intensity");
            break;
         case 11:
            sw.name("type").value("decrease_intensity");
            break;
         case 12:
            sw.name("type").value("choose_sight");
            break;
         case 13:
            sw.name("type").value("quick_setting");
            break;
         case 14:
            sw.name("type").value("general_setting");
            break;
         case 15:
            sw.name("type").value("toggle_osd");
            break;
         case 16:
            sw.name("type").value("toggle_driver_mode");
            break;
         case 17:
            sw.name("type").value("lock_driver_mode");
            break;
         case 18:
            sw.name("type").value("unlock_driver_mode");
            break;
         case 6:
            sw.name("type").value("switch_weapon");
            sw.name("switch_weapon").beginObject();
            sw.name("target").value(key.switchWeaponTarget);
            sw.endObject();
            break;
         case 7:
            sw.name("type").value("extend_vision");
            sw.name("extend_vision").beginObject();
            sw.name("sensitivity").value(key.wheelStep);
            sw.name("launch_mode").value(key.wheelInvert);
            sw.endObject();
            break;
         case 8:
            sw.name("type").value("lock_vision");
            sw.name("lock_vision").beginObject();
            sw.name("alpha").value(key.wheelSpeed);
            sw.name("launch_mode").value(key.wheelDeadzone);
            sw.endObject();
            break;
         case 19:
            sw.name("type").value("min_sight");
            sw.name("sight").beginObject();
            sw.name("auto_slide").value(key.autoSlide == 1);
            sw.endObject();
            break;
         case 9:
            sw.name("type").value("mouse_link");
            sw.name("mouse_link").beginObject();
            sw.name("radius").value(key.mouseLinkRadius);
            sw.endObject();
            break;
         case 20:
            sw.name("type").value("max_sight");
            sw.name("sight").beginObject();
            sw.name("auto_slide").value(key.autoSlide == 1);
            sw.endObject();
            break;
         case 24:
            sw.name("type").value("toggle_auto_click");
            break;
         case 25:
            sw.name("type").value("toggle_simulator");
            break;
         case 26:
            sw.name("type").value("fire_simulator");
            break;
         case 22:
            sw.name("type").value("mouse_targeted");
            sw.name("mouse_targeted").beginObject();
            sw.name("trigger").value(key.triggerEnabled == 1);
            sw.name("fast").value(key.fastEnabled == 1);
            sw.name("movable").value(key.movable);
            sw.name("percent").value(key.percent);
            sw.endObject();
            break;
         case 23:
            sw.name("type").value("moba_cancel");
            break;
         case 33:
            sw.name("type").value("increase_intensity2");
            break;
         case 34:
            sw.name("type").value("decrease_intensity2");
            break;
         case 27:
            sw.name("type").value("mouse_keys");
            sw.name("mouse_keys").beginObject();
            sw.name("keys").value(key.hitLabel);
            sw.endObject();
            break;
         case 28:
            sw.name("type").value("mouse_assist");
            sw.name("mouse_assist").beginObject();
            // Each ensure call comes immediately before the field it prepares is read. Keep that
            // pairing if these lines are reordered.
            key.ensureHitKeys();
            sw.name("intensity").value(JsonConverter.toJson(key.hitKeys));
            key.ensureHitNames();
            sw.name("intensity_key").value(JsonConverter.toJson(key.hitNames));
            sw.name("intensity_toggle_key").value(key.hitTag);
            key.ensureHitIndexes();
            sw.name("intensity_light").value(JsonConverter.toJson(key.hitIndexes));
            key.ensureHitLabels();
            sw.name("intensity_adjustment").value(JsonConverter.toJson(key.hitLabels));
            sw.name("auto_click").value(key.hitDelay);
            sw.name("auto_click_per_second").value(key.hitRepeat);
            sw.name("auto_click_toggle_key").value(key.touchTag);
            sw.name("auto_click_light").value(key.touchCount);
            sw.endObject();
            break;
         case 29:
            sw.name("type").value("mouse_function");
            sw.name("mouse_function").beginObject();
            sw.name("function").value(key.touchIndex);
            sw.name("function_data").value(key.touchFlags);
            sw.endObject();
            break;
         case 30:
            sw.name("type").value("key_event");
            sw.name("key_event").beginObject();
            sw.name("key_code").value(key.touchRepeat);
            sw.endObject();
            break;
         // Code 0 and every unlisted code land here as "normal". The block below is identical to
         // case 1 apart from the type string, so a field added to one branch has to be added to
         // the other as well.
         default:
            sw.name("type").value("normal");
            sw.name("frequency").value(key.speed);
            sw.name("weapon_detect").value(key.offsetX == 1);
            sw.name("sight_auto_on").value(key.hitCount == 1);
            sw.name("assist").beginObject();
            sw.name("enable").value(key.wheelAcceleration == 1);
            if(key.wheelAcceleration == 1) {
               sw.name("activate").value(key.clickDelay == 1 ? "key" : "touch")
                     .name("intensity").value(key.clickCount)
                     .name("intensity_left").value(key.holdTime)
                     .name("intensity_right").value(key.dragThreshold);
            }
            sw.endObject();
            sw.name("gyroscope").beginObject();
            sw.name("enable").value(key.releaseDelay == 1);
            if(key.releaseDelay == 1) {
               switch (key.profileVersion) {
                  case 0:
                     sw.name("activate").value("key");
                     break;
                  case 1:
                     sw.name("activate").value("auto");
                     break;
                  default:
                     sw.name("activate").value("sight");
                     break;
               }
               sw.name("intensity").value(key.keyRepeat);
               if (key.keyMapping != null) sw.name("key").value(key.keyMapping);
            }
            sw.endObject();
            sw.name("right_drop").beginObject();
            sw.name("enable").value(key.pollFlags == 1);
            sw.endObject();
            sw.name("toggle_mouse").beginObject();
            sw.name("enable").value(key.toggleMouseEnabled == 1);
            if(key.toggleMouseEnabled == 1) {
               sw.name("delay").value(key.toggleMouseDelay);
               sw.name("call").value(key.lockUnlockCall);
            }
            sw.endObject();
            sw.name("relock_mouse").beginObject();
            sw.name("enable").value(key.relockEnabled == 1);
            if(key.relockEnabled == 1) {
               sw.name("delay").value(key.relockDelay);
               sw.name("touch_type").value(key.relockTouchType);
            }
            sw.endObject();
            sw.name("repush_joystick").beginObject();
            sw.name("enable").value(key.repushEnabled == 1);
            if(key.repushEnabled == 1) {
               sw.name("delay").value(key.repushDelay);
            }
            sw.endObject();
      }
      // The cancel_throw and get_on_off fields are written only for type codes 0 to 4. Code 0 goes
      // through the default "normal" branch, and 1 to 4 are repeat, press, release and double.
      // Every other type omits both fields, so readers must allow for them being absent.
      if (key.invertAxis == 0 ||
         key.invertAxis == 1 ||
         key.invertAxis == 2 ||
         key.invertAxis == 3 ||
         key.invertAxis == 4) {
         sw.name("cancel_throw").value(key.pointerCount);
         sw.name("get_on_off").value(key.barFlags);
      }
      // The mode match is exact and case-sensitive: only "MOUSE" and "WHEEL" get an extra object.
      // A null mode gets neither object.
      if ("MOUSE".equals(key.mode)) {
         sw.name("mouse").beginObject();
         sw.name("sensitivity").value(key.sensitivity);
         sw.name("pointer_sensitivity").value(key.pointerSensitivity);
         if (key.switchKey != null) sw.name("switch").value(key.switchKey);
         sw.name("horizontal_sensitivity").value(key.horizontalSensitivity);
         sw.name("vertical_sensitivity").value(key.verticalSensitivity);
         sw.name("switch2_type").value(key.switch2Type);
         if (key.switch2Key != null) sw.name("switch2").value(key.switch2Key);
         sw.name("auto_release_delay").value(key.autoReleaseDelay);
         sw.name("lock_unlock_call").value(key.lockUnlockCall);
         sw.name("follow_left").value(key.followLeft);
         sw.name("follow_right").value(key.followRight);
         if (key.followSwitch != null) sw.name("follow_switch").value(key.followSwitch);
         // The locked region is written only when rectOffset == 1. Any other value omits the field
         // rather than writing an empty region.
         if (key.rectOffset == 1) sw.name("mouse_locked_region").value(key.bounds.flattenToString());
         sw.endObject();
      } else if ("WHEEL".equals(key.mode)) {
         sw.name("wheel").beginObject();
         sw.name("sensitivity").value(key.barWidth);
         if (key.barLabel != null) sw.name("switch").value(key.barLabel);
         sw.endObject();
      }
      // The "shadow" array is omitted when the list is null or empty, so a reader sees no key
      // instead of [].
      if (key.buttonMappings != null && !key.buttonMappings.isEmpty()) {
         sw.name("shadow").beginArray();
         for(ButtonMapping b : key.buttonMappings) {
            sw.beginObject();
            sw.name("position").beginObject().name("x").value(b.position.x).name("y").value(b.position.y).endObject();
            sw.name("desc").value(b.desc);
            sw.name("fire_simulator_gpkey").value(b.fireSimulatorKey);
            sw.name("relock_mouse_touch_type").value(b.relockTouchType);
            sw.name("relock_mouse_delay").value(b.relockDelay);
            sw.name("repush_joystick_touch_type").value(b.repushTouchType);
            sw.name("repush_joystick_delay").value(b.repushJoystickDelay);
            sw.name("touch_target").value(b.touchTarget);
            // Shadow type codes not listed here, such as 1, 5, 7 or 21, write no "type" field at
            // all. This list also differs from the main key switch, since relock_mouse (31) and
            // repush_joystick (32) exist only for shadows.
            switch (b.type) {
               case 0:
                  sw.name("type").value("normal");
                  break;
               case 6:
                  sw.name("type").value("switch_weapon");
                  break;
               case 2:
                  sw.name("type").value("press");
                  break;
               case 3:
                  sw.name("type").value("release");
                  break;
               case 4:
                  sw.name("type").value("double");
                  break;
               case 10:
                  sw.name("type").value("increase_intensity");
                  break;
               case 11:
                  sw.name("type").value("decrease_intensity");
                  break;
               case 12:
                  sw.name("type").value("choose_sight");
                  break;
               case 13:
                  sw.name("type").value("quick_setting");
                  break;
               case 14:
                  sw.name("type").value("general_setting");
                  break;
               case 15:
                  sw.name("type").value("toggle_osd");
                  break;
               case 16:
                  sw.name("type").value("toggle_driver_mode");
                  break;
               case 17:
                  sw.name("type").value("lock_driver_mode");
                  break;
               case 18:
                  sw.name("type").value("unlock_driver_mode");
                  break;
               case 19:
                  sw.name("type").value("min_sight");
                  break;
               case 20:
                  sw.name("type").value("max_sight");
                  break;
               case 23:
                  sw.name("type").value("moba_cancel");
                  break;
               case 24:
                  sw.name("type").value("toggle_auto_click");
                  break;
               case 25:
                  sw.name("type").value("toggle_simulator");
                  break;
               case 26:
                  sw.name("type").value("fire_simulator");
                  break;
               case 31:
                  sw.name("type").value("relock_mouse");
                  break;
               case 32:
                  sw.name("type").value("repush_joystick");
                  break;
               case 33:
                  sw.name("type").value("increase_intensity2");
                  break;
               case 34:
                  sw.name("type").value("decrease_intensity2");
                  break;
            }
            // A negative macroType means the shadow has no macro, and the "macro" object is left
            // out entirely. Zero and any value not matched below are written as "press".
            if(b.macroType >= 0) {
               sw.name("macro").beginObject();
               switch(b.macroType) {
                  case 1:
                     sw.name("activate").value("release");
                     break;
                  case 2:
                     sw.name("activate").value("repeat");
                     break;
                  case 3:
                     sw.name("activate").value("long_press");
                     break;
                  case 4:
                     sw.name("activate").value("long_press_repeat");
                     break;
                  case 5:
                     sw.name("activate").value("long_press_release");
                     break;
                  default:
                     sw.name("activate").value("press");
                     break;
               }
               if (b.saveKey != null) sw.name("save_key").value(b.saveKey);
               // Null steps leave out the "steps" key, while an empty list writes an empty array.
               if (b.steps != null) {
                  sw.name("steps").beginArray();
                  for(MapConfig s : b.steps) {
                     sw.beginObject();
                     // Step timing is stored in reused fields: width is the wait, height is the
                     // duration, and rotation is the not_repeatable value.
                     sw.name("position").beginObject().name("x").value(s.center.x).name("y").value(s.center.y).endObject()
                     .name("wait").value(s.width)
                     .name("duration").value(s.height)
                     .name("desc").value(s.title)
                     .name("not_repeatable").value(s.rotation);
                     // The swipe direction is looked up by s.border in this eight-entry table. A
                     // border outside 0..7 throws ArrayIndexOutOfBoundsException after the step's
                     // position and timing have already been written, which leaves the writer
                     // inside an open object.
                     final String [] d = { "n", "s", "w", "e", "nw", "ne", "sw", "se" };
                     // Only step kinds 0, 1 and 2 write a "type" field. Any other offsetX produces
                     // a step object with position and timing but no type.
                     switch (s.offsetX) {
                        case 0: {
                           // A tap step with flagA == 0 is written as "normal" with a touch
                           // target. Any other flagA makes it a "link" with a radius, and reverse
                           // is true only when offsetY == 1.
                           if(s.flagA == 0) {
                              sw.name("type").value("normal")
                              .name("touch_target").value(s.mappingType);
                           } else {
                              sw.name("type").value("link")
                              .name("radius").value(s.gridSize)
                              .name("reverse").value(s.offsetY == 1);
                           }
                           break;
                        }
                        case 1:
                           sw.name("type").value("swipe")
                           .name("touch_target").value(s.mappingType)
                           .name("direction").value(d[s.border])
                           .name("distance").value(s.tileSize);
                           break;
                        case 2:
                           sw.name("type").value("key")
                           .name("code").value(s.scale)
                           .name("event").value(s.depth)
                           .name("time").value(s.flagB);
                           break;
                     }
                     sw.endObject();
                  }
                  sw.endArray();
               }
               sw.endObject();
            }
            sw.endObject();
         }
         sw.endArray();
      }
   }

    public boolean configLoading = false;
    public Config[] configs = null;

    public static void sendKeyActions(
            Context context, MouseConfig macro,
            int socket, int device) {

        if (!GameSettings.getInstance()
                .getQuickKeyName(device)
                .equals(macro.getMode())) {

            Device config = Device.getInstance();

            Device.DeviceState state =
                    config.findState(device);

            List<Byte> codes =
                    com.ixvivel.game.util.KeyCodeUtil
                            .getKeyCodes(device, macro.getMode());

            // No stored codes: derive them from the key table within the device's id range
            if (codes.size() == 0
                    && state != null
                    && (state.isMouse()
                    || state.isSpecialType())) {

                Device.DeviceConfig dc =
                        state.getDeviceConfig();

                if (dc != null) {

                    int min = dc.getMinId();
                    int max = dc.getMaxId();

                    for (Object obj : KeyCodeTable.getInstance().getKeys()) {

                        KeyCodeTable.KeyEntry entry =
                                (KeyCodeTable.KeyEntry) obj;

                        if (entry.keyCode <= 255
                                && entry.name.equals(macro.getMode())) {

                            int value =
                                    entry.keyCode;

                            if (value >= min && value <= max) {
                                value = value - min + 233;
                            }

                            codes.add((byte) value);

                            com.ixvivel.game.util.KeyMapStore.getInstance()
                                    .addKey(entry.keyCode);
                        }
                    }
                }
            }

            if (codes.size() > 0) {

                InputClient screenManager =
                        InputClient.getInstance();

                Point position =
                        macro.getOrigin();

                Point lastPos =
                        new Point(position);

                if (state != null) {

                    WeaponDetectorClient detector =
                            WeaponDetectorClient.getInstance();

                    int id =
                            detector.getDetectorId();

                    Rect rect;

                    // Position of the named control as found by the detector, if any
                    Point target = null;

                    switch (macro.getMappingName()) {

                        case "probe_left":

                            rect = detector.getProbeRect(id, -1.0F, 0);

                            if (rect != null)
                                target = new Point(rect.centerX(), rect.centerY());
                            break;

                        case "probe_right":

                            rect = detector.getProbeRect(id, -1.0F, 1);

                            if (rect != null)
                                target = new Point(rect.centerX(), rect.centerY());
                            break;

                        case "squat":

                            rect = detector.getSquatRect(id, -1.0F);

                            if (rect != null)
                                target = new Point(rect.centerX(), rect.centerY());
                            break;

                        case "voldemort":

                            rect = detector.getVoldemortRect(id, -1.0F);

                            if (rect != null)
                                target = new Point(rect.centerX(), rect.centerY());
                            break;

                        case "sight":

                            rect = detector.getSightRect(id, -1.0F);

                            if (rect != null)
                                target = new Point(rect.centerX(), rect.centerY());
                            break;

                        case "sight_chooser":

                            rect = detector.getSightChooserRect(id, -1.0F);

                            if (rect != null)
                                target = new Point(rect.centerX(), rect.centerY());
                            break;

                        case "bag":

                            rect = detector.getBagRect(id, -1.0F);

                            if (rect != null)
                                target = new Point(rect.centerX(), rect.centerY());
                            break;

                        case "bag_sight1":

                            if (CaptureMode.isBagMode(detector.getCaptureMode())) {

                                WeaponConfig.BagInfo[] infos =
                                        detector.getBagInfos();

                                if (infos != null) {

                                    target = new Point(infos[0].first[0].position.centerX() + detector.getOffsetValue(),
                                            infos[0].first[0].position.centerY());
                                }
                            }
                            break;

                        case "bag_sight2":

                            if (CaptureMode.isBagMode(detector.getCaptureMode())) {

                                WeaponConfig.BagInfo[] infos =
                                        detector.getBagInfos();

                                if (infos != null) {

                                    target = new Point(infos[0].second[0].position.centerX() + detector.getOffsetValue(),
                                            infos[0].second[0].position.centerY());
                                }
                            }
                            break;

                        case "fire":

                            int row =
                                    SettingsDatabase.getInstance().findProfileIndex(
                                            state.getId(),
                                            state.getAddress(),
                                            getInstance().getQuery()
                                    );

                            if (row >= 0) {

                                ArrayList macros =
                                        SettingsDatabase.getInstance()
                                                .getMappings(row);

                                if (macros.size() > 0) {

                                    for (Object obj : macros) {

                                        MouseConfig item =
                                                (MouseConfig) obj;

                                        if (!item.getMode()
                                                .equals(macro.getMode())
                                                && item.getMappingIndex() == 0
                                                && (TextUtils.isEmpty(item.getMappingName())
                                                || item.getMappingName().equals("mapping"))
                                                && (item.getInvertAxis() == 0
                                                || item.getInvertAxis() == 1)
                                                && item.getOffsetX() == 1) {

                                            Point p =
                                                    item.getOrigin();

                                            target = new Point(p);
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                    }

                    if (target != null) {

                        if (config.findConfig(state.getId())
                                .isSimulated(macro.getMode())) {

                            macro.setPointerPosition(target);

                        } else {

                            lastPos = target;
                        }
                    }
                }

                if (state != null
                        && codes.size() == 1
                        && config.findConfig(state.getId())
                        .isSimulated(macro.getMode())) {

                    int size = macro.getPointerMode();

                    if (size == 0) {

                        size = GameSettings.getInstance()
                                .getSimulatorSize();
                    }

                    com.ixvivel.game.util.KeyIconRenderer icon =
                            new com.ixvivel.game.util.KeyIconRenderer(context, size);

                    screenManager.addMouseTargeted(
                            device,
                            codes.get(0),
                            icon.getOffsetX(),
                            icon.getOffsetY(),
                            icon.getSpeed(),
                            lastPos
                    );

                    Point finalPos =
                            macro.getPointerPosition();

                    if (finalPos.x >= 0 || finalPos.y >= 0) {

                        lastPos = new Point(finalPos);
                    }
                }

                if (codes.size() == 1
                        && codes.get(0) == 1) {

                    byte keyCode =
                            com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                    device,
                                    macro.getProfileKey()
                            );

                    int holdTime =
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    macro.getScreenWidth(),
                                    context.getResources()
                                            .getDisplayMetrics()
                            );

                    ArrayList map =
                            new ArrayList();

                    if (state != null) {

                        Device.DeviceConfig dc =
                                config.findConfig(state.getId());

                        if (dc != null
                                && dc.isKeySupported("MOUSE")) {

                            int move =
                                    macro.getMacroCount();

                            if (move == 0 || move == 1) {

                                for (String key : dc.getNavigateKeyNames(move)) {

                                    byte value;

                                    if (key == null) {
                                        value = 0;
                                    } else {

                                        value = com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                                device,
                                                key
                                        );
                                    }

                                    map.add(value);
                                }
                            } else {

                                map.add((byte) 0);
                                map.add((byte) 0);
                                map.add((byte) 0);
                                map.add((byte) 0);

                                // Navigation is driven by the mouse
                                boolean mouseMap =
                                        true;

                                screenManager.setNavigateByMouse(
                                        device,
                                        macro.getMacroDelay(),
                                        mouseMap
                                );

                                String key =
                                        macro.getMacroName();

                                byte value =
                                        com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                                device,
                                                key
                                        );

                                if (value != 0) {

                                    ArrayList list =
                                            new ArrayList();

                                    list.add(value);

                                    screenManager.writeKeyCommand(
                                            device,
                                            list,
                                            (byte) 2,
                                            (byte) 37,
                                            (byte) 0,
                                            new ArrayList(),
                                            (byte) socket
                                    );
                                }
                            }

                        }
                    }

                    int cmd = 0;

                    if (macro.getTouchMode() == 1) {

                        if (keyCode != 0) {

                            ArrayList list =
                                    new ArrayList();

                            list.add(keyCode);

                            screenManager.writeKeyCommand(
                                    device,
                                    list,
                                    (byte) 2,
                                    (byte) 35,
                                    (byte) 0,
                                    new ArrayList(),
                                    (byte) socket
                            );

                            keyCode = 0;

                            if (macro.getTouchSize() > 100) {

                                cmd = 1;

                            } else if (macro.getTouchSize() < 100) {

                                cmd = -1;
                            }
                        }
                    }

                    GameConfig.getInstance().setSortMode(
                            cmd
                    );

                    screenManager.writeTapCommand(
                            device,
                            codes,
                            lastPos,
                            holdTime,
                            (byte) macro.getZoom(),
                            (byte) macro.getZoomMin(),
                            keyCode,
                            (byte) macro.getTouchSize(),
                            map,
                            macro.getMacroFlags() == 1,
                            (byte) macro.getMacroRepeat()
                    );

                    Rect region =
                            new Rect(
                                    lastPos.x - holdTime,
                                    lastPos.y - holdTime,
                                    lastPos.x + holdTime,
                                    lastPos.y + holdTime
                            );

                    screenManager.setMouseLockedRegion(region);

                } else {

                    int flags =
                            macro.getMappingIndex();
                    if (flags == 0) {

                        DisplayMetrics metrics =
                                context.getResources()
                                        .getDisplayMetrics();

                        byte toolCode = 0,
                                auxMode = 0,
                                despMode = 0,
                                delMode = 0;

                        int radiusA = 0,
                                radiusB = 0,
                                radiusC = 0,
                                radiusD = 0;

                        int touchMode = 0;

                        int subType =
                                macro.getInvertAxis();

                        if (subType == 0) {

                            toolCode =
                                    (byte) (macro.getSpeed() / 10);

                            auxMode =
                                    (byte) macro.getWheelAcceleration();

                            delMode =
                                    (byte) ((macro.getClickDelay() == 1) ? 1 : 0);

                            radiusA =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getClickCount(),
                                            metrics);

                            if (radiusA > 255) {

                                despMode = -1;

                            } else {

                                despMode = (byte) radiusA;
                            }

                            radiusB =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getHoldTime(),
                                            metrics);

                            radiusC =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getDragThreshold(),
                                            metrics);

                            radiusD =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getDoubleClickTime(),
                                            metrics);

                        } else if (subType == 1) {

                            toolCode =
                                    (byte) (macro.getSpeed() / 10);

                            auxMode =
                                    (byte) macro.getWheelAcceleration();

                            delMode =
                                    (byte) ((macro.getClickDelay() == 1) ? 1 : 0);

                            radiusA =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getClickCount(),
                                            metrics);

                            if (radiusA > 255) {

                                despMode = -1;

                            } else {

                                despMode = (byte) radiusA;
                            }

                            radiusB =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getHoldTime(),
                                            metrics);

                            radiusC =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getDragThreshold(),
                                            metrics);

                            radiusD =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getDoubleClickTime(),
                                            metrics);

                            touchMode = 1;

                        } else if (subType == 2) {

                            touchMode = 2;

                        } else if (subType == 3) {

                            touchMode = 3;

                        } else if (subType == 4) {

                            touchMode = 4;

                        } else if (subType == 5) {

                            touchMode = 7;
                        }

                        if (subType == 0
                                || subType == 1) {

                            if (macro.toggleMouseEnabled == 1) {

                                if (macro.lockUnlockCall == 1) {

                                    screenManager.writeKeyCommand(
                                            device,
                                            codes,
                                            (byte) 2,
                                            (byte) 26,
                                            (byte) 0,
                                            new ArrayList(),
                                            (byte) socket
                                    );

                                    screenManager.addCallMouse(
                                            false,
                                            device,
                                            codes.get(0),
                                            new PointF(lastPos.x, lastPos.y)
                                    );
                                }

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 2,
                                        (byte) 11,
                                        (byte) (macro.toggleMouseDelay / 10),
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }

                            if (macro.repushEnabled == 1
                                    || macro.getPointerCount() == 1) {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 3,
                                        (byte) 17,
                                        (byte) (macro.repushDelay / 10),
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }

                            if (macro.relockEnabled == 1
                                    || macro.getPointerCount() == 1
                                    || macro.getBarFlags() == 1) {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) macro.relockTouchType,
                                        (byte) 16,
                                        (byte) (macro.relockDelay / 10),
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }

                            if (macro.getPollFlags() == 1) {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 2,
                                        (byte) 40,
                                        (byte) 0,
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }
                        }

                        if (subType == 5) {

                            screenManager.writeMouseRegionCommand(
                                    device,
                                    codes,
                                    lastPos,
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.linkRadius,
                                            context.getResources()
                                                    .getDisplayMetrics()
                                    ),
                                    (byte) macro.linkOccupied,
                                    (byte) macro.linkReverse,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                        } else if (subType == 6) {

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 2,
                                    (byte) 4,
                                    (byte) (macro.switchWeaponTarget + 156),
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                        } else if (subType == 24) {

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 2,
                                    (byte) 39,
                                    (byte) 0,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                        } else if (subType == 25) {

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 2,
                                    (byte) 41,
                                    (byte) 0,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                        } else if (subType == 7) {

                            if (macro.getWheelInvert() == 0) {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 2,
                                        (byte) 5,
                                        (byte) 0,
                                        getKeyPoints(macro, state),
                                        (byte) socket
                                );

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 3,
                                        (byte) 6,
                                        (byte) 0,
                                        new ArrayList(),
                                        (byte) socket
                                );

                            } else {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 2,
                                        (byte) 24,
                                        (byte) 0,
                                        getKeyPoints(macro, state),
                                        (byte) socket
                                );
                            }

                        } else if (subType == 8) {

                            if (macro.getWheelDeadzone() == 0) {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 2,
                                        (byte) 7,
                                        (byte) 0,
                                        getKeyPoints(macro, state),
                                        (byte) socket
                                );

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 3,
                                        (byte) 8,
                                        (byte) 0,
                                        new ArrayList(),
                                        (byte) socket
                                );

                            } else if (macro.getWheelDeadzone() != 1) {

                                screenManager.setMouseFollowed(
                                        device,
                                        codes.get(0),
                                        macro.getWheelSpeed()
                                );

                                ArrayList newCodes =
                                        new ArrayList();

                                newCodes.add((byte) 19);

                                screenManager.writeKeyCommand(
                                        device,
                                        newCodes,
                                        (byte) 2,
                                        (byte) 42,
                                        (byte) 0,
                                        getKeyPoints(macro, state),
                                        (byte) socket
                                );

                            } else {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 2,
                                        (byte) 25,
                                        (byte) 0,
                                        getKeyPoints(macro, state),
                                        (byte) socket
                                );
                            }

                        } else if (subType == 10
                                || subType == 11
                                || subType == 33
                                || subType == 34
                                || subType == 12) {

                            int ccnt;

                            if (subType == 10) {
                                ccnt = 14;
                            } else if (subType == 11) {
                                ccnt = 15;
                            } else if (subType == 33) {
                                ccnt = 60;
                            } else if (subType == 34) {
                                ccnt = 61;
                            } else {
                                ccnt = 18;
                            }

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 2,
                                    (byte) ccnt,
                                    (byte) 0,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                        } else if (subType == 19) {

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 2,
                                    (byte) 27,
                                    (byte) 0,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                            if (macro.autoSlide == 1) {

                                // Distance limited to a quarter of the screen and to the room left below the point
                                int ofs =
                                        screenManager.getScreenHeight() / 4;

                                ofs =
                                        (ofs > screenManager.getScreenHeight() - lastPos.y)
                                                ? screenManager.getScreenHeight() - lastPos.y
                                                : ofs;

                                screenManager.writeTouchCommand(
                                        device,
                                        codes,
                                        lastPos,
                                        (byte) 4,
                                        ofs,
                                        (byte) 30,
                                        (byte) 0,
                                        getKeyPoints(macro, state),
                                        (byte) socket
                                );
                            }

                        } else if (subType == 20) {

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 2,
                                    (byte) 28,
                                    (byte) 0,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                            if (macro.autoSlide == 1) {

                                // Distance limited to a quarter of the screen and to the room left above the point
                                int ofs =
                                        screenManager.getScreenHeight() / 4;

                                ofs =
                                        (ofs > lastPos.y) ? lastPos.y
                                                : ofs;

                                screenManager.writeTouchCommand(
                                        device,
                                        codes,
                                        lastPos,
                                        (byte) 0,
                                        ofs,
                                        (byte) 30,
                                        (byte) 0,
                                        getKeyPoints(macro, state),
                                        (byte) socket
                                );
                            }

                        } else if (subType >= 13 && subType <= 18) {

                            int cmd;
                            int ccnt;

                            if (subType == 13) {
                                cmd = 2;
                                ccnt = 3;
                            } else if (subType == 14) {
                                cmd = 2;
                                ccnt = 19;
                            } else if (subType == 15) {
                                cmd = 2;
                                ccnt = 2;
                            } else if (subType == 16) {
                                cmd = 3;
                                ccnt = 20;
                            } else if (subType == 17) {
                                cmd = 3;
                                ccnt = 21;
                            } else {
                                cmd = 3;
                                ccnt = 22;
                            }

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) cmd,
                                    (byte) ccnt,
                                    (byte) 0,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                        } else if (subType == 21) {

                            if (macro.lockUnlockCall == 1) {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 2,
                                        (byte) 26,
                                        (byte) 0,
                                        new ArrayList(),
                                        (byte) socket
                                );

                                screenManager.addCallMouse(
                                        false,
                                        device,
                                        codes.get(0),
                                        new PointF(lastPos.x, lastPos.y)
                                );
                            }

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 2,
                                    (byte) 11,
                                    (byte) 0,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 3,
                                    (byte) 11,
                                    (byte) 0,
                                    new ArrayList(),
                                    (byte) socket
                            );

                        } else if (subType == 23) {

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 3,
                                    (byte) 36,
                                    (byte) 0,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                            if (codes.size() == 1) {

                                screenManager.mobaCancel(
                                        -1,
                                        codes.get(0),
                                        lastPos
                                );

                            } else {

                                screenManager.mobaCancel(
                                        -1,
                                        0,
                                        lastPos
                                );
                            }

                        } else if (subType == 30) {

                            byte topcount =
                                    (byte) macro.getTouchRepeat();

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 2,
                                    (byte) 49,
                                    topcount,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 3,
                                    (byte) 50,
                                    (byte) macro.getTouchRepeat(),
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                        } else if (subType == 27) {

                            try {

                                String body =
                                        macro.getHitLabel();

                                JSONArray arr =
                                        new JSONArray(body);

                                if (arr.length() >= 3) {

                                    KeyCodeTable td =
                                            KeyCodeTable.getInstance();

                                    int hbtn;
                                    switch (arr.getInt(0)) {

                                        case 16:
                                            hbtn = td.getCode(160);
                                            break;

                                        case 17:
                                            hbtn = td.getCode(162);
                                            break;

                                        case 18:
                                            hbtn = td.getCode(164);
                                            break;

                                        default:
                                            hbtn = arr.getInt(0);
                                            break;
                                    }

                                    int tbtn;
                                    switch (arr.getInt(1)) {

                                        case 16:
                                            tbtn = td.getCode(160);
                                            break;

                                        case 17:
                                            tbtn = td.getCode(162);
                                            break;

                                        case 18:
                                            tbtn = td.getCode(164);
                                            break;

                                        default:
                                            tbtn = arr.getInt(1);
                                            break;
                                    }

                                    int kc = arr.getInt(2);

                                    kc = td.getCode(kc);

                                    int khid;
                                    if (kc <= 255) {

                                        khid = 0;

                                    } else {

                                        kc -= 255;
                                        khid = 1;
                                    }

                                    screenManager.writeRelayCmd(
                                            device,
                                            codes,
                                            (byte) hbtn,
                                            (byte) tbtn,
                                            (byte) khid,
                                            (byte) kc
                                    );
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }

                        } else if (subType == 28) {

                            int[] count =
                                    new int[5];

                            for (int i = 0; i < 5; i++) {

                                macro.ensureHitKeys();

                                count[i] = macro.hitKeys[i];
                            }

                            byte[] bindKey =
                                    new byte[5];

                            for (int i = 0; i < 5; i++) {

                                macro.ensureHitNames();

                                bindKey[i] =
                                        com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                                device,
                                                macro.hitNames[i]
                                        );
                            }

                            byte[] delay =
                                    new byte[5];

                            for (int i = 0; i < 5; i++) {

                                macro.ensureHitIndexes();

                                int val =
                                        macro.hitIndexes[i];

                                if (val < 0) {

                                    delay[i] = -1;

                                } else {

                                    delay[i] = (byte) val;
                                }
                            }

                            ArrayList keys =
                                    new ArrayList();

                            for (int j = 0; j < 5; j++) {

                                macro.ensureHitLabels();

                                String str =
                                        macro.hitLabels[j];

                                keys.add(
                                        JsonConverter.fromJson(
                                                int[][].class,
                                                str
                                        )
                                );
                            }

                            screenManager.writeDevice(
                                    device,
                                    codes,
                                    com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                            device,
                                            macro.getHitTag()
                                    ),
                                    count,
                                    bindKey,
                                    delay,
                                    keys,
                                    macro.getHitDelay() == 1
                                    , (byte) macro.getHitRepeat(),
                                    com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                            device,
                                            macro.getTouchTag()
                                    ),
                                    macro.getTouchCount() == 1,
                                    macro.getHitIndex() == 1
                            );

                        } else if (subType == 29) {

                            if (state != null
                                    && (state.isMouse()
                                    || state.isSpecialType())) {

                                if (macro.getTouchIndex() == 9) {

                                    screenManager.writeSensitivityCommand(
                                            device,
                                            codes,
                                            (byte) 2,
                                            (byte) macro.getTouchIndex(),
                                            macro.getTouchFlags()
                                                    / state.getDeviceConfig().getCpiStep()
                                    );

                                    screenManager.writeSensitivityCommand(
                                            device,
                                            codes,
                                            (byte) 3,
                                            (byte) macro.getTouchIndex(),
                                            0
                                    );

                                } else {

                                    screenManager.writeSensitivityCommand(
                                            device,
                                            codes,
                                            (byte) 2,
                                            (byte) macro.getTouchIndex(),
                                            macro.getTouchFlags()
                                    );
                                }

                            } else {

                                if (macro.getTouchIndex() == 9) {

                                    byte mousecount =
                                            (byte) macro.getTouchIndex();

                                    screenManager.writeKeyCommand(
                                            device,
                                            codes,
                                            (byte) 2,
                                            (byte) 54,
                                            mousecount,
                                            getKeyPoints(macro, state),
                                            (byte) socket
                                    );

                                    screenManager.writeKeyCommand(
                                            device,
                                            codes,
                                            (byte) 3,
                                            (byte) 54,
                                            (byte) macro.getTouchIndex(),
                                            getKeyPoints(macro, state),
                                            (byte) socket
                                    );

                                } else {

                                    screenManager.writeKeyCommand(
                                            device,
                                            codes,
                                            (byte) 2,
                                            (byte) 54,
                                            (byte) macro.getTouchIndex(),
                                            getKeyPoints(macro, state),
                                            (byte) socket
                                    );
                                }
                            }

                        } else {

                            byte acode =
                                    0;

                            if (macro.getReleaseDelay() == 1) {

                                if (macro.getProfileVersion() == 1) {

                                    acode =
                                            codes.get(0);

                                } else if (macro.getProfileVersion() == 0) {

                                    acode =
                                            com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                                    device,
                                                    macro.getKeyMapping()
                                            );

                                } else {

                                    WeaponDetectorClient.getInstance()
                                            .keyMappings
                                            .put(
                                                    device,
                                                    macro
                                            );

                                    acode = 0;
                                }
                            }

                            if (auxMode != 1 && touchMode == 1
                                    && CaptureMode.isBagMode(
                                    GameConfig.getInstance().getCaptureMode()
                            )) {

                                WeaponDetectorClient detector =
                                        WeaponDetectorClient.getInstance();

                                Rect sight = detector.getSightRect(
                                        detector.getDetectorId(),
                                        -1.0F
                                );

                                if (sight != null && sight.contains(lastPos.x, lastPos.y)) {

                                    screenManager.writeKeyCommand(
                                            device,
                                            codes,
                                            (byte) 2,
                                            (byte) 48,
                                            (byte) 0,
                                            getKeyPoints(macro, state),
                                            (byte) socket
                                    );

                                    screenManager.writeKeyCommand(
                                            device,
                                            codes,
                                            (byte) 3,
                                            (byte) 48,
                                            (byte) -1,
                                            new ArrayList(),
                                            (byte) socket
                                    );

                                    if (toolCode > 0 && toolCode < 25) {

                                        toolCode = 25;
                                    }
                                }
                            }

                            screenManager.writeMouseCommand(
                                    device,
                                    codes,
                                    lastPos,
                                    (byte) touchMode,
                                    toolCode,
                                    auxMode,
                                    delMode,
                                    despMode,
                                    acode,
                                    getKeyPoints(macro, state),
                                    (byte) socket,
                                    radiusA,
                                    radiusB,
                                    radiusC,
                                    radiusD / 10
                            );

                            GameSettings pref =
                                    GameSettings.getInstance();

                            String query =
                                    GameConfig.getInstance().getQuery();

                            int bitflags =
                                    pref.getFlags(
                                            query
                                    );

                            if (auxMode != 0) {

                                if ((bitflags & 1) != 0) {

                                    WeaponDetectorClient.getInstance()
                                            .setDetectorConfig(
                                                    device,
                                                    macro
                                            );
                                }
                            }
                        }

                        if (codes.size() == 1
                                && codes.get(0) == 56) {

                            byte mkeycode =
                                    com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                            device,
                                            macro.switchKey
                                    );

                            if (mkeycode != 0) {

                                ArrayList newCodes =
                                        new ArrayList();

                                newCodes.add(mkeycode);

                                if (macro.lockUnlockCall == 1) {

                                    screenManager.writeKeyCommand(
                                            device,
                                            newCodes,
                                            (byte) 2,
                                            (byte) 26,
                                            (byte) 0,
                                            new ArrayList(),
                                            (byte) socket
                                    );

                                    byte byteValue = (Byte) newCodes.get(0);

                                    screenManager.addCallMouse(
                                            false,
                                            device,
                                            byteValue,
                                            new PointF(lastPos.x, lastPos.y)
                                    );
                                }

                                screenManager.writeKeyCommand(
                                        device,
                                        newCodes,
                                        (byte) 2,
                                        (byte) 11,
                                        (byte) 0,
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }

                            byte mkey1code =
                                    com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                            device,
                                            macro.switch2Key
                                    );

                            if (macro.switch2Type == 0
                                    && mkey1code != 0) {

                                ArrayList mkey1Pre =
                                        new ArrayList();

                                mkey1Pre.add(mkey1code);

                                ArrayList mkey1Code =
                                        new ArrayList();

                                screenManager.writeKeyCommand(
                                        device,
                                        mkey1Pre,
                                        (byte) 2,
                                        (byte) 29,
                                        (byte) 0,
                                        mkey1Code,
                                        (byte) socket
                                );

                                screenManager.writeKeyCommand(
                                        device,
                                        mkey1Pre,
                                        (byte) 3,
                                        (byte) 30,
                                        (byte) 0,
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }

                            byte mkey2code =
                                    com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                            device,
                                            macro.followSwitch
                                    );

                            if (mkey2code != 0) {

                                ArrayList mkey2Pre =
                                        new ArrayList();

                                mkey2Pre.add(mkey2code);

                                ArrayList mkey2Code =
                                        new ArrayList();

                                screenManager.writeKeyCommand(
                                        device,
                                        mkey2Pre,
                                        (byte) 2,
                                        (byte) 31,
                                        (byte) 0,
                                        mkey2Code,
                                        (byte) socket
                                );

                                screenManager.writeKeyCommand(
                                        device,
                                        mkey2Pre,
                                        (byte) 3,
                                        (byte) 32,
                                        (byte) 0,
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }

                            screenManager.setSimulatorParam(
                                    device,
                                    macro.followLeft == 1,
                                    macro.followRight == 1
                            );

                            // Region the pointer is kept in; an empty one falls back to the screen minus a 10dp margin
                            Rect region = null;

                            if (macro.getRectOffset() == 1) {

                                region =
                                        macro.getBounds();

                                if (region.width() == 0
                                        || region.height() == 0) {

                                    int value =
                                            (int) TypedValue.applyDimension(
                                                    TypedValue.COMPLEX_UNIT_DIP,
                                                    10,
                                                    screenManager.getContext()
                                                            .getResources()
                                                            .getDisplayMetrics()
                                            );

                                    region =
                                            new Rect(
                                                    value,
                                                    value,
                                                    screenManager.getScreenHeight() - value,
                                                    screenManager.getScreenWidth() - value
                                            );
                                }
                            }

                            screenManager.setMouseLimitRegion(region);

                            screenManager.setMouseFactor(
                                    device,
                                    macro.sensitivity,
                                    macro.sensitivity,
                                    macro.autoReleaseDelay,
                                    macro.pointerSensitivity,
                                    lastPos
                            );

                        } else if (codes.size() == 1
                                && codes.get(0) == 57) {

                            byte mkeycode =
                                    com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                            device,
                                            macro.getBarLabel()
                                    );

                            if (mkeycode != 0) {

                                ArrayList newCodes =
                                        new ArrayList();

                                newCodes.add(mkeycode);

                                ArrayList mkey1Code =
                                        new ArrayList();

                                screenManager.writeKeyCommand(
                                        device,
                                        newCodes,
                                        (byte) 2,
                                        (byte) 12,
                                        (byte) 0,
                                        mkey1Code,
                                        (byte) socket
                                );

                                screenManager.writeKeyCommand(
                                        device,
                                        newCodes,
                                        (byte) 3,
                                        (byte) 13,
                                        (byte) 0,
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }

                            screenManager.setCryogenAutoOff(
                                    device,
                                    macro.getBarWidth()
                            );
                        }

                        if (subType == 5) {

                            screenManager.setJoyStickRegion(
                                    codes.get(0),
                                    device
                            );
                        }

                        if (subType == 9) {

                            int view =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.mouseLinkRadius,
                                            metrics
                                    );

                            screenManager.addMouseVision(
                                    device,
                                    codes.get(0),
                                    view
                            );
                        }

                        if (subType == 22) {

                            screenManager.addMouseLink(
                                    device,
                                    codes.get(0),
                                    macro.percent,
                                    macro.triggerEnabled == 1,
                                    macro.fastEnabled == 1,
                                    macro.movable
                            );

                            if (macro.triggerEnabled == 1) {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 2,
                                        (byte) 34,
                                        (byte) 0,
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }
                        }

                    } else if (flags == 1) {

                        int step =
                                (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        macro.getHotkeyMask(),
                                        context.getResources()
                                                .getDisplayMetrics()
                                );

                        byte tcount =
                                (byte) macro.getHotkeyDelay();

                        byte sleep =
                                (byte) 0;

                        int xmode;

                        switch (macro.getKeyMode()) {

                            case 1:
                                xmode = 4;
                                break;

                            case 2:
                                xmode = 6;
                                break;

                            case 3:
                                xmode = 2;
                                break;

                            case 4:
                                xmode = 7;
                                break;

                            case 5:
                                xmode = 1;
                                break;

                            case 6:
                                xmode = 5;
                                break;

                            case 7:
                                xmode = 3;
                                break;

                            default:
                                xmode = 0;
                                break;
                        }

                        screenManager.writeTouchCommand(
                                device,
                                codes,
                                lastPos,
                                (byte) xmode,
                                step,
                                tcount,
                                sleep,
                                getKeyPoints(macro, state),
                                (byte) socket
                        );

                    } else if (flags == 2) {

                        byte left =
                                com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                        device,
                                        macro.getCursorName()
                                );

                        byte right =
                                com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                        device,
                                        macro.getCursorLabel()
                                );

                        ArrayList newCodes =
                                new ArrayList();

                        int xmode = 0;

                        switch (macro.getCursorMode()) {

                            case 1:
                                xmode = 1;
                                break;

                            case 2:
                                xmode = 2;
                                break;

                            case 3:
                                xmode = 3;
                                break;

                            case 4:
                                xmode = 4;
                                break;

                            case 5:
                                xmode = 5;
                                break;
                        }

                        ArrayList sequence =
                                macro.getAxisMappings();

                        if (sequence != null) {

                            for (int i = 0; i < sequence.size(); i++) {

                                MapConfig tch =
                                        (MapConfig) sequence.get(i);

                                if (tch != null) {

                                    PacketDecoder.KeyAction t =
                                            new PacketDecoder.KeyAction();

                                    Point p = tch.getCenter();

                                    t.position =
                                            new Point(p);

                                    t.tag =
                                            tch.getWidth();

                                    t.extra =
                                            tch.getHeight();

                                    if (tch.getOffsetX() == 0) {

                                        t.action = 0;

                                        if (tch.flagA == 0) {

                                            t.touchMode = 0;

                                        } else {

                                            t.touchMode = 7;

                                            t.radius =
                                                    (int) TypedValue.applyDimension(
                                                            TypedValue.COMPLEX_UNIT_DIP,
                                                            tch.getGridSize(),
                                                            context.getResources()
                                                                    .getDisplayMetrics()
                                                    );

                                            t.param = tch.getOffsetY();
                                        }

                                    } else if (tch.getOffsetX() == 1) {

                                        t.action = 4;

                                        int stepDirection;

                                        switch (tch.getBorder()) {

                                            case 1:
                                                stepDirection = 4;
                                                break;

                                            case 2:
                                                stepDirection = 6;
                                                break;

                                            case 3:
                                                stepDirection = 2;
                                                break;

                                            case 4:
                                                stepDirection = 7;
                                                break;

                                            case 5:
                                                stepDirection = 1;
                                                break;

                                            case 6:
                                                stepDirection = 5;
                                                break;

                                            case 7:
                                                stepDirection = 3;
                                                break;

                                            default:
                                                stepDirection = 0;
                                                break;
                                        }

                                        t.mode = stepDirection;

                                        t.distance =
                                                (int) TypedValue.applyDimension(
                                                        TypedValue.COMPLEX_UNIT_DIP,
                                                        tch.getTileSize(),
                                                        context.getResources()
                                                                .getDisplayMetrics()
                                                );

                                    } else if (tch.getOffsetX() == 2) {

                                        int value;

                                        t.action = 22;

                                        if (tch.getDepth() == 512) {

                                            value = tch.scale;

                                            t.code = value;

                                            t.kind = 2;

                                        } else if (tch.getDepth() == 522) {

                                            value = tch.scale;

                                            t.code = value;

                                            t.kind = 3;

                                        } else {

                                            value = KeyCodeTable.getInstance()
                                                    .getCode(tch.scale);

                                            t.code = value;

                                            if (value <= 255) {

                                                t.kind = 0;

                                            } else {

                                                t.kind = 1;

                                                t.code = value - 255;
                                            }

                                            t.subtype =
                                                    (tch.getDepth() != 256) ? 2 : 0;
                                        }

                                        t.keyParam = tch.getFlagB();
                                    }

                                    WeaponDetectorClient detector =
                                            WeaponDetectorClient.getInstance();

                                    int id =
                                            detector.getDetectorId();

                                    Rect rect;

                                    switch (tch.getMappingType()) {

                                        case "probe_left":

                                            rect = detector.getProbeRect(id, -1.0F, 0);

                                            if (rect != null) {
                                                t.position = new Point(rect.centerX(), rect.centerY());
                                            }
                                            break;

                                        case "probe_right":

                                            rect = detector.getProbeRect(id, -1.0F, 1);

                                            if (rect != null) {
                                                t.position = new Point(rect.centerX(), rect.centerY());
                                            }
                                            break;

                                        case "squat":

                                            rect = detector.getSquatRect(id, -1.0F);

                                            if (rect != null) {
                                                t.position = new Point(rect.centerX(), rect.centerY());
                                            }
                                            break;

                                        case "voldemort":

                                            rect = detector.getVoldemortRect(id, -1.0F);

                                            if (rect != null) {
                                                t.position = new Point(rect.centerX(), rect.centerY());
                                            }
                                            break;

                                        case "sight":

                                            rect = detector.getSightRect(id, -1.0F);

                                            if (rect != null) {
                                                t.position = new Point(rect.centerX(), rect.centerY());
                                            }
                                            break;

                                        case "sight_chooser":

                                            rect = detector.getSightChooserRect(id, -1.0F);

                                            if (rect != null)
                                                t.position = new Point(rect.centerX(), rect.centerY());

                                            if (CaptureMode.isBagMode(detector.getCaptureMode())) {

                                                if (t.action == 4
                                                        && t.mode == 4) {

                                                    if ((t.distance = screenManager.getScreenHeight() / 4)
                                                            > screenManager.getScreenHeight() - t.position.y) {

                                                        t.distance =
                                                                screenManager.getScreenHeight()
                                                                        - t.position.y;
                                                    }

                                                } else if (t.action == 4
                                                        && t.mode == 0) {

                                                    if ((t.distance = screenManager.getScreenHeight() / 4)
                                                            > t.position.y) {

                                                        t.distance = t.position.y;
                                                    }
                                                }
                                            }
                                            break;

                                        case "fire":

                                            int row =
                                                    SettingsDatabase.getInstance().findProfileIndex(
                                                            state.getId(),
                                                            state.getAddress(),
                                                            getInstance().getQuery()
                                                    );

                                            if (row >= 0) {

                                                ArrayList macros =
                                                        SettingsDatabase.getInstance()
                                                                .getMappings(row);

                                                if (macros.size() > 0) {

                                                    for (Object obj : macros) {

                                                        MouseConfig item =
                                                                (MouseConfig) obj;

                                                        if (item.getMappingIndex() == 0
                                                                && (TextUtils.isEmpty(item.getMappingName())
                                                                || item.getMappingName().equals("mapping"))
                                                                && (item.getInvertAxis() == 0
                                                                || item.getInvertAxis() == 1)
                                                                && item.getOffsetX() == 1) {

                                                            Point origin =
                                                                    item.getOrigin();

                                                            t.position =
                                                                    new Point(origin);

                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            break;

                                        case "bag":

                                            rect = detector.getBagRect(id, -1.0F);

                                            if (rect != null) {
                                                t.position = new Point(rect.centerX(), rect.centerY());
                                            }
                                            break;

                                        case "bag_sight1":

                                            if (CaptureMode.isBagMode(detector.getCaptureMode())) {

                                                WeaponConfig.BagInfo[] infos =
                                                        detector.getBagInfos();

                                                if (infos != null) {

                                                    t.position = new Point(infos[0].first[0].position.centerX() + detector.getOffsetValue(),
                                                            infos[0].first[0].position.centerY());

                                                    if (t.action == 4
                                                            && t.mode == 4) {

                                                        t.distance = infos[0]
                                                                .second[0]
                                                                .position
                                                                .centerY() - infos[0]
                                                                .first[0]
                                                                .position
                                                                .centerY();
                                                    }
                                                }
                                            }
                                            break;

                                        case "bag_sight2":

                                            if (CaptureMode.isBagMode(detector.getCaptureMode())) {

                                                WeaponConfig.BagInfo[] infos =
                                                        detector.getBagInfos();

                                                if (infos != null) {

                                                    t.position = new Point(infos[0].second[0].position.centerX() + detector.getOffsetValue(),
                                                            infos[0].second[0].position.centerY());

                                                    if (t.action == 4
                                                            && t.mode == 0) {

                                                        t.distance = infos[0]
                                                                .second[0]
                                                                .position
                                                                .centerY() - infos[0]
                                                                .first[0]
                                                                .position
                                                                .centerY();
                                                    }
                                                }
                                            }
                                            break;
                                    }

                                    if (tch.getRotation() == 1) {

                                        t.action |= 128;
                                    }

                                    newCodes.add(t);
                                }
                            }
                        }

                        if (!newCodes.isEmpty()) {

                            screenManager.writeMacroCommand(
                                    device,
                                    codes,
                                    (byte) xmode,
                                    left,
                                    right,
                                    newCodes,
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );
                        }
                    }

                    // Linked actions: an index re-sends them as a macro, otherwise sub codes 31/32 become key commands
                    List pollList =
                            macro.getButtonMappings();

                    if (pollList != null) {

                        for (int i = 0; i < pollList.size(); i++) {

                            ButtonMapping tag =
                                    (ButtonMapping) pollList.get(i);

                            if (tag != null) {

                                if (tag.macroType >= 0) {

                                    MouseConfig cmds =
                                            new MouseConfig();

                                    cmds.setMode(
                                            macro.getMode()
                                    );

                                    cmds.setMappingIndex(2);

                                    cmds.setCursorMode(
                                            tag.macroType
                                    );

                                    cmds.setCursorLabel(
                                            tag.saveKey
                                    );

                                    cmds.setCursorName(
                                            tag.touchTarget
                                    );

                                    if (tag.steps != null) {

                                        for (MapConfig obj : tag.steps) {

                                            cmds.addAxisMapping(
                                                    obj
                                            );
                                        }
                                    }

                                    GameConfig.sendKeyActions(
                                            context,
                                            cmds,
                                            socket | 2,
                                            device
                                    );

                                } else {

                                    byte count = 0,
                                            birth = 0;

                                    int timeout = 0;

                                    switch (tag.type) {

                                        case 31:

                                            count = (byte) tag.relockTouchType;

                                            birth = (byte) (tag.relockDelay / 10);

                                            timeout = 16;
                                            break;

                                        case 32:

                                            count = (byte) tag.repushTouchType;

                                            birth = (byte) (tag.repushJoystickDelay / 10);

                                            timeout = 17;
                                            break;

                                        default:
                                            continue;
                                    }

                                    screenManager.writeKeyCommand(
                                            device,
                                            codes,
                                            count,
                                            (byte) timeout,
                                            birth,
                                            new ArrayList(),
                                            (byte) socket
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public HotQuestion[] entries = null;

    /**
     * Writes one touch mapping's fields into an object the caller has already opened. The JSON key
     * strings are the export format and do not follow the Java field names (for example,
     * "distance" comes from hotkeyMask). Rename fields freely, but keep the strings.
     */
    public static void writeTouchItem(MouseConfig ki, JsonWriter jw) throws IOException {
        // keyMode indexes the eight-entry direction table and must be 0..7. For example, 5 gives
        // "ne". Any other value throws ArrayIndexOutOfBoundsException, which exportConfig turns
        // into a null result.
        jw.name("key").value(ki.mode)
                .name("desc").value(ki.label)
                .name("position").beginObject()
                .name("x").value(ki.origin.x)
                .name("y").value(ki.origin.y)
                .endObject()
                .name("s_position").beginObject()
                .name("x").value(ki.pointerPosition.x)
                .name("y").value(ki.pointerPosition.y)
                .endObject()
                .name("direction").value(new String[]{"n", "s", "w", "e", "nw", "ne", "sw", "se"}[ki.keyMode])
                .name("distance").value(ki.hotkeyMask)
                .name("duration").value(ki.hotkeyDelay);
        ArrayList<ButtonMapping> subList = ki.buttonMappings;
        if (subList != null) {
            // An empty list returns before "shadow" is written, so empty and null lists give the
            // same output. Because this is the last block, the return skips nothing else, but code
            // added below it would be skipped too.
            if (subList.isEmpty()) return;
            jw.name("shadow").beginArray();
            for (ButtonMapping sk : subList) {
                jw.beginObject()
                        .name("position").beginObject().name("x").value(sk.position.x).name("y").value(sk.position.y).endObject()
                        .name("desc").value(sk.desc)
                        .name("fire_simulator_gpkey").value(sk.fireSimulatorKey)
                        .name("relock_mouse_touch_type").value(sk.relockTouchType)
                        .name("relock_mouse_delay").value(sk.relockDelay)
                        .name("repush_joystick_touch_type").value(sk.repushTouchType)
                        .name("repush_joystick_delay").value(sk.repushJoystickDelay)
                        .name("touch_target").value(sk.touchTarget);
                // The type codes are sparse: 1, 5, 7-9, 21, 22 and 27-30 are not listed. Those
                // codes, and any unknown value, produce a shadow entry with no "type" key at all.
                switch (sk.type) {
                    case 0:
                        jw.name("type").value("normal");
                        break;
                    case 2:
                        jw.name("type").value("press");
                        break;
                    case 3:
                        jw.name("type").value("release");
                        break;
                    case 4:
                        jw.name("type").value("double");
                        break;
                    case 6:
                        jw.name("type").value("switch_weapon");
                        break;
                    case 10:
                        jw.name("type").value("increase_intensity");
                        break;
                    case 11:
                        jw.name("type").value("decrease_intensity");
                        break;
                    case 12:
                        jw.name("type").value("choose_sight");
                        break;
                    case 13:
                        jw.name("type").value("quick_setting");
                        break;
                    case 14:
                        jw.name("type").value("general_setting");
                        break;
                    case 15:
                        jw.name("type").value("toggle_osd");
                        break;
                    case 16:
                        jw.name("type").value("toggle_driver_mode");
                        break;
                    case 17:
                        jw.name("type").value("lock_driver_mode");
                        break;
                    case 18:
                        jw.name("type").value("unlock_driver_mode");
                        break;
                    case 19:
                        jw.name("type").value("min_sight");
                        break;
                    case 20:
                        jw.name("type").value("max_sight");
                        break;
                    case 23:
                        jw.name("type").value("moba_cancel");
                        break;
                    case 24:
                        jw.name("type").value("toggle_auto_click");
                        break;
                    case 25:
                        jw.name("type").value("toggle_simulator");
                        break;
                    case 26:
                        jw.name("type").value("fire_simulator");
                        break;
                    case 31:
                        jw.name("type").value("relock_mouse");
                        break;
                    case 32:
                        jw.name("type").value("repush_joystick");
                        break;
                    case 33:
                        jw.name("type").value("increase_intensity2");
                        break;
                    case 34:
                        jw.name("type").value("decrease_intensity2");
                        break;
                }
                // A negative macroType means the entry has no macro and no "macro" object. Zero
                // and any value outside 1..5 fall to the default and serialize as "press".
                if (sk.macroType >= 0) {
                    jw.name("macro").beginObject();
                    switch (sk.macroType) {
                        case 1:
                            jw.name("activate").value("release");
                            break;
                        case 2:
                            jw.name("activate").value("repeat");
                            break;
                        case 3:
                            jw.name("activate").value("long_press");
                            break;
                        case 4:
                            jw.name("activate").value("long_press_repeat");
                            break;
                        case 5:
                            jw.name("activate").value("long_press_release");
                            break;
                        default:
                            jw.name("activate").value("press");
                            break;
                    }
                    if (sk.saveKey != null) {
                        jw.name("save_key").value(sk.saveKey);
                    }
                    // A null steps list omits the key, while an empty list writes "steps": [].
                    ArrayList<MapConfig> mpl = sk.steps;
                    if (mpl != null) {
                        jw.name("steps").beginArray();
                        for (MapConfig mp : mpl) {
                            jw.beginObject()
                                    .name("position").beginObject().name("x").value(mp.center.x).name("y").value(mp.center.y).endObject()
                                    .name("wait").value(mp.width)
                                    .name("duration").value(mp.height)
                                    .name("desc").value(mp.title)
                                    .name("not_repeatable").value(mp.rotation);
                            // offsetX selects the step kind. An unlisted value writes the step
                            // with only its common fields and no "type". This step serializer is
                            // repeated here and twice in writeMacroItem, so a format change must
                            // be made in every copy.
                            switch (mp.offsetX) {
                                case 0:
                                    // The break inside this branch leaves the switch. A "normal"
                                    // step carries touch_target, while a "link" step carries
                                    // radius and reverse instead.
                                    if (mp.flagA == 0) {
                                        jw.name("type").value("normal");
                                        jw.name("touch_target").value(mp.mappingType);
                                        break;
                                    } else {
                                        jw.name("type").value("link");
                                        jw.name("radius").value(mp.gridSize)
                                                .name("reverse").value(mp.offsetY == 1);
                                    }
                                    break;
                                case 1:
                                    jw.name("type").value("swipe");
                                    jw.name("touch_target").value(mp.mappingType);
                                    // border must be 0..7 for the same direction table as keyMode.
                                    jw.name("direction").value(new String[]{"n", "s", "w", "e", "nw", "ne", "sw", "se"}[mp.border])
                                            .name("distance").value(mp.tileSize);
                                    break;
                                case 2:
                                    // Key steps write code, event and time but no touch_target.
                                    jw.name("type").value("key");
                                    jw.name("code").value(mp.scale)
                                            .name("event").value(mp.depth)
                                            .name("time").value(mp.flagB);
                                    break;
                            }
                            jw.endObject();
                        }
                        jw.endArray();
                    }
                    jw.endObject();
                }
                jw.endObject();
            }
            jw.endArray();
        }
    }

    /**
     * Writes a macro's own fields directly into the enclosing object, which the caller opens. A
     * shadow entry's macro is nested under "macro" instead. The cursorMode mapping matches the
     * macroType mapping, including "press" as the fallback for 0, negatives and values above 5.
     */
    public static void writeMacroItem(MouseConfig ki, JsonWriter jw) throws IOException {
        switch (ki.cursorMode) {
            case 1:
                jw.name("activate").value("release");
                break;
            case 2:
                jw.name("activate").value("repeat");
                break;
            case 3:
                jw.name("activate").value("long_press");
                break;
            case 4:
                jw.name("activate").value("long_press_repeat");
                break;
            case 5:
                jw.name("activate").value("long_press_release");
                break;
            default:
                jw.name("activate").value("press");
                break;
        }
        // save_key appears only when cursorIcon is non-null, so readers must treat it as optional.
        if (ki.cursorIcon != null) {
            jw.name("save_key").value(ki.cursorIcon);
        }
        // Steps are written before "shadow". The early return in the shadow block must stay last,
        // or an empty shadow list would also drop the steps.
        ArrayList<MapConfig> mpl = ki.axisMappings;
        if (mpl != null) {
            jw.name("steps").beginArray();
            for (MapConfig mp : mpl) {
                jw.beginObject()
                        .name("position").beginObject().name("x").value(mp.center.x).name("y").value(mp.center.y).endObject()
                        .name("wait").value(mp.width)
                        .name("duration").value(mp.height)
                        .name("desc").value(mp.title)
                        .name("not_repeatable").value(mp.rotation);
                // Same step layout as in writeTouchItem: offsetX 0 is normal or link depending on
                // flagA, 1 is swipe, 2 is key, and anything else has no type.
                switch (mp.offsetX) {
                    case 0:
                        if (mp.flagA == 0) {
                            jw.name("type").value("normal");
                            jw.name("touch_target").value(mp.mappingType);
                            break;
                        } else {
                            jw.name("type").value("link");
                            jw.name("radius").value(mp.gridSize)
                                    .name("reverse").value(mp.offsetY == 1);
                        }
                        break;
                    case 1:
                        jw.name("type").value("swipe");
                        jw.name("touch_target").value(mp.mappingType);
                        // border outside 0..7 throws here as well.
                        jw.name("direction").value(new String[]{"n", "s", "w", "e", "nw", "ne", "sw", "se"}[mp.border])
                                .name("distance").value(mp.tileSize);
                        break;
                    case 2:
                        jw.name("type").value("key");
                        jw.name("code").value(mp.scale)
                                .name("event").value(mp.depth)
                                .name("time").value(mp.flagB);
                        break;
                }
                jw.endObject();
            }
            jw.endArray();
        }

        // An empty or null list writes no "shadow" key. The return is safe only because nothing
        // follows this block.
        ArrayList<ButtonMapping> subList = ki.buttonMappings;
        if (subList != null) {
            if (subList.isEmpty()) return;
            jw.name("shadow").beginArray();
            for (ButtonMapping sk : subList) {
                jw.beginObject()
                        .name("position").beginObject().name("x").value(sk.position.x).name("y").value(sk.position.y).endObject()
                        .name("desc").value(sk.desc)
                        .name("fire_simulator_gpkey").value(sk.fireSimulatorKey)
                        .name("relock_mouse_touch_type").value(sk.relockTouchType)
                        .name("relock_mouse_delay").value(sk.relockDelay)
                        .name("repush_joystick_touch_type").value(sk.repushTouchType)
                        .name("repush_joystick_delay").value(sk.repushJoystickDelay)
                        .name("touch_target").value(sk.touchTarget);
                // Unlisted codes write no "type", exactly as in writeTouchItem. Keep both tables
                // identical.
                switch (sk.type) {
                    case 0:
                        jw.name("type").value("normal");
                        break;
                    case 2:
                        jw.name("type").value("press");
                        break;
                    case 3:
                        jw.name("type").value("release");
                        break;
                    case 4:
                        jw.name("type").value("double");
                        break;
                    case 6:
                        jw.name("type").value("switch_weapon");
                        break;
                    case 10:
                        jw.name("type").value("increase_intensity");
                        break;
                    case 11:
                        jw.name("type").value("decrease_intensity");
                        break;
                    case 12:
                        jw.name("type").value("choose_sight");
                        break;
                    case 13:
                        jw.name("type").value("quick_setting");
                        break;
                    case 14:
                        jw.name("type").value("general_setting");
                        break;
                    case 15:
                        jw.name("type").value("toggle_osd");
                        break;
                    case 16:
                        jw.name("type").value("toggle_driver_mode");
                        break;
                    case 17:
                        jw.name("type").value("lock_driver_mode");
                        break;
                    case 18:
                        jw.name("type").value("unlock_driver_mode");
                        break;
                    case 19:
                        jw.name("type").value("min_sight");
                        break;
                    case 20:
                        jw.name("type").value("max_sight");
                        break;
                    case 23:
                        jw.name("type").value("moba_cancel");
                        break;
                    case 24:
                        jw.name("type").value("toggle_auto_click");
                        break;
                    case 25:
                        jw.name("type").value("toggle_simulator");
                        break;
                    case 26:
                        jw.name("type").value("fire_simulator");
                        break;
                    case 31:
                        jw.name("type").value("relock_mouse");
                        break;
                    case 32:
                        jw.name("type").value("repush_joystick");
                        break;
                    case 33:
                        jw.name("type").value("increase_intensity2");
                        break;
                    case 34:
                        jw.name("type").value("decrease_intensity2");
                        break;
                }
                // Shadow macros use macroType and saveKey, not the cursorMode and cursorIcon
                // fields used for the top-level macro above.
                if (sk.macroType >= 0) {
                    jw.name("macro").beginObject();
                    switch (sk.macroType) {
                        case 1:
                            jw.name("activate").value("release");
                            break;
                        case 2:
                            jw.name("activate").value("repeat");
                            break;
                        case 3:
                            jw.name("activate").value("long_press");
                            break;
                        case 4:
                            jw.name("activate").value("long_press_repeat");
                            break;
                        case 5:
                            jw.name("activate").value("long_press_release");
                            break;
                        default:
                            jw.name("activate").value("press");
                            break;
                    }
                    if (sk.saveKey != null) {
                        jw.name("save_key").value(sk.saveKey);
                    }
                    ArrayList<MapConfig> mpl2 = sk.steps;
                    if (mpl2 != null) {
                        jw.name("steps").beginArray();
                        for (MapConfig mp : mpl2) {
                            jw.beginObject()
                                    .name("position").beginObject().name("x").value(mp.center.x).name("y").value(mp.center.y).endObject()
                                    .name("wait").value(mp.width)
                                    .name("duration").value(mp.height)
                                    .name("desc").value(mp.title)
                                    .name("not_repeatable").value(mp.rotation);
                            switch (mp.offsetX) {
                                case 0:
                                    if (mp.flagA == 0) {
                                        jw.name("type").value("normal");
                                        jw.name("touch_target").value(mp.mappingType);
                                        break;
                                    } else {
                                        jw.name("type").value("link");
                                        jw.name("radius").value(mp.gridSize)
                                                .name("reverse").value(mp.offsetY == 1);
                                    }
                                    break;
                                case 1:
                                    jw.name("type").value("swipe");
                                    jw.name("touch_target").value(mp.mappingType);
                                    jw.name("direction").value(new String[]{"n", "s", "w", "e", "nw", "ne", "sw", "se"}[mp.border])
                                            .name("distance").value(mp.tileSize);
                                    break;
                                case 2:
                                    jw.name("type").value("key");
                                    jw.name("code").value(mp.scale)
                                            .name("event").value(mp.depth)
                                            .name("time").value(mp.flagB);
                                    break;
                            }
                            jw.endObject();
                        }
                        jw.endArray();
                    }
                    jw.endObject();
                }
                jw.endObject();
            }
            jw.endArray();
        }
    }

    /**
     * Returns the exported JSON text, or null when startup is null, when mappingIndex is neither 0
     * nor 2, or when writing fails. Callers cannot tell these cases apart.
     */
    public static String exportConfig(Context context, String pk, MouseConfig startup, String name, String author, String desc, String boundAddress, String anchored, boolean locked) {
        if (startup != null) {
            // only touch (0) and macro (2) configs can be exported
            if (startup.mappingIndex == 2 || startup.mappingIndex == 0) {
                // The resolution comes from the InputClient singleton's current screen size. For
                // example, a width of 2400 and a height of 1080 give "2400x1080".
                InputClient dt = InputClient.getInstance();
                Date date = new Date();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                try {
                    // The output is built in memory, so the only IOException expected is one
                    // raised by JsonWriter itself, for example on unbalanced begin/end calls.
                    JsonWriter jw = new JsonWriter(new OutputStreamWriter(os));
                    jw.setIndent("  ");
                    jw.beginObject();
                    jw.name("name").value(name)
                            .name("author").value(author)
                            .name("description").value(desc)
                            .name("boundAddress").value(boundAddress);
                    // format is always 1. locked is written as the number 1 or 0, not as a
                    // boolean.
                    jw.name("format").value(1L)
                            .name("package").value(pk)
                            .name("app_name").value(DebugLog.getAppName(context, pk))
                            .name("resolution").value(dt.screenWidth + "x" + dt.screenHeight)
                            .name("date").value(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date))
                            .name("locked").value(locked ? 1L : 0L)
                            .name("anchored").value(anchored);
                    // Touch configs are wrapped in a "touch" object. Macro configs write their
                    // fields at the top level beside the metadata, so readers must branch on
                    // "style".
                    if (startup.mappingIndex == 0) {
                        jw.name("style").value("touch");
                        jw.name("touch").beginObject();
                        writeKeyConfig(startup, jw);
                        jw.endObject();
                    } else {
                        jw.name("style").value("macro");
                        writeMacroItem(startup, jw);
                    }
                    jw.endObject();
                    // The OutputStreamWriter buffers characters. Without this flush, os.toString()
                    // could return truncated or empty JSON.
                    jw.flush();
                    jw.close();
                    return os.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /*
     * Holds a game mapping profile and turns its serialized entries into MouseConfig values. String
     * enums in the input are stored as numeric codes, and JSON booleans are stored as 1 or 0 ints.
     */
	public String name = "";
	
	// Reads the members of one mapping entry; the enclosing object is opened and closed by the caller.
	public static void parseSettings(MouseConfig config, TokenReader reader) throws IOException {
		// Runs until the current object's closing brace. Every branch must consume exactly one
		// value, either by reading it or by calling skipValue, or the reader falls out of step
		// with the stream.
		while (reader.hasNext()) {
			String key = reader.nextName();
			switch (key) {
				case "assist": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							// A true value is stored as 1 and false as 0.
							case "enable": config.wheelAcceleration = readBoolean(reader) ? 1 : 0;
								break;
							case "activate":
								// An activate string other than "key" or "touch" leaves
								// clickDelay at its previous value.
								key = readNullableString(reader);
								switch (key) {
									case "key": config.clickDelay = 1; break;
									case "touch": config.clickDelay = 0; break;
								}
								break;
							case "intensity": config.clickCount = reader.nextInt(); break;
							case "intensity_left": config.holdTime = reader.nextInt(); break;
							case "intensity_right": config.dragThreshold = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "sight_auto_on": {
					config.hitCount = readBoolean(reader) ? 1 : 0;
					break;
				}
				case "repush_joystick": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "enable": config.repushEnabled = readBoolean(reader) ? 1 : 0; break;
							case "delay": config.repushDelay = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "relock_mouse": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "enable": config.relockEnabled = readBoolean(reader) ? 1 : 0; break;
							case "delay": config.relockDelay = reader.nextInt(); break;
							case "touch_type": config.relockTouchType = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "touch_target": {
					config.mappingName = readNullableString(reader);
					break;
				}
				case "lock_vision": {
					reader.beginObject();

					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "launch_mode": config.wheelDeadzone = reader.nextInt(); break;
							case "alpha": config.wheelSpeed = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}

					reader.endObject();
					break;
				}
				case "gyroscope": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "enable": config.releaseDelay = readBoolean(reader) ? 1 : 0; break;
							case "intensity": config.keyRepeat = reader.nextInt(); break;
							case "key": config.keyMapping = readNullableString(reader); break;
							case "activate":
								key = readNullableString(reader);
								// The codes here differ from assist's: key is 0 for the gyroscope
								// but 1 for assist. An unknown string keeps the previous value.
								switch (key) {
									case "key": config.profileVersion = 0; break;
									case "auto": config.profileVersion = 1; break;
									case "sight": config.profileVersion = 2; break;
								}
								break;
							default: reader.skipValue(); break;

						}
					}
					reader.endObject();
					break;
				}
				case "sight": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "auto_slide": config.autoSlide = readBoolean(reader) ? 1 : 0; break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "extend_vision": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "launch_mode": config.wheelInvert = reader.nextInt(); break;
							case "sensitivity": config.wheelStep = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "wheel": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "sensitivity": config.barWidth = reader.nextInt(); break;
							case "switch": config.barLabel = readNullableString(reader); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "right_drop": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "enable": config.pollFlags = readBoolean(reader) ? 1 : 0; break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "get_on_off": {
					config.barFlags = reader.nextInt();
					break;
				}
				case "switch_weapon": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "target": config.switchWeaponTarget = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "toggle_mouse": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "enable":
								config.toggleMouseEnabled = readBoolean(reader) ? 1 : 0;
								break;
							case "call":
								config.lockUnlockCall = reader.nextInt();
								break;
							case "delay":
								config.toggleMouseDelay = reader.nextInt();
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					break;
				}
				case "weapon_detect": {
					config.offsetX = readBoolean(reader) ? 1 : 0;
					break;
				}
				case "mouse_assist": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "auto_click_toggle_key":
								config.touchTag = readNullableString(reader);
								break;
							case "auto_click_light":
								config.touchCount = reader.nextInt();
								break;
							case "auto_click":
								config.hitDelay = reader.nextInt();
								break;
							case "auto_click_per_second":
								config.hitRepeat = reader.nextInt();
								break;
							case "intensity_key":
								// The intensity entries are strings passed through setters rather
								// than stored as ints. The setters decide how to parse them.
								config.setHitNames(readNullableString(reader));
								break;
							case "intensity_toggle_key":
								config.hitTag = readNullableString(reader);
								break;
							case "intensity_adjustment":
								config.setHitLabels(readNullableString(reader));
								break;
							case "intensity":
								config.setHitKeys(readNullableString(reader));
								break;
							case "intensity_light":
								config.setHitIndexes(readNullableString(reader));
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					break;

				}
				case "mouse_targeted": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "trigger":
								config.triggerEnabled = readBoolean(reader) ? 1 : 0;
								break;
							case "percent":
								config.percent = reader.nextInt();
								break;
							case "fast":
								config.fastEnabled = readBoolean(reader) ? 1 : 0;
								break;
							case "movable":
								config.movable = reader.nextInt();
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					break;
				}
				case "mouse_link": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "radius":
								config.mouseLinkRadius = reader.nextInt();
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					break;
				}
				case "cancel_throw": {
					config.pointerCount = reader.nextInt();
					break;
				}
				case "mouse_keys": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "keys": config.hitLabel = readNullableString(reader); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "format": {
					// The value is read and discarded. The value must still be consumed so the
					// next name can be read.
					reader.nextInt();
					break;
				}
				case "resolution":
				case "date":
				case "author":
				case "description":
				case "name":
				case "package": {
					// These metadata strings are consumed and dropped. Any of them that appears
					// inside an entry has no effect on the config.
					readNullableString(reader);
					break;
				}
				case "s_position": {
					// A missing x or y stays 0. The Point is only built after the inner object
					// closes.
					int x = 0;
					int y = 0;
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "x": x = reader.nextInt(); break;
							case "y": y = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					config.pointerPosition = new Point(x, y);
					break;
				}
				case "mouse": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "sensitivity": config.sensitivity = reader.nextInt(); break;
							case "pointer_sensitivity": config.pointerSensitivity = reader.nextInt(); break;
							case "mouse_locked_region": {
								// The value is a flattened Rect string. If it cannot be parsed,
								// the call returns null, and the locked region and its enabled
								// flag keep their previous values.
								Rect r = Rect.unflattenFromString(readNullableString(reader));
								if (r != null) {
									// Any parseable rectangle turns the locked region on,
									// including the all-negative one below.
									config.rectOffset = 1;
									// When all four edges are negative, the code substitutes a
									// default region instead of using the coordinates.
									if (r.left < 0 && r.right < 0 && r.top < 0 && r.bottom < 0) {
										InputClient receiver = InputClient.getInstance();
										int swp = receiver.getScreenWidthPortrait();
										int shl = receiver.getScreenSmallerOrTall();
										// The default spans 3/5 to 4/5 of the width and 1/2 to 3/4
										// of the height. Multiplying before dividing keeps integer
										// precision. For 1080 by 2340 this gives Rect(648, 1170,
										// 864, 1755).
										r = new Rect(swp * 3 / 5, shl * 2 / 4, swp * 4 / 5, shl * 3 / 4);
									}
									config.bounds = r;
								}
								break;
							}
							case "follow_left": {
								config.followLeft = reader.nextInt();
								break;
							}
							case "follow_right": {
								config.followRight = reader.nextInt();
								break;
							}
							case "follow_switch": {
								config.followSwitch = readNullableString(reader);
								break;
							}
							case "horizontal_sensitivity": {
								config.horizontalSensitivity = reader.nextInt();
								break;
							}
							case "vertical_sensitivity": {
								config.verticalSensitivity = reader.nextInt();
								break;
							}
							case "auto_release_delay": {
								config.autoReleaseDelay = reader.nextInt();
								break;
							}
							case "lock_unlock_call": {
								// This key writes the same field as toggle_mouse.call. Whichever
								// appears later in the entry wins.
								config.lockUnlockCall = reader.nextInt();
								break;
							}
							case "switch": {
								config.switchKey = readNullableString(reader);
								break;
							}
							case "switch2": {
								config.switch2Key = readNullableString(reader);
								break;
							}
							case "switch2_type": {
								config.switch2Type = reader.nextInt();
								break;
							}
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "mouse_function": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "function": config.touchIndex = reader.nextInt(); break;
							case "function_data": config.touchFlags = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "key_event": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "key_code": config.touchRepeat = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "shadow": {
					// Each array element becomes its own ButtonMapping, filled in from that
					// element's object.
					reader.beginArray();
					while (reader.hasNext()) {
						ButtonMapping bm = new ButtonMapping();
						reader.beginObject();
						while (reader.hasNext()) {
							key = reader.nextName();
							switch (key) {
								case "desc":
									bm.desc = readNullableString(reader);
									break;
								case "type":
									key = readNullableString(reader);
									// These type codes match the config.invertAxis codes below for
									// the same names. A type string that is not listed leaves
									// bm.type at its default.
									switch (key) {
										case "min_sight":
											bm.type = 19;
											break;
										case "max_sight":
											bm.type = 20;
											break;
										case "normal":
											bm.type = 0;
											break;
										case "double":
											bm.type = 4;
											break;
										case "choose_sight":
											bm.type = 12;
											break;
										case "toggle_simulator":
											bm.type = 25;
											break;
										case "toggle_driver_mode":
											bm.type = 16;
											break;
										case "lock_driver_mode":
											bm.type = 17;
											break;
										case "unlock_driver_mode":
											bm.type = 18;
											break;
										case "repush_joystick":
											bm.type = 32;
											break;
										case "fire_simulator":
											bm.type = 26;
											break;
										case "general_setting":
											bm.type = 14;
											break;
										case "quick_setting":
											bm.type = 13;
											break;
										case "switch_weapon":
											bm.type = 6;
											break;
										case "release":
											bm.type = 3;
											break;
										case "moba_cancel":
											bm.type = 23;
											break;
										case "toggle_auto_click":
											bm.type = 24;
											break;
										case "toggle_osd":
											bm.type = 15;
											break;
										case "press":
											bm.type = 2;
											break;
										case "increase_intensity":
											bm.type = 10;
											break;
										case "decrease_intensity":
											bm.type = 11;
											break;
										case "increase_intensity2":
											bm.type = 33;
											break;
										case "decrease_intensity2":
											bm.type = 34;
											break;
										case "relock_mouse":
											bm.type = 31;
											break;
									}
									break;
								case "touch_target":
									bm.touchTarget = readNullableString(reader);
									break;
								case "position": {
									int x = 0;
									int y = 0;
									reader.beginObject();
									while (reader.hasNext()) {
										key = reader.nextName();
										switch (key) {
											case "x": x = reader.nextInt(); break;
											case "y": y = reader.nextInt(); break;
											default: reader.skipValue(); break;
										}
									}
									reader.endObject();
									bm.position = new Point(x, y);
									break;
								}
								case "repush_joystick_delay":
									bm.repushJoystickDelay = reader.nextInt();
									break;
								case "repush_joystick_touch_type":
									bm.repushTouchType = reader.nextInt();
									break;
								case "relock_mouse_delay":
									bm.relockDelay = reader.nextInt();
									break;
								case "relock_mouse_touch_type":
									bm.relockTouchType = reader.nextInt();
									break;
								case "fire_simulator_gpkey":
									bm.fireSimulatorKey = reader.nextInt();
									break;
								case "macro":
									reader.beginObject();
									while (reader.hasNext()) {
										key = reader.nextName();
										switch (key) {
											case "save_key":
												bm.saveKey = readNullableString(reader);
												break;
											case "activate":
												key = readNullableString(reader);
												// Note that long_press_repeat is 4 and
												// long_press_release is 5, so the codes do not
												// follow the listed order.
												switch (key) {
													case "press": bm.macroType = 0; break;
													case "release": bm.macroType = 1; break;
													case "repeat": bm.macroType = 2; break;
													case "long_press": bm.macroType = 3; break;
													case "long_press_release": bm.macroType = 5; break;
													case "long_press_repeat": bm.macroType = 4; break;
												}
												break;
											case "steps":
												reader.beginArray();
												while (reader.hasNext()) {
													MapConfig mc = new MapConfig();
													reader.beginObject();
													while (reader.hasNext()) {
														key = reader.nextName();
														switch (key) {
															case "type":
																key = readNullableString(reader);
																// normal and link share type 0 and differ only in
																// the link flag. key and swipe leave link untouched.
																switch (key) {
																	case "key": mc.offsetX = 2; break;
																	case "normal": mc.offsetX = 0; mc.flagA = 0; break;
																	case "swipe": mc.offsetX = 1; break;
																	case "link": mc.offsetX = 0; mc.flagA = 1; break;
																}
																break;
															case "touch_target":
																mc.mappingType = readNullableString(reader);
																break;
															case "code": mc.scale = reader.nextInt(); break;
															case "time": mc.flagB = reader.nextInt(); break;
															case "wait":
																mc.width = reader.nextInt();
																break;
															case "desc":
																mc.title = readNullableString(reader);
																break;
															case "not_repeatable":
																mc.rotation = reader.nextInt();
																break;
															case "duration": mc.height = reader.nextInt(); break;
															case "direction":
																mc.border = readDirection(reader);
																break;
															case "reverse": mc.offsetY = readBoolean(reader) ? 1 : 0; break;
															case "radius": mc.gridSize = reader.nextInt(); break;
															case "distance": {
																mc.tileSize = reader.nextInt();
																break;
															}
															case "position": {
																int x = 0;
																int y = 0;
																reader.beginObject();
																while (reader.hasNext()) {
																	key = reader.nextName();
																	switch (key) {
																		case "x": x = reader.nextInt(); break;
																		case "y": y = reader.nextInt(); break;
																		default: reader.skipValue(); break;
																	}
																}
																reader.endObject();
																mc.center = new Point(x, y);
																break;
															}
															case "event":
																mc.depth = reader.nextInt();
																break;
															default: reader.skipValue(); break;
														}
													}
													reader.endObject();
													// The step number is taken before addMapConfig, so
													// it is the current macro size plus one. With two
													// steps already added, this step gets "3".
													mc.version = String.valueOf(bm.getStepCount() + 1);
													bm.addMapConfig(mc);
												}
												reader.endArray();
												break;
											default: reader.skipValue(); break;
										}
									}
									reader.endObject();
									break;
								default: reader.skipValue(); break;
							}
						}
						reader.endObject();
						// The mapping is added first, so the size read on the next line already
						// counts it. The first shadow entry gets index 1.
						config.addButtonMapping(bm);
						// This uses whatever config.mode holds at this point. If "key" appears
						// after "shadow" in the entry, the prefix comes from an earlier value. For
						// example, with key "Q", the third entry becomes "Q:3".
						bm.id = config.mode + ":" + config.buttonMappings.size();
					}
					reader.endArray();
					break;
				}
				case "key": {
					config.mode = readNullableString(reader);
					break;
				}
				case "type": {
					key = readNullableString(reader);
					// These are the codes stored in config.invertAxis, and the shadow types above
					// reuse the same numbers. Change both tables together. An unlisted type string
					// leaves config.invertAxis unchanged.
					switch (key) {
						case "min_sight":
							config.invertAxis = 19;
							break;
						case "max_sight":
							config.invertAxis = 20;
							break;
						case "normal":
							config.invertAxis = 0;
							break;
						case "key_event":
							config.invertAxis = 30;
							break;
						case "double":
							config.invertAxis = 4;
							break;
						case "choose_sight":
							config.invertAxis = 12;
							break;
						case "mouse_keys":
							config.invertAxis = 27;
							break;
						case "toggle_simulator":
							config.invertAxis = 25;
							break;
						case "toggle_driver_mode":
							config.invertAxis = 16;
							break;
						case "toggle_mouse":
							config.invertAxis = 21;
							break;
						case "lock_driver_mode":
							config.invertAxis = 17;
							break;
						case "unlock_driver_mode":
							config.invertAxis = 18;
							break;
						case "fire_simulator":
							config.invertAxis = 26;
							break;
						case "general_setting":
							config.invertAxis = 14;
							break;
						case "mouse_link":
							config.invertAxis = 9;
							break;
						case "quick_setting":
							config.invertAxis = 13;
							break;
						case "mouse_function":
							config.invertAxis = 29;
							break;
						case "switch_weapon":
							config.invertAxis = 6;
							break;
						case "release":
							config.invertAxis = 3;
							break;
						case "moba_cancel":
							config.invertAxis = 23;
							break;
						case "toggle_auto_click":
							config.invertAxis = 24;
							break;
						case "toggle_osd":
							config.invertAxis = 15;
							break;
						case "mouse_assist":
							config.invertAxis = 28;
							break;
						case "repeat":
							config.invertAxis = 1;
							break;
						case "link":
							config.invertAxis = 5;
							break;
						case "increase_intensity":
							config.invertAxis = 10;
							break;
						case "decrease_intensity":
							config.invertAxis = 11;
							break;
						case "increase_intensity2":
							config.invertAxis = 33;
							break;
						case "decrease_intensity2":
							config.invertAxis = 34;
							break;
						case "press":
							config.invertAxis = 2;
							break;
						case "lock_vision":
							config.invertAxis = 8;
							break;
						case "extend_vision":
							config.invertAxis = 7;
							break;
						case "mouse_targeted":
							config.invertAxis = 22;
							break;
					}
					break;
				}
				case "link": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "occupied":
								config.linkOccupied = readBoolean(reader) ? 1 : 0;
								break;
							case "radius":
								config.linkRadius = reader.nextInt();
								break;
							case "reverse":
								config.linkReverse = readBoolean(reader) ? 1 : 0;
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					break;
				}
				case "frequency": {
					config.speed = reader.nextInt();
					break;
				}
				case "desc": {
					config.label = readNullableString(reader);
					break;
				}
				case "position": {
					// Unlike s_position, this Point is filled in place. A missing coordinate stays
					// at Point's default of 0.
					Point position = new Point();
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "x":
								position.x = reader.nextInt();
								break;
							case "y":
								position.y = reader.nextInt();
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					config.origin = position;
					break;
				}

				default:
					// Unknown top-level keys are skipped whole, including nested objects and
					// arrays.
					reader.skipValue();
					break;
			}
		}
	}

    /*
     * Field-name constants and static parsers that fill a MouseConfig from a key-mapping JSON profile.
     * The string constants are the JSON keys and values. The numeric codes assigned below are fixed
     * only by these switch tables.
     */
    private static final String ALIAS_SWIPE = "swipe";
    private static final String ALIAS_KEY = "key";
    private static final String ALIAS_LINK = "link";
    private static final String ALIAS_NORMAL = "normal";
    private static final String FIELD_SAVE_KEY = "save_key";
    private static final String FIELD_ACTIVATE = "activate";
    private static final String FIELD_REVERSE = "reverse";
    private static final String FIELD_STEPS = "steps";
    private static final String FIELD_RELOCK_TOUCH_TYPE = "relock_mouse_touch_type";
    private static final String FIELD_REPUSH_DELAY = "repush_joystick_delay";
    private static final String FIELD_REPUSH_TOUCH_TYPE = "repush_joystick_touch_type";
    private static final String FIELD_MOUSE_TARGET = "touch_target";
    private static final String FIELD_DURATION = "duration";
    private static final String FIELD_MACRO = "macro";
    private static final String FIELD_POSITION = "position";
    private static final String FIELD_DESCRIPTION = "desc";
    private static final String FIELD_DISTANCE = "distance";
    private static final String FIELD_DIRECTION = "direction";
    private static final String FIELD_TIME = "time";
    private static final String FIELD_RADIUS = "radius";
    private static final String FIELD_EVENT = "event";
    private static final String FIELD_DELAY = "delay";
    private static final String FIELD_WAIT = "wait";
    private static final String FIELD_CODE = "code";
    private static final String FIELD_NOT_REPEATABLE = "not_repeatable";
    private static final String FIELD_RELOCK_DELAY = "relock_mouse_delay";
    private static final String FIELD_RELOCK_MOUSE = "relock_mouse";
    private static final String FIELD_SWITCH_PERCENT = "switch_percent";
    private static final String FIELD_SWITCH = "switch";
    private static final String FIELD_BACK = "back";
    private static final String FIELD_S_POSITION = "s_position";
    /**
     * "key" is both this field name and the value of ALIAS_KEY. One is matched as a key name and
     * the other as a step type value, in different switches, so they never clash.
     */
    private static final String FIELD_KEY_MODE = "key";
    private static final String FIELD_NAVIGATE_STOP = "navigate_stop";
    private static final String FIELD_NAVIGATE_MOUSE_LASTING = "navigate_mouse_lasting";
    private static final String FIELD_NAVIGATE_MODE = "navigate_mode";
    private static final String FIELD_KEEP_PRESSING_MODE = "keep_pressing_mode";
    private static final String FIELD_SHADOW = "shadow";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_NORMAL = "normal";
    private static final String FIELD_MIN_SIGHT = "min_sight";
    private static final String FIELD_CHOOSE_SIGHT = "choose_sight";
    private static final String FIELD_INCREASE_INTENSITY2 = "increase_intensity2";
    private static final String FIELD_DECREASE_INTENSITY2 = "decrease_intensity2";
    private static final String FIELD_INCREASE_INTENSITY = "increase_intensity";
    private static final String FIELD_DECREASE_INTENSITY = "decrease_intensity";
    private static final String FIELD_PRESS = "press";
    private static final String FIELD_FIRE_SIMULATOR = "fire_simulator";
    private static final String FIELD_GP_KEY = "fire_simulator_gpkey";
    private static final String FIELD_TOGGLE_AUTO_CLICK = "toggle_auto_click";
    private static final String FIELD_LOCK_DRIVER_MODE = "lock_driver_mode";
    private static final String FIELD_TOGGLE_DRIVER_MODE = "toggle_driver_mode";
    private static final String FIELD_RELEASE = "release";
    private static final String FIELD_TOGGLE_OSD = "toggle_osd";
    private static final String FIELD_QUICK_SETTING = "quick_setting";
    private static final String FIELD_MAX_SIGHT = "max_sight";
    private static final String FIELD_SWITCH_WEAPON = "switch_weapon";
    private static final String FIELD_MOBA_CANCEL = "moba_cancel";
    private static final String FIELD_UNLOCK_DRIVER_MODE = "unlock_driver_mode";
    private static final String FIELD_TOGGLE_SIMULATOR = "toggle_simulator";
    private static final String FIELD_GENERAL_SETTING = "general_setting";
    private static final String FIELD_DOUBLE = "double";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_RESOLUTION = "resolution";
    private static final String FIELD_FORMAT = "format";
    private static final String FIELD_PACKAGE = "package";
    private static final String FIELD_AUTHOR = "author";
    private static final String FIELD_DATE = "date";
    public String label = "";
    public int keyMode = 0;

    /**
     * Reads the remaining fields of an object the caller has already opened, writing them into
     * mouseConfig. Several JSON names land in differently named fields (navigate_mode into
     * macroCount, back into zoomMin, delay into zoom, radius into screenWidth), and this switch is
     * the only record of that mapping.
     */
    public static void parseNavigation(MouseConfig mouseConfig, TokenReader o) throws IOException {
        // The loop ends at the end of the current object. Neither parser calls beginObject or
        // endObject at this level, so the caller must do both. Every branch has to consume exactly
        // one value (read, skipped, or a whole nested object) so that the next nextName call lands
        // on a name.
        while (o.hasNext()) {
            switch (o.nextName()) {
                case FIELD_NAVIGATE_STOP: {
                    mouseConfig.macroName = readNullableString(o);
                    continue;
                }
                case FIELD_NAVIGATE_MOUSE_LASTING: {
                    mouseConfig.macroDelay = o.nextInt();
                    continue;
                }
                case FIELD_NAVIGATE_MODE: {
                    mouseConfig.macroCount = o.nextInt();
                    continue;
                }
                case FIELD_KEY_MODE: {
                    mouseConfig.mode = readNullableString(o);
                    continue;
                }
                case FIELD_KEEP_PRESSING_MODE: {
                    mouseConfig.macroFlags = o.nextInt();
                    continue;
                }
                case FIELD_POSITION: {
                    // A fresh Point is built for each occurrence. A missing x or y stays 0, and a
                    // repeated position key replaces origin rather than merging into it.
                    Point point = new Point();
                    o.beginObject();
                    while (o.hasNext()) {
                        switch (o.nextName()) {
                            // break leaves only this inner switch. The while loop then reads the
                            // next coordinate name.
                            case "x":
                                point.x = o.nextInt();
                                break;
                            case "y":
                                point.y = o.nextInt();
                                break;
                            default:
                                o.skipValue();
                        }
                    }
                    o.endObject();
                    mouseConfig.origin = point;
                    continue;
                }
                case FIELD_SWITCH_PERCENT: {
                    mouseConfig.touchSize = o.nextInt();
                    continue;
                }
                case FIELD_SWITCH: {
                    mouseConfig.profileKey = readNullableString(o);
                    continue;
                }
                case FIELD_DESCRIPTION: {
                    mouseConfig.label = readNullableString(o);
                    continue;
                }
                case FIELD_BACK: {
                    mouseConfig.zoomMin = o.nextInt();
                    continue;
                }
                case FIELD_DELAY: {
                    mouseConfig.zoom = o.nextInt();
                    continue;
                }
                case FIELD_RADIUS: {
                    mouseConfig.screenWidth = o.nextInt();
                    continue;
                }
                case FIELD_FORMAT: {
                    // The number is read only to move the reader past it. The format value is not
                    // stored.
                    o.nextInt();
                    continue;
                }
                // metadata fields are read and ignored
                case "description":
                case FIELD_RESOLUTION:
                case FIELD_NAME:
                case FIELD_PACKAGE:
                case FIELD_AUTHOR:
                case FIELD_DATE: {
                    readNullableString(o);
                    continue;
                }
                default:
                    // Any key this switch does not list is skipped whole, nested objects and
                    // arrays included, so it cannot stop the parse.
                    o.skipValue();
            }
        }
    }

    /**
     * Reads an action-profile object the caller has already opened into mouseConfig. This covers
     * the shadow array of button mappings and the macro steps inside each of them. It has the same
     * loop contract as parseNavigation: one value is consumed per name, and the caller closes the
     * object.
     */
    public static void parseActionBlock(MouseConfig mouseConfig, TokenReader o) throws IOException {
        while (o.hasNext()) {
            switch (o.nextName()) {
                case FIELD_POSITION: {
                    Point point = new Point();
                    o.beginObject();
                    while (o.hasNext()) {
                        switch (o.nextName()) {
                            case "x" -> point.x = o.nextInt();
                            case "y" -> point.y = o.nextInt();
                            default -> o.skipValue();
                        }
                    }
                    o.endObject();
                    Point pos = point;
                    mouseConfig.origin = pos;
                    continue;
                }
                case FIELD_DISTANCE: {
                    mouseConfig.hotkeyMask = o.nextInt();
                    continue;
                }
                case FIELD_DESCRIPTION: {
                    mouseConfig.label = readNullableString(o);
                    continue;
                }
                // s_position is parsed like position, but it goes to pointerPosition. A missing
                // coordinate stays 0.
                case FIELD_S_POSITION: {
                    Point point = new Point();
                    o.beginObject();
                    while (o.hasNext()) {
                        switch (o.nextName()) {
                            case "x" -> point.x = o.nextInt();
                            case "y" -> point.y = o.nextInt();
                            default -> o.skipValue();
                        }
                    }
                    o.endObject();
                    Point sPos = point;
                    mouseConfig.pointerPosition = sPos;
                    continue;
                }
                case FIELD_DURATION: {
                    mouseConfig.hotkeyDelay = o.nextInt();
                    continue;
                }
                case FIELD_KEY_MODE: {
                    mouseConfig.mode = readNullableString(o);
                    continue;
                }
                case FIELD_DIRECTION: {
                    mouseConfig.keyMode = readDirection(o);
                    continue;
                }
                case FIELD_FORMAT: {
                    o.nextInt();
                    continue;
                }
                // metadata fields are read and ignored
                case "description":
                case FIELD_RESOLUTION:
                case FIELD_NAME:
                case FIELD_PACKAGE:
                case FIELD_AUTHOR:
                case FIELD_DATE: {
                    readNullableString(o);
                    continue;
                }
                // shadow is an array of objects. Each element becomes one ButtonMapping, kept in
                // array order.
                case FIELD_SHADOW: {
                    o.beginArray();
                    while (o.hasNext()) {
                        // A new mapping is built for each element. It is handed to mouseConfig
                        // only after its whole object has been read.
                        ButtonMapping buttonMapping = new ButtonMapping();
                        o.beginObject();
                        while (o.hasNext()) {
                            switch (o.nextName()) {
                                // Arrow cases do not fall through, so these branches need no
                                // break. The colon-form switches nested inside them still rely on
                                // their own breaks.
                                case FIELD_POSITION -> {
                                    Point point = new Point();
                                    o.beginObject();
                                    while (o.hasNext()) {
                                        switch (o.nextName()) {
                                            case "x":
                                                point.x = o.nextInt();
                                                break;
                                            case "y":
                                                point.y = o.nextInt();
                                                break;
                                            default: {
                                                o.skipValue();
                                            }
                                        }
                                    }
                                    o.endObject();
                                    Point pos = point;
                                    buttonMapping.position = pos;
                                }
                                case FIELD_TYPE -> {
                                    String value = readNullableString(o);
                                    // Each type name maps to a fixed type code. A name not
                                    // listed here leaves type as it was. "press" and
                                    // "release" give 2 and 3 here, unlike the activate table
                                    // below, where the same words give 0 and 1.
                                    switch (value) {
                                        case FIELD_NORMAL:
                                            buttonMapping.type = 0;
                                            break;
                                        case FIELD_PRESS:
                                            buttonMapping.type = 2;
                                            break;
                                        case FIELD_DOUBLE:
                                            buttonMapping.type = 4;
                                            break;
                                        case FIELD_INCREASE_INTENSITY:
                                            buttonMapping.type = 10;
                                            break;
                                        case FIELD_DECREASE_INTENSITY:
                                            buttonMapping.type = 11;
                                            break;
                                        case FIELD_INCREASE_INTENSITY2:
                                            buttonMapping.type = 33;
                                            break;
                                        case FIELD_DECREASE_INTENSITY2:
                                            buttonMapping.type = 34;
                                            break;
                                        case FIELD_FIRE_SIMULATOR:
                                            buttonMapping.type = 26;
                                            break;
                                        case FIELD_TOGGLE_AUTO_CLICK:
                                            buttonMapping.type = 24;
                                            break;
                                        case FIELD_LOCK_DRIVER_MODE:
                                            buttonMapping.type = 17;
                                            break;
                                        case FIELD_TOGGLE_DRIVER_MODE:
                                            buttonMapping.type = 16;
                                            break;
                                        case FIELD_RELEASE:
                                            buttonMapping.type = 3;
                                            break;
                                        case FIELD_TOGGLE_OSD:
                                            buttonMapping.type = 15;
                                            break;
                                        case FIELD_QUICK_SETTING:
                                            buttonMapping.type = 13;
                                            break;
                                        case FIELD_MAX_SIGHT:
                                            buttonMapping.type = 20;
                                            break;
                                        case FIELD_SWITCH_WEAPON:
                                            buttonMapping.type = 6;
                                            break;
                                        case FIELD_MOBA_CANCEL:
                                            buttonMapping.type = 23;
                                            break;
                                        case FIELD_UNLOCK_DRIVER_MODE:
                                            buttonMapping.type = 18;
                                            break;
                                        case FIELD_TOGGLE_SIMULATOR:
                                            buttonMapping.type = 25;
                                            break;
                                        case FIELD_GENERAL_SETTING:
                                            buttonMapping.type = 14;
                                            break;
                                        case FIELD_RELOCK_MOUSE:
                                            buttonMapping.type = 31;
                                            break;
                                        case FIELD_CHOOSE_SIGHT:
                                            buttonMapping.type = 12;
                                            break;
                                        case "repush_joystick":
                                            buttonMapping.type = 32;
                                            break;
                                        case FIELD_MIN_SIGHT:
                                            buttonMapping.type = 19;
                                            break;
                                        // An unknown type is consumed but changes nothing.
                                        default:
                                            break;
                                    }
                                }
                                case FIELD_DESCRIPTION ->
                                        buttonMapping.desc = readNullableString(o);
                                case FIELD_MOUSE_TARGET ->
                                        buttonMapping.touchTarget = readNullableString(o);
                                case FIELD_RELOCK_DELAY ->
                                        buttonMapping.relockDelay = o.nextInt();
                                case FIELD_RELOCK_TOUCH_TYPE ->
                                        buttonMapping.relockTouchType = o.nextInt();
                                case FIELD_REPUSH_DELAY ->
                                        buttonMapping.repushJoystickDelay = o.nextInt();
                                case FIELD_REPUSH_TOUCH_TYPE ->
                                        buttonMapping.repushTouchType = o.nextInt();
                                case FIELD_GP_KEY ->
                                        buttonMapping.fireSimulatorKey = o.nextInt();
                                // macro is an object holding save_key, activate and the steps
                                // array. Other keys inside it are skipped.
                                case FIELD_MACRO -> {
                                    o.beginObject();
                                    while (o.hasNext()) {
                                        switch (o.nextName()) {
                                            case FIELD_SAVE_KEY ->
                                                    buttonMapping.saveKey = readNullableString(o);
                                            case FIELD_ACTIVATE -> {
                                                String value = readNullableString(o);
                                                // The activate codes run press 0, release 1, repeat
                                                // 2, long_press 3, long_press_repeat 4,
                                                // long_press_release 5. Any other word leaves
                                                // macroType unchanged.
                                                switch (value) {
                                                    case "long_press_repeat":
                                                        buttonMapping.macroType = 4;
                                                        break;
                                                    case "repeat":
                                                        buttonMapping.macroType = 2;
                                                        break;
                                                    case "long_press":
                                                        buttonMapping.macroType = 3;
                                                        break;
                                                    case FIELD_PRESS:
                                                        buttonMapping.macroType = 0;
                                                        break;
                                                    case FIELD_RELEASE:
                                                        buttonMapping.macroType = 1;
                                                        break;
                                                    case "long_press_release":
                                                        buttonMapping.macroType = 5;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            // The order of the steps array fixes each step's
                                            // number, so reordering entries in the file renumbers
                                            // them.
                                            case FIELD_STEPS -> {
                                                o.beginArray();
                                                while (o.hasNext()) {
                                                    // One MapConfig per step object. As in
                                                    // parseNavigation, JSON names go to differently
                                                    // named fields (distance to tileSize, code to scale,
                                                    // wait to width, duration to height, time to flagB,
                                                    // radius to gridSize, event to depth, not_repeatable
                                                    // to rotation).
                                                    MapConfig mapConfig = new MapConfig();
                                                    o.beginObject();
                                                    while (o.hasNext()) {
                                                        switch (o.nextName()) {
                                                            // A step position missing x or y keeps 0 for that
                                                            // coordinate.
                                                            case FIELD_POSITION -> {
                                                                Point point = new Point();
                                                                o.beginObject();
                                                                while (o.hasNext()) {
                                                                    switch (o.nextName()) {
                                                                        case "x":
                                                                            point.x = o.nextInt();
                                                                            break;
                                                                        case "y":
                                                                            point.y = o.nextInt();
                                                                            break;
                                                                        default: {
                                                                            o.skipValue();
                                                                        }
                                                                    }
                                                                }
                                                                o.endObject();
                                                                Point pos = point;
                                                                mapConfig.center = pos;
                                                            }
                                                            case FIELD_MOUSE_TARGET ->
                                                                    mapConfig.mappingType = readNullableString(o);
                                                            case FIELD_DIRECTION ->
                                                                    mapConfig.border = readDirection(o);
                                                            case FIELD_DISTANCE ->
                                                                    mapConfig.tileSize = o.nextInt();
                                                            case FIELD_DESCRIPTION ->
                                                                    mapConfig.title = readNullableString(o);
                                                            case FIELD_CODE ->
                                                                    mapConfig.scale = o.nextInt();
                                                            case FIELD_WAIT ->
                                                                    mapConfig.width = o.nextInt();
                                                            case FIELD_DURATION ->
                                                                    mapConfig.height = o.nextInt();
                                                            case FIELD_TIME -> {
                                                                mapConfig.flagB = o.nextInt();
                                                            }
                                                            case FIELD_RADIUS ->
                                                                    mapConfig.gridSize = o.nextInt();
                                                            case FIELD_EVENT ->
                                                                    mapConfig.depth = o.nextInt();
                                                            case FIELD_NOT_REPEATABLE ->
                                                                    mapConfig.rotation = o.nextInt();
                                                            // true becomes 1 and false becomes 0.
                                                            case FIELD_REVERSE ->
                                                                    mapConfig.offsetY = readBoolean(o) ? 1 : 0;
                                                            case FIELD_TYPE -> {
                                                                String value = readNullableString(o);
                                                                // Only normal and link write flagA, as 0 and 1. key
                                                                // and swipe set offsetX alone, so flagA keeps
                                                                // whatever value the MapConfig already had. That may
                                                                // be a value set by an earlier type key in the same
                                                                // step. normal and link both give offsetX 0 and
                                                                // differ only in flagA.
                                                                switch (value) {
                                                                    case ALIAS_NORMAL:
                                                                        mapConfig.offsetX = 0;
                                                                        mapConfig.flagA = 0;
                                                                        break;
                                                                    case ALIAS_KEY:
                                                                        mapConfig.offsetX = 2;
                                                                        break;
                                                                    case ALIAS_SWIPE:
                                                                        mapConfig.offsetX = 1;
                                                                        break;
                                                                    case ALIAS_LINK:
                                                                        mapConfig.offsetX = 0;
                                                                        mapConfig.flagA = 1;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            default -> {
                                                                o.skipValue();
                                                            }
                                                        }
                                                    }
                                                    // The step object must be closed before it is
                                                    // numbered and added, so that the reader sits at the
                                                    // next array element or the array's end.
                                                    o.endObject();
                                                    // steps are numbered from 1 in the order they are added
                                                    mapConfig.version = String.valueOf(buttonMapping.getStepCount() + 1);
                                                    buttonMapping.addMapConfig(mapConfig);
                                                }
                                                o.endArray();
                                            }
                                            default -> {
                                                o.skipValue();
                                            }
                                        }
                                    }
                                    o.endObject();
                                }
                                default ->
                                        o.skipValue();
                            }
                        }
                        o.endObject();
                        // Added only after endObject, so addButtonMapping receives a mapping with every
                        // field from its object already filled in.
                        mouseConfig.addButtonMapping(buttonMapping);
                        // The id uses mode as read so far in this object, so a key field placed
                        // after shadow does not change these ids. buttonMappings.size() is read
                        // after addButtonMapping has run. With mode "a" and a size of 3 at that point,
                        // the id is "a:3".
                        buttonMapping.id = mouseConfig.mode + ":" + mouseConfig.buttonMappings.size();
                    }
                    o.endArray();
                    continue;
                }
                default:
                    o.skipValue();
            }
        }
    }

    /*
     * Holds per-profile settings and the static code that writes key profiles as JSON and reads key
     * entries back.
     */
    public long hotQuestionTime = 0L;

    // Serializes the given key configurations into an indented JSON profile; returns null when there is nothing to write or writing fails.
    public static String buildConfigJson(Context context, String packageName,
                                         ArrayList<MouseConfig> keyConfigs,
                                         String name, String author, String description,
                                         String boundAddress, String deviceName,
                                         boolean locked, boolean requireContentProvider) {

        // Returns before any writer is created, so an empty profile is never produced.
        if (keyConfigs == null || keyConfigs.isEmpty()) return null;

        InputClient device = InputClient.getInstance();
        Date now = new Date();

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            // OutputStreamWriter without a charset and bout.toString() both use the platform
            // default charset. That keeps the encode and the decode of the text in step.
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(bout));
            // Two-space indentation makes the output multi-line.
            writer.setIndent("  ");

            writer.beginObject();
            writer.name("name").value(name)
                    .name("author").value(author)
                    .name("description").value(description)
                    .name("boundAddress").value(boundAddress);
            writer.name("deviceName").value(deviceName);
            // "format" is always 1. parseProfileBody reads this field and discards it.
            writer.name("format").value(1L)
                    .name("package").value(packageName)
                    .name("app_name").value(DebugLog.getAppName(context, packageName))
                    .name("resolution").value(device.screenWidth + "x" + device.screenHeight)
                    .name("date").value(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            // Written as the number 1 or 0, not as a JSON boolean.
            writer.name("locked").value(locked ? 1L : 0L);
            writer.name("keys").beginArray();

            // Fetched once, so every key in this pass is checked against the same detector
            // instance.
            WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
            for (MouseConfig keyConfig : keyConfigs) {
                // A key with virtual mode is written only when the detector is ready and
                // requireContentProvider is true. Keys without virtual mode are always written.
                // Skipped keys leave no placeholder in the "keys" array.
                if ((keyConfig.hasVirtualMode() && !detector.isReady()) ||
                        (keyConfig.hasVirtualMode() && !requireContentProvider)) {
                    continue;
                }

                writer.beginObject();

                // deviceName, which was also written as a profile field, chooses the key bytes for
                // each key.
                List<Byte> keyBytes = KeyCodeUtil.getKeyBytes(deviceName, keyConfig.mode);
                // The joystick check overrides mappingIndex: a single key byte equal to 1 writes
                // "joystick" whatever the mapping index is. An empty byte list falls through to
                // the mappingIndex switch. Any exception thrown here fails the whole profile, not
                // just this key.
                if (keyBytes.size() == 1 && keyBytes.get(0) == 1) {
                    writer.name("joystick");
                    writer.beginObject();
                    writeKey(keyConfig, writer);
                    writer.endObject();
                } else {
                    // Each key's wrapper object is already open at this point. A mappingIndex
                    // other than 0, 1 or 2 therefore writes an empty object {} into "keys".
                    switch (keyConfig.mappingIndex) {
                        case 0:
                            writer.name("touch");
                            writer.beginObject();
                            writeKeyConfig(keyConfig, writer);
                            writer.endObject();
                            break;

                        case 1:
                            writer.name("swipe");
                            writer.beginObject();
                            writeTouchItem(keyConfig, writer);
                            writer.endObject();
                            break;

                        // The field names below are the ones parseProfileBody reads back. "key"
                        // goes to mode, "position" to origin and "s_position" to pointerPosition.
                        case 2:
                            writer.name("macro");
                            writer.beginObject();
                            // "key" is written ahead of the macro body so that parsing sets mode
                            // before any shadow ids are built.
                            writer.name("key").value(keyConfig.mode);
                            writer.name("desc").value(keyConfig.label);
                            writer.name("position").beginObject()
                                    .name("x").value(keyConfig.origin.x)
                                    .name("y").value(keyConfig.origin.y)
                                    .endObject();
                            writer.name("s_position").beginObject()
                                    .name("x").value(keyConfig.pointerPosition.x)
                                    .name("y").value(keyConfig.pointerPosition.y)
                                    .endObject();
                            writeMacroItem(keyConfig, writer);
                            writer.endObject();
                            break;
                    }
                }
                // Closes the per-key wrapper opened before the joystick/mapping choice.
                writer.endObject();
            }

            writer.endArray();
            writer.endObject();
            // Flush before toString. Without it, characters buffered in OutputStreamWriter would
            // not have reached bout yet, and the returned JSON would be cut short.
            writer.flush();
            writer.close();
            return bout.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Parses a single key entry: "touch" entries as touch keys, anything else as a macro key.
    public static MouseConfig parseKeyEntry(String json, String entryType) {
        // A null entryType is not "touch", so it is parsed as a macro key.
        boolean isTouch = "touch".equals(entryType);

        try {
            if (isTouch) {
                TokenReader reader = new TokenReader(new StringReader(json));
                reader.lenient = true;
                MouseConfig keyConfig = new MouseConfig();
                // Index 0 matches the "touch" branch in buildConfigJson, so a parsed touch key is
                // written back the same way.
                keyConfig.mappingIndex = 0;
                reader.beginObject();
                parseSettings(keyConfig, reader);
                reader.endObject();
                reader.close();
                return keyConfig;
            } else {
                TokenReader reader = new TokenReader(new StringReader(json));
                reader.lenient = true;
                MouseConfig keyConfig = new MouseConfig();
                // Index 2 matches the "macro" branch in buildConfigJson.
                keyConfig.mappingIndex = 2;
                reader.beginObject();
                parseProfileBody(keyConfig, reader);
                reader.endObject();
                reader.close();
                return keyConfig;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Reads the fields of a macro key object (steps, shadow buttons, positions) into the given config.
    public static void parseProfileBody(MouseConfig keyConfig, TokenReader reader) throws IOException {
        // The caller consumes the object's opening and closing braces. This loop reads only the
        // fields between them.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "save_key":
                    keyConfig.cursorIcon = readNullableString(reader);
                    break;

                // Profile-level metadata is read and dropped, so parsing a whole profile body
                // leaves these fields out of the key config.
                case "app_name":
                case "resolution":
                case "date":
                case "package":
                case "author":
                case "name":
                case "description":
                    readNullableString(reader);
                    break;

                // If readNullableString returns null, the string switch throws
                // NullPointerException, and parseKeyEntry turns that into a null result. Unknown
                // strings leave cursorMode unchanged. The same six names map to the same numbers
                // as the shadow "activate" field.
                case "activate":
                    switch (readNullableString(reader)) {
                        case "press":
                            keyConfig.cursorMode = 0;
                            break;
                        case "release":
                            keyConfig.cursorMode = 1;
                            break;
                        case "repeat":
                            keyConfig.cursorMode = 2;
                            break;
                        case "long_press":
                            keyConfig.cursorMode = 3;
                            break;
                        case "long_press_repeat":
                            keyConfig.cursorMode = 4;
                            break;
                        case "long_press_release":
                            keyConfig.cursorMode = 5;
                            break;
                    }
                    break;

                // The format number is consumed but not checked, so profiles with any format value
                // are accepted.
                case "format":
                    reader.nextInt();
                    break;

                // A fresh Point is made each time, so a repeated field keeps its last value. A
                // missing "x" or "y" stays 0.
                case "s_position":
                    Point sPos = new Point();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "x":
                                sPos.x = reader.nextInt();
                                break;
                            case "y":
                                sPos.y = reader.nextInt();
                                break;
                            default:
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    keyConfig.pointerPosition = sPos;
                    break;

                // The same rule as for "s_position" applies here: missing coordinates are 0, and
                // unknown fields inside are skipped.
                case "position":
                    Point origin = new Point();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "x":
                                origin.x = reader.nextInt();
                                break;
                            case "y":
                                origin.y = reader.nextInt();
                                break;
                            default:
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    keyConfig.origin = origin;
                    break;

                case "desc":
                    keyConfig.label = readNullableString(reader);
                    break;

                // Each shadow entry becomes one ButtonMapping, added in array order to the key
                // config.
                case "shadow":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ButtonMapping touchItem = new ButtonMapping();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String key = reader.nextName();
                            switch (key) {
                                case "desc":
                                    touchItem.desc = readNullableString(reader);
                                    break;
                                // The nested macro object carries the shadow item's own save key,
                                // steps and activation mode.
                                case "macro":
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "save_key":
                                                touchItem.saveKey = readNullableString(reader);
                                                break;
                                            case "steps":
                                                reader.beginArray();
                                                while (reader.hasNext()) {
                                                    MapConfig mapConfig = new MapConfig();
                                                    reader.beginObject();
                                                    while (reader.hasNext()) {
                                                        String stepKey = reader.nextName();
                                                        switch (stepKey) {
                                                            // "normal" and "link" both set offsetX to 0 and
                                                            // differ only in flagA. "key" and "swipe" leave
                                                            // flagA at whatever it already was. An unknown type
                                                            // changes nothing.
                                                            case "type":
                                                                switch (readNullableString(reader)) {
                                                                    case "normal":
                                                                        mapConfig.offsetX = 0;
                                                                        mapConfig.flagA = 0;
                                                                        break;
                                                                    case "key":
                                                                        mapConfig.offsetX = 2;
                                                                        break;
                                                                    case "swipe":
                                                                        mapConfig.offsetX = 1;
                                                                        break;
                                                                    case "link":
                                                                        mapConfig.offsetX = 0;
                                                                        mapConfig.flagA = 1;
                                                                        break;
                                                                }
                                                                break;
                                                            case "desc":
                                                                mapConfig.title = readNullableString(reader);
                                                                break;
                                                            case "duration":
                                                                mapConfig.height = reader.nextInt();
                                                                break;
                                                            case "reverse":
                                                                // The boolean is stored as 1 or 0 in offsetY.
                                                                mapConfig.offsetY = readBoolean(reader) ? 1 : 0;
                                                                break;
                                                            case "code":
                                                                mapConfig.scale = reader.nextInt();
                                                                break;
                                                            case "touch_target":
                                                                mapConfig.mappingType = readNullableString(reader);
                                                                break;
                                                            case "direction":
                                                                mapConfig.border = readDirection(reader);
                                                                break;
                                                            case "distance":
                                                                mapConfig.tileSize = reader.nextInt();
                                                                break;
                                                            case "wait":
                                                                mapConfig.width = reader.nextInt();
                                                                break;
                                                            case "not_repeatable":
                                                                mapConfig.rotation = reader.nextInt();
                                                                break;
                                                            case "time":
                                                                mapConfig.flagB = reader.nextInt();
                                                                break;
                                                            case "radius":
                                                                mapConfig.gridSize = reader.nextInt();
                                                                break;
                                                            case "event":
                                                                mapConfig.depth = reader.nextInt();
                                                                break;
                                                            // A step position has the same defaults as the key
                                                            // position: missing coordinates are 0.
                                                            case "position":
                                                                Point stepPos = new Point();
                                                                reader.beginObject();
                                                                while (reader.hasNext()) {
                                                                    switch (reader.nextName()) {
                                                                        case "x":
                                                                            stepPos.x = reader.nextInt();
                                                                            break;
                                                                        case "y":
                                                                            stepPos.y = reader.nextInt();
                                                                            break;
                                                                        default:
                                                                            reader.skipValue();
                                                                    }
                                                                }
                                                                reader.endObject();
                                                                mapConfig.center = stepPos;
                                                                break;
                                                            default:
                                                                reader.skipValue();
                                                        }
                                                    }
                                                    reader.endObject();
                                                    // The step number is read before addMapConfig, which
                                                    // makes it 1-based and in array order: with two
                                                    // steps already on this shadow item, the next one
                                                    // gets "3".
                                                    mapConfig.version = String.valueOf(touchItem.getStepCount() + 1);
                                                    touchItem.addMapConfig(mapConfig);
                                                }
                                                reader.endArray();
                                                break;
                                            // These are the same activation names and numbers as
                                            // the key-level "activate", but they are stored in
                                            // touchItem.macroType.
                                            case "activate":
                                                switch (readNullableString(reader)) {
                                                    case "repeat":
                                                        touchItem.macroType = 2;
                                                        break;
                                                    case "long_press_repeat":
                                                        touchItem.macroType = 4;
                                                        break;
                                                    case "long_press":
                                                        touchItem.macroType = 3;
                                                        break;
                                                    case "long_press_release":
                                                        touchItem.macroType = 5;
                                                        break;
                                                    case "release":
                                                        touchItem.macroType = 1;
                                                        break;
                                                    case "press":
                                                        touchItem.macroType = 0;
                                                        break;
                                                }
                                                break;
                                            default:
                                                reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                    break;
                                // Unrecognised type names leave touchItem.type at its previous
                                // value.
                                case "type":
                                    switch (readNullableString(reader)) {
                                        case "min_sight":
                                            touchItem.type = 19;
                                            break;
                                        case "max_sight":
                                            touchItem.type = 20;
                                            break;
                                        case "increase_intensity2":
                                            touchItem.type = 33;
                                            break;
                                        case "decrease_intensity2":
                                            touchItem.type = 34;
                                            break;
                                        case "double":
                                            touchItem.type = 4;
                                            break;
                                        case "release":
                                            touchItem.type = 3;
                                            break;
                                        case "press":
                                            touchItem.type = 2;
                                            break;
                                        case "choose_sight":
                                            touchItem.type = 12;
                                            break;
                                        case "switch_weapon":
                                            touchItem.type = 6;
                                            break;
                                        case "increase_intensity":
                                            touchItem.type = 10;
                                            break;
                                        case "decrease_intensity":
                                            touchItem.type = 11;
                                            break;
                                        case "repush_joystick":
                                            touchItem.type = 32;
                                            break;
                                        case "toggle_osd":
                                            touchItem.type = 15;
                                            break;
                                        case "lock_driver_mode":
                                            touchItem.type = 17;
                                            break;
                                        case "unlock_driver_mode":
                                            touchItem.type = 18;
                                            break;
                                        case "toggle_driver_mode":
                                            touchItem.type = 16;
                                            break;
                                        case "moba_cancel":
                                            touchItem.type = 23;
                                            break;
                                        case "general_setting":
                                            touchItem.type = 14;
                                            break;
                                        case "fire_simulator":
                                            touchItem.type = 26;
                                            break;
                                        case "toggle_simulator":
                                            touchItem.type = 25;
                                            break;
                                        case "toggle_auto_click":
                                            touchItem.type = 24;
                                            break;
                                        case "relock_mouse":
                                            touchItem.type = 31;
                                            break;
                                        case "quick_setting":
                                            touchItem.type = 13;
                                            break;
                                        case "normal":
                                            touchItem.type = 0;
                                            break;
                                    }
                                    break;
                                case "touch_target":
                                    touchItem.touchTarget = readNullableString(reader);
                                    break;
                                case "fire_simulator_gpkey":
                                    touchItem.fireSimulatorKey = reader.nextInt();
                                    break;
                                case "relock_mouse_touch_type":
                                    touchItem.relockTouchType = reader.nextInt();
                                    break;
                                case "repush_joystick_touch_type":
                                    touchItem.repushTouchType = reader.nextInt();
                                    break;
                                case "relock_mouse_delay":
                                    touchItem.relockDelay = reader.nextInt();
                                    break;
                                case "repush_joystick_delay":
                                    touchItem.repushJoystickDelay = reader.nextInt();
                                    break;
                                case "position":
                                    Point itemPos = new Point();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "x":
                                                itemPos.x = reader.nextInt();
                                                break;
                                            case "y":
                                                itemPos.y = reader.nextInt();
                                                break;
                                            default:
                                                reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                    touchItem.position = itemPos;
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        keyConfig.addButtonMapping(touchItem);
                        // The id uses keyConfig.mode as it stands when this shadow entry ends, so
                        // a "key" field that comes after "shadow" in the JSON leaves earlier ids
                        // built from the previous mode. buildConfigJson writes "key" before the
                        // macro body for that reason. The count is read after addButtonMapping, so
                        // the first shadow entry gets "<key>:1" and the third gets "<key>:3".
                        touchItem.id = keyConfig.mode + ":" + keyConfig.buttonMappings.size();
                    }
                    reader.endArray();
                    break;

                // Sets the mode that the shadow ids and the joystick check both use.
                case "key":
                    keyConfig.mode = readNullableString(reader);
                    break;

                // Steps are added to the key in array order.
                case "steps":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        MapConfig mapConfig = new MapConfig();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String stepKey = reader.nextName();
                            switch (stepKey) {
                                case "type":
                                    switch (readNullableString(reader)) {
                                        case "normal":
                                            mapConfig.offsetX = 0;
                                            mapConfig.flagA = 0;
                                            break;
                                        case "key":
                                            mapConfig.offsetX = 2;
                                            break;
                                        case "swipe":
                                            mapConfig.offsetX = 1;
                                            break;
                                        case "link":
                                            mapConfig.offsetX = 0;
                                            mapConfig.flagA = 1;
                                            break;
                                    }
                                    break;
                                case "desc":
                                    mapConfig.title = readNullableString(reader);
                                    break;
                                case "duration":
                                    mapConfig.height = reader.nextInt();
                                    break;
                                case "reverse":
                                    // Stored as 1 or 0 in offsetY, as for shadow steps.
                                    mapConfig.offsetY = readBoolean(reader) ? 1 : 0;
                                    break;
                                case "code":
                                    mapConfig.scale = reader.nextInt();
                                    break;
                                case "touch_target":
                                    mapConfig.mappingType = readNullableString(reader);
                                    break;
                                case "direction":
                                    mapConfig.border = readDirection(reader);
                                    break;
                                case "distance":
                                    mapConfig.tileSize = reader.nextInt();
                                    break;
                                case "wait":
                                    mapConfig.width = reader.nextInt();
                                    break;
                                case "not_repeatable":
                                    mapConfig.rotation = reader.nextInt();
                                    break;
                                case "time":
                                    mapConfig.flagB = reader.nextInt();
                                    break;
                                case "radius":
                                    mapConfig.gridSize = reader.nextInt();
                                    break;
                                case "event":
                                    mapConfig.depth = reader.nextInt();
                                    break;
                                case "position":
                                    Point stepPos = new Point();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "x":
                                                stepPos.x = reader.nextInt();
                                                break;
                                            case "y":
                                                stepPos.y = reader.nextInt();
                                                break;
                                            default:
                                                reader.skipValue();
                                        }
                                    }
                                    reader.endObject();
                                    mapConfig.center = stepPos;
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // Top-level steps are numbered from getAxisMappingCount() before addAxisMapping,
                        // so the first step gets "1". Shadow steps are numbered separately, per
                        // shadow item.
                        mapConfig.version = String.valueOf(keyConfig.getAxisMappingCount() + 1);
                        keyConfig.addAxisMapping(mapConfig);
                    }
                    reader.endArray();
                    break;

                // Unknown names are skipped together with their whole value, so extra fields or
                // nested objects do not break parsing.
                default:
                    reader.skipValue();
            }
        }
    }

    /*
     * Holds the current game (the author field, set by setGame), the saved and downloaded config lists
     * keyed by game name, and pushes the current game's key mappings to connected devices.
     */
    public boolean joystickEnabled = false;

    public final HashMap<String, Config[]> downloadedConfigs = new HashMap<>();
    public final HashMap configTimesByName = new HashMap<>();
    public final HashMap<String, Config[]> savedConfigs = new HashMap<>();

    /**
     * Flipped on every updateKeyBinding call, so the touch-size scaling of the joystick radius
     * applies only on every other call.
     */
    public boolean dirty = false;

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
            int profileIndex = settingsDatabase.findProfileIndex(device.getConfigKey(deviceIndex), device.getAddress(deviceIndex), description);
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
        InputClient appManager = InputClient.getInstance();
        String description = this.description;
        ThreadPoolExecutor executor = InputClient.executor;
        DebugLog.log("InputClient: autoGrabGame, queue size = " + executor.getQueue().size());
        executor.submit(new AutoGrabGameTask(appManager, target, description));

        if (!target.equalsIgnoreCase(this.author)) {
            WeaponDetectorClient.getInstance().onGameChanged(target, false, false);
        }

        this.author = target;
        // The capture mode is always recomputed from the target, even when the game is unchanged.
        this.mode = CaptureMode.forGame(target);
    }

    /**
     * The input server's foreground packages: the first other than this app is the current game.
     * Without one, the mice's own profiles (the package "MOUSE_GAME_PACKAGE_NAME") are current. A
     * new game's profiles, and a game's in front (to a device just connected), go to the connected devices.
     */
    public final void onTopAppsChanged(Context context, String[] apps) {
        String game = "MOUSE_GAME_PACKAGE_NAME";
        for (String app : apps != null ? apps : new String[0]) {
            if (!app.equals(context.getPackageName())) {
                game = app;
                break;
            }
        }
        boolean changed = !game.equals(this.author);
        setGame(game);
        if (changed || !game.equals("MOUSE_GAME_PACKAGE_NAME")) {
            sendKeyToDevices(context, game);
        }
    }

    /**
     * Checks every device from filterDevices(2, false). Devices without a profile for the current
     * game are skipped. Returns true at the first mapping with mappingIndex 0, invertAxis 0 or 1,
     * and offsetX 1, and false when there is none.
     */
    public final boolean hasJoystickBinding() {
        String target = this.author;
        SettingsDatabase db = SettingsDatabase.getInstance();

        Iterator iterator = Device.getInstance().filterDevices(2, false).iterator();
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
        Device.DeviceState deviceState = device.findState(deviceIndex);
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
            InputClient appManager = InputClient.getInstance();

            byte keyCode = KeyCodeUtil.getKeyCode(deviceIndex, navigatedItem.profileKey);
            float originDp = navigatedItem.screenWidth;

            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            // screenWidth is treated as a dp radius, truncated to int. For example, 60 dp at
            // density 2.75 gives 165 px.
            int originPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, originDp, metrics);

            ArrayList navigateKeys = new ArrayList();
            Device.DeviceConfig deviceConfig = device.findConfig(deviceState.key);
            // When the device config lacks "MOUSE" support, an empty navigate-key list is sent. A
            // macroCount of 0 or 1 selects a set of key names, and a null name becomes key code 0.
            if (deviceConfig != null && deviceConfig.isKeySupported("MOUSE")) {
                int macroCount = navigatedItem.macroCount;
                if (macroCount == 0 || macroCount == 1) {
                    List<String> keyNames = deviceConfig.getNavigateKeyNames(macroCount);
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
            final Config[] configs = savedConfigs.get(name);
            if (configs != null) {
                AppStorage storage = AppStorage.getInstance();
                final File file;
                String fileName = FileNames.toFileName(name, ".c");
                if (fileName == null) {
                    file = storage.getFile("saved");
                } else {
                    file = new File(storage.getFile("saved"), fileName);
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
    }

    /**
     * Skipped only when both the global suspend flag and this device's suspend state are set. A
     * null list does nothing at all.
     */
    public final void applyInputRegions(Context context, List<MouseConfig> list, int index) {
        Device device = Device.getInstance();
        if ((!device.suspended) || (!device.findState(index).isSuspended())) {
            if (list != null) {
                InputClient appManager = InputClient.getInstance();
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

                for (WeaponConfig.WeaponInfo weaponInfo : detectorClient.getWeaponInfos()) {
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
                            InputClient.getInstance().writeKeyCommand(index, keyCodes, (byte) 2, (byte) 38, (byte) weaponId, new ArrayList<>(), (byte) 0);
                        }
                    }
                }

                MotionSensorManager motionSensors = MotionSensorManager.getInstance();
                String game = this.author;
                SettingsDatabase settingsDatabase = SettingsDatabase.getInstance();
                Iterator devices = Device.getInstance().filterDevices(2, false).iterator();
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
                ThreadPoolExecutor executor = InputClient.executor;
                DebugLog.log("InputClient: setExtendVisionRegion, queue size = " + executor.getQueue().size());
                executor.submit(new ExtendVisionRegionTask(appManager));
                return;
            }
        }
    }

    /**
     * Applies s to every device returned by filterDevices(2, false), by device id.
     */
    public final void sendKeyToDevices(final Context context, final String s) {
        Iterator iterator = Device.getInstance().filterDevices(2, false).iterator();
        while (iterator.hasNext()) {
            applyDeviceConfig(context, ((Device.DeviceState) iterator.next()).id, s);
        }
    }

    /*
     * This holds config and macro lists per package, plus the in-flight flags and callbacks for server
     * calls. Each busy flag is set when its task starts and pairs with one callback field.
     */
    public String[] favoriteConfigMd5s;
    public Callback configCallback = null;
    public Callback listCallback = null;
    public Callback configDownloadCallback = null;
    public boolean requestPending = false;
    public Callback requestCallback = null;
    public Callback resultCallback = null;
    public long timestamp = 0L;
    public HotQuestion[] localHotQuestions = null;
    public final HashMap macrosByName = new HashMap<>();
    public boolean configLoaded = false;
    public Callback configCallback2 = null;
    public boolean initialized = false;
    public int currentIndex = 0;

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
        if (state.isMouse() || state.isSpecialType()) {
            HashMap modes = CaptureMode.modes;
            if (!"MOUSE_GAME_PACKAGE_NAME".equals(packageName)) return;
        }

        SettingsDatabase db = SettingsDatabase.getInstance();
        String configKey = device.getConfigKey(deviceIndex);
        List<MouseConfig> parsedKeys = null;
        int profileId = -1;

        if (db.hasGame(packageName)) {
            profileId = db.findProfileIndex(configKey, device.getAddress(deviceIndex), packageName);
        } else {
            db.addPackage(packageName);
        }

        // profileId is still -1 when the package was just added, or when no profile is bound to
        // this key, address and package. In that case this branch builds and binds a new default
        // profile.
        if (profileId >= 0) {
            parsedKeys = db.getMappings(profileId);
        } else {
            Device.DeviceConfig deviceConfig = device.findConfig(configKey);
            // The name is the default label plus the device display name, then a suffix. Devices
            // that support mouse over both Bluetooth and USB get the connection type (type 0 is
            // Bluetooth, 1 is USB, any other adds nothing). Otherwise an unbound device gets the
            // unbound label.
            String profileName = context.getString(R.string.default_config) + "-" + deviceConfig.getDisplayName();

            if (deviceConfig.isKeySupported("MOUSE") && deviceConfig.isBothBtUsbSupported()) {
                if (device.findState(deviceIndex).type == 0) {
                    profileName = StringUtils.concat(profileName, "-", context.getString(R.string.device_connection_bluetooth_s));
                } else if (device.findState(deviceIndex).type == 1) {
                    profileName = StringUtils.concat(profileName, "-", context.getString(R.string.device_connection_usb_s));
                }
            } else if (device.findState(deviceIndex).unbound) {
                profileName = StringUtils.concat(profileName, "-", context.getString(R.string.unbound_mode));
            }

            profileId = (int) db.insertConfig(configKey, packageName, profileName, 0, "", "");
            db.setActiveConfig(profileId, configKey, device.getAddress(deviceIndex), packageName);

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
                weaponPreset.configId = profileId;
                WeaponDetectorClient weaponDetectorClient = WeaponDetectorClient.getInstance();
                boolean isSameGame = packageName.equals(weaponDetectorClient.packageName);
                boolean isDetecting = weaponDetectorClient.isRunning();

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

                    weaponPreset.add(key);
                    // This is saved once per key, and each save carries the preset holding every
                    // key added so far.
                    db.insertPreset(weaponPreset);
                }
            }
        }

        HashMap modes2 = CaptureMode.modes;
        // The key map command is sent only for this package, and only when its profile holds at
        // least one key. profileId may come from an existing profile or from the one just created.
        if (packageName.equals("MOUSE_GAME_PACKAGE_NAME")) {
            int keyCount = db.getKeyCount(profileId);
            if (keyCount > 0) {
                InputClient.getInstance().writeKeyMapCommand(deviceIndex, 0, 0, 0, null, null, 255, 255, null, 255, 127, 255, 255);
            }
        }

        // parsedKeys is null when a new profile found no matching bundled config.
        applyInputRegions(context, parsedKeys, deviceIndex);
    }

    public final boolean addMacro(Context context, String packageName, MouseConfig rootConfig, String name,
            String author, String description, String boundAddress, String anchored, boolean upload, boolean isShared, boolean isShared2,
            boolean locked, boolean isShared4, Callback callback) {
        String json = exportConfig(context, packageName, rootConfig, name, author, description, boundAddress, anchored, locked);
        // A null or empty export returns false without calling back.
        if (json != null) {
            if (!json.isEmpty()) {
                InputClient inputClient = InputClient.getInstance();
                // When upload is false, the macro is stored here and the callback runs
                // synchronously. Otherwise the macro is posted to the server.
                if (!upload) {
                    Macro macro = JsonConverter.fromJson(Macro.class, json);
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
            String author, String description, String boundAddress, String deviceName, boolean upload,
            boolean isShared, boolean isShared2, boolean locked, boolean isShared4, boolean requireContentProvider, Callback callback) {
        String json = buildConfigJson(context, packageName, list, name, author, description, boundAddress, deviceName, locked, requireContentProvider);
        if (json != null) {
            if (!json.isEmpty()) {
                InputClient inputClient = InputClient.getInstance();
                if (!upload) {
                    Config config = JsonConverter.fromJson(Config.class, json);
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
                            new String[]{UrlBuilder.buildConfigUrl(context, deviceName, inputClient.screenWidth, inputClient.screenHeight, packageName, isShared, null, isShared2, isShared4), "Cookie: PHPSESSID=" + AccountManager.getInstance().sessionId, json});
                    return true;
                }
            }
        }
        return false;
    }

    public final void fetchMacroList(Context context, String packageName, Callback callback) {
        // While a list fetch is pending, further calls are ignored and their callbacks dropped.
        if (!this.joystickEnabled) {
            this.joystickEnabled = true;
            this.listCallback = callback;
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
                TokenReader reader = new TokenReader(new StringReader(arrayData));
                reader.lenient = true;
                this.favoriteConfigMd5s = JsonConverter.fromJson(reader, String[].class);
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
            if (!defaultFile.exists()) {
                // The profiles bundled with the app, until a download of the defaults replaces them
                try (InputStream bundled = appStorage.context.getResources().openRawResource(R.raw.default_config)) {
                    java.nio.file.Files.copy(bundled, defaultFile.toPath());
                }
            }
            if (defaultFile.exists()) {
                fis = new FileInputStream(defaultFile);
                byte[] buffer = new byte[fis.available()];
                int bytesRead = fis.read(buffer);
                arrayData = new String(buffer, 0, bytesRead, StandardCharsets.UTF_8);
                String stringData = ConfigCodec.getInstance().decode(arrayData);
                TokenReader reader = new TokenReader(new StringReader(stringData));
                reader.lenient = true;
                this.configs = JsonConverter.fromJson(reader, Config[].class);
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
                        String decoded = ConfigCodec.getInstance().decode(stringData);
                        TokenReader reader = new TokenReader(new StringReader(decoded));
                        reader.lenient = true;
                        configArr = JsonConverter.fromJson(reader, Config[].class);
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
                        String decoded2 = ConfigCodec.getInstance().decode(stringData2);
                        TokenReader reader = new TokenReader(new StringReader(decoded2));
                        reader.lenient = true;
                        configArr = JsonConverter.fromJson(reader, Config[].class);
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

    /*
     * Holds the macro collections loaded from app storage. Saved macros are keyed by name in
     * macrosByName and downloaded ones by config id in configTimes; each value is a Macro array.
     */
    public final HashMap configTimes = new HashMap();
    public final HashMap downloadTimes = new HashMap();
    public String[] favoriteMacroMd5s;
    public int groupCount = 0;

    /**
     * Favorites are read before any macro file, because each macro's favorite flag is looked up
     * against favoriteMacroMd5s as it loads.
     */
    public final void loadMacros() {
        AppStorage s = AppStorage.getInstance();
        FileInputStream in = null;
        File downloadDir = s.getMacroFile(null);
        // migrate old downloaded macros
        {
            if (!downloadDir.exists() && !downloadDir.mkdirs()) {
                DebugLog.log("cannot create download macro directory");
            }
            File macroDir = s.subDir("macro");
            File[] files = macroDir.listFiles(new MacroFileFilter());
            if (files != null) {
                for (File src : files) {
                    File dst = s.getMacroFile(src.getName());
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
                        src.delete();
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
                    }
                }
            }
        }
        // load favorite macros
        favoriteMacroMd5s = new String[0];
        {
            try {
                File file = s.getMacroFile("favorite.cfg");
                if (file.exists()) {
                    in = new FileInputStream(file);
                    byte[] buf = new byte[in.available()];
                    int len = in.read(buf);
                    String data = new String(buf, 0, len, StandardCharsets.UTF_8);
                    // favorite.cfg is parsed as plain JSON, without the ConfigCodec decoding the macro
                    // files go through.
                    TokenReader reader = new TokenReader(new StringReader(data));
                    reader.lenient = true;
                    favoriteMacroMd5s = JsonConverter.fromJson(reader, String[].class);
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
            File[] files = downloadDir.listFiles(new MacroFileFilter());
            if (files != null) {
                for (File downloadFile : files) {
                    try {
                        in = new FileInputStream(downloadFile);
                        byte[] buf = new byte[in.available()];
                        int len = in.read(buf);
                        String data = new String(buf, 0, len, StandardCharsets.UTF_8);
                        data = ConfigCodec.getInstance().decode(data);
                        TokenReader reader = new TokenReader(new StringReader(data));
                        reader.lenient = true;
                        // The typed array and the JSONArray below are parsed from the same text
                        // and paired by index, so element i of each describes the same macro.
                        Macro[] resObj = JsonConverter.fromJson(reader, Macro[].class);
                        if (resObj != null) {
                            JSONArray array = new JSONArray(data);
                            for (int i = 0; i < resObj.length; i++) {
                                JSONObject macroRawJson = array.getJSONObject(i);
                                // data is the raw JSON object re-serialized. Its md5 is the
                                // identity used for favorites and for duplicate checks in
                                // addMacro.
                                resObj[i].data = macroRawJson.toString();
                                resObj[i].downloaded = true;
                                resObj[i].md5 = DebugLog.computeMd5(resObj[i].data);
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
            File[] files = srcDir.listFiles(new MacroFileFilter());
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
                        src.delete();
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
                    }
                }
            }
        }
        // load saved macros
        {
            // macrosByName is rebuilt from scratch, the same way as configTimes.
            macrosByName.clear();
            File[] files = savedDir.listFiles(new MacroFileFilter());
            if (files != null) {
                for (File macroFile : files) {
                    try {
                        in = new FileInputStream(macroFile);
                        byte[] buf = new byte[in.available()];
                        int len = in.read(buf);
                        String data = new String(buf, 0, len, StandardCharsets.UTF_8);
                        data = ConfigCodec.getInstance().decode(data);
                        TokenReader reader = new TokenReader(new StringReader(data));
                        reader.lenient = true;
                        Macro[] resObj = JsonConverter.fromJson(reader, Macro[].class);
                        if (resObj != null) {
                            JSONArray array = new JSONArray(data);
                            for (int i = 0; i < resObj.length; i++) {
                                JSONObject macroRawJson = array.getJSONObject(i);
                                resObj[i].data = macroRawJson.toString();
                                resObj[i].downloaded = false;
                                resObj[i].md5 = DebugLog.computeMd5(resObj[i].data);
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
        AppStorage s = AppStorage.getInstance();
        InputStream in = null;
        File configDir = s.getFile(null);
        if (!configDir.exists() && !configDir.mkdirs()) {
            DebugLog.log("cannot create download config directory");
        }
        try {
            File questionFile = s.getFile("hotquestion.cfg");
            if (questionFile.exists()) {
                in = new FileInputStream(questionFile);
                byte[] buf = new byte[in.available()];
                int len = in.read(buf);
                String data = new String(buf, 0, len, StandardCharsets.UTF_8);
                data = ConfigCodec.getInstance().decode(data);
                TokenReader reader = new TokenReader(new StringReader(data));
                reader.lenient = true;
                hotQuestions = JsonConverter.fromJson(reader, HotQuestion[].class);
            }
        } catch (Exception e) {
            DebugLog.error("load hot question error", e);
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
    public static Boolean readBoolean(TokenReader reader) throws IOException {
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
    public static int readDirection(TokenReader reader) throws IOException {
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
    public static String readNullableString(TokenReader reader) throws IOException {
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
            NameNormalizer normalizer = NameNormalizer.getInstance();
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
            NameNormalizer normalizer = NameNormalizer.getInstance();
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
            AppStorage s = AppStorage.getInstance();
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
                data = ConfigCodec.getInstance().encode(data);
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
        macro.md5 = DebugLog.computeMd5(macro.data);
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

	/**
	 * After parsing, loadMacros and addMacro always overwrite data, md5, downloaded and favorite,
	 * so these fields never keep values read from the file.
	 */
	public static class Macro {
		public String anchored;
		@SerializedName("app_name")
		public String appName;
		public String author;
		public String boundAddress;
		public String data;
		public String date;
		public String description;
		public boolean downloaded;
		public boolean favorite;
		public int format;
		public int locked;
		public String md5;
		public String name;
		@SerializedName("package")
		public String packageName;
		public String resolution;
		public String style;
	}

	/**
	 * Writes a downloaded config to "<configName>.c", or to "default.c" when configName is empty,
	 * then reloads all configs; configName must not be null.
	 */
	public static final class DownloadConfigTask extends AsyncTask {

		public final Context context;
		public final GameConfig owner;
		public final String configName;

		@Override
		public final Object doInBackground(Object[] params) {
			return HttpClient.get(((String[]) params)[0], null);
		}

		@Override
		public final void onPostExecute(Object o) {
			String content = (String) o;
			String fileName = configName;
			DebugLog.log("downloaded config: " + content);
			GameConfig configManager = owner;
			// Cleared first, so the loading flag ends false on every outcome, including an empty
			// reply.
			configManager.configLoading = false;

			if (!TextUtils.isEmpty(content)) {
				AppStorage storage = AppStorage.getInstance();
				File configDir = storage.getFile(null);
				if (!configDir.exists()) {
					if (!configDir.mkdirs()) {
						DebugLog.warn("cannot create download config directory");
					}
				}
				OutputStream stream = null;
				try {
					File configFile;
					if (fileName.isEmpty()) {
						configFile = storage.getFile("default.c");
						// The timestamp is taken before the file is opened, so it is recorded even
						// if the write then fails.
						configManager.defaultConfigTime = System.currentTimeMillis();
					} else {
						configFile = storage.getFile(fileName.concat(".c"));
						configManager.configTimesByName.put(fileName, System.currentTimeMillis());
					}
					stream = new FileOutputStream(configFile);
					// The body is stored encoded, not as the raw server text.
					stream.write(ConfigCodec.getInstance().encode(content).getBytes());
					stream.flush();
				} catch (Exception e) {
					// ignored; an opened stream is still closed below
				} finally {
					if (stream != null) {
						try {
							stream.flush();
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Runs after the stream is closed, so the reload reads the finished file.
				configManager.loadConfigs();
			} else {
				File downloadDir = AppStorage.getInstance().getMacroFile(null);
				if (!downloadDir.canWrite() || !downloadDir.canRead()) {
					// Below API 30, or once all-files access is granted, the runtime permissions
					// are checked; otherwise only the all-files-access prompt is shown.
					if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
						String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
						for (String perm : perms) {
							// Only the first missing permission triggers the message, and only
							// while the game is in front; the break stops a second dialog.
							if (context.checkSelfPermission(perm) != 0) {
								if (InputClient.getInstance().isTopGamePackage()) {
									DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_permission_required), false);
								}
								break;
							}
						}
					} else if (InputClient.getInstance().isTopGamePackage()) {
						DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_manager_permission_required), false);
					}
				}
			}

			GameConfig.Callback callback = configManager.configDownloadCallback;
			if (callback != null) {
				// Success means a non-empty body, even if writing the file failed.
				callback.onResult(null, !TextUtils.isEmpty(content));
			}
		}

		public DownloadConfigTask(Context context, GameConfig owner, String configName) {
			this.context = context;
			this.owner = owner;
			this.configName = configName;

		}
	}

	public static final class HotQuestionTask extends AsyncTask {
		public final Context context;
		public final GameConfig owner;

		@Override
		public final Object doInBackground(Object[] params) {
			return HttpClient.get(((String[]) params)[0], null);
		}

		@Override
		public final void onPostExecute(Object o) {
			String str = (String) o;
			DebugLog.log("AsyncDownloadHotQuestionRequest: " + str);
			GameConfig configManager = owner;
			configManager.active = false;
			if (!TextUtils.isEmpty(str)) {
				OutputStream stream = null;
				try {
					// Overwrites the one hot-question cache file in the config directory; the time
					// is set before the write, so it changes even if the write fails.
					File localFile = AppStorage.getInstance().getFile(HotQuestionFile);
					configManager.hotQuestionTime = System.currentTimeMillis();
					stream = new FileOutputStream(localFile);
					stream.write(ConfigCodec.getInstance().encode(str).getBytes());
					stream.flush();
				} catch (Exception e) {
					// ignored; an opened stream is still closed below
				} finally {
					if (stream != null) {
						try {
							stream.flush();
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Reloads from the cache file just written, not from the body in memory.
				configManager.loadHotQuestions();
			} else {
				File downloadDir = AppStorage.getInstance().getFile(null);
				if (!downloadDir.canWrite() || !downloadDir.canRead()) {
					if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
						String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
						for (String perm : perms) {
							if (context.checkSelfPermission(perm) != 0) {
								if (InputClient.getInstance().isTopGamePackage()) {
									DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_permission_required), false);
								}
								break;
							}
						}
					} else if (InputClient.getInstance().isTopGamePackage()) {
						DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_manager_permission_required), false);
					}
				}
			}
			Callback callback = configManager.hotQuestionCallback;
			if (callback != null) {
				callback.onResult(null, !TextUtils.isEmpty(str));
			}
		}

		public HotQuestionTask(QuestionActivity context, GameConfig owner) {
			this.context = context;
			this.owner = owner;
		}
	}

	public static final class MacroDownloadTask extends AsyncTask {

		public final Context context;
		public final GameConfig owner;
		public final String macroName;

		@Override
		public final Object doInBackground(Object[] params) {
			return HttpClient.get(((String[]) params)[0], null);
		}

		@Override
		public final void onPostExecute(Object o) {
			String content = (String) o;
			String name = macroName;
			GameConfig configManager = owner;
			// Cleared on every outcome, before the callback runs.
			configManager.joystickEnabled = false;
			if (!TextUtils.isEmpty(content)) {
				FileOutputStream stream = null;
				try {
					// The macro name becomes the file name with a ".m" suffix in the macro
					// directory.
					File file = AppStorage.getInstance().getMacroFile(name + ".m");
					stream = new FileOutputStream(file);
					stream.write(ConfigCodec.getInstance().encode(content).getBytes());
					stream.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.flush();
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				configManager.loadMacros();
				// Only a non-empty download updates the per-name time, and it is stamped after the
				// reload.
				configManager.downloadTimes.put(name, System.currentTimeMillis());
			} else {
				File downloadDir = AppStorage.getInstance().getMacroFile(null);
				if (!downloadDir.canWrite() || !downloadDir.canRead()) {
					if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager()) {
						String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
						for (String perm : perms) {
							if (context.checkSelfPermission(perm) != 0) {
								if (InputClient.getInstance().isTopGamePackage()) {
									DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_permission_required), false);
								}
								break;
							}
						}
					} else if (InputClient.getInstance().isTopGamePackage()) {
						DialogManager.getInstance().showMessage(context, context.getString(R.string.external_storage_manager_permission_required), false);
					}
				}
			}
			Callback callback = configManager.listCallback;
			if (callback != null) {
				callback.onResult(null, !TextUtils.isEmpty(content));
			}
		}

		public MacroDownloadTask(Context context, GameConfig owner, String macroName) {
			this.context = context;
			this.owner = owner;
			this.macroName = macroName;

		}
	}

	/**
	 * Unlike the other downloads, this parses the body straight into entries and writes no file.
	 */
	public static final class QuestionDownloadTask extends AsyncTask {
		public final GameConfig owner;

		@Override
		public final Object doInBackground(Object[] params) {
			return HttpClient.get(((String[]) params)[0], null);
		}

		@Override
		public final void onPostExecute(Object o) {
			String str = (String) o;
			DebugLog.log("AsyncDownloadQuestionRequest: " + str);
			GameConfig configManager = owner;
			configManager.active = false;
			if (!TextUtils.isEmpty(str)) {
				try {
					TokenReader reader = new TokenReader(new StringReader(str));
					// Lenient parsing accepts JSON that a strict reader would reject.
					reader.lenient = true;
					configManager.entries = JsonConverter.fromJson(reader, HotQuestion[].class);
				} catch (Exception e) {
					// On a parse failure, entries keep their previous value, yet the callback
					// below still reports success for any non-empty body.
					DebugLog.error("load downloaded hot question error", e);
				}
			}
			Callback callback = configManager.listener;
			if (callback != null) {
				callback.onResult(null, !TextUtils.isEmpty(str));
			}
		}

		public QuestionDownloadTask(GameConfig owner) {
			this.owner = owner;
		}
	}

	private static final String HotQuestionFile = "hotquestion.cfg";
	/**
	 * The same file name is used in both the config and the macro directories, so the two favorite
	 * lists stay apart only by directory.
	 */
	private static final String FavoriteConfigKey = "favorite.cfg";

	public Callback hotQuestionCallback;
	public Callback listener;
	public boolean loaded;
	public long defaultConfigTime;

	/**
	 * Adds a config under serverUrl unless one with the same md5 of its data is already there; a
	 * duplicate is dropped and nothing is saved.
	 */
	public final void addConfig(String serverUrl, Config config) {
		config.downloaded = false;
		// The md5 is recomputed from data, so any md5 the caller set is replaced; this value is
		// the key for both dedupe and favorites.
		config.md5 = DebugLog.computeMd5(config.data);
		config.favorite = isFavoriteConfig(config.md5);
		Config[] configs = (Config[]) savedConfigs.get(serverUrl);
		if (configs == null) {
			configs = new Config[0];
		}
		int i = 0;
		boolean found = false;
		int length = configs.length;
		while (i < length) {
			// Every stored config must have a non-null md5, or this comparison throws.
			if (configs[i].md5.equals(config.md5)) {
				found = true;
				break;
			}
			i++;
		}
		if (!found) {
			// Appends at the end: a list of 2 becomes a list of 3 with the new config last, and
			// then the list is saved.
			Config[] newConfigs = new Config[configs.length + 1];
			System.arraycopy(configs, 0, newConfigs, 0, configs.length);
			newConfigs[newConfigs.length - 1] = config;
			savedConfigs.put(serverUrl, newConfigs);
			saveConfigs(serverUrl);
		}
	}

	/**
	 * favoriteConfigMd5s must be non-null here. Marking twice adds nothing, a null md5 is never
	 * added, and unmarking an absent md5 leaves the list as it was.
	 */
	public final void setConfigFavorite(Config config, boolean favorite) {
		List md5List = new ArrayList(Arrays.asList(favoriteConfigMd5s));
		if (favorite) {
			if (!md5List.contains(config.md5) && config.md5 != null) {
				md5List.add(config.md5);
			}
		} else {
			md5List.remove(config.md5);
		}
		favoriteConfigMd5s = new String[md5List.size()];
		md5List.toArray(favoriteConfigMd5s);
		// The list is saved on every call, even when it did not change.
		saveFavoriteConfigs();
		// Recomputed from the new list, so the flag reflects what was stored, not simply the
		// argument.
		config.favorite = isFavoriteConfig(config.md5);
	}

	public final int getCaptureMode() {
		return mode;
	}

	public final String getQuery() {
		return author;
	}

	/**
	 * Same rules as setConfigFavorite, applied to the macro list and its file.
	 */
	public final void setMacroFavorite(Macro macro, boolean favorite) {
		List md5List = new ArrayList(Arrays.asList(favoriteMacroMd5s));
		if (favorite) {
			if (!md5List.contains(macro.md5) && macro.md5 != null) {
				md5List.add(macro.md5);
			}
		} else {
			md5List.remove(macro.md5);
		}
		favoriteMacroMd5s = new String[md5List.size()];
		md5List.toArray(favoriteMacroMd5s);
		saveFavoriteMacros();
		macro.favorite = isFavoriteMacro(macro.md5);
	}

	public final void saveFavoriteMacros() {
		OutputStream outputStream = null;
		try {
			File file = AppStorage.getInstance().getMacroFile(FavoriteConfigKey);
			outputStream = new FileOutputStream(file);
			// Saved as plain JSON; unlike the downloaded files, it is not passed through the
			// encoder.
			outputStream.write(JsonConverter.toJson(favoriteMacroMd5s).getBytes());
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

	public final void saveFavoriteConfigs() {
		OutputStream outputStream = null;
		try {
			File file = AppStorage.getInstance().getFile(FavoriteConfigKey);
			outputStream = new FileOutputStream(file);
			outputStream.write(JsonConverter.toJson(favoriteConfigMd5s).getBytes());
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

	/**
	 * Matches by reference, not by md5, so only that exact instance is removed (every copy of it,
	 * if it appears twice). The list is saved and true returned only when something was removed.
	 */
	public final boolean removeConfig(String str, Config oldConfig) {
		Config[] configs = (Config[]) savedConfigs.get(str);
		if (configs != null) {
			List list = new ArrayList();
			for (Config config : configs) {
				if (config != oldConfig) {
					list.add(config);
				}
			}
			if (list.size() < configs.length) {
				Config[] newConfigs = new Config[list.size()];
				list.toArray(newConfigs);
				savedConfigs.put(str, newConfigs);
				saveConfigs(str);
				return true;
			}
		}
		return false;
	}

	/**
	 * Same reference-based removal as removeConfig, on the macros stored under that name.
	 */
	public final boolean removeMacro(String str, Macro oldConfig) {
		Macro[] configs = (Macro[]) macrosByName.get(str);
		if (configs != null) {
			List list = new ArrayList();
			for (Macro config : configs) {
				if (config != oldConfig) {
					list.add(config);
				}
			}
			if (list.size() < configs.length) {
				Macro[] configs2 = new Macro[list.size()];
				list.toArray(configs2);
				macrosByName.put(str, configs2);
				saveMacros(str);
				return true;
			}
		}
		return false;
	}

	/**
	 * favoriteMacroMd5s must be non-null; a null md5 never matches, so it returns false.
	 */
	public final boolean isFavoriteMacro(String md5) {
		for (String str : favoriteMacroMd5s) {
			if (str.equals(md5)) {
				return true;
			}
		}
		return false;
	}

	public final boolean isFavoriteConfig(String md5) {
		for (String str : favoriteConfigMd5s) {
			if (str.equals(md5)) {
				return true;
			}
		}
		return false;
	}
}
