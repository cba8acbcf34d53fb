/*
 * Keeps the table of known input devices and their live state. A device catalogue (configs)
 * arrives as JSON through ConfigDownloadTask, and the broadcast receiver turns each device-state
 * intent into a DeviceState in the states list. The receiver resolves the reported name against
 * catalogue aliases, decodes the packed key-action records and hands everything to updateDevice.
 * updateDevice rolls the old values into the previous* fields, applies game and cooler settings on
 * connect, arms or cancels the connect timeout, posts toasts and rebroadcasts the change. Lookups
 * by id or address read the same list, DeviceConfig answers key, label and capability questions
 * for one catalogue entry, and LedController caches the last cooler values it wrote.
 */
package com.ixvivel.game.util;

import toast.DialogHelper;

import common.DeviceUtils;
import common.StateNames;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.device.BlackList;
import com.ixvivel.game.device.DeviceChannel;
import com.ixvivel.game.device.DeviceHub;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.KeyCodeTable;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.floatview.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import config.PacketDecoder;
import match.DeviceMatcher;
import app.crosshair.settings.MapConfig;
import app.crosshair.settings.SettingsDatabase;

/**
 * Process-wide singleton reached through getInstance. context and handler are assigned from
 * outside and must be set before updateDevice runs, because it posts toasts and the connect
 * timeout through handler and builds toast text from context.
 */
public final class Device {
    /**
     * Created lazily by getInstance on first use and then reused by every caller.
     */
    public static Device instance;
    public Context context;
    public Handler handler;

    /**
     * Catalogue entries parsed from the downloaded JSON, or null before a download succeeds.
     * findConfig tolerates null, but getConfigNames, countNonLiteConfigs, findOrCreateState and
     * the receiver's alias loop iterate it directly, so they need it set first.
     */
    public DeviceConfig[] configs = null;

    /**
     * One DeviceState per device id. updateDevice appends only when findState(id) finds nothing,
     * and findOrCreateState appends only under an unused id, so ids stay unique. removeState takes
     * out the first match.
     */
    public final ArrayList states = new ArrayList();
    /**
     * Stamped with the wall-clock time whenever ConfigDownloadTask completes, even when the reply
     * was empty.
     */
    public long lastConfigTime = 0L;
    public boolean configDownloading = false;
    /**
     * At most one DeviceInfoFetchTask runs at a time. The receiver sets this flag before starting
     * a fetch and onPostExecute clears it, so a connect or disconnect that arrives while a fetch
     * is running sends no report of its own.
     */
    public boolean infoFetching = false;
    /**
     * Whether any connected state's config supports the "MOUSE" key. It is recomputed after every
     * DEV_STATE_CHANGED intent, and only a change of value sends the MOUSE_CHANGED broadcast.
     */
    public boolean mouseConnected = false;
    public boolean suspended = false;
    /**
     * Handles four actions in sequence: device state changes, mouse changes, top-app changes and
     * mouse-config changes. The device-state branch does the decoding and bookkeeping, then ends
     * with the mouse-connected recount.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            InputClient c = InputClient.getInstance();
            // Intents in the input API namespace carry a sender. When isClientAllowed is true,
            // sender 2 is dropped; otherwise sender 1 is dropped. A missing sender reads as 0 and
            // passes either way.
            if (action.startsWith("com.ixvivel.input.api")) {
                int sender = intent.getIntExtra("com.ixvivel.input.api.extra.SENDER", 0);
                if (c.isClientAllowed() && sender == 2 || !c.isClientAllowed() && sender == 1) {
                    return;
                }
            }
            if (action.equals("com.ixvivel.input.api.action.DEV_STATE_CHANGED")) {
                int devId = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ID", -1);
                int state = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_STATE", 0);
                String devName = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_NAME");
                String devAddr = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_ADDRESS");
                // The name is resolved against a single "|"-joined list of every config name and
                // alias, as built by getConfigNames.
                String nameStr = DeviceUtils.resolveDeviceName(devName, devAddr, Device.getInstance().getConfigNames());
                Device d = Device.this;
                // Maps an alias to its canonical config name. Each alias string is split on "|"
                // and compared exactly and case-sensitively, and the first matching config wins.
                // For example, alias "A1|A1-PRO" and reported "A1-PRO" yield that config's name.
                // When nothing matches, the resolved name is kept unchanged.
                for (DeviceConfig config : d.configs) {
                    ArrayList<String> names = new ArrayList<>();
                    if (config != null && config.alias != null) {
                        names.addAll(Arrays.asList(config.alias.split("\\|")));
                    }
                    boolean match = false;
                    Iterator i = names.iterator();
                    while (i.hasNext()) {
                        String str = (String) i.next();
                        if (str.equals(nameStr)) {
                            match = true;
                            break;
                        }
                    }
                    if (match) {
                        nameStr = config.name;
                        break;
                    }
                }
                String versionName = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_REV_NAME");
                int versionCode = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_REV_CODE", 0);
                int type = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_HW_CODE", 0);
                int battery = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_BATTERY", -1);
                int hidMouse = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_HID_MOUSE", 1);
                String macAddr = intent.getStringExtra("com.ixvivel.input.api.extra.DEV_MAC_ADDRESS");
                boolean unbound = intent.getBooleanExtra("com.ixvivel.input.api.extra.DEV_UNBOUND_MODE", false);
                int fanSpeed = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_FAN_SPEED", -1);
                int configNumber = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_CONFIG_NUM", -1);
                // These fallbacks (1500, 500, 64) equal the DeviceOptions field defaults, so a
                // device that omits them compares equal to a fresh state in updateDevice.
                int resolution = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_RESOLUTION", 1500);
                int reportRate = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_POLLING_RATE", 500);
                int lightLevel = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_LIGHT", 64);
                // The assist data is accepted as either byte[] or int[]. int values are narrowed
                // to their low 8 bits, so 300 becomes 44.
                byte[] assist = intent.getByteArrayExtra("com.ixvivel.input.api.extra.DEV_ASSIST");
                if (assist == null) {
                    int[] assistInts = intent.getIntArrayExtra("com.ixvivel.input.api.extra.DEV_ASSIST");
                    if (assistInts != null) {
                        assist = new byte[assistInts.length];
                        for (int i = 0; i < assistInts.length; i++) {
                            assist[i] = (byte) assistInts[i];
                        }
                    }
                }
                // CPI steps are accepted as int[] or byte[]. byte values are sign-extended on
                // widening, so 0xC8 arrives as -56.
                int[] cpiSteps = intent.getIntArrayExtra("com.ixvivel.input.api.extra.DEV_CPI_STEPS");
                if (cpiSteps == null) {
                    byte[] byteDpis = intent.getByteArrayExtra("com.ixvivel.input.api.extra.DEV_CPI_STEPS");
                    if (byteDpis != null) {
                        cpiSteps = new int[byteDpis.length];
                        for (int i2 = 0; i2 < byteDpis.length; i2++) {
                            cpiSteps[i2] = byteDpis[i2];
                        }
                    }
                }
                // When neither form is present this becomes an empty array rather than the eight
                // default steps of DeviceOptions, so updateDevice sees it as a change from a fresh
                // state.
                if (cpiSteps == null) {
                    cpiSteps = new int[0];
                }
                // Unlike the steps and key delays, level colours stay null when neither form is
                // present; updateDevice compares them through Arrays.toString, which renders null
                // as "null".
                int[] cpiLevelColors = intent.getIntArrayExtra("com.ixvivel.input.api.extra.DEV_CPI_LEVELCOLORS");
                if (cpiLevelColors == null) {
                    byte[] byteLevel = intent.getByteArrayExtra("com.ixvivel.input.api.extra.DEV_CPI_LEVELCOLORS");
                    if (byteLevel != null) {
                        cpiLevelColors = new int[byteLevel.length];
                        for (int i3 = 0; i3 < byteLevel.length; i3++) {
                            cpiLevelColors[i3] = byteLevel[i3];
                        }
                    }
                }
                // 255 and 127 match the DeviceOptions defaults, so a missing extra compares equal
                // to an untouched state.
                int powerMode = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_POWER_MODE", 255);
                int lod = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_LOD", 255);
                int motionSync = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_MOTIONSYNC", 255);
                int angleTuning = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ANGLE_TUNING", 127);
                int angleSnapping = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_ANGLE_SNAPPING", 255);
                int rippleControl = intent.getIntExtra("com.ixvivel.input.api.extra.DEV_RIPPLE_CONTROL", 255);
                int[] keyDelays = intent.getIntArrayExtra("com.ixvivel.input.api.extra.DEV_KEY_DELAY");
                if (keyDelays == null) {
                    byte[] byteKeyDelays = intent.getByteArrayExtra("com.ixvivel.input.api.extra.DEV_KEY_DELAY");
                    if (byteKeyDelays != null) {
                        keyDelays = new int[byteKeyDelays.length];
                        for (int i4 = 0; i4 < byteKeyDelays.length; i4++) {
                            keyDelays[i4] = byteKeyDelays[i4];
                        }
                    }
                }
                if (keyDelays == null) {
                    keyDelays = new int[0];
                }
                boolean cryogenStatus = intent.getBooleanExtra("com.ixvivel.input.api.extra.DEV_CRYOGEN_STATUS", true);
                int massage = intent.getIntExtra("com.ixvivel.input.api.extra.MASSAGE_MODE", 1);
                int massageStrength = intent.getIntExtra("com.ixvivel.input.api.extra.MASSAGE_STRENGTH", 1);
                int massageTimer = intent.getIntExtra("com.ixvivel.input.api.extra.MASSAGE_TIMER", 0);
                int rgbState = intent.getIntExtra("com.ixvivel.input.api.extra.SYS_MODE", 1);
                // The packed key-action records are accepted as byte[] or int[]. int values keep
                // only their low 8 bits.
                byte[] mouseKeys = intent.getByteArrayExtra("com.ixvivel.input.api.extra.DEV_KEY_INFO");
                if (mouseKeys == null) {
                    int[] mouseKeysInt = intent.getIntArrayExtra("com.ixvivel.input.api.extra.DEV_KEY_INFO");
                    if (mouseKeysInt != null) {
                        mouseKeys = new byte[mouseKeysInt.length];
                        for (int i5 = 0; i5 < mouseKeysInt.length; i5++) {
                            mouseKeys[i5] = (byte) mouseKeysInt[i5];
                        }
                    }
                }
                // An already known device decodes with its stored config; a new one uses the
                // catalogue entry for the resolved name. With neither, count below is 0 and no key
                // actions are decoded.
                DeviceState m = d.findState(devId);
                DeviceConfig mc = m != null ? m.config : d.findConfig(nameStr);
                ArrayList<MouseConfig> keyActions = new ArrayList<>();
                int count = mouseKeys != null && mc != null ? mouseKeys.length : 0;
                // Each record: type nibble 3, 12-bit length, command code, then command data
                while (count > 0) {
                    // Each pass reads one record from the front of the array. Fewer than 3 bytes
                    // left cannot hold a header, so decoding stops.
                    if (count < 3) {
                        break;
                    }
                    byte code3 = mouseKeys[0];
                    // The low nibble of the first byte must be 3. Any other value ends decoding,
                    // and every record after it is dropped as well.
                    if ((byte) (code3 & 15) != 3) {
                        break;
                    }
                    // Record length in bytes, header included. The low 8 bits come from byte 1 and
                    // the high 4 bits from the upper nibble of byte 0. Bytes 0x13, 0x20 give 0x100
                    // | 0x20 = 288.
                    int tlv = mouseKeys[1] & 255 | code3 << 4 & 3840;
                    // A length below the 3-byte header, or one past the bytes still left, stops
                    // the whole loop rather than skipping that record.
                    if (tlv < 3 || count < tlv) {
                        break;
                    }
                    // The command code selects the branch: 5 is an axis mapping, 22 is a key
                    // combination and 24 is a touch action. Any other code consumes its record and
                    // adds nothing.
                    int tc = mouseKeys[2] & 255;
                    MouseConfig ka = new MouseConfig();
                    if (tc != 5) {
                        if (tc != 22) {
                            // A touch record needs more than 7 bytes and a 1 in byte 3. Bytes 4 to
                            // 7 are read, and byte 8 only when the record is longer.
                            if (tc == 24 && tlv > 7 && (mouseKeys[3] & 255) == 1) {
                                int byteKey = mouseKeys[4] & 255;
                                // Finds the catalogue key whose first id equals the byte. With no
                                // match, mode stays unset but the action may still be added below.
                                for (DeviceConfig.KeyConfig keyObj : mc.keys) {
                                    if (keyObj.id[0] == byteKey) {
                                        ka.mode = keyObj.name;
                                        break;
                                    }
                                }
                                int flagA = mouseKeys[5] & 255;
                                int touchIndex = ka.touchIndex = mouseKeys[6] & 255;
                                int flagC = mouseKeys[7] & 255;
                                // Byte 8, when present, is the high byte of a 16-bit little-endian
                                // flag value: byte 7 = 0x34 and byte 8 = 0x12 give 0x1234.
                                if (8 < tlv) {
                                    flagC = flagC & 255 | (mouseKeys[8] & 255) << 8 & 65280;
                                }
                                ka.touchFlags = flagC;
                                // Touch index 9 is kept only when flagA is 2, and its flags are
                                // then scaled by the catalogue cpi_step: a step of 50 with flags 4
                                // gives 200. Every other index is kept as decoded.
                                if (touchIndex == 9) {
                                    if (2 == flagA) {
                                        ka.touchFlags = mc.getCpiStep() * flagC;
                                        ka.mappingIndex = 0;
                                        ka.invertAxis = 29;
                                        keyActions.add(ka);
                                    }
                                } else {
                                    ka.mappingIndex = 0;
                                    ka.invertAxis = 29;
                                    keyActions.add(ka);
                                }
                            }
                        } else if (tlv > 8 && (mouseKeys[3] & 255) == 1) {
                            int byteKey2 = mouseKeys[4] & 255;
                            for (DeviceConfig.KeyConfig keyObj2 : mc.keys) {
                                if (keyObj2.id[0] == byteKey2) {
                                    ka.mode = keyObj2.name;
                                    break;
                                }
                            }
                            // The first and last key bytes go through KeyCodeTable, then 162, 164
                            // and 160 are rewritten to 17, 18 and 16. The middle key gets no such
                            // rewrite.
                            int keyA = KeyCodeTable.getInstance().convert(mouseKeys[5] & 255);
                            if (keyA == 162) {
                                keyA = 17;
                            } else if (keyA == 164) {
                                keyA = 18;
                            } else if (keyA == 160) {
                                keyA = 16;
                            }
                            int keyType = mouseKeys[6] & 255;
                            int keyB = mouseKeys[7] & 255;
                            // Key type 1 adds 255 before conversion, so a raw byte of 10 is looked
                            // up as 265.
                            if (keyType == 1) {
                                keyB += 255;
                            }
                            int keyB2 = KeyCodeTable.getInstance().convert(keyB);
                            int keyC = KeyCodeTable.getInstance().convert(mouseKeys[8] & 255);
                            if (keyC == 162) {
                                keyC = 17;
                            } else if (keyC == 164) {
                                keyC = 18;
                            } else if (keyC == 160) {
                                keyC = 16;
                            }
                            ka.mappingIndex = 0;
                            ka.invertAxis = 27;
                            // The label lists the first converted key, then the last one, then the
                            // middle one, for example "[17,65,66]". The stored order therefore
                            // differs from the byte order.
                            ka.hitLabel = StringUtils.concat(
                                    "[", keyA, ",", keyC, ",", keyB2, "]");
                            keyActions.add(ka);
                        }
                    } else if (tlv > 7 && (mouseKeys[3] & 255) == 1) {
                        int byteKey3 = mouseKeys[4] & 255;
                        for (DeviceConfig.KeyConfig keyObj3 : mc.keys) {
                            if (keyObj3.id[0] == byteKey3) {
                                ka.mode = keyObj3.name;
                                break;
                            }
                        }
                        int modeValue = mouseKeys[5] & 255;
                        int modeType;
                        // Modes 1 to 5 pass through unchanged; 0 and every other value become 0.
                        if (modeValue != 0) {
                            if (modeValue == 1) {
                                modeType = 1;
                            } else if (modeValue == 2) {
                                modeType = 2;
                            } else if (modeValue == 3) {
                                modeType = 3;
                            } else if (modeValue == 4) {
                                modeType = 4;
                            } else if (modeValue == 5) {
                                modeType = 5;
                            } else {
                                modeType = 0;
                            }
                        } else {
                            modeType = 0;
                        }
                        ka.cursorMode = modeType;
                        int byteKey4 = mouseKeys[6] & 255;
                        for (DeviceConfig.KeyConfig keyObj4 : mc.keys) {
                            if (keyObj4.id[0] == byteKey4) {
                                ka.cursorName = keyObj4.name;
                                break;
                            }
                        }
                        int count2 = mouseKeys[7] & 255;
                        int pos = 8;
                        boolean complete = true;
                        // Each entry starts with a 9-byte block. An entry that would run past the
                        // record length marks the record incomplete, and no action is added for
                        // it.
                        for (int i7 = 0; i7 < count2; i7++) {
                            if (pos + 9 > tlv) {
                                complete = false;
                                break;
                            }
                            MapConfig mapping = new MapConfig();
                            byte type1 = mouseKeys[pos];
                            byte type2 = mouseKeys[pos + 1];
                            byte dataA = mouseKeys[pos + 2];
                            byte flagB = mouseKeys[pos + 3];
                            int val6 = mouseKeys[pos + 4] & 255;
                            // Width and height are 16-bit little-endian values taken from entry
                            // bytes 4–5 and 6–7.
                            mapping.width = val6 | mouseKeys[pos + 5] << 8 & 65280;
                            int val8 = mouseKeys[pos + 6] & 255;
                            mapping.height = mouseKeys[pos + 7] << 8 & 65280 | val8;
                            int typePos = pos + 8;
                            pos = typePos + 1;
                            // The low 7 bits of entry byte 8 become offsetX. Only value 22 reads a
                            // payload and calls addAxisMapping; entries with any other value take
                            // their 9 bytes and are not added.
                            if ((mapping.offsetX = mouseKeys[typePos] & 127) == 22) {
                                if (pos >= tlv) {
                                    complete = false;
                                    break;
                                }
                                int len = pos + 1;
                                int valD = mouseKeys[pos] & 255;
                                int end;
                                // The payload byte selects what follows. 0 or 1 is a key plus a
                                // flag (2 bytes), 2 is a packed pair (3 bytes), 3 is a single
                                // byte, and any other value has no payload.
                                if (valD != 0 && valD != 1) {
                                    if (valD == 2) {
                                        if (len + 3 > tlv) {
                                            complete = false;
                                            break;
                                        }
                                        int scaleA = mouseKeys[len] & 255;
                                        int scaleMid = mouseKeys[len + 1] & 255;
                                        // Two 12-bit values are packed into the upper and lower
                                        // halves of scale; the middle byte supplies the high
                                        // nibble of each. With bytes 0x34, 0x21, 0x56 the first is
                                        // 0x134, the second is 0x256, and scale becomes
                                        // 0x01340256.
                                        mapping.scale = (scaleA & 255 | scaleMid << 8 & 3840) << 16
                                                | (mouseKeys[len + 2] & 255 | scaleMid << 4 & 3840);
                                        end = len + 3;
                                    } else if (valD == 3) {
                                        if (len + 1 > tlv) {
                                            complete = false;
                                            break;
                                        }
                                        end = len + 1;
                                        mapping.scale = mouseKeys[len] & 255;
                                    } else {
                                        end = len;
                                    }
                                } else {
                                    if (len + 2 > tlv) {
                                        complete = false;
                                        break;
                                    }
                                    // As in the combination branch, type 1 adds 255 before
                                    // KeyCodeTable conversion. depth is 256 when the following
                                    // byte is 0 and 257 otherwise.
                                    int keyVal = mouseKeys[len] & 255;
                                    if (valD == 1) {
                                        keyVal += 255;
                                    }
                                    mapping.scale = KeyCodeTable.getInstance().convert(keyVal);
                                    mapping.depth = (mouseKeys[len + 1] & 255) == 0 ? 256 : 257;
                                    end = len + 2;
                                }
                                // Every type-22 entry ends with two more bytes, a little-endian
                                // value stored in flagB, before the mapping is appended.
                                if (end + 2 > tlv) {
                                    complete = false;
                                    break;
                                }
                                int val14 = mouseKeys[end] & 255;
                                pos = end + 2;
                                mapping.flagB = mouseKeys[end + 1] << 8 & 65280 | val14;
                                ka.addAxisMapping(mapping);
                            }
                        }
                        // After the entries, a 3-byte trailer must fit. Its third byte names the
                        // cursor label key, and the action is added with mappingIndex 2 only when
                        // every entry was complete.
                        if (complete && pos + 3 <= tlv) {
                            byte drivetime = mouseKeys[pos];
                            byte flagD = mouseKeys[pos + 1];
                            int byteKey5 = mouseKeys[pos + 2] & 255;
                            for (DeviceConfig.KeyConfig keyObj5 : mc.keys) {
                                if (keyObj5.id[0] == byteKey5) {
                                    ka.cursorLabel = keyObj5.name;
                                    break;
                                }
                            }
                            ka.mappingIndex = 2;
                            keyActions.add(ka);
                        }
                    }
                    // Shifts the unread bytes to the front so the next record again starts at
                    // index 0; count tracks how many bytes are still valid. With 20 bytes and a
                    // 12-byte record, 8 bytes move to 0–7 and count becomes 8.
                    count -= tlv;
                    System.arraycopy(mouseKeys, tlv, mouseKeys, 0, count);
                }
                // Type is 0 for a Bluetooth address and 1 otherwise. The revision name is passed
                // in the displayName slot and the revision code as revisionCode. The hardware
                // code, read into the local named type, goes in as hardwareCode.
                d.updateDevice(devId, DeviceUtils.isBtAddress(devAddr) ? 0 : 1, state, nameStr, devAddr, versionName, versionCode, type, battery, hidMouse, macAddr, unbound, fanSpeed, configNumber, cryogenStatus, new DeviceState.DeviceOptions(resolution, reportRate, lightLevel, cpiSteps, cpiLevelColors, assist, powerMode, lod, motionSync, angleTuning, angleSnapping, rippleControl, keyDelays), new DeviceState.MassageOptions(massage, massageStrength, massageTimer), rgbState, keyActions);
                // The state is read again because updateDevice may have just created it, or may
                // have returned without creating one when the name was empty.
                m = d.findState(devId);
                if (m != null) {
                    // For type-1 devices the hub's activeId follows this device while it is
                    // connected and is -1 otherwise. KeyMapStore.connected mirrors whether some id
                    // is active.
                    if (m.type == 1) {
                        if (d.isConnected(devId)) {
                            DeviceHub.getInstance().activeId = devId;
                        } else {
                            DeviceHub.getInstance().activeId = -1;
                        }
                        KeyMapStore.getInstance().connected = DeviceHub.getInstance().activeId >= 0;
                    }
                    // Runs only on the report that first shows state 2 after a previous state
                    // other than 2. When updateDevice returns early on an unchanged report, the
                    // previous state equals the current one, so this does not fire twice.
                    if (d.isConnected(devId) && !d.wasConnected(devId)) {
                        // Touch state is sent for Bluetooth devices, or when the client is allowed
                        // and debug logging is off.
                        if (DeviceUtils.isBtAddress(m.address) || (c.isClientAllowed() && !DebugLog.isEnabled())) {
                            c.sendTouchState(devId);
                        }
                        c.onDeviceConnected(devId);
                        if (!d.infoFetching) {
                            d.infoFetching = true;
                            // The report URL is built from the config key and the preferred
                            // address. The "s" flag here is sent on connect, and the disconnect
                            // branch below sends "u".
                            new DeviceInfoFetchTask(d).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{UrlBuilder.build(context, d.getConfigKey(devId), d.getPreferredAddress(devId), "s")});
                        }
                        // If the preferred address is on the BlackList, a warning dialog is shown
                        // and the device is disconnected straight away.
                        if (BlackList.getInstance().isBlocked(m.getPreferredAddress())) {
                            AlertDialog.Builder b = new AlertDialog.Builder(c.activity);
                            b.setTitle(R.string.warning);
                            b.setMessage(c.context.getString(R.string.device_mac_blocked));
                            b.setPositiveButton(android.R.string.ok, new ConfirmListener());
                            b.create().show();
                            c.disconnectDevice(m.id, m.address);
                        }
                    } else if (d.isDisconnected(devId) && !(d.getPreviousState(devId) == 0)) {
                        if (!d.infoFetching) {
                            d.infoFetching = true;
                            new DeviceInfoFetchTask(d).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{UrlBuilder.build(context, d.getConfigKey(devId), d.getPreferredAddress(devId), "u")});
                        }
                    } else if (TextUtils.isEmpty(m.previousAddress) && !TextUtils.isEmpty(m.displayName)
                            && (!c.isTopGamePackage() || m.config.isKeySupported("MOUSE"))) {
                        if (!m.isMouse() && !m.isSpecialType()) {
                            c.resetTouch(devId, "M3");
                        } else {
                            m.setPendingMode(-1);
                        }
                    }
                }
                // Recounts over every state, not just this device: found becomes true as soon as a
                // connected state's config supports "MOUSE".
                boolean found = false;
                Iterator<DeviceState> it6 = d.states.iterator();
                while (it6.hasNext()) {
                    DeviceState ds = it6.next();
                    if (ds.connectionState != 2) {
                        continue;
                    }
                    DeviceConfig cfg = d.findConfig(ds.key);
                    if (cfg != null && cfg.isKeySupported("MOUSE")) {
                        found = true;
                        break;
                    }
                }
                if (d.mouseConnected != found) {
                    d.mouseConnected = found;
                    // The broadcast carries the client's mouseState rather than the new flag, and
                    // sets FORCE.
                    if (d.context != null) {
                        Intent stickyIntent = new Intent("com.ixvivel.input.api.action.MOUSE_CHANGED");
                        stickyIntent.putExtra("com.ixvivel.input.api.extra.MOUSE_STATE", c.mouseState ? 1 : 0);
                        stickyIntent.putExtra("com.ixvivel.input.api.extra.FORCE", true);
                        d.context.sendBroadcast(stickyIntent);
                        // Returning here skips the later action checks; they cannot match a
                        // DEV_STATE_CHANGED intent anyway.
                        return;
                    }
                }
            }
            if (action.equals("com.ixvivel.input.api.action.MOUSE_CHANGED")) {
                c.updateOverlayWindow();
            }
            if (action.equals("com.ixvivel.input.api.action.TOP_APP_CHANGED")) {
                GameConfig.getInstance().onTopAppsChanged(context, intent.getStringArrayExtra("com.ixvivel.input.api.extra.TOP_APP"));
            }
            // Handled for any sender: the namespace filter above only looks at actions starting
            // with the input API prefix.
            if (action.equals("com.ixvivel.game.util.action.MOUSE_CONFIG_CHANGED")) {
                // the mice's chosen config changed: push it to each connected device again
                GameConfig.getInstance().sendKeyToDevices(context, "MOUSE_GAME_PACKAGE_NAME");
            }
        }
    };
    /**
     * One shared Runnable, so postDelayed and removeCallbacks in updateDevice refer to the same
     * object. removeCallbacks therefore cancels every pending run at once, whichever device caused
     * it.
     */
    public final ConnectTimeoutTask timeoutTask = new ConnectTimeoutTask();

    /** Marks every device still connecting when the connect timeout ends as disconnected. */
    public final class ConnectTimeoutTask implements Runnable {
        @Override
        public final void run() {
            // Iterates over a copy, so changes to states during updateDevice cannot break the
            // loop.
            for (DeviceState s : new ArrayList<DeviceState>(states)) {
                if (s.connectionState == 1) {
                    InputClient.getInstance().disconnectDevice(s.id, s.address);
                    // Replays the state's stored values with the state set to 0, so a timeout goes
                    // through the same toasts, timeout cancel and broadcast as a reported
                    // disconnect.
                    updateDevice(s.id, s.type, 0, s.key, s.address, s.displayName, s.revisionCode, s.hardwareCode, s.batteryLevel, s.hidMouse, s.macAddress, s.unbound, s.fanSpeed, s.configNumber, s.cryogenStatus, s.options, s.massageOptions, s.sysMode, s.keyActions);
                }
            }
        }
    }

    /** OK of the blocked-device dialog: closes it. */
    public static final class ConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Carries only the stored hardware code, returned by getInfo.
     */
    public static final class DeviceInfo {
        public int variant;
    }

    /** Config key of the device with this address, "" when none. */
    public final String getName(String address) {
        // Matches the address case-insensitively through findStateByAddress.
        DeviceState s = findStateByAddress(address);
        return s != null ? s.key : "";
    }

    /** Key of the firmware offer (Dfu.revisions) for the device with this address at its revision, "" when none. */
    public final String getRevisionKey(String address) {
        DeviceState s = findStateByAddress(address);
        return s != null ? s.address + "/" + s.displayName : "";
    }

    /** Hardware variant of the device with this address, null when none. */
    public final DeviceInfo getInfo(String address) {
        DeviceState s = findStateByAddress(address);
        if (s == null) {
            return null;
        }
        DeviceInfo info = new DeviceInfo();
        info.variant = s.hardwareCode;
        return info;
    }

    /**
     * True when the client's blockUntrustedTouches is 0.
     */
    public static boolean isDefaultMode() {
        return !(InputClient.getInstance().blockUntrustedTouches != 0);
    }

    /**
     * Looks only at connected states (state 2) and reports whether any of their configs has a
     * virtual key.
     */
    public final boolean hasSimulatedKey() {
        ArrayList<DeviceState> matches = filterDevices(2, false);
        Iterator<DeviceState> it = matches.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            DeviceState s = it.next();
            DeviceConfig c = findConfig(s.key);
            if (c.hasSimulated()) {
                return true;
            }
        }
    }

    /**
     * Removes only the first state with this id; an unknown id is a no-op.
     */
    public final void removeState(int id) {
        for (int i = 0; i < this.states.size(); i++) {
            DeviceState s = (DeviceState) this.states.get(i);
            if (s.id == id) {
                this.states.remove(i);
                return;
            }
        }
    }

    /**
     * Central state transition: every change, reported or synthesised, goes through here. It
     * compares the new report with the stored one, rolls the old values into the previous* fields,
     * stores the new ones, then acts on edges by comparing getPreviousState with
     * getConnectionState. Because those edge checks read the previous* fields, the snapshot must
     * be taken before any field is overwritten.
     */
    public final void updateDevice(int id, int type, int state, String key, String address, String displayName, int revisionCode, int hardwareCode, int batteryLevel, int hidMouse, String macAddress, boolean unbound, int fanSpeed, int configNumber, boolean cryogenStatus, DeviceState.DeviceOptions options, DeviceState.MassageOptions massageOptions, int sysMode, ArrayList<MouseConfig> keyActions) {
        DeviceState s = findState(id);
        if (s == null) {
            // A report for an unknown id without a name is handed to ignoreDevice, and no state is
            // created for it.
            if (TextUtils.isEmpty(key)) {
                InputClient.getInstance().ignoreDevice(id, address);
                return;
            }
            s = new DeviceState();
            // The initial key is the GameSettings device name. The comparison below uses endsWith
            // against it, and the field is replaced at the assignment further down unless the
            // report matches unchanged.
            s.key = GameSettings.getInstance().getDeviceName();
            s.config = findConfig(s.key);
            s.id = id;
            s.type = type;
            this.states.add(s);
        }
        InputClient c2 = InputClient.getInstance();
        // When the client is allowed, debug logging is off, the device is bound and the stored
        // address is not Bluetooth, a connected report is downgraded to 0 if its channel is
        // missing or not writable. The stored address is checked, not the one just reported.
        if (c2.isClientAllowed() && !DebugLog.isEnabled() && !unbound && !DeviceUtils.isBtAddress(s.address) && state == 2) {
            DeviceChannel ds = c2.findDeviceState(id);
            if (ds == null || !ds.isWritable()) {
                c2.setDeviceState(id, address, 0);
                state = 0;
            }
        }
        // Unchanged-report check. The key passes when the stored key ends with the reported one,
        // strings compare case-insensitively, arrays compare by their Arrays.toString text, and
        // key actions compare only by count. Address, revision code and hardware code are not
        // compared, so a change in only those is not stored.
        if (s.type == type && s.connectionState == state && s.key.endsWith(key) && s.displayName.equalsIgnoreCase(displayName) && s.batteryLevel == batteryLevel && s.hidMouse == hidMouse && s.macAddress.equalsIgnoreCase(macAddress) && s.unbound == unbound && s.fanSpeed == fanSpeed && s.configNumber == configNumber && s.cryogenStatus == cryogenStatus) {
            DeviceState.DeviceOptions ko = s.options;
            if (ko.resolution == options.resolution && ko.pollingRate == options.pollingRate && ko.lightLevel == options.lightLevel && Arrays.toString(ko.cpiSteps).equals(Arrays.toString(options.cpiSteps)) && Arrays.toString(ko.cpiColors).equals(Arrays.toString(options.cpiColors)) && Arrays.toString(ko.keyInfo).equals(Arrays.toString(options.keyInfo)) && ko.powerMode == options.powerMode && ko.lod == options.lod && Arrays.toString(ko.keyDelays).equals(Arrays.toString(options.keyDelays)) && ko.motionSync == options.motionSync && ko.angleTuning == options.angleTuning && ko.angleSnapping == options.angleSnapping && ko.rippleControl == options.rippleControl) {
                DeviceState.MassageOptions kmo = s.massageOptions;
                if (kmo.massageMode == massageOptions.massageMode && kmo.massageStrength == massageOptions.massageStrength && kmo.massageTimer == massageOptions.massageTimer && s.sysMode == sysMode && s.keyActions.size() == keyActions.size()) {
                    // Even on an unchanged report the previous* fields catch up to the current
                    // ones. The edge checks used by the receiver and by this method then see no
                    // transition.
                    s.previousState = s.connectionState;
                    s.previousKey = s.key;
                    s.previousAddress = s.displayName;
                    s.previousRevision = s.revisionCode;
                    s.previousBattery = s.batteryLevel;
                    return;
                }
            }
        }
        s.previousState = s.connectionState;
        s.previousKey = s.key;
        s.previousAddress = s.displayName;
        s.previousRevision = s.revisionCode;
        s.previousBattery = s.batteryLevel;
        // The previous options get a new wrapper object, but the copy constructor shares the
        // arrays.
        s.previousOptions = new DeviceState.DeviceOptions(s.options);
        int oldMassageMode = s.massageOptions.massageMode;
        s.type = type;
        s.connectionState = state;
        s.key = key;
        s.address = address;
        // The display name is upper-cased with Locale.ROOT so the result does not depend on the
        // device locale.
        s.displayName = displayName.toUpperCase(Locale.ROOT);
        s.revisionCode = revisionCode;
        s.hardwareCode = hardwareCode;
        s.batteryLevel = batteryLevel;
        s.hidMouse = hidMouse;
        s.macAddress = macAddress;
        s.fanSpeed = fanSpeed;
        s.configNumber = configNumber;
        // Options and massage options are wrapped in new objects, but the arrays inside options
        // and the keyActions list below are the caller's own.
        s.options = new DeviceState.DeviceOptions(options);
        s.cryogenStatus = cryogenStatus;
        s.massageOptions = new DeviceState.MassageOptions(massageOptions);
        s.sysMode = sysMode;
        s.keyActions = keyActions;
        s.unbound = unbound;
        // A report without a name keeps the previous key instead of blanking it.
        if (TextUtils.isEmpty(s.key) && !TextUtils.isEmpty(s.previousKey)) {
            s.key = s.previousKey;
        }
        Device d = getInstance();
        s.config = d.findConfig(s.key);
        // A key missing from the catalogue falls back to the GameSettings device name and that
        // name's config.
        if (s.config == null) {
            s.key = GameSettings.getInstance().getDeviceName();
            s.config = d.findConfig(s.key);
        }
        DebugLog.log("Device: DEV(" + s.id + ") " + s.key + " " + StateNames.stateName(s.previousState) + " => " + StateNames.stateName(s.connectionState) + " " + s.address + "(" + s.macAddress + ")");
        // Rising edge into state 2. The game config is applied unless a top game package is in
        // front. For coolers, every LED cache field is set to -1 so applyCoolerMode's change
        // checks send everything again.
        if (!(getPreviousState(id) == 2) && getConnectionState(id) == 2) {
            if (!InputClient.getInstance().isTopGamePackage()) {
                GameConfig config = GameConfig.getInstance();
                config.applyDeviceConfig(context, s.id, config.author);
            }
            if (s.isCooler()) {
                LedController ledController = s.ledController;
                ledController.fanSpeed = -1;
                ledController.red = -1;
                ledController.green = -1;
                ledController.blue = -1;
                ledController.effect = -1;
                ledController.speed = -1;
                ledController.loop = -1;
                ledController.applyCoolerMode(id);
                BlackList.getInstance().add(s.key, s.getPreferredAddress());
            }
        } else if (getConnectionState(id) == 2 && InputClient.getInstance().isTopGamePackage() && configNumber == 0) {
            GameConfig config = GameConfig.getInstance();
            config.applyDeviceConfig(context, s.id, config.author);
        }
        // Rising edge into state 1 arms the timeout with the config's connect_timeout in
        // milliseconds, or 15000 when that is 0.
        if (!(getPreviousState(id) == 1) && getConnectionState(id) == 1) {
            int timeout = findConfig(s.key).getConnectTimeout();
            this.handler.postDelayed(this.timeoutTask, timeout == 0 ? 15000L : timeout);
            // Any other state holding the same address has its address cleared, so
            // findStateByAddress resolves that address to this device.
            Iterator<DeviceState> it = this.states.iterator();
            while (it.hasNext()) {
                DeviceState s2 = it.next();
                if (s2.id == id || !s2.address.equalsIgnoreCase(address)) {
                    continue;
                }
                s2.address = "";
            }
        } else if (!(getConnectionState(id) == 1)) {
            this.handler.removeCallbacks(this.timeoutTask);
        }
        // The success toast appears on entering state 2, unless the device came from state 3;
        // coming back from reconnecting shows none. The toast is posted to handler, and the id
        // parameter is captured by the Runnable.
        if (isConnected(id) && !wasConnected(id) && getPreviousState(id) != 3) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Device device = Device.this;
                    Context context = device.context;
                    Toast t = DialogHelper.makeToast(context, context.getString(R.string.device_connect_success, device.getDisplayName(id)), true);
                    if (InputClient.getInstance().isTopGamePackage()) {
                        t.setGravity(Gravity.TOP, 0, 0);
                    }
                    t.show();
                }
            });
        } else if (isDisconnected(id) && (wasConnected(id) || getPreviousState(id) == 3)) {
            // The failure toast appears on entering state 0 from state 2 or state 3. Coolers then
            // call setParams on the client.
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Device device = Device.this;
                    Context context = device.context;
                    Toast t = DialogHelper.makeToast(context, context.getString(R.string.device_connect_fail, device.getDisplayName(id)), true);
                    if (InputClient.getInstance().isTopGamePackage()) {
                        t.setGravity(Gravity.TOP, 0, 0);
                    }
                    t.show();
                }
            });
            if (s.isCooler()) {
                InputClient.getInstance().setParams();
            }
        }
        // previousBattery was set to the old level above. An old level of 0 or 1 suppresses the
        // warning, so it shows once per drop. For example, 5 then 1 shows the toast, but 1 then 0
        // does not.
        DeviceState deviceState2 = findState(id);
        int previousBattery = deviceState2 != null ? deviceState2.previousBattery : -1;
        if (previousBattery != 0) {
            DeviceState deviceState3 = findState(id);
            int lastBattery = deviceState3 != null ? deviceState3.previousBattery : -1;
            // The warning also needs the config's battery flag and a bound device; getBatteryLevel
            // is 0 or 1 at that point.
            if (lastBattery != 1 && (getBatteryLevel(id) == 0 || getBatteryLevel(id) == 1) && hasBatteryReporting(id)) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Device device = Device.this;
                        Context context = device.context;
                        Toast t = DialogHelper.makeErrorToast(context, context.getString(R.string.device_battery_low, device.getDisplayName(id)), true);
                        if (InputClient.getInstance().isTopGamePackage()) {
                            t.setGravity(Gravity.TOP, 0, 0);
                        }
                        t.show();
                    }
                });
            }
        }
        InputClient.getInstance().updateOverlayWindow();
        // The broadcast carries the state after any downgrade above, so listeners see 0 for a
        // connected report that had no writable channel.
        if (this.context != null) {
            Intent i2 = new Intent("com.ixvivel.game.util.device.action.DEV_STATE_CHANGED");
            i2.putExtra("com.ixvivel.game.util.device.extra.DEV_ID", id);
            i2.putExtra("com.ixvivel.game.util.device.extra.DEV_ADDRESS", address);
            i2.putExtra("com.ixvivel.game.util.device.extra.DEV_STATE", state);
            this.context.sendBroadcast(i2);
        }
    }

    /**
     * Always creates a new state; it never returns an existing one. An alias is first replaced by
     * its canonical config name, the parameter named state is stored as the type, and the id is
     * the lowest one not yet in use.
     */
    public final DeviceState findOrCreateState(int state, String key) {
        for (DeviceConfig config : this.configs) {
            ArrayList<String> names = new ArrayList<>();
            if (config != null && config.alias != null) {
                names.addAll(Arrays.asList(config.alias.split("\\|")));
            }
            boolean match = false;
            Iterator i = names.iterator();
            while (i.hasNext()) {
                String str = (String) i.next();
                if (str.equals(key)) {
                    match = true;
                    break;
                }
            }
            if (match) {
                key = config.name;
                break;
            }
        }
        DeviceState state2 = new DeviceState();
        state2.key = key;
        state2.config = findConfig(key);
        state2.id = 0;
        // Counts up from 0 until no state uses the id: with ids 0, 1 and 3 taken, the new state
        // gets 2.
        while (true) {
            int id = state2.id;
            boolean free = true;
            Iterator it = this.states.iterator();
            while (it.hasNext()) {
                if (((DeviceState) it.next()).id == id) {
                    free = false;
                    break;
                }
            }
            if (free) {
                state2.type = state;
                this.states.add(state2);
                return state2;
            }
            state2.id++;
        }
    }

    /**
     * Needs both a config and a state for the id: true when the config reports battery support and
     * the device is bound.
     */
    public final boolean hasBatteryReporting(int id) {
        DeviceConfig cfg = findConfig(getConfigKey(id));
        return cfg.isBatterySupported() && !findState(id).unbound;
    }

    /**
     * Reads a vendor system property through DebugLog.getProperty and matches it
     * case-insensitively against a fixed series name.
     */
    public static boolean isVivoIqoo() {
        return "IQOO".equalsIgnoreCase(DebugLog.getProperty("ro.vivo.product.series"));
    }

    /**
     * The brand checks compare Build.BRAND case-insensitively with fixed strings; isXiaomi and
     * isHuawei each accept two brand strings.
     */
    public static boolean isRealme() {
        return "realme".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.BRAND) || "redmi".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isBlackShark() {
        return "blackshark".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Returns fixed left and right insets only for isHuawei devices whose model starts with one of
     * the listed prefixes; every other device gets an empty Rect.
     */
    public static Rect getNotchInsets() {
        if (isHuawei()) {
            if (Build.MODEL.startsWith("LIO-")) {
                return new Rect(24, 0, 24, 0);
            }
            if (Build.MODEL.startsWith("NOH-") || Build.MODEL.startsWith("NOP-") || Build.MODEL.startsWith("ELZ-")) {
                return new Rect(28, 0, 28, 0);
            }
        }
        return new Rect(0, 0, 0, 0);
    }

    /**
     * Gives the same rotation as case 1 of getRotatedRect: (24, 0, 24, 0) becomes (0, 24, 0, 24).
     */
    public static Rect getNotchInsets2() {
        Rect i = getNotchInsets();
        return new Rect(i.bottom, i.left, i.top, i.right);
    }

    /**
     * Turns the insets to match the client's screen rotation. 1 moves each side one step, 2 swaps
     * opposite sides and 3 turns the other way; any other value returns them unchanged. With (24,
     * 0, 24, 0), rotations 1 and 3 give (0, 24, 0, 24) and rotation 2 gives (24, 0, 24, 0).
     */
    public static Rect getRotatedRect() {
        Rect i = getNotchInsets();
        int rotation = InputClient.getInstance().screenRotation;
        if (rotation == 1) {
            return new Rect(i.bottom, i.left, i.top, i.right);
        }
        if (rotation == 2) {
            return new Rect(i.right, i.bottom, i.left, i.top);
        }
        if (rotation != 3) {
            return i;
        }
        return new Rect(i.top, i.right, i.bottom, i.left);
    }

    /**
     * Works on a copy and shifts only y, by the top inset of the rotated rect. At rotation 1 with
     * 24-pixel side insets, y 100 becomes 76.
     */
    public static Point adjustPoint(Point p) {
        Point m = new Point(p);
        Rect rect = getRotatedRect();
        m.y -= rect.top;
        return m;
    }

    public final boolean hasConnectedDevice(boolean ignoreSpecial) {
        Iterator<DeviceState> it = this.states.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            DeviceState s = it.next();
            // When ignoreSpecial is true, mice and states with sysMode 3 are skipped, the same
            // filter that filterDevices uses.
            if (!ignoreSpecial || (!s.isMouse() && !s.isSpecialType())) {
                if (isConnected(s.id)) {
                    return true;
                }
            }
        }
    }

    public static Device getInstance() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    /**
     * Returns the stored, upper-cased displayName, which the receiver fills with the revision
     * name; an unknown id gives "". The user-facing name comes from getDisplayName.
     */
    public final String getDeviceName(int id) {
        DeviceState s = findState(id);
        if (s != null) {
            return s.displayName;
        }
        return "";
    }

    /**
     * An unknown id reads as 0, so isDisconnected is true for ids never seen and isConnected is
     * false.
     */
    public final int getConnectionState(int address) {
        DeviceState s = findState(address);
        if (s != null) {
            return s.connectionState;
        }
        return 0;
    }

    /**
     * Sets every state to 0 through updateDevice, so toasts, timeout cancels and broadcasts fire
     * just as for a reported disconnect.
     */
    public final void disconnectAll() {
        for (DeviceState s : (ArrayList<DeviceState>) this.states) {
            updateDevice(s.id, s.type, 0, s.key, s.address, s.displayName, s.revisionCode, s.hardwareCode, s.batteryLevel, s.hidMouse, s.macAddress, s.unbound, s.fanSpeed, s.configNumber, s.cryogenStatus, s.options, s.massageOptions, s.sysMode, s.keyActions);
        }
    }

    /**
     * Filters by connection state rather than device type; a negative value returns every state.
     */
    public final ArrayList getDevicesOfType(int address) {
        return filterDevices(address, false);
    }

    /**
     * Connects each bonded Bluetooth device that the catalogue knows and that has no channel yet,
     * under the lowest id that has none.
     */
    public final void connectBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBondedDevices() == null) {
            return;
        }
        InputClient client = InputClient.getInstance();
        // Only bonded devices that DeviceMatcher recognises and that have no channel on the client
        // are connected.
        for (BluetoothDevice bonded : adapter.getBondedDevices()) {
            boolean hasChannel = false;
            // Scans every channel and ORs the results, so one matching channel is enough.
            for (int i = 0; i < client.channels.size(); i++) {
                hasChannel |= bonded.equals(client.channels.valueAt(i).device);
            }
            if (!hasChannel && DeviceMatcher.findConfig(bonded.getName(), bonded.getAddress()) != null) {
                // Picks the lowest id with no client device state: with 0 and 1 in use the new
                // connection gets 2.
                int id = 0;
                while (client.findDeviceState(id) != null) {
                    id++;
                }
                client.connectDevice(id, bonded.getAddress());
            }
        }
    }

    /**
     * Exact, case-sensitive match on the config name only; aliases are not consulted. Returns null
     * for a null id and while configs is not loaded.
     */
    public final DeviceConfig findConfig(String id) {
        DeviceConfig[] deviceConfigArr;
        if (id != null && (deviceConfigArr = this.configs) != null) {
            for (DeviceConfig config : deviceConfigArr) {
                if (id.equals(config.name)) {
                    return config;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * A negative state selects every state. When ignoreSpecial is true, mice and sysMode 3 states
     * are left out.
     */
    public final ArrayList filterDevices(int state, boolean ignoreSpecial) {
        ArrayList result = new ArrayList();
        Iterator<DeviceState> it = this.states.iterator();
        while (it.hasNext()) {
            DeviceState s = it.next();
            if (!ignoreSpecial || (!s.isMouse() && !s.isSpecialType())) {
                if (state < 0 || s.connectionState == state) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    public final int getBatteryLevel(int id) {
        DeviceState s = findState(id);
        if (s != null) {
            return s.batteryLevel;
        }
        return -1;
    }

    public final String getAddress(int id) {
        DeviceState s = findState(id);
        if (s != null) {
            return s.address;
        }
        return "";
    }

    /**
     * Joins each name followed by its alias with "|": config A with alias "A2|A3" and config B
     * give "A|A2|A3|B". An empty alias adds nothing.
     */
    public final String getConfigNames() {
        StringBuilder result = new StringBuilder();
        DeviceConfig[] deviceConfigArr = this.configs;
        for (DeviceConfig config : deviceConfigArr) {
            if (result.length() > 0) {
                result.append("|");
            }
            result.append(config.name);
            if (!TextUtils.isEmpty(config.alias)) {
                result.append("|");
                result.append(config.alias);
            }
        }
        return result.toString();
    }

    public final String getConfigKey(int address) {
        DeviceState s = findState(address);
        if (s != null) {
            return s.key;
        }
        return "";
    }

    /**
     * Only icons given as http or https URLs produce a value; a device without a config or with a
     * local icon gives null.
     */
    public final String getIconUrl(int address) {
        DeviceState s = findState(address);
        if (s != null) {
            DeviceConfig config = findConfig(s.key);
            if (config != null) {
                return config.getIconUrl();
            }
            return null;
        }
        return null;
    }

    /**
     * The MAC address when set, otherwise the connection address; an unknown id gives "".
     */
    public final String getPreferredAddress(int address) {
        DeviceState s = findState(address);
        if (s != null) {
            return s.getPreferredAddress();
        }
        return "";
    }

    /**
     * An unknown id reads as 0, which is also the default previousState of a new DeviceState.
     */
    public final int getPreviousState(int address) {
        DeviceState s = findState(address);
        if (s != null) {
            return s.previousState;
        }
        return 0;
    }

    public final boolean wasConnected(int id) {
        return getPreviousState(id) == 2;
    }

    public final boolean isMouseConnected() {
        return this.mouseConnected;
    }

    /**
     * Returns the first state whose address matches case-insensitively. Because updateDevice
     * blanks duplicate addresses, an empty argument matches any state whose address was cleared.
     */
    public final DeviceState findStateByAddress(String address) {
        if (address != null) {
            Iterator<DeviceState> it = this.states.iterator();
            while (it.hasNext()) {
                DeviceState s = it.next();
                if (address.equalsIgnoreCase(s.address)) {
                    return s;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Falls back to the bundled device_active drawable when the config is missing or its icon
     * cannot be loaded.
     */
    public final Bitmap getDeviceIcon(String key) {
        DeviceConfig config = findConfig(key);
        Bitmap deviceIcon = config != null ? config.getIconBitmap(this.context) : null;
        if (deviceIcon == null) {
            return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.device_active);
        }
        return deviceIcon;
    }

    /**
     * Counts configs whose lower-cased name does not end in "lite".
     */
    public final int countNonLiteConfigs() {
        int count = 0;
        DeviceConfig[] deviceConfigArr = this.configs;
        for (DeviceConfig config : deviceConfigArr) {
            if (!config.name.toLowerCase().endsWith("lite")) {
                count++;
            }
        }
        return count;
    }

    public final DeviceState findState(int address) {
        Iterator<DeviceState> it = this.states.iterator();
        while (it.hasNext()) {
            DeviceState s = it.next();
            if (s.id == address) {
                return s;
            }
        }
        return null;
    }

    /**
     * Same icon fallback as getDeviceIcon, but an unknown id returns null instead of the drawable.
     */
    public final Bitmap getDeviceBitmap(int address) {
        DeviceState s = findState(address);
        Bitmap bitmap = null;
        if (s != null) {
            DeviceConfig config = findConfig(s.key);
            if (config != null) {
                bitmap = config.getIconBitmap(this.context);
            }
            if (bitmap == null) {
                return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.device_active);
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Picks the name shown to the user, in order of precedence: a user alias stored in
     * SettingsDatabase for the preferred address, then the config's display_name, then the key.
     */
    public final String getDisplayName(int address) {
        DeviceState s = findState(address);
        if (s != null) {
            String alias = SettingsDatabase.getInstance().getAlias(s.getPreferredAddress());
            if (alias.isEmpty()) {
                DeviceConfig config = findConfig(s.key);
                if (config != null) {
                    return config.display_name;
                }
                return s.key;
            }
            return alias;
        }
        return "";
    }

    public final boolean hasCoolerConnected() {
        for (DeviceState s : (ArrayList<DeviceState>) this.states) {
            if (s.connectionState == 2 && s.isCooler()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isConnected(int address) {
        return getConnectionState(address) == 2;
    }

    public final boolean isDisconnected(int address) {
        return getConnectionState(address) == 0;
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * A no-op when the hub has no sender.
     */
    public static void sendRawBytes(byte[] data) {
        DeviceHub.Sender sender = DeviceHub.getInstance().sender;
        if (sender != null) {
            sender.send(data);
        }
    }

    /**
     * Case-sensitive comparison with the hub's address; null never matches.
     */
    public static boolean matchesActiveAddress(String address) {
        DeviceHub hub = DeviceHub.getInstance();
        return address != null && address.equals(hub.getAddress());
    }

    /**
     * Fetches the catalogue on a background thread. On the main thread it replaces configs,
     * notifies listeners, connects bonded devices and caches the reply as config.json.
     */
    public static final class ConfigDownloadTask extends AsyncTask<Object, Object, Object> {

        public final Device device;

        @Override
        public final Object doInBackground(Object[] args) {
            // The first argument is the URL; the reply text comes back as the result.
            return HttpClient.get(((String[]) args)[0], null);
        }

        @Override
        public final void onPostExecute(Object value) {
            String result = (String) value;
            // Both fields are updated before the content check, so an empty reply still ends the
            // download and stamps the time.
            this.device.configDownloading = false;
            this.device.lastConfigTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(result)) {
                try {
                    // Lenient parsing lets the reader accept JSON that strict mode would reject.
                    TokenReader jsonReader = new TokenReader(new StringReader(result));
                    jsonReader.lenient = true;
                    // If parsing throws, configs keeps its old value and nothing after this line
                    // runs.
                    this.device.configs = JsonConverter.fromJson(jsonReader, DeviceConfig[].class);
                    // The broadcast follows the assignment, so receivers already see the new
                    // catalogue.
                    this.device.context.sendBroadcast(new Intent("com.ixvivel.game.util.device.action.DEV_CONFIG_CHANGED"));
                    // Runs only after configs is set, because connectBondedDevices asks
                    // DeviceMatcher for a config for each bonded device.
                    this.device.connectBondedDevices();
                    OutputStream outputStream = null;
                    try {
                        // The cache file is written only after a successful parse, so a reply that
                        // does not parse never replaces it.
                        File file = AppStorage.getInstance().getFile("config.json");
                        outputStream = new FileOutputStream(file);
                        outputStream.write(result.getBytes());
                        outputStream.flush();
                    } catch (Exception e) {
                        DebugLog.error("save downloaded device info failed", e);
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.flush();
                                outputStream.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e2) {
                    DebugLog.error("parse downloaded device info failed", e2);
                }
            }
            DebugLog.log(result);
        }

        public ConfigDownloadTask(Device device) {
            this.device = device;
        }
    }

    /**
     * Sends the connect or disconnect report built in the receiver. On completion it only clears
     * infoFetching and logs the reply.
     */
    public static final class DeviceInfoFetchTask extends AsyncTask<String, String, String> {

        public final Device device;

        @Override
        public final String doInBackground(String[] args) {
            return HttpClient.get(args[0], null);
        }

        @Override
        public final void onPostExecute(String result) {
            this.device.infoFetching = false;
            DebugLog.log(result);
        }

        public DeviceInfoFetchTask(Device device) {
            this.device = device;
        }
    }

    /**
     * Live state of one device, filled and changed only through updateDevice. The previous* fields
     * hold the values from before the latest stored report, and the receiver and updateDevice use
     * them for edge checks.
     */
    public static final class DeviceState {

        public DeviceConfig config = null;
        /**
         * -1 until findOrCreateState or updateDevice assigns a real id.
         */
        public int id = -1;
        public int type = 0;
        public int connectionState = 0;
        public String key = "";
        public String address = "";
        public String displayName = "";
        public int revisionCode = 0;
        public int hardwareCode = 0;
        /**
         * -1 is also the value the receiver uses when the battery extra is missing.
         */
        public int batteryLevel = -1;
        public int hidMouse = 1;
        public String macAddress = "";
        public int fanSpeed = -1;
        public int configNumber = -1;
        public DeviceOptions options = new DeviceOptions();
        public boolean cryogenStatus = true;
        public MassageOptions massageOptions = new MassageOptions();
        public int sysMode = 1;
        public ArrayList<MouseConfig> keyActions = new ArrayList<>();
        /**
         * The previous* fields are rolled forward on every report, even an unchanged one, so a
         * transition is visible for one report only.
         */
        public int previousState = 0;
        public String previousKey = "";
        /**
         * Receives the previous displayName, not an address. The receiver tests it for emptiness
         * to spot the first report that carries a revision name.
         */
        public String previousAddress = "";
        public int previousRevision = 0;
        public int previousBattery = -1;
        public DeviceOptions previousOptions = new DeviceOptions();
        public boolean unbound = false;
        /**
         * The receiver resets this to -1 for mice and sysMode 3 devices on the first named report.
         */
        public int pendingMode = -1;
        /**
         * Each device has its own cache, so colour and fan de-duplication is per device.
         */
        public final LedController ledController = new LedController();

        public final String getPreferredAddress() {
            return !this.macAddress.isEmpty() ? this.macAddress : this.address;
        }

        /** Reconnecting (state 3). */
        public final boolean isSuspended() {
            return this.connectionState == 3;
        }

        /**
         * sysMode 3 marks the states that hasConnectedDevice and filterDevices skip when asked to
         * ignore special ones.
         */
        public final boolean isSpecialType() {
            return this.sysMode == 3;
        }

        public final int getRippleControl() {
            return this.options.rippleControl;
        }

        public final boolean isEnhancement() {
            DeviceConfig deviceConfig = this.config;
            if (deviceConfig != null) {
                return deviceConfig.isEnhancement();
            }
            return false;
        }

        public final boolean isMouse() {
            DeviceConfig deviceConfig = this.config;
            if (deviceConfig != null) {
                return deviceConfig.isMouse();
            }
            return false;
        }

        public final boolean isCooler() {
            DeviceConfig deviceConfig = this.config;
            if (deviceConfig != null) {
                return deviceConfig.isCooler();
            }
            return false;
        }

        /**
         * True for an exact match on the key or on any alias of this state's config.
         */
        public final boolean matchesName(String name) {
            if (this.key.equals(name)) {
                return true;
            }
            Iterator i = getAliases().iterator();
            while (i.hasNext()) {
                String str = (String) i.next();
                if (str.equals(name)) {
                    return true;
                }
            }
            return false;
        }

        public final String getAddress() {
            return this.address;
        }

        /**
         * Splits the config alias on "|"; without a config or alias the list is empty.
         */
        public final ArrayList getAliases() {
            ArrayList<String> names = new ArrayList<>();
            DeviceConfig cfg = this.config;
            if (cfg != null && cfg.alias != null) {
                String[] nms = cfg.alias.split("\\|");
                names.addAll(Arrays.asList(nms));
            }
            return names;
        }

        public final int getDeviceType() {
            return this.type;
        }

        public final int[] getCpiSteps() {
            return this.options.cpiSteps;
        }

        public final int getAngleTuning() {
            return this.options.angleTuning;
        }

        public final int[] getCpiColors() {
            return this.options.cpiColors;
        }

        public final int getAngleSnapping() {
            return this.options.angleSnapping;
        }

        public final LedController getLedController() {
            return this.ledController;
        }

        public final String getId() {
            return this.key;
        }

        public final int getResolution() {
            return this.options.resolution;
        }

        public final int getPowerMode() {
            return this.options.powerMode;
        }

        public final int getMotionSync() {
            return this.options.motionSync;
        }

        public final int getPollingRate() {
            return this.options.pollingRate;
        }

        public final int[] getKeyDelays() {
            return this.options.keyDelays;
        }

        public final int getLod() {
            return this.options.lod;
        }

        public final DeviceConfig getDeviceConfig() {
            return this.config;
        }

        public final int getDeviceId() {
            return this.id;
        }

        public final int getLightLevel() {
            return this.options.lightLevel;
        }

        /**
         * Each action is copied into a new MouseConfig through copyFrom, so edits to the copy
         * leave keyActions alone.
         */
        public final ArrayList<MouseConfig> copyKeyActions() {
            ArrayList<MouseConfig> newKeyActions = new ArrayList<>();
            for (MouseConfig ka : this.keyActions) {
                MouseConfig nka = new MouseConfig();
                nka.copyFrom(ka);
                newKeyActions.add(nka);
            }
            return newKeyActions;
        }

        public final void setPendingMode(int pendingMode) {
            this.pendingMode = pendingMode;
        }

        /**
         * Option values reported by a mouse. The defaults match the fallbacks the receiver uses
         * for missing extras.
         */
        public static final class DeviceOptions {

            public int resolution = 1500;
            public int pollingRate = 500;
            public int lightLevel = 64;
            /**
             * The eight default CPI steps differ from the empty array the receiver stores when no
             * steps are reported.
             */
            public int[] cpiSteps = {400, 800, 1500, 2000, 3000, 4000, 5000, 6000};
            public int[] cpiColors = {0, 0, 0, 0, 0, 0, 0, 0};
            public byte[] keyInfo = {0, 0, 0, 0, 0, 0};
            public int powerMode = 255;
            public int lod = 255;
            public int motionSync = 255;
            public int angleTuning = 127;
            public int angleSnapping = 255;
            public int rippleControl = 255;
            public int[] keyDelays = new int[0];

            public DeviceOptions() {
            }

            public DeviceOptions(int resolution, int pollingRate, int lightLevel, int[] cpiSteps, int[] cpiColors, byte[] keyInfo, int powerMode, int lod, int motionSync, int angleTuning, int angleSnapping, int rippleControl, int[] keyDelays) {
                this.resolution = resolution;
                this.pollingRate = pollingRate;
                this.lightLevel = lightLevel;
                this.cpiSteps = cpiSteps;
                this.cpiColors = cpiColors;
                this.keyInfo = keyInfo;
                this.powerMode = powerMode;
                this.lod = lod;
                this.motionSync = motionSync;
                this.angleTuning = angleTuning;
                this.angleSnapping = angleSnapping;
                this.rippleControl = rippleControl;
                this.keyDelays = keyDelays;
            }

            /**
             * Copies scalars but shares every array with the source, so changing an element in one
             * changes it in both.
             */
            public DeviceOptions(DeviceOptions other) {
                this.resolution = other.resolution;
                this.pollingRate = other.pollingRate;
                this.lightLevel = other.lightLevel;
                this.cpiSteps = other.cpiSteps;
                this.cpiColors = other.cpiColors;
                this.keyInfo = other.keyInfo;
                this.powerMode = other.powerMode;
                this.lod = other.lod;
                this.motionSync = other.motionSync;
                this.angleTuning = other.angleTuning;
                this.angleSnapping = other.angleSnapping;
                this.rippleControl = other.rippleControl;
                this.keyDelays = other.keyDelays;
            }
        }

        /**
         * Massage settings; the defaults 1, 1, 0 match the receiver's fallbacks.
         */
        public static final class MassageOptions {

            public int massageMode = 1;
            public int massageStrength = 1;
            public int massageTimer = 0;

            public MassageOptions() {
            }

            public MassageOptions(int mode, int strength, int timer) {
                this.massageMode = mode;
                this.massageStrength = strength;
                this.massageTimer = timer;
            }

            public MassageOptions(MassageOptions other) {
                this.massageMode = other.massageMode;
                this.massageStrength = other.massageStrength;
                this.massageTimer = other.massageTimer;
            }
        }
    }

    /**
     * One catalogue entry. Its fields are filled by JsonConverter by name, so the snake_case field
     * names must match the JSON keys. Most key methods iterate keys directly and need it non-null.
     */
    public static class DeviceConfig {

        String name;
        String display_name;
        String alias;
        String icon;
        /**
         * Comma-separated list of connection kinds; getConnection reads one entry per type.
         */
        String connection;
        String tx;
        String rx;
        String service;
        String mode;
        boolean mouse;
        boolean keyboard;
        boolean enhancement;
        boolean combination;
        boolean silent_reconnect;
        boolean without_activate;
        String without_activate_connection;
        boolean without_activate_upgrade_only;
        boolean cpi_xy;
        int cpi_step;
        int[] cpi_levels;
        int[] cpi_levelcolors;
        int[] cpi_range;
        int[] polling_rates;
        int[] boost_polling_rates;
        boolean battery;
        boolean light;
        boolean massage;
        boolean unbound;
        String[] power_modes;
        String working_modes;
        String ota_service;
        String ota_identify;
        String ota_block;
        int ota_block_size;
        /**
         * Milliseconds for the connecting timeout in updateDevice; 0 there means 15000.
         */
        int connect_timeout;
        int reconnect_timeout;
        String setup_icon;
        float[][] setup_label;
        KeyConfig[] keys;
        KeyCmd[] shortcuts;

        /**
         * Returns the name of the first key whose navigate field equals the direction
         * case-insensitively, or null.
         */
        private String getNavigateKeyName(String navigate) {
            for (KeyConfig key : this.keys) {
                if (navigate.equalsIgnoreCase(key.navigate)) {
                    return key.name;
                }
            }
            return null;
        }

        /**
         * True when the named key has a non-empty drive field; an unknown name gives false.
         */
        public boolean isDrive(String name) {
            for (KeyConfig key : this.keys) {
                if (key.name.equalsIgnoreCase(name)) {
                    return !TextUtils.isEmpty(key.drive);
                }
            }
            return false;
        }

        /**
         * Direction 0 asks the catalogue whether the key has a navigate field, direction 1 accepts
         * only the four arrow names, and direction 2 accepts only "M2"; any other direction is
         * false.
         */
        public boolean isNavigate(int direction, String name) {
            if (direction == 0) {
                for (KeyConfig key : this.keys) {
                    if (key.name.equalsIgnoreCase(name)) {
                        return !TextUtils.isEmpty(key.navigate);
                    }
                }
                return false;
            } else if (direction == 1) {
                return "UPARROW".equals(name) || "DOWNARROW".equals(name) || "LEFTARROW".equals(name) || "RIGHTARROW".equals(name);
            } else {
                if (direction != 2) {
                    return false;
                }
                return "M2".equals(name);
            }
        }

        /**
         * The associated field of the first key matching by name, or null when no key matches.
         */
        public String getAssociated(String name) {
            for (KeyConfig key : this.keys) {
                if (key.name.equalsIgnoreCase(name)) {
                    return key.associated;
                }
            }
            return null;
        }

        /**
         * The virtual flag of the first key matching case-insensitively; an unknown name gives
         * false.
         */
        public boolean isSimulated(String name) {
            for (KeyConfig key : this.keys) {
                if (key.name.equalsIgnoreCase(name)) {
                    return key.virtual;
                }
            }
            return false;
        }

        public List<String> getKeyNames() {
            List<String> list = new ArrayList<>();
            KeyConfig[] keyArr = this.keys;
            for (KeyConfig keyObj : keyArr) {
                list.add(keyObj.name);
            }
            return list;
        }

        public int[] getPollingRates() {
            return this.polling_rates;
        }

        public int[] getBoostPollingRates() {
            return this.boost_polling_rates;
        }

        public boolean getMassage() {
            return this.massage;
        }

        public boolean isUnbound() {
            return this.unbound;
        }

        /**
         * Splits the mode field on commas; a missing field gives an empty array.
         */
        public String[] getModes() {
            String str = this.mode;
            if (str != null) {
                return str.split(",");
            }
            return new String[0];
        }

        public String getDriveKeyName(String associated) {
            for (KeyConfig key : this.keys) {
                if (associated.equalsIgnoreCase(key.drive)) {
                    return key.name;
                }
            }
            return "";
        }

        public String getName() {
            return this.name;
        }

        public String getDisplayName() {
            return this.display_name;
        }

        /**
         * Returns 0 when the entry at this index contains "bt" and 1 otherwise. A missing list or
         * index also gives 0. With "bt,usb", type 1 gives 1 and type 2 gives 0.
         */
        public int getConnection(int type) {
            String str = this.connection;
            if (str != null) {
                String[] ss = str.split(",");
                if (ss.length > type) {
                    return ss[type].contains("bt") ? 0 : 1;
                }
                return 0;
            }
            return 0;
        }

        /**
         * True only when the connection list mentions both "bt" and "usb".
         */
        public boolean isBothBtUsbSupported() {
            return this.connection != null && this.connection.contains("bt") && this.connection.contains("usb");
        }

        /**
         * Same parsing as getConnection, applied to the without-activate connection list.
         */
        public int getWithoutActivateConnection(int type) {
            String str = this.without_activate_connection;
            if (str != null) {
                String[] ss = str.split(",");
                if (ss.length > type) {
                    return ss[type].contains("bt") ? 0 : 1;
                }
                return 0;
            }
            return 0;
        }

        public boolean isWithoutActivateBothBtUsbSupported() {
            return this.without_activate_connection != null && this.without_activate_connection.contains("bt") && this.without_activate_connection.contains("usb");
        }

        public int getCpiStep() {
            return this.cpi_step;
        }

        public int[] getCpiLevels() {
            return this.cpi_levels;
        }

        public int[] getCpiRange() {
            return this.cpi_range;
        }

        public int[] getCpiLevelColors() {
            return this.cpi_levelcolors;
        }

        public boolean getCpiXy() {
            return this.cpi_xy;
        }

        public String getTx() {
            return this.tx;
        }

        public String getRx() {
            return this.rx;
        }

        public String getService() {
            return this.service;
        }

        public String getOtaService() {
            return this.ota_service;
        }

        public String getOtaIdentify() {
            return this.ota_identify;
        }

        public String getOtaBlock() {
            return this.ota_block;
        }

        public int getOtaBlockSize() {
            return this.ota_block_size;
        }

        /**
         * Returns labels in the same order as getNavigateKeyNames: up, down, left, right, or just
         * M2. Unknown directions produce an empty list.
         */
        public List<String> getNavigateKeyLabel(int dimensions) {
            ArrayList<String> list = new ArrayList<>();
            if (dimensions == 0) {
                list.add(getLabel(getNavigateKeyName("UP")));
                list.add(getLabel(getNavigateKeyName("DOWN")));
                list.add(getLabel(getNavigateKeyName("LEFT")));
                list.add(getLabel(getNavigateKeyName("RIGHT")));
            } else if (dimensions == 1) {
                list.add("\u2191");
                list.add("\u2193");
                list.add("\u2190");
                list.add("\u2192");
            } else if (dimensions == 2) {
                list.add(getLabel("M2"));
            }
            return list;
        }

        /**
         * True when some virtual key's ids equal the given codes as a multiset: order is ignored
         * but duplicates count. Ids {3, 5} match [5, 3] but not [3] or [3, 5, 7].
         */
        public boolean isSimulated(List<Byte> keys) {
            for (KeyConfig key : this.keys) {
                if (key.virtual) {
                    // Works on a fresh copy for each key, so removals for one key do not affect
                    // the next.
                    List<Byte> other = new ArrayList<>(keys);
                    boolean match = true;
                    for (int code : key.id) {
                        byte keyCode = (byte) code;
                        if (!other.contains(keyCode)) {
                            match = false;
                            break;
                        }
                        // Byte.valueOf selects remove(Object); a plain byte would widen to int and
                        // call remove(int index) instead.
                        other.remove(Byte.valueOf(keyCode));
                    }
                    if (match) {
                        match = other.isEmpty();
                    }
                    if (match) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Direction 0 looks up the catalogue keys for UP, DOWN, LEFT and RIGHT, which may yield
         * nulls; 1 gives fixed arrow names and 2 gives "M2".
         */
        public List<String> getNavigateKeyNames(int dimensions) {
            ArrayList<String> list = new ArrayList<>();
            if (dimensions == 0) {
                list.add(getNavigateKeyName("UP"));
                list.add(getNavigateKeyName("DOWN"));
                list.add(getNavigateKeyName("LEFT"));
                list.add(getNavigateKeyName("RIGHT"));
            } else if (dimensions == 1) {
                list.add("UPARROW");
                list.add("DOWNARROW");
                list.add("LEFTARROW");
                list.add("RIGHTARROW");
            } else if (dimensions == 2) {
                list.add("M2");
            }
            return list;
        }

        /**
         * Returns the ids of the first key matching by name. When none matches and the name
         * contains "_", each part is resolved recursively and the ids are joined, so "X_Y" yields
         * X's ids followed by Y's.
         */
        public List<Byte> getProtocolKeyList(String name) {
            List<Byte> list = new ArrayList<>();
            KeyConfig[] keyArr = this.keys;
            int length = keyArr.length;
            int i = 0;
            while (i < length) {
                KeyConfig key = keyArr[i];
                if (!key.name.equalsIgnoreCase(name)) {
                    i++;
                    continue;
                }
                for (int code : key.id) {
                    list.add(Byte.valueOf((byte) code));
                }
                break;
            }
            if (list.isEmpty() && name != null) {
                String[] ss = name.split("_");
                if (ss.length > 1) {
                    int length2 = ss.length;
                    for (int i2 = 0; i2 < length2; i2++) {
                        list.addAll(getProtocolKeyList(ss[i2]));
                    }
                }
            }
            return list;
        }

        /**
         * Only keys with exactly one id are considered; keys with several ids never match a single
         * code.
         */
        public String getLabel(int code) {
            for (KeyConfig key : this.keys) {
                int[] iArr = key.id;
                if (iArr.length == 1 && iArr[0] == code) {
                    return key.label;
                }
            }
            return null;
        }

        /**
         * Same single-id rule as getLabel(int), returning the key name.
         */
        public String getName(int code) {
            for (KeyConfig key : this.keys) {
                int[] iArr = key.id;
                if (iArr.length == 1 && iArr[0] == code) {
                    return key.name;
                }
            }
            return null;
        }

        /**
         * Tries a direct name match first. A combined name "X_Y" becomes "labelX+labelY", and a
         * part without a key contributes its own name, as does an unknown simple name.
         */
        public String getLabel(String name) {
            if (name != null) {
                KeyConfig[] keyArr = this.keys;
                for (KeyConfig key : keyArr) {
                    if (key.name.equalsIgnoreCase(name)) {
                        return key.label;
                    }
                }
                String[] ss = name.split("_");
                if (ss.length > 1) {
                    StringBuilder label = new StringBuilder();
                    for (String str : ss) {
                        if (label.length() > 0) {
                            label.append("+");
                        }
                        label.append(getLabel(str));
                    }
                    return label.toString();
                }
            }
            return name;
        }

        /**
         * A key without a colour, or a name with no key, returns defaultValue. A colour string
         * that Color.parseColor cannot read throws IllegalArgumentException.
         */
        public int getColor(String name, int defaultValue) {
            for (KeyConfig key : this.keys) {
                if (key.name.equalsIgnoreCase(name)) {
                    return key.color != null ? Color.parseColor(key.color) : defaultValue;
                }
            }
            return defaultValue;
        }

        public boolean isSilentReconnect() {
            return this.silent_reconnect;
        }

        public boolean isWithoutActivateSupported() {
            return this.without_activate;
        }

        public boolean isWithoutActivateUpgradeOnly() {
            return this.without_activate_upgrade_only;
        }

        public boolean hasSimulated() {
            for (KeyConfig key : this.keys) {
                if (key.virtual) {
                    return true;
                }
            }
            return false;
        }

        public boolean isBatterySupported() {
            return this.battery;
        }

        public boolean isLight() {
            return this.light;
        }

        public boolean isCombinationSupported() {
            return this.combination;
        }

        public String[] getWorkingModes() {
            String str = this.working_modes;
            if (str != null) {
                return str.split(",");
            }
            return new String[0];
        }

        public String[] getPowerModes() {
            return this.power_modes;
        }

        public int getConnectTimeout() {
            return this.connect_timeout;
        }

        public int getReconnectTimeout() {
            return this.reconnect_timeout;
        }

        /**
         * Only http or https values count; anything else gives null.
         */
        public String getSetupIconUrl() {
            String str = this.setup_icon;
            if (str != null && (str.startsWith("http://") || this.setup_icon.startsWith("https://"))) {
                return this.setup_icon;
            }
            return null;
        }

        public float[][] getSetupLabel() {
            return this.setup_label;
        }

        public String getIconUrl() {
            String str = this.icon;
            if (str != null && (str.startsWith("http://") || this.icon.startsWith("https://"))) {
                return this.icon;
            }
            return null;
        }

        /**
         * Considers only each key's first id. With no keys the result stays Integer.MAX_VALUE, and
         * getMaxId likewise stays Integer.MIN_VALUE.
         */
        public int getMinId() {
            int min = Integer.MAX_VALUE;
            KeyConfig[] keyArr = this.keys;
            for (KeyConfig keyObj : keyArr) {
                if (keyObj.id[0] < min) {
                    min = keyObj.id[0];
                }
            }
            return min;
        }

        public int getMaxId() {
            int max = Integer.MIN_VALUE;
            KeyConfig[] keyArr = this.keys;
            for (KeyConfig keyObj : keyArr) {
                if (keyObj.id[0] > max) {
                    max = keyObj.id[0];
                }
            }
            return max;
        }

        public boolean isMouse() {
            return this.mouse;
        }

        public boolean isEnhancement() {
            return this.enhancement;
        }

        public boolean isKeyboard() {
            return this.keyboard;
        }

        public boolean isCooler() {
            return DeviceUtils.isCoolerModel(this.name, null);
        }

        /**
         * Matches the code against every id of every key. A virtual key counts only if its
         * associated account exists or it has no association.
         */
        public boolean isKeySupported(int keyCode) {
            for (KeyConfig key : this.keys) {
                for (int id : key.id) {
                    if (id == keyCode) {
                        return !key.virtual || isAssociatedAvailable(key.name);
                    }
                }
            }
            return false;
        }

        /**
         * Resolves in stages. A virtual key without its associated account is rejected, then any
         * direct match is accepted. Direction names are accepted when the config has a JOYSTICK
         * key, and a "_" combination passes only when each part is supported and not virtual.
         */
        public boolean isKeySupported(String name) {
            if (isSimulated(name) && !isAssociatedAvailable(name)) {
                return false;
            }
            boolean hasJoystick = false;
            for (KeyConfig key : this.keys) {
                if (key.name.equalsIgnoreCase(name)) {
                    return true;
                }
                // The scan stops at the first direct match, so hasJoystick only covers keys before
                // that point; when it matters, no key matched and every key was seen.
                hasJoystick = hasJoystick || key.name.equalsIgnoreCase("JOYSTICK");
            }
            if (!hasJoystick || !(name.equalsIgnoreCase("UP") || name.equalsIgnoreCase("DOWN") || name.equalsIgnoreCase("LEFT") || name.equalsIgnoreCase("RIGHT"))) {
                String[] ss = name.split("_");
                if (ss.length <= 1) {
                    return false;
                }
                for (String str : ss) {
                    if (!isKeySupported(str) || isSimulated(str)) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        }

        /**
         * An empty association counts as available; otherwise AccountManager must return an
         * account for it.
         */
        private boolean isAssociatedAvailable(String name) {
            String associated = getAssociated(name);
            return TextUtils.isEmpty(associated) || com.ixvivel.game.util.AccountManager.getInstance().getAccount(associated) != null;
        }

        public Bitmap getIconBitmap(Context context) {
            InputStream in = null;
            Bitmap bitmap = null;
            try {
                if (this.icon.startsWith("assets://")) {
                    in = context.getAssets().open(this.icon.substring("assets://".length()));
                } else if (this.icon.startsWith("file://")) {
                    in = new FileInputStream(new File(this.icon.substring("file://".length())));
                }
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e2) {
                DebugLog.error("load device icon failed", e2);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        public KeyCmd[] getKeyCmds() {
            return this.shortcuts;
        }

        /**
         * One key in the catalogue. id holds its protocol codes; the key-action decoder and
         * getMinId/getMaxId read only id[0].
         */
        public static class KeyConfig {

            String name;
            int[] id;
            String label;
            String color;
            String drive;
            String navigate;
            String associated;
            /**
             * Marks a simulated key; such keys may need their associated account before
             * isKeySupported accepts them.
             */
            boolean virtual;
        }

        /**
         * A shortcut entry: a description and its key string, returned as they were parsed.
         */
        public static class KeyCmd {

            String desc;
            String keys;

            public String getDesc() {
                return this.desc;
            }

            public String getKeys() {
                return this.keys;
            }
        }
    }

    /**
     * Per-device cache of the last fan and colour values sent to a cooler. A write happens only
     * when a value changes, and -1 marks an unknown value so the next write always goes out.
     */
    public static final class LedController {

        /**
         * Colour used by light modes other than 0 and 1 in applyCoolerMode.
         */
        public static final int defaultColor = Color.rgb(64, 128, 254);

        public int fanSpeed = -1;
        public int red = -1;
        public int green = -1;
        public int blue = -1;
        public int effect = -1;
        public int speed = -1;
        public int loop = -1;

        /**
         * Writes a zero colour, a packet from PacketDecoder.createPacket(0) when the state exists,
         * and a zero switch command. Being static, it leaves every cache field as it was.
         */
        public static void turnOff(int address) {
            InputClient c = InputClient.getInstance();
            c.enableDebug();
            c.setParams();
            c.writeWheelCommand(address, 0, 0, 0, 10, 1, 0);
            DeviceState s = Device.getInstance().findState(address);
            if (s != null) {
                c.writeDevice(s.id, s.address, PacketDecoder.createPacket(0), false);
            }
            c.writeSwitchCommand(address, 0, false);
        }

        /**
         * With the cooler setting off, everything is turned off. Otherwise the fan speed is the
         * stored fixed duty (default 90) when the fan setting is 1 and 90 otherwise. Light mode 0
         * writes black, 1 the user colour, and any other mode the default colour, with loop 1 only
         * for mode 2.
         */
        public final void applyCoolerMode(int address) {
            int fanSpeed;
            if (!GameSettings.getInstance().isCoolerStatus()) {
                turnOff(address);
            } else {
                GameSettings s = GameSettings.getInstance();
                if (s.getCoolerFanSpeed() == 1) {
                    fanSpeed = s.preferences.getInt("cooler_fan_speed_fixed_duty", 90);
                } else {
                    fanSpeed = 90;
                }
                setFanSpeed(address, fanSpeed);
                int mode = s.getCoolerLightMode();
                if (mode == 0) {
                    applyColor(address, 0, 0, 0, 10, 1, 0);
                } else if (mode == 1) {
                    int color = s.getCoolerUserColor();
                    applyColor(address, Color.red(color), Color.green(color), Color.blue(color), 10, 1, 0);
                } else {
                    applyColor(address, Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor), 10, 1, mode == 2 ? 1 : 0);
                }
                InputClient c = InputClient.getInstance();
                c.enableDebug();
                c.setParams();
            }
        }

        public final void setColor(int address, int red, int green, int blue) {
            applyColor(address, red, green, blue, this.effect, this.speed, 0);
        }

        /**
         * Skipped while the cooler setting is off; otherwise writes only when the speed differs
         * from the cached one.
         */
        public final void setFanSpeed(int address, int speed) {
            if (!GameSettings.getInstance().isCoolerStatus()) {
                return;
            }
            if (this.fanSpeed != speed) {
                InputClient.getInstance().writeSwitchCommand(address, speed, false);
                this.fanSpeed = speed;
            }
        }

        /**
         * Keeps the cached effect and speed and writes the user colour with loop 0.
         */
        public final void applyConfiguredColor(int address) {
            int color = GameSettings.getInstance().getCoolerUserColor();
            applyColor(address, Color.red(color), Color.green(color), Color.blue(color), this.effect, this.speed, 0);
        }

        /**
         * Red is 0–255, green is below red, and blue is from red up to 255. With red 100, green
         * falls in 0–99 and blue in 100–255; red 0 forces green to 0.
         */
        public final void setRandomColor(int address) {
            int r = (int) (Math.random() * 256.0d);
            int g = (int) (Math.random() * r);
            int b = (int) (Math.random() * (256 - r)) + r;
            setColor(address, r, g, b);
        }

        /**
         * Skipped while the cooler setting is off. The raw arguments are compared with the clamped
         * cache, so a red of 300 is stored as 255 and a second call with 300 still differs and is
         * written again.
         */
        public final void applyColor(int address, int red, int green, int blue, int effect, int speed, int loop) {
            if (!GameSettings.getInstance().isCoolerStatus()) {
                return;
            }
            if (this.red != red || this.green != green || this.blue != blue || this.effect != effect || this.speed != speed || this.loop != loop) {
                this.red = red;
                if (red < 0) {
                    this.red = 0;
                } else if (red > 255) {
                    this.red = 255;
                }
                this.green = green;
                if (green < 0) {
                    this.green = 0;
                } else if (green > 255) {
                    this.green = 255;
                }
                this.blue = blue;
                if (blue < 0) {
                    this.blue = 0;
                } else if (blue > 255) {
                    this.blue = 255;
                }
                this.effect = effect;
                if (effect < 0) {
                    this.effect = 0;
                } else if (effect > 255) {
                    this.effect = 255;
                }
                this.speed = speed;
                // Speed is clamped to 1–255, unlike the other channels, which allow 0; loop is
                // clamped to 0–1.
                if (speed < 1) {
                    this.speed = 1;
                } else if (speed > 255) {
                    this.speed = 255;
                }
                this.loop = loop;
                if (loop < 0) {
                    this.loop = 0;
                } else if (loop > 1) {
                    this.loop = 1;
                }
                // Sends the clamped cached values, never the raw arguments.
                InputClient.getInstance().writeWheelCommand(address, this.red, this.green, this.blue, this.effect, this.speed, this.loop);
            }
        }
    }
}
