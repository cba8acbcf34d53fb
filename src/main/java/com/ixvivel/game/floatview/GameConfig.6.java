package com.ixvivel.game.floatview;

import android.graphics.Point;
import com.ixvivel.game.device.MouseConfig;
import app.crosshair.settings.ButtonMapping;
import app.crosshair.settings.MapConfig;

/**
 * Field-name constants and static parsers that fill a MouseConfig from a key-mapping JSON profile.
 * The string constants are the JSON keys and values. The numeric codes assigned below are fixed
 * only by these switch tables.
 */
public final class GameConfig {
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
    public String mode = "";
    public int keyMode = 0;

    /**
     * Reads the remaining fields of an object the caller has already opened, writing them into
     * mouseConfig. Several JSON names land in differently named fields (navigate_mode into
     * macroCount, back into zoomMin, delay into zoom, radius into screenWidth), and this switch is
     * the only record of that mapping.
     */
    public static void parseNavigation(MouseConfig mouseConfig, AppPreferences.JsonReader o) {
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
    public static void parseActionBlock(MouseConfig mouseConfig, AppPreferences.JsonReader o) {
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
                                    // Each type name maps to a fixed actionType code. A name not
                                    // listed here leaves actionType as it was. "press" and
                                    // "release" give 2 and 3 here, unlike the activate table
                                    // below, where the same words give 0 and 1.
                                    switch (value) {
                                        case FIELD_NORMAL:
                                            buttonMapping.actionType = 0;
                                            break;
                                        case FIELD_PRESS:
                                            buttonMapping.actionType = 2;
                                            break;
                                        case FIELD_DOUBLE:
                                            buttonMapping.actionType = 4;
                                            break;
                                        case FIELD_INCREASE_INTENSITY:
                                            buttonMapping.actionType = 10;
                                            break;
                                        case FIELD_DECREASE_INTENSITY:
                                            buttonMapping.actionType = 11;
                                            break;
                                        case FIELD_INCREASE_INTENSITY2:
                                            buttonMapping.actionType = 33;
                                            break;
                                        case FIELD_DECREASE_INTENSITY2:
                                            buttonMapping.actionType = 34;
                                            break;
                                        case FIELD_FIRE_SIMULATOR:
                                            buttonMapping.actionType = 26;
                                            break;
                                        case FIELD_TOGGLE_AUTO_CLICK:
                                            buttonMapping.actionType = 24;
                                            break;
                                        case FIELD_LOCK_DRIVER_MODE:
                                            buttonMapping.actionType = 17;
                                            break;
                                        case FIELD_TOGGLE_DRIVER_MODE:
                                            buttonMapping.actionType = 16;
                                            break;
                                        case FIELD_RELEASE:
                                            buttonMapping.actionType = 3;
                                            break;
                                        case FIELD_TOGGLE_OSD:
                                            buttonMapping.actionType = 15;
                                            break;
                                        case FIELD_QUICK_SETTING:
                                            buttonMapping.actionType = 13;
                                            break;
                                        case FIELD_MAX_SIGHT:
                                            buttonMapping.actionType = 20;
                                            break;
                                        case FIELD_SWITCH_WEAPON:
                                            buttonMapping.actionType = 6;
                                            break;
                                        case FIELD_MOBA_CANCEL:
                                            buttonMapping.actionType = 23;
                                            break;
                                        case FIELD_UNLOCK_DRIVER_MODE:
                                            buttonMapping.actionType = 18;
                                            break;
                                        case FIELD_TOGGLE_SIMULATOR:
                                            buttonMapping.actionType = 25;
                                            break;
                                        case FIELD_GENERAL_SETTING:
                                            buttonMapping.actionType = 14;
                                            break;
                                        case FIELD_RELOCK_MOUSE:
                                            buttonMapping.actionType = 31;
                                            break;
                                        case FIELD_CHOOSE_SIGHT:
                                            buttonMapping.actionType = 12;
                                            break;
                                        case "repush_joystick":
                                            buttonMapping.actionType = 32;
                                            break;
                                        case FIELD_MIN_SIGHT:
                                            buttonMapping.actionType = 19;
                                            break;
                                        // An unknown type is consumed but changes nothing.
                                        default:
                                            break;
                                    }
                                }
                                case FIELD_DESCRIPTION ->
                                        buttonMapping.description = readNullableString(o);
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
                                        buttonMapping.gpKey = o.nextInt();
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
                                                // pressState unchanged.
                                                switch (value) {
                                                    case "long_press_repeat":
                                                        buttonMapping.pressState = 4;
                                                        break;
                                                    case "repeat":
                                                        buttonMapping.pressState = 2;
                                                        break;
                                                    case "long_press":
                                                        buttonMapping.pressState = 3;
                                                        break;
                                                    case FIELD_PRESS:
                                                        buttonMapping.pressState = 0;
                                                        break;
                                                    case FIELD_RELEASE:
                                                        buttonMapping.pressState = 1;
                                                        break;
                                                    case "long_press_release":
                                                        buttonMapping.pressState = 5;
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
                                                                    mapConfig.touchTarget = readNullableString(o);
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
                                                    mapConfig.version = String.valueOf(buttonMapping.getMapCount() + 1);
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
                        // Added only after endObject, so addHitLabel receives a mapping with every
                        // field from its object already filled in.
                        mouseConfig.addHitLabel(buttonMapping);
                        // The id uses mode as read so far in this object, so a key field placed
                        // after shadow does not change these ids. buttonMappings.size() is read
                        // after addHitLabel has run. With mode "a" and a size of 3 at that point,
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
}
