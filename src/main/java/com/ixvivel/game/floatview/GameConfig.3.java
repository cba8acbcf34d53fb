package com.ixvivel.game.floatview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import com.ixvivel.game.device.KeyCodeTable;
import com.ixvivel.game.device.KeyMapping;
import com.ixvivel.game.device.ScreenManager;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.Device;
import com.ixvivel.input.api.WeaponConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import config.CaptureMode;
import config.PacketDecoder;
import settings.MappingStore;
import settings.PollAction;
import settings.TouchStep;

public final class GameConfig {

    public String author = "";
    public String description = "";
    public boolean enabled = false;
    public MacroListener configCallback = null;
    public boolean configLoading = false;
    public boolean active = false;
    public MacroListener listCallback = null;
    public final HashMap savedConfigs = new HashMap<>();
    public Config[] configs = null;

    public static void sendKeyActions(
            Context context, KeyMapping macro,
            int socket, int device) {

        if (!com.ixvivel.game.util.GamePrefs.getInstance()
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
                    && (state.isMouse2()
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

                ScreenManager screenManager =
                        ScreenManager.getScreenMin();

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

                            MappingStore store =
                                    MappingStore.getInstance();

                            int row =
                                    store.findMapping(
                                            state.getId(),
                                            state.getAddress(),
                                            getInstance().getQuery()
                                    );

                            if (row >= 0) {

                                ArrayList macros =
                                        MappingStore.getInstance()
                                                .getMappings(row);

                                if (macros.size() > 0) {

                                    for (Object obj : macros) {

                                        KeyMapping item =
                                                (KeyMapping) obj;

                                        if (!item.getMode()
                                                .equals(macro.getMode())
                                                && item.getFlags() == 0
                                                && (TextUtils.isEmpty(item.getMappingName())
                                                || item.getMappingName().equals("mapping"))
                                                && (item.getWheelStepType() == 0
                                                || item.getWheelStepType() == 1)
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

                        size = com.ixvivel.game.util.GamePrefs.getInstance()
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
                                    macro.getDescription()
                            );

                    int holdTime =
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    macro.getHoldTime(),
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
                                    macro.getHotkeyDelay();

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
                                        macro.getLayoutOffset(),
                                        mouseMap
                                );

                                String key =
                                        macro.getPadRepeatKey();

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

                    if (macro.getSmoothing() == 1) {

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

                            if (macro.getKeyRepeat() > 100) {

                                cmd = 1;

                            } else if (macro.getKeyRepeat() < 100) {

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
                            (byte) macro.getWheelRepeat(),
                            (byte) macro.getTouchCount(),
                            keyCode,
                            (byte) macro.getKeyRepeat(),
                            map,
                            macro.getWheelInvert() == 1,
                            (byte) macro.getHitCount()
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
                            macro.getFlags();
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
                                macro.getWheelStepType();

                        if (subType == 0) {

                            toolCode =
                                    (byte) (macro.getSpeed() / 10);

                            auxMode =
                                    (byte) macro.getPollFlags();

                            delMode =
                                    (byte) ((macro.getClickDelay() == 1) ? 1 : 0);

                            radiusA =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getBarFlagsValue(),
                                            metrics);

                            if (radiusA > 255) {

                                despMode = -1;

                            } else {

                                despMode = (byte) radiusA;
                            }

                            radiusB =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getBarWidth(),
                                            metrics);

                            radiusC =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getBarHeight(),
                                            metrics);

                            radiusD =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getDragThreshold(),
                                            metrics);

                        } else if (subType == 1) {

                            toolCode =
                                    (byte) (macro.getSpeed() / 10);

                            auxMode =
                                    (byte) macro.getPollFlags();

                            delMode =
                                    (byte) ((macro.getClickDelay() == 1) ? 1 : 0);

                            radiusA =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getBarFlagsValue(),
                                            metrics);

                            if (radiusA > 255) {

                                despMode = -1;

                            } else {

                                despMode = (byte) radiusA;
                            }

                            radiusB =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getBarWidth(),
                                            metrics);

                            radiusC =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getBarHeight(),
                                            metrics);

                            radiusD =
                                    (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            macro.getDragThreshold(),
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

                            if (macro.getTouchFlags() == 1) {

                                if (macro.getTouchIndex() == 1) {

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
                                        (byte) (macro.getHitDelayLayout() / 10),
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }

                            if (macro.getPadMode() == 1
                                    || macro.getPollMode() == 1) {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) 3,
                                        (byte) 17,
                                        (byte) (macro.getTouchTag() / 10),
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }

                            if (macro.getHitTag() == 1
                                    || macro.getPollMode() == 1
                                    || macro.getPollTag() == 1) {

                                screenManager.writeKeyCommand(
                                        device,
                                        codes,
                                        (byte) macro.getHitCode(),
                                        (byte) 16,
                                        (byte) (macro.getPadDelay() / 10),
                                        new ArrayList(),
                                        (byte) socket
                                );
                            }

                            if (macro.getKeyBindB() == 1) {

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
                                            macro.getRectOffsetValue(),
                                            context.getResources()
                                                    .getDisplayMetrics()
                                    ),
                                    (byte) macro.getPadSpeed(),
                                    (byte) macro.getTouchSize(),
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                        } else if (subType == 6) {

                            screenManager.writeKeyCommand(
                                    device,
                                    codes,
                                    (byte) 2,
                                    (byte) 4,
                                    (byte) (macro.getMacroDelayValue() + 156),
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

                            if (macro.getHitIndex() == 0) {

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

                            if (macro.getHitDelay() == 0) {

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

                            } else if (macro.getHitDelay() != 1) {

                                screenManager.setMouseFollowed(
                                        device,
                                        codes.get(0),
                                        macro.getPadSpeedValue()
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

                            if (macro.getPointerFlags() == 1) {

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

                            if (macro.getPointerFlags() == 1) {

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

                            if (macro.getTouchIndex() == 1) {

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
                                    (byte) macro.getKeyMode();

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
                                    (byte) macro.getKeyMode(),
                                    getKeyPoints(macro, state),
                                    (byte) socket
                            );

                        } else if (subType == 27) {

                            try {

                                String body =
                                        macro.getProfileBody();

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

                                macro.getPadCountValue();

                                count[i] = macro.padCount[i];
                            }

                            byte[] bindKey =
                                    new byte[5];

                            for (int i = 0; i < 5; i++) {

                                macro.getPadRepeatValue();

                                bindKey[i] =
                                        com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                                device,
                                                macro.keyBindArray[i]
                                        );
                            }

                            byte[] delay =
                                    new byte[5];

                            for (int i = 0; i < 5; i++) {

                                macro.getPadDelayValue();

                                int val =
                                        macro.padDelays[i];

                                if (val < 0) {

                                    delay[i] = -1;

                                } else {

                                    delay[i] = (byte) val;
                                }
                            }

                            ArrayList keys =
                                    new ArrayList();

                            for (int j = 0; j < 5; j++) {

                                JsonCodec.ArrayWrapper w =
                                        new JsonCodec.ArrayWrapper();

                                macro.getHitIndexValue();

                                String str =
                                        macro.hitNamesArray[j];

                                keys.add(
                                        w.decode(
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
                                            macro.getPointerCount()
                                    ),
                                    count,
                                    bindKey,
                                    delay,
                                    keys,
                                    macro.getTouchRepeat() == 1
                                    , (byte) macro.getMacroCount(),
                                    com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                            device,
                                            macro.getMacroName()
                                    ),
                                    macro.getMacroFlags() == 1,
                                    macro.getMacroOption() == 1
                            );

                        } else if (subType == 29) {

                            if (state != null
                                    && (state.isMouse2()
                                    || state.isSpecialType())) {

                                if (macro.getMouseUserSensitivity() == 9) {

                                    screenManager.writeSensitivityCommand(
                                            device,
                                            codes,
                                            (byte) 2,
                                            (byte) macro.getMouseUserSensitivity(),
                                            macro.getMouseSensitivityValue()
                                                    / state.getDeviceConfig().getCpiStep()
                                    );

                                    screenManager.writeSensitivityCommand(
                                            device,
                                            codes,
                                            (byte) 3,
                                            (byte) macro.getMouseUserSensitivity(),
                                            0
                                    );

                                } else {

                                    byte sop = (byte) macro.getMouseUserSensitivity();

                                    screenManager.writeSensitivityCommand(
                                            device,
                                            codes,
                                            (byte) 2,
                                            sop,
                                            macro.getMouseSensitivityValue()
                                    );
                                }

                            } else {

                                if (macro.getMouseUserSensitivity() == 9) {

                                    byte mousecount =
                                            (byte) macro.getMouseUserSensitivity();

                                    screenManager.writeKeyCommand(
                                            device,
                                            codes,
                                            (byte) 2,
                                            (byte) 54,
                                            mousecount,
                                            getKeyPoints(macro, state),
                                            (byte) socket
                                    );

                                    byte sop = (byte) macro.getMouseUserSensitivity();

                                    screenManager.writeKeyCommand(
                                            device,
                                            codes,
                                            (byte) 3,
                                            (byte) 54,
                                            sop,
                                            getKeyPoints(macro, state),
                                            (byte) socket
                                    );

                                } else {

                                    byte sop = (byte) macro.getMouseUserSensitivity();

                                    screenManager.writeKeyCommand(
                                            device,
                                            codes,
                                            (byte) 2,
                                            (byte) 54,
                                            sop,
                                            getKeyPoints(macro, state),
                                            (byte) socket
                                    );
                                }
                            }

                        } else {

                            byte acode =
                                    0;

                            if (macro.getCursorSpeed() == 1) {

                                if (macro.getCursorMode() == 1) {

                                    acode =
                                            codes.get(0);

                                } else if (macro.getCursorMode() == 0) {

                                    acode =
                                            com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                                    device,
                                                    macro.getCursorName()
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
                                    GameConfig.getInstance().getGameMode()
                            )) {

                                WeaponDetectorClient detector =
                                        WeaponDetectorClient.getInstance();

                                if (detector.getSightRect(
                                        detector.getDetectorId(),
                                        -1.0F
                                ).contains(lastPos.x, lastPos.y)) {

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

                            com.ixvivel.game.util.GamePrefs pref =
                                    com.ixvivel.game.util.GamePrefs.getInstance();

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
                                            macro.getMacroKeyA()
                                    );

                            if (mkeycode != 0) {

                                ArrayList newCodes =
                                        new ArrayList();

                                newCodes.add(mkeycode);

                                if (macro.getTouchIndex() == 1) {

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
                                            macro.getMacroKeyB()
                                    );

                            if (macro.getMacroIndex() == 0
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
                                            macro.getMacroKeyC()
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
                                    macro.getMacroRepeat() == 1,
                                    macro.getMacroFlagsValue() == 1
                            );

                            // Region the pointer is kept in; an empty one falls back to the screen minus a 10dp margin
                            Rect region = null;

                            if (macro.getLockRegion() == 1) {

                                region =
                                        macro.getRectRegion();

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
                                    macro.getMacroCountValue(),
                                    macro.getMacroCountValue(),
                                    macro.getHoldTimeValue(),
                                    macro.getMouseOffset(),
                                    lastPos
                            );

                        } else if (codes.size() == 1
                                && codes.get(0) == 57) {

                            byte mkeycode =
                                    com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                            device,
                                            macro.getMacroKeyD()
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
                                    macro.getMacroKeyE()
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
                                            macro.getWheelStepValue(),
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
                                    macro.getLinkValue(),
                                    macro.getMacroCountFlag() == 1,
                                    macro.getMacroRepeatFlag() == 1,
                                    macro.getMacroNameValue()
                            );

                            if (macro.getMacroCountFlag() == 1) {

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
                                        macro.getSwipeDistance(),
                                        context.getResources()
                                                .getDisplayMetrics()
                                );

                        byte tcount =
                                (byte) macro.getSwipeCountValue();

                        byte sleep =
                                (byte) macro.getSwipeCountValue2();

                        int xmode;

                        switch (macro.getSwipeMode()) {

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
                                        macro.getLeftKey()
                                );

                        byte right =
                                com.ixvivel.game.util.KeyCodeUtil.getKeyCode(
                                        device,
                                        macro.getRightKey()
                                );

                        ArrayList newCodes =
                                new ArrayList();

                        int xmode = 0;

                        switch (macro.getDirection()) {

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
                                macro.getSequence();

                        if (sequence != null) {

                            for (int i = 0; i < sequence.size(); i++) {

                                TouchStep tch =
                                        (TouchStep) sequence.get(i);

                                if (tch != null) {

                                    PacketDecoder.KeyAction t =
                                            new PacketDecoder.KeyAction();

                                    Point p = tch.getPoint();

                                    t.position =
                                            new Point(p);

                                    t.tag =
                                            tch.getTag();

                                    t.extra =
                                            tch.getExtra();

                                    if (tch.getType() == 0) {

                                        t.action = 0;

                                        if (tch.getFlagMode() == 0) {

                                            t.touchMode = 0;

                                        } else {

                                            t.touchMode = 7;

                                            t.radius =
                                                    (int) TypedValue.applyDimension(
                                                            TypedValue.COMPLEX_UNIT_DIP,
                                                            tch.getRadiusValue(),
                                                            context.getResources()
                                                                    .getDisplayMetrics()
                                                    );

                                            t.param = tch.getParam();
                                        }

                                    } else if (tch.getType() == 1) {

                                        t.action = 4;

                                        int stepDirection;

                                        switch (tch.getStepMode()) {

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
                                                        tch.getDistanceValue(),
                                                        context.getResources()
                                                                .getDisplayMetrics()
                                                );

                                    } else if (tch.getType() == 2) {

                                        int value;

                                        t.action = 22;

                                        if (tch.getKeyCode() == 512) {

                                            value = tch.getKeyCodeValue();

                                            t.code = value;

                                            t.kind = 2;

                                        } else if (tch.getKeyCode() == 522) {

                                            value = tch.getKeyCodeValue();

                                            t.code = value;

                                            t.kind = 3;

                                        } else {

                                            value = KeyCodeTable.getInstance()
                                                    .getCode(tch.getKeyCodeValue());

                                            t.code = value;

                                            if (value <= 255) {

                                                t.kind = 0;

                                            } else {

                                                t.kind = 1;

                                                t.code = value - 255;
                                            }

                                            t.subtype =
                                                    (tch.getKeyCode() != 256) ? 2 : 0;
                                        }

                                        t.keyParam = tch.getParamValue();
                                    }

                                    WeaponDetectorClient detector =
                                            WeaponDetectorClient.getInstance();

                                    int id =
                                            detector.getDetectorId();

                                    Rect rect;

                                    switch (tch.getName()) {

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

                                            MappingStore store =
                                                    MappingStore.getInstance();

                                            int row =
                                                    store.findMapping(
                                                            state.getId(),
                                                            state.getAddress(),
                                                            getInstance().getQuery()
                                                    );

                                            if (row >= 0) {

                                                ArrayList macros =
                                                        MappingStore.getInstance()
                                                                .getMappings(row);

                                                if (macros.size() > 0) {

                                                    for (Object obj : macros) {

                                                        KeyMapping item =
                                                                (KeyMapping) obj;

                                                        if (item.getFlags() == 0
                                                                && (TextUtils.isEmpty(item.getMappingName())
                                                                || item.getMappingName().equals("mapping"))
                                                                && (item.getWheelStepType() == 0
                                                                || item.getWheelStepType() == 1)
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

                                    if (tch.getFlagB() == 1) {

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
                            macro.getPollCountList();

                    if (pollList != null) {

                        for (int i = 0; i < pollList.size(); i++) {

                            PollAction tag =
                                    (PollAction) pollList.get(i);

                            if (tag != null) {

                                if (tag.getPollTagValue() >= 0) {

                                    KeyMapping cmds =
                                            new KeyMapping();

                                    cmds.setMappingName(
                                            macro.getMode()
                                    );

                                    cmds.setMouseMode(2);

                                    cmds.setPointerMode(
                                            tag.getPollTagValue()
                                    );

                                    cmds.setMacroName(
                                            tag.getMacroRepeat()
                                    );

                                    cmds.setCursorName(
                                            tag.getMacroFlags()
                                    );

                                    if (tag.getSubList() != null) {

                                        for (TouchStep obj : tag.getSubList()) {

                                            cmds.addStep(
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

                                    switch (tag.getSubCode()) {

                                        case 31:

                                            count = (byte) tag.getMacroCount();

                                            birth = (byte) (tag.getMacroDelay() / 10);

                                            timeout = 16;
                                            break;

                                        case 32:

                                            count = (byte) tag.getMacroRepeat2();

                                            birth = (byte) (tag.getMacroCount2() / 10);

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
}
