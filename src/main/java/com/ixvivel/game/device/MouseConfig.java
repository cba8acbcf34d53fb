/*
 * Holds one mouse and touch mapping profile as plain public fields with default values, plus
 * accessors used by other code. The constructor centers origin from InputClient's screen size.
 * copyFrom duplicates another profile field by field, rebuilding the nested mappings and the hit
 * arrays. The ensure methods keep the four hit arrays at exactly five entries, each with its own
 * fill value. Axis and button mapping lists start null and are created lazily on first add, so
 * readers must accept a null list.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.util.JsonConverter;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;

import app.crosshair.settings.ButtonMapping;
import app.crosshair.settings.MapConfig;

/**
 * Mutable and unsynchronized: copyFrom and the ensure methods replace arrays, lists and Points in
 * place without any locking.
 */
public final class MouseConfig {

    /**
     * Tested by isVirtualMode; null means no mode is set and counts as not virtual.
     */
    public String mode = null;
    /**
     * Set by the constructor from the screen size; copyFrom gives each config its own Point rather
     * than sharing the source's.
     */
    public Point origin;
    public String mappingName = "mapping";
    public int mappingIndex = 0;

    public String label = "";
    public int lastIndex = -1;
    public int deadzone = 0;
    public int invertAxis = 0;
    public int speed = 75;
    public int offsetX = 0;
    public int offsetY = 0;
    public int smoothing = 0;
    public int acceleration = 0;
    public int buttonMask = 63;
    public int wheelStep = 3;
    public int wheelInvert = 0;
    public int wheelSpeed = 5;
    public int wheelDeadzone = 0;
    public int wheelRepeat = 3;
    public int wheelAcceleration = 0;
    public int clickDelay = 0;
    public int clickCount = 2;
    public int holdTime = 0;
    public int dragThreshold = 0;
    public int doubleClickTime = 0;
    public int releaseDelay = 0;
    public int profileVersion = 1;
    public int keyRepeat = 25;
    public String keyMapping = null;
    public int keyMode = 0;
    public int hotkeyMask = 63;
    public int hotkeyDelay = 16;
    /**
     * Null until the first addAxisMapping; clearAxisMappings sets it back to null only when it had
     * entries.
     */
    public ArrayList<MapConfig> axisMappings;
    /**
     * Same lifecycle as axisMappings, managed by addButtonMapping and clearButtonMappings.
     */
    public ArrayList<ButtonMapping> buttonMappings;
    public MapConfig axisDefault = null;
    /**
     * Filled through setButtonDefault, which copies into its own instance instead of keeping the
     * caller's object.
     */
    public ButtonMapping buttonDefault = null;

    public int cursorSpeed = 0;
    public int cursorMode = 0;
    public String cursorName = null;
    public String cursorLabel = null;
    public String cursorIcon = null;
    public int screenWidth = 100;
    public int zoom = 0;
    public int zoomMin = 0;
    public String profileKey = null;
    public int touchSize = 133;
    public int touchMode = 0;
    public int macroCount = 0;
    public String macroName = null;
    public int macroDelay = 750;
    public int macroRepeat = 0;
    public int macroFlags = 0;
    public int rectOffset = 0;
    /**
     * Starts as an empty Rect; getBounds returns this object itself, so a caller that changes it
     * changes the config.
     */
    public Rect bounds = new Rect();
    public int padDelay = 60;
    public int keyBindA = 0;
    public int keyBindB = 100;
    public int keyBindC = 0;
    public int keyBindD = 0;
    public int keyBindE = 200;
    public int gestureCount = 3;
    public int gestureMode = 0;
    public int gestureDelay = 200;
    public int gestureThreshold = 10;
    public int gestureKeys = 15;
    public String layoutName = null;
    public int layoutId = 5;
    public int layoutFlags = 1;
    public int layoutOffset = 0;
    public String layoutTag = null;
    public int padMode = 1;
    public int padRepeat = 1;
    public int padSpeed = 100;
    public int pollMode = 0;
    public int pollCount = 0;
    public int pollDelay = 0;
    public String pollTag = null;
    public int pollFlags = 0;
    public int padCount = 0;
    public int barWidth = 10;
    public String barLabel = null;
    public int barFlags = 0;
    public int pointerCount = 0;
    public int pointerIndex = -1;
    public int pointerMode = 0;
    /**
     * Starts at (-1, -1); copyFrom builds a new Point for the copy.
     */
    public Point pointerPosition = new Point(-1, -1);
    public int pointerFlags = 0;
    public int hitCount = 0;
    public String hitLabel = "[]";
    public String hitTag = "";
    public int hitIndex = 1;
    /**
     * hitKeys, hitNames, hitIndexes and hitLabels stay null until an ensure or set method runs,
     * after which each holds exactly five entries; padded key slots are 0, index slots -1, and
     * name and label slots empty strings.
     */
    public int[] hitKeys = null;
    public String[] hitNames = null;
    public int[] hitIndexes = null;
    public String[] hitLabels = null;
    public int hitDelay = 0;
    public int hitRepeat = 5;
    public int touchCount = 0;
    public String touchTag = "";
    public int touchIndex = 0;
    public int touchFlags = 0;
    public int touchRepeat = 0;
    public int moveCount = 0;
    public int moveIndex = 0;
    // The JSON blocks of a touch key that have no field above: toggle_mouse, relock_mouse,
    // repush_joystick, link, switch_weapon, sight, mouse_link, mouse_targeted and mouse. An int
    // "enabled" field is 1 or 0; lockUnlockCall is both toggle_mouse.call and mouse.lock_unlock_call.
    public int toggleMouseEnabled = 0;
    public int toggleMouseDelay = 0;
    public int lockUnlockCall = 0;
    public int relockEnabled = 0;
    public int relockDelay = 0;
    public int relockTouchType = 0;
    public int repushEnabled = 0;
    public int repushDelay = 0;
    public int linkRadius = 0;
    public int linkOccupied = 0;
    public int linkReverse = 0;
    public int switchWeaponTarget = 0;
    public int autoSlide = 0;
    public int mouseLinkRadius = 0;
    public int triggerEnabled = 0;
    public int fastEnabled = 0;
    public int movable = 0;
    public int percent = 0;
    public int sensitivity = 0;
    public int pointerSensitivity = 0;
    public String switchKey = null;
    public int horizontalSensitivity = 0;
    public int verticalSensitivity = 0;
    public int switch2Type = 0;
    public String switch2Key = null;
    public int autoReleaseDelay = 0;
    public int followLeft = 0;
    public int followRight = 0;
    public String followSwitch = null;

    /**
     * Needs InputClient.getInstance() to be non-null. origin.x is half the manager's screenHeight
     * and origin.y half its screenWidth, with integer division: screenHeight 1081 and screenWidth
     * 1920 give origin (540, 960).
     */
    public MouseConfig() {
        this.origin = new Point(0, 0);
        InputClient manager = InputClient.getInstance();
        this.origin.x = manager.screenHeight / 2;
        this.origin.y = manager.screenWidth / 2;
    }

    /**
     * A null source leaves this config untouched. Scalars and strings are assigned directly,
     * origin and pointerPosition get new Points, mapping lists are rebuilt from fresh copies of
     * each element, and the hit arrays are round-tripped through JSON.
     */
    public final void copyFrom(MouseConfig other) {
        if (other == null) {
            return;
        }

        this.mode = other.mode;
        // The Point copy constructor copies x and y, so moving either config's origin later does
        // not move the other's.
        this.origin = new Point(other.origin);
        this.mappingName = other.mappingName;
        this.mappingIndex = other.mappingIndex;
        this.label = other.label;
        this.deadzone = other.deadzone;
        this.invertAxis = other.invertAxis;
        this.speed = other.speed;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.smoothing = other.smoothing;
        this.acceleration = other.acceleration;
        this.buttonMask = other.buttonMask;
        this.wheelStep = other.wheelStep;
        this.wheelInvert = other.wheelInvert;
        this.wheelSpeed = other.wheelSpeed;
        this.wheelDeadzone = other.wheelDeadzone;
        this.wheelRepeat = other.wheelRepeat;
        this.wheelAcceleration = other.wheelAcceleration;
        this.clickDelay = other.clickDelay;
        this.clickCount = other.clickCount;
        this.holdTime = other.holdTime;
        this.dragThreshold = other.dragThreshold;
        this.doubleClickTime = other.doubleClickTime;
        this.releaseDelay = other.releaseDelay;
        this.profileVersion = other.profileVersion;
        this.keyRepeat = other.keyRepeat;
        this.keyMapping = other.keyMapping;
        this.keyMode = other.keyMode;
        this.hotkeyMask = other.hotkeyMask;
        this.hotkeyDelay = other.hotkeyDelay;
        this.cursorSpeed = other.cursorSpeed;
        this.cursorMode = other.cursorMode;
        this.cursorName = other.cursorName;
        this.cursorLabel = other.cursorLabel;
        this.cursorIcon = other.cursorIcon;
        // Clearing first means the result holds only the source's mappings, not the old ones plus
        // the source's. If this list was already empty, it stays an empty list rather than
        // becoming null.
        this.clearAxisMappings();
        if (other.axisMappings != null && other.axisMappings.size() > 0) {
            for (int i = 0; i < other.axisMappings.size(); ++i) {
                // Each element is copied into a newly built MapConfig, so the two configs never
                // share MapConfig objects.
                MapConfig mapping = new MapConfig();
                mapping.copyFrom(other.axisMappings.get(i));
                this.addAxisMapping(mapping);
            }
        }

        this.clearButtonMappings();
        if (other.buttonMappings != null && other.buttonMappings.size() > 0) {
            for (int i = 0; i < other.buttonMappings.size(); ++i) {
                // Same per-element copy for button mappings, each into a newly built
                // ButtonMapping.
                ButtonMapping mapping = new ButtonMapping();
                mapping.copyFrom(other.buttonMappings.get(i));
                this.addButtonMapping(mapping);
            }
        }

        this.screenWidth = other.screenWidth;
        this.zoom = other.zoom;
        this.zoomMin = other.zoomMin;
        this.profileKey = other.profileKey;
        this.touchSize = other.touchSize;
        this.touchMode = other.touchMode;
        this.macroCount = other.macroCount;
        this.macroName = other.macroName;
        this.macroDelay = other.macroDelay;
        this.macroRepeat = other.macroRepeat;
        this.macroFlags = other.macroFlags;
        this.rectOffset = other.rectOffset;
        this.bounds = other.bounds;
        this.padDelay = other.padDelay;
        this.keyBindA = other.keyBindA;
        this.keyBindB = other.keyBindB;
        this.keyBindC = other.keyBindC;
        this.keyBindD = other.keyBindD;
        this.keyBindE = other.keyBindE;
        this.gestureCount = other.gestureCount;
        this.gestureMode = other.gestureMode;
        this.gestureDelay = other.gestureDelay;
        this.gestureThreshold = other.gestureThreshold;
        this.gestureKeys = other.gestureKeys;
        this.layoutName = other.layoutName;
        this.layoutId = other.layoutId;
        this.layoutFlags = other.layoutFlags;
        this.layoutOffset = other.layoutOffset;
        this.layoutTag = other.layoutTag;
        this.padMode = other.padMode;
        this.padRepeat = other.padRepeat;
        this.padSpeed = other.padSpeed;
        this.pollCount = other.pollCount;
        this.pollDelay = other.pollDelay;
        this.pollMode = other.pollMode;
        this.pollTag = other.pollTag;
        this.pollFlags = other.pollFlags;
        this.padCount = other.padCount;
        this.barWidth = other.barWidth;
        this.barLabel = other.barLabel;
        this.barFlags = other.barFlags;
        this.pointerCount = other.pointerCount;
        this.pointerIndex = other.pointerIndex;
        this.pointerMode = other.pointerMode;
        this.pointerPosition = new Point(other.pointerPosition);
        this.pointerFlags = other.pointerFlags;
        this.hitCount = other.hitCount;
        this.hitTag = other.hitTag;
        this.hitIndex = other.hitIndex;
        this.hitLabel = other.hitLabel;
        // ensureHitKeys first normalizes the source array to five entries, which modifies other.
        // The copy is then made by serializing to JSON and parsing back through setHitKeys, which
        // applies the same normalization to this config instead of assigning the source array.
        other.ensureHitKeys();
        this.setHitKeys(JsonConverter.toJson(other.hitKeys));
        this.touchIndex = other.touchIndex;
        this.touchFlags = other.touchFlags;
        // Names, indexes and labels follow the same pattern: the source is normalized before it is
        // serialized.
        other.ensureHitNames();
        this.setHitNames(JsonConverter.toJson(other.hitNames));
        other.ensureHitIndexes();
        this.setHitIndexes(JsonConverter.toJson(other.hitIndexes));
        other.ensureHitLabels();
        this.setHitLabels(JsonConverter.toJson(other.hitLabels));
        this.hitDelay = other.hitDelay;
        this.hitRepeat = other.hitRepeat;
        this.touchCount = other.touchCount;
        this.touchTag = other.touchTag;
        this.touchRepeat = other.touchRepeat;
        this.moveCount = other.moveCount;
        this.moveIndex = other.moveIndex;
        this.toggleMouseEnabled = other.toggleMouseEnabled;
        this.toggleMouseDelay = other.toggleMouseDelay;
        this.lockUnlockCall = other.lockUnlockCall;
        this.relockEnabled = other.relockEnabled;
        this.relockDelay = other.relockDelay;
        this.relockTouchType = other.relockTouchType;
        this.repushEnabled = other.repushEnabled;
        this.repushDelay = other.repushDelay;
        this.linkRadius = other.linkRadius;
        this.linkOccupied = other.linkOccupied;
        this.linkReverse = other.linkReverse;
        this.switchWeaponTarget = other.switchWeaponTarget;
        this.autoSlide = other.autoSlide;
        this.mouseLinkRadius = other.mouseLinkRadius;
        this.triggerEnabled = other.triggerEnabled;
        this.fastEnabled = other.fastEnabled;
        this.movable = other.movable;
        this.percent = other.percent;
        this.sensitivity = other.sensitivity;
        this.pointerSensitivity = other.pointerSensitivity;
        this.switchKey = other.switchKey;
        this.horizontalSensitivity = other.horizontalSensitivity;
        this.verticalSensitivity = other.verticalSensitivity;
        this.switch2Type = other.switch2Type;
        this.switch2Key = other.switch2Key;
        this.autoReleaseDelay = other.autoReleaseDelay;
        this.followLeft = other.followLeft;
        this.followRight = other.followRight;
        this.followSwitch = other.followSwitch;
    }
    /**
     * Replaces hitKeys with whatever the parser returns and then normalizes it, so even a null
     * result ends as five entries. If the parser yields {7, 8}, the stored array is {7, 8, 0, 0,
     * 0}.
     */
    public final void setHitKeys(String data) {
        hitKeys = JsonConverter.fromJson(int[].class, data);
        ensureHitKeys();
    }public final void setHitLabels(String data) {
        hitLabels = JsonConverter.fromJson(String[].class, data);
        ensureHitLabels();
    }public final void setHitIndexes(String data) {
        hitIndexes = JsonConverter.fromJson(int[].class, data);
        ensureHitIndexes();
    }public final void setHitNames(String data) {
        hitNames = JsonConverter.fromJson(String[].class, data);
        ensureHitNames();
    }
    // True for "V" followed by more text, except values starting with "V:"
    public static boolean isVirtualMode(String value) {
        // For example, "V1" gives true, while "V", "V:1", "X1" and null give false; the null check
        // comes first, so null never reaches startsWith.
        return value != null && value.startsWith("V") && value.length() > 1 && !value.startsWith("V:");
    }
    public final int getZoomMin() {
        return this.zoomMin;
    }
    public final int getMacroDelay() {
        return this.macroDelay;
    }
    public final int getMacroCount() {
        return this.macroCount;
    }
    public final int getScreenWidth() {
        return this.screenWidth;
    }
    public final String getMacroName() {
        return this.macroName;
    }
    public final int getMacroRepeat() {
        return this.macroRepeat;
    }
    public final void setCursorMode(int mode) {
        this.cursorMode = mode;
    }
    public final int getCursorMode() {
        return this.cursorMode;
    }
    public final void setCursorName(String name) {
        this.cursorName = name;
    }
    public final int getAcceleration() {
        return this.acceleration;
    }
    public final String getCursorLabel() {
        return this.cursorLabel;
    }
    public final void setCursorLabel(String label) {
        this.cursorLabel = label;
    }
    public final int getWheelInvert() {
        return this.wheelInvert;
    }
    public final int getButtonMask() {
        return this.buttonMask;
    }
    public final int getWheelStep() {
        return this.wheelStep;
    }
    public final int getSmoothing() {
        return this.smoothing;
    }
    public final int getLayoutOffset() {
        return layoutOffset;
    }
    public final int getDragThreshold() {
        return this.dragThreshold;
    }
    public final int getKeyBindB() {
        return this.keyBindB;
    }
    public final int getPadCount() {
        return this.padCount;
    }
    public final int getKeyBindC() {
        return this.keyBindC;
    }
    public final int getGestureCount() {
        return this.gestureCount;
    }
    public final int getKeyBindA() {
        return this.keyBindA;
    }
    public final int getWheelAcceleration() {
        return this.wheelAcceleration;
    }
    public final String getLayoutTag() {
        return this.layoutTag;
    }
    public final int getLayoutId() {
        return this.layoutId;
    }
    public final int getLayoutFlags() {
        return this.layoutFlags;
    }
    public final int getGestureThreshold() { return this.gestureThreshold; }
    public final int getHitDelay() {
        return this.hitDelay;
    }
    public final int getHoldTime() {
        return this.holdTime;
    }
    public final String getHitTag() {
        return this.hitTag;
    }
    public final int getKeyBindE() {
        return this.keyBindE;
    }
    public final int getKeyBindD() {
        return this.keyBindD;
    }

    public final String getPollTag() {
        return this.pollTag;
    }

    public final int getHitIndex() {
        return this.hitIndex;
    }

    public final int getClickDelay() {
        return this.clickDelay;
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    public final int getPollFlags() {
        return this.pollFlags;
    }

    public final int getPadDelay() {
        return this.padDelay;
    }

    public final int getGestureDelay() {
        return this.gestureDelay;
    }

    public final int getRectOffset() {
        return this.rectOffset;
    }

    public final int getClickCount() {
        return this.clickCount;
    }

    public final int getHitRepeat() {
        return this.hitRepeat;
    }

    public final int getPadRepeat() {
        return this.padRepeat;
    }

    public final int getTouchCount() {
        return this.touchCount;
    }

    public final int getPadMode() {
        return this.padMode;
    }

    public final String getTouchTag() {
        return this.touchTag;
    }

    public final int getDoubleClickTime() {
        return this.doubleClickTime;
    }

    public final String getHitLabel() {
        return this.hitLabel;
    }

    public final int getGestureMode() {
        return this.gestureMode;
    }

    public final int getTouchFlags() {
        return this.touchFlags;
    }

    public final int getGestureKeys() {
        return this.gestureKeys;
    }

    public final int getTouchIndex() {
        return this.touchIndex;
    }

    /**
     * Applies isVirtualMode to the current mode, so an unset (null) mode reports false.
     */
    public final boolean hasVirtualMode() {
        return isVirtualMode(this.mode);
    }

    public final int getBarWidth() {
        return this.barWidth;
    }

    public final String getBarLabel() {
        return this.barLabel;
    }

    public final int getMacroFlags() {
        return this.macroFlags;
    }

    public final String getKeyMapping() {
        return this.keyMapping;
    }

    public final void setHotkeyMask(int mask) {
        this.hotkeyMask = mask;
    }

    public final int getBarFlags() {
        return this.barFlags;
    }

    public final int getPointerCount() {
        return this.pointerCount;
    }

    public final int getHotkeyDelay() {
        return this.hotkeyDelay;
    }

    /**
     * Sets keyMode to 3, not back to the field's initial 0.
     */
    public final void resetKeyMode() {
        this.keyMode = 3;
    }

    public final int getZoom() {
        return this.zoom;
    }

    public final int getReleaseDelay() {
        return this.releaseDelay;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getMoveIndex() {
        return this.moveIndex;
    }

    public final int getInvertAxis() {
        return this.invertAxis;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    /**
     * Returns 0 while the list is null, so callers can size a loop without a null check;
     * getAxisMappings itself may still return null.
     */
    public final int getAxisMappingCount() {
        return this.axisMappings != null ? this.axisMappings.size() : 0;
    }

    public final String getCursorName() {
        return this.cursorName;
    }

    public final int getWheelRepeat() {
        return this.wheelRepeat;
    }

    /**
     * Only a non-empty list is emptied and dropped to null; a null or already empty list is left
     * as it is. The list is emptied before it is released, so a caller still holding it from
     * getAxisMappings sees it become empty.
     */
    public final void clearAxisMappings() {
        if (this.axisMappings != null && this.axisMappings.size() > 0) {
            this.axisMappings.clear();
            this.axisMappings = null;
        }

    }

    /**
     * Null mappings are ignored. The list is created on the first non-null add, and the object is
     * stored as given, not copied.
     */
    public final void addAxisMapping(MapConfig mapping) {
        if (mapping != null) {
            if (this.axisMappings == null) {
                this.axisMappings = new ArrayList<>();
            }

            this.axisMappings.add(mapping);
        }
    }

    /**
     * Returns the live list or null; changes made through it change this config.
     */
    public final ArrayList<MapConfig> getAxisMappings() {
        return this.axisMappings;
    }

    public final int getMappingIndex() {
        return this.mappingIndex;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

    public final int getProfileVersion() {
        return this.profileVersion;
    }

    public final int getCursorSpeed() {
        return this.cursorSpeed;
    }

    public final int getPointerMode() {
        return this.pointerMode;
    }

    /**
     * Stores the caller's Point itself, whereas copyFrom makes its own copy.
     */
    public final void setPointerPosition(Point pos) {
        this.pointerPosition = pos;
    }

    public final int getKeyMode() {
        return this.keyMode;
    }

    public final int getHotkeyMask() {
        return this.hotkeyMask;
    }

    public final String getMode() {
        return this.mode;
    }

    public final int getPollDelay() {
        return this.pollDelay;
    }

    public final int getPollCount() {
        return this.pollCount;
    }

    public final String getLayoutName() {
        return this.layoutName;
    }

    public final int getPadSpeed() {
        return this.padSpeed;
    }

    public final int getPollMode() {
        return this.pollMode;
    }

    /**
     * Returns the stored Point itself, so moving it moves this config's origin.
     */
    public final Point getOrigin() {
        return this.origin;
    }

    // Makes sure the array has exactly five entries, keeping existing values
    public final void ensureHitLabels() {
        // A null array becomes five empty strings rather than five nulls.
        if (this.hitLabels == null) {
            this.hitLabels = new String[5];
            Arrays.fill(this.hitLabels, "");
        } else if (this.hitLabels.length != 5) {
            String[] old = this.hitLabels;
            this.hitLabels = new String[5];
            Arrays.fill(this.hitLabels, "");

            for (int i = 0; i < this.hitLabels.length && i < old.length; ++i) {
                this.hitLabels[i] = old[i];
            }
        }

    }

    /**
     * Zeroes all five key slots. ensureHitKeys runs before each write, so the array exists with
     * five entries, and an array of any other length is replaced before it is indexed.
     */
    public final void resetHitKeys() {
        for (int i = 0; i < 5; ++i) {
            this.ensureHitKeys();
            this.hitKeys[i] = 0;
        }

    }

    /**
     * Same normalization as ensureHitLabels with 0 as the fill value: null becomes {0,0,0,0,0},
     * and {4,5,6,7,8,9} is cut to {4,5,6,7,8}.
     */
    public final void ensureHitKeys() {
        if (this.hitKeys == null) {
            this.hitKeys = new int[5];
            Arrays.fill(this.hitKeys, 0);
        } else if (this.hitKeys.length != 5) {
            int[] old = this.hitKeys;
            this.hitKeys = new int[5];
            Arrays.fill(this.hitKeys, 0);

            for (int i = 0; i < this.hitKeys.length && i < old.length; ++i) {
                this.hitKeys[i] = old[i];
            }
        }

    }

    /**
     * Fills with -1 rather than 0: null becomes five -1 entries, and {2} becomes {2,-1,-1,-1,-1}.
     */
    public final void ensureHitIndexes() {
        if (this.hitIndexes == null) {
            this.hitIndexes = new int[5];
            Arrays.fill(this.hitIndexes, -1);
        } else if (this.hitIndexes.length != 5) {
            int[] old = this.hitIndexes;
            this.hitIndexes = new int[5];
            Arrays.fill(this.hitIndexes, -1);

            for (int i = 0; i < this.hitIndexes.length && i < old.length; ++i) {
                this.hitIndexes[i] = old[i];
            }
        }

    }

    /**
     * Same normalization with empty strings. An array of exactly five entries is left as it is,
     * even if it holds nulls.
     */
    public final void ensureHitNames() {
        if (this.hitNames == null) {
            this.hitNames = new String[5];
            Arrays.fill(this.hitNames, "");
        } else if (this.hitNames.length != 5) {
            String[] old = this.hitNames;
            this.hitNames = new String[5];
            Arrays.fill(this.hitNames, "");

            for (int i = 0; i < this.hitNames.length && i < old.length; ++i) {
                this.hitNames[i] = old[i];
            }
        }

    }

    public final int getKeyRepeat() {
        return this.keyRepeat;
    }

    public final int getHitCount() {
        return this.hitCount;
    }

    public final Point getPointerPosition() {
        return this.pointerPosition;
    }

    /**
     * Returns the live list, or null before the first addButtonMapping.
     */
    public final ArrayList<ButtonMapping> getButtonMappings() {
        return this.buttonMappings;
    }

    /**
     * Copies def into an instance owned by this config, created on the first call and reused
     * afterwards, so later changes to def do not reach buttonDefault.
     */
    public final void setButtonDefault(ButtonMapping def) {
        if (this.buttonDefault == null) {
            this.buttonDefault = new ButtonMapping();
        }
        this.buttonDefault.copyFrom(def);
    }

    public final int getMoveCount() {
        return this.moveCount;
    }

    public final String getMappingName() {
        return this.mappingName;
    }

    /**
     * Creates the list on first use and appends the argument as given, without copying or
     * filtering it.
     */
    public final void addButtonMapping(ButtonMapping btnConfig) {
        if (buttonMappings == null) {
            buttonMappings = new ArrayList<>();
        }
        buttonMappings.add(btnConfig);
    }

    /**
     * Returns 0 when no list exists yet.
     */
    public final int getButtonMappingCount() {
        return buttonMappings != null ? buttonMappings.size() : 0;
    }

    /**
     * Keeps the caller's Point itself, replacing the one the constructor computed.
     */
    public final void setOrigin(Point inputPoint) {
        this.origin = inputPoint;
    }

    public final void setMappingIndex(int index) {
        this.mappingIndex = index;
    }


    /**
     * Same rule as clearAxisMappings: only a non-empty list is emptied and set to null.
     */
    public final void clearButtonMappings() {
        if (this.buttonMappings != null && this.buttonMappings.size() > 0) {
            this.buttonMappings.clear();
            this.buttonMappings = null;
        }

    }

    public final int getTouchRepeat() {
        return this.touchRepeat;
    }

    public final int getWheelDeadzone() {
        return this.wheelDeadzone;
    }

    public final String getProfileKey() {
        return profileKey;
    }

    public final int getTouchSize() {
        return touchSize;
    }

    public final int getWheelSpeed() {
        return wheelSpeed;
    }

    public final int getTouchMode() {
        return this.touchMode;
    }
}
