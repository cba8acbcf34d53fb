package com.ixvivel.game.floatview;

import android.content.Context;
import android.graphics.Point;
import android.util.JsonWriter;
import com.ixvivel.game.device.AppManager;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.KeyCodeUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import app.crosshair.settings.ButtonMapping;
import app.crosshair.settings.MapConfig;

/**
 * Holds per-profile settings and the static code that writes key profiles as JSON and reads key
 * entries back.
 */
public final class GameConfig {

    public String author = "";
    public String description = "";
    public int mode = 0;
    public boolean enabled = false;
    public long hotQuestionTime = 0L;
    public MacroListener configCallback2 = null;

    // Serializes the given key configurations into an indented JSON profile; returns null when there is nothing to write or writing fails.
    public static String buildConfigJson(Context context, String packageName,
                                         ArrayList<MouseConfig> keyConfigs,
                                         String name, String author, String description,
                                         String boundAddress, String deviceName,
                                         boolean locked, boolean requireContentProvider) {

        // Returns before any writer is created, so an empty profile is never produced.
        if (keyConfigs == null || keyConfigs.isEmpty()) return null;

        AppManager device = AppManager.getInstance();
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
                ConfigJson.ConfigReader reader = new ConfigJson.ConfigReader(new StringReader(json));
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
                ConfigJson.ConfigReader reader = new ConfigJson.ConfigReader(new StringReader(json));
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
    public static void parseProfileBody(MouseConfig keyConfig, ConfigJson.ConfigReader reader) {
        // The caller consumes the object's opening and closing braces. This loop reads only the
        // fields between them.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "save_key":
                    keyConfig.saveKey = readNullableString(reader);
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
                    reader.nextValue();
                    break;

                // A fresh Point is made each time, so a repeated field keeps its last value. A
                // missing "x" or "y" stays 0.
                case "s_position":
                    Point sPos = new Point();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "x":
                                sPos.x = reader.nextValue();
                                break;
                            case "y":
                                sPos.y = reader.nextValue();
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
                                origin.x = reader.nextValue();
                                break;
                            case "y":
                                origin.y = reader.nextValue();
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
                                                                mapConfig.height = reader.nextValue();
                                                                break;
                                                            case "reverse":
                                                                // The boolean is stored as 1 or 0 in offsetY.
                                                                mapConfig.offsetY = readBoolean(reader) ? 1 : 0;
                                                                break;
                                                            case "code":
                                                                mapConfig.mappingType = reader.nextValue();
                                                                break;
                                                            case "touch_target":
                                                                mapConfig.touchTarget = readNullableString(reader);
                                                                break;
                                                            case "direction":
                                                                mapConfig.border = readDirection(reader);
                                                                break;
                                                            case "distance":
                                                                mapConfig.rotation = reader.nextValue();
                                                                break;
                                                            case "wait":
                                                                mapConfig.width = reader.nextValue();
                                                                break;
                                                            case "not_repeatable":
                                                                mapConfig.notRepeatable = reader.nextValue();
                                                                break;
                                                            case "time":
                                                                mapConfig.flagB = reader.nextValue();
                                                                break;
                                                            case "radius":
                                                                mapConfig.radius = reader.nextValue();
                                                                break;
                                                            case "event":
                                                                mapConfig.depth = reader.nextValue();
                                                                break;
                                                            // A step position has the same defaults as the key
                                                            // position: missing coordinates are 0.
                                                            case "position":
                                                                Point stepPos = new Point();
                                                                reader.beginObject();
                                                                while (reader.hasNext()) {
                                                                    switch (reader.nextName()) {
                                                                        case "x":
                                                                            stepPos.x = reader.nextValue();
                                                                            break;
                                                                        case "y":
                                                                            stepPos.y = reader.nextValue();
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
                                            // touchItem.mappingType.
                                            case "activate":
                                                switch (readNullableString(reader)) {
                                                    case "repeat":
                                                        touchItem.mappingType = 2;
                                                        break;
                                                    case "long_press_repeat":
                                                        touchItem.mappingType = 4;
                                                        break;
                                                    case "long_press":
                                                        touchItem.mappingType = 3;
                                                        break;
                                                    case "long_press_release":
                                                        touchItem.mappingType = 5;
                                                        break;
                                                    case "release":
                                                        touchItem.mappingType = 1;
                                                        break;
                                                    case "press":
                                                        touchItem.mappingType = 0;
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
                                    touchItem.fireSimulatorGpkey = reader.nextValue();
                                    break;
                                case "relock_mouse_touch_type":
                                    touchItem.relockMouseTouchType = reader.nextValue();
                                    break;
                                case "repush_joystick_touch_type":
                                    touchItem.repushJoystickTouchType = reader.nextValue();
                                    break;
                                case "relock_mouse_delay":
                                    touchItem.relockMouseDelay = reader.nextValue();
                                    break;
                                case "repush_joystick_delay":
                                    touchItem.repushJoystickDelay = reader.nextValue();
                                    break;
                                case "position":
                                    Point itemPos = new Point();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "x":
                                                itemPos.x = reader.nextValue();
                                                break;
                                            case "y":
                                                itemPos.y = reader.nextValue();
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
                                    mapConfig.height = reader.nextValue();
                                    break;
                                case "reverse":
                                    // Stored as 1 or 0 in offsetY, as for shadow steps.
                                    mapConfig.offsetY = readBoolean(reader) ? 1 : 0;
                                    break;
                                case "code":
                                    mapConfig.mappingType = reader.nextValue();
                                    break;
                                case "touch_target":
                                    mapConfig.touchTarget = readNullableString(reader);
                                    break;
                                case "direction":
                                    mapConfig.border = readDirection(reader);
                                    break;
                                case "distance":
                                    mapConfig.rotation = reader.nextValue();
                                    break;
                                case "wait":
                                    mapConfig.width = reader.nextValue();
                                    break;
                                case "not_repeatable":
                                    mapConfig.notRepeatable = reader.nextValue();
                                    break;
                                case "time":
                                    mapConfig.flagB = reader.nextValue();
                                    break;
                                case "radius":
                                    mapConfig.radius = reader.nextValue();
                                    break;
                                case "event":
                                    mapConfig.depth = reader.nextValue();
                                    break;
                                case "position":
                                    Point stepPos = new Point();
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "x":
                                                stepPos.x = reader.nextValue();
                                                break;
                                            case "y":
                                                stepPos.y = reader.nextValue();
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
                        // Top-level steps are numbered from getAxisMappingCount() before addStep,
                        // so the first step gets "1". Shadow steps are numbered separately, per
                        // shadow item.
                        mapConfig.version = String.valueOf(keyConfig.getAxisMappingCount() + 1);
                        keyConfig.addStep(mapConfig);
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
}
