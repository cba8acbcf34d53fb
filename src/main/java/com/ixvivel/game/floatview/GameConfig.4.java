package com.ixvivel.game.floatview;

import android.content.Context;
import android.util.JsonWriter;
import com.ixvivel.game.device.AppManager;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import app.crosshair.settings.ButtonMapping;
import app.crosshair.settings.MapConfig;

public final class GameConfig {

    public int mode = 0;
    public boolean enabled = false;
    public boolean active = false;
    public MacroListener listener = null;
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
                        .name("desc").value(sk.description)
                        .name("fire_simulator_gpkey").value(sk.fireSimulatorKey)
                        .name("relock_mouse_touch_type").value(sk.relockTouchType)
                        .name("relock_mouse_delay").value(sk.relockDelay)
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
                        .name("desc").value(sk.description)
                        .name("fire_simulator_gpkey").value(sk.fireSimulatorKey)
                        .name("relock_mouse_touch_type").value(sk.relockTouchType)
                        .name("relock_mouse_delay").value(sk.relockDelay)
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
    public static String exportConfig(Context c, String pk, MouseConfig startup, String name, String author, String desc, String bindUrl, String restart, boolean activateNow) {
        if (startup != null) {
            // only touch (0) and macro (2) configs can be exported
            if (startup.mappingIndex == 2 || startup.mappingIndex == 0) {
                // The resolution comes from the AppManager singleton's current screen size. For
                // example, a width of 2400 and a height of 1080 give "2400x1080".
                AppManager dt = AppManager.getInstance();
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
                            .name("boundAddress").value(bindUrl);
                    // format is always 1. locked is written as the number 1 or 0, not as a
                    // boolean.
                    jw.name("format").value(1L)
                            .name("package").value(pk)
                            .name("app_name").value(Logger.getAppName(c, pk))
                            .name("resolution").value(dt.screenWidth + "x" + dt.screenHeight)
                            .name("date").value(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date))
                            .name("locked").value(activateNow ? 1L : 0L)
                            .name("anchored").value(restart);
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

}
