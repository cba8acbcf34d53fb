/*
 * Collects byte chunks from a Bluetooth device, frames them into packets and applies each one to
 * this connection's public fields or to ActionBroadcaster calls. pushData appends to rxBuffer and
 * loops over parsePacket, which frames from the front and drops what it used through consumeBytes.
 * Complete packets go to cmdQueue, where the worker thread hands them one at a time to handleData.
 * handleData tries the PacketDecoder parsers in a fixed order, and the first match decides the
 * effect. Connection state and deviceInfo are guarded by the object's monitor; setConnState and a
 * new device-info packet rebuild the settings through resetState.
 */
package app.detect;

import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.KeyMapStore;
import config.PacketDecoder;
import common.StateNames;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class MouseBleConnection {
    public BluetoothDevice device = null;
    /* device info JSON as reported by the device */
    public String deviceInfo = "";
    /**
     * The defaults of the fields from here through sys, together with addr and unboundMode, are
     * the same values resetState restores before reading deviceInfo, so keep the two places in
     * step.
     */
    public String revision = "";
    public int revisionCode = 0;
    public int hardwareVersion = 0;
    public int battery = -1;
    public int hidMouse = 1;
    public int fanLevel = -1;
    public int configNum = -1;
    public int cpi = 1500;
    public int polling = 500;
    public int light = 0x40;
    public int[] cpiLevels = new int[0];
    /**
     * cpiLevelsC, extraData and macAddress get no default from resetState; only a cpi_l_c JSON key
     * or notify types 17, 20 and 3 replace them.
     */
    public int[] cpiLevelsC = new int[0];
    public byte[] extraData = new byte[0];
    public int powerMode = 0xff;
    public int lod = 0xff;
    public int ms = 0xff;
    public int at = 0x7f;
    public int asValue = 0xff;
    public int rctrl = 0xff;
    public int[] keyDelays = new int[0];
    public byte[] macAddress = new byte[] { 0, 0, 0, 0, 0, 0 };
    public int mouseMode = 1;
    public int mouseStrength = 1;
    public int mouseTimer = 0;
    public int sys = 1;
    public String addr = null;
    public boolean unboundMode = false;
    /**
     * Read and written through getConnState and setConnState under the object's monitor;
     * isConnected treats 2 as connected.
     */
    public int connState = 0;
    public boolean reading = true;

    public final ActionBroadcaster callback;
    public final int deviceId;
    /**
     * Empty hook that pushData and parsePacket call with false just before they discard every
     * buffered byte; a subclass can override it to react to framing errors.
     */
    public void onPacketError(boolean force) {}
    /* 读线程: rxBuffer 累积分片 → parsePacket 按包头组包 → 1 条完整包推 cmdQueue + 再循环；队列消费线程逐条 handleData */
    public final byte[] rxBuffer = new byte[1_048_576 ];
    /**
     * Count of valid bytes at the start of rxBuffer; only pushData, parsePacket and consumeBytes
     * change it.
     */
    public int rxLength = 0;
    /**
     * Unbounded, so put in pushData does not wait for the worker; packets are handled in arrival
     * order.
     */
    public final LinkedBlockingQueue<byte[]> cmdQueue = new LinkedBlockingQueue<>();
    /** time the device became connected, -1 while not connected */
    public long connectTime = -1;
    /** Hands cmdQueue's packets to handleData until interrupted, when the server discards the connection. */
    public final Thread worker;

    /**
     * Starts the worker at once, so packets are handled as soon as pushData queues them. An
     * exception from handleData is logged and the loop moves on to the next packet; only an
     * interrupt, seen at take, ends the thread.
     */
    public MouseBleConnection(int deviceId, ActionBroadcaster callback) {
        this.deviceId = deviceId;
        this.callback = callback;
        worker = new Thread(new Runnable() {
            @Override public final void run() {
                while (true) {
                    try { handleData(MouseBleConnection.this, cmdQueue.take()); }
                    catch (InterruptedException e) { return; }
                    catch (Exception e) { DebugLog.log("take cmd from queue interrupted"); }
                }
            }
        });
        worker.start();
    }

    public void onStateChanged(int state) {}

    /**
     * Appends one received chunk and then frames every complete buffered packet, queuing each one
     * for the worker. Example: 3 bytes of a 10-byte packet are buffered and a 9-byte chunk
     * arrives, so one packet is queued and 2 bytes stay for the next call.
     */
    public final void pushData(byte[] data) {
        byte[] buffer = rxBuffer;
        // The check is written as a subtraction so that adding data.length to rxLength cannot
        // overflow int; a chunk that would not fit is never split.
        if (data.length > buffer.length - rxLength) {
            onPacketError(false);
            rxLength = 0;
            return;
        }
        try {
            System.arraycopy(data, 0, buffer, rxLength, data.length);
            rxLength += data.length;
        } catch (Exception ignored) {
            System.exit(0);
        }
        // The loop ends when parsePacket returns null, which covers an incomplete packet, padding
        // just skipped, or a framing error that cleared the buffer.
        while (true) {
            byte[] packet = parsePacket();
            if (packet == null) return;
            try {
                cmdQueue.put(packet);
            } catch (Exception e) {
                DebugLog.error("push cmd data exception: ", e);
            }
        }
    }

    /**
     * Frames at most one packet from the start of rxBuffer, removes its bytes and returns a copy.
     * Returns null when fewer than two bytes are buffered, when the packet is not yet complete, or
     * after skipping padding or discarding bad data. The low four bits of the first byte pick the
     * form: 0 to 14 are length-prefixed, and 15 is accepted only as a 0xFF padding byte.
     */
    public final byte[] parsePacket() {
        int length = rxLength;
        if (length >= 2) {
            byte[] buffer = rxBuffer;
            byte head = buffer[0];
            byte type = (byte) (head & 0xF);
            int i = 1;
            if (type < 15) {
                // type 4 packets are 5 bytes long, others carry a 12-bit length in the header
                int size = type == 4 ? 5 : (head << 4 & 0xF00 | buffer[1] & 0xFF);
                // A size below 2 cannot even cover the two header bytes, so the stream is treated
                // as out of sync and dropped.
                if (size < 2) {
                    onPacketError(false);
                    rxLength = 0;
                } else if (length >= size) {
                    byte[] cmd = new byte[size];
                    try {
                        System.arraycopy(buffer, 0, cmd, 0, size);
                    } catch (Exception ignored) {
                        System.exit(0);
                    }
                    consumeBytes(size);
                    return cmd;
                }
            } else if (head == (byte) 0xFF) {
                // skip 0xFF padding
                while (i < rxLength && buffer[i] == (byte) 0xFF) i++;
                // i counts the leading run of 0xFF bytes, including the first one; the run is
                // consumed and the method then returns null.
                consumeBytes(i);
            } else {
                onPacketError(false);
                rxLength = 0;
            }
        }
        return null;
    }

    public void onNotify(byte[] info) {}
    public void onAction(int blockSize, String path) {}
    public void onDeviceDetails(String address, String serviceUuid, String dataCharUuid, String notifyCharUuid, String dfuServiceUuid, String versionCharUuid, String blockCharUuid, int connectTimeout, boolean autoReconnect) {}
    public void onDeviceChanged() {}
    public void onClose() {}

    /**
     * Removes count bytes from the front by shifting the rest down. Example: rxLength 10 and count
     * 4 move bytes 4 to 9 into 0 to 5 and leave rxLength at 6. When count equals rxLength, only
     * the length is reset and nothing is copied.
     */
    public final void consumeBytes(int count) {
        if (count == rxLength) {
            rxLength = 0;
        } else {
            try {
                System.arraycopy(rxBuffer, count, rxBuffer, 0, rxLength - count);
                rxLength -= count;
            } catch (Exception ignored) {
                System.exit(0);
            }
        }
    }

    public final boolean isConnected() {
        return getConnState() == 2;
    }

    public final int getConnState() {
        synchronized (this) {
            return connState;
        }
    }

    /**
     * The compare and update run under the monitor, while the callbacks and broadcasts run after
     * the lock is released. Nothing is broadcast when the state is unchanged.
     */
    public final void setConnState(int state) {
        boolean changed;
        synchronized (this) {
            changed = connState != state;
            if (changed) connState = state;
        }
        if (changed) {
            // This re-reads the field instead of using state, so a concurrent change made in
            // between decides whether the reset runs. Entering 0 clears deviceInfo first, which
            // leaves every field resetState touches at its default.
            if (getConnState() == 0) {
                callback.setState(callback.getState(), false);
                synchronized (this) {
                    deviceInfo = "";
                    resetState();
                }
            }
            callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", deviceId, null);
            // TOP_APP_CHANGED is sent only on entering 2, while MOUSE_CHANGED follows every
            // change.
            if (state == 2) callback.broadcast("com.ixvivel.input.api.action.TOP_APP_CHANGED", 0L, null);
            DebugLog.log("bt device: ".concat(StateNames.stateName(connState)));
            callback.broadcast("com.ixvivel.input.api.action.MOUSE_CHANGED", 0L, null);
        }
        // This runs on every call, even when nothing changed. The first call with 2 stamps the
        // current time, later calls with 2 keep it, and any other state sets -1. Example: 2 at
        // time t and 2 again at t+5000 keep t.
        connectTime = 2 == state ? (connectTime < 0 ? System.currentTimeMillis() : connectTime) : -1;
    }

    /**
     * Puts each setting back to its default and then, if deviceInfo holds JSON, overwrites those
     * whose keys are present. Both callers in this class hold the monitor when they call it. Some
     * settings accept a long or a short key, and the long key wins when both appear: revision/r,
     * revision_code/rc, config_num/cn.
     */
    public final void resetState() {
        unboundMode = false;
        addr = null;
        hidMouse = 1;
        battery = -1;
        revisionCode = 0;
        hardwareVersion = 0;
        revision = "";
        fanLevel = -1;
        configNum = -1;
        cpi = 1500;
        polling = 500;
        light = 0x40;
        cpiLevels = new int[0];
        powerMode = 0xff;
        lod = 0xff;
        ms = 0xff;
        at = 0x7f;
        asValue = 0xff;
        rctrl = 0xff;
        keyDelays = new int[0];
        mouseMode = 1;
        mouseStrength = 1;
        mouseTimer = 0;
        sys=1;
        if (deviceInfo.isEmpty()) return;
        // A parse error, or a cpi_l, cpi_l_c or kd value that is not an array, is printed and
        // stops parsing. Fields set before the failure keep their new values, and the rest stay at
        // their defaults.
        try {
            JSONObject d = new JSONObject(deviceInfo);
            if (d.has("revision")) revision = d.optString("revision");
            else if (d.has("r")) revision = d.optString("r");
            if (d.has("revision_code")) revisionCode = d.optInt("revision_code", 0);
            else if (d.has("rc")) revisionCode = d.optInt("rc", 0);
            // hw, battery and hid_mouse are read even when absent, falling back to the same
            // defaults set above.
            hardwareVersion = d.optInt("hw", 0);
            battery = d.optInt("battery", -1);
            hidMouse = d.optInt("hid_mouse", 1);
            // The address is upper-cased, and unbound_mode counts as true only for the integer 1.
            if (d.has("addr")) addr = d.optString("addr").toUpperCase();
            if (d.has("unbound_mode")) unboundMode = d.optInt("unbound_mode", 0) == 1;
            if (d.has("fan")) fanLevel = d.optInt("fan", -1);
            if (d.has("config_num")) configNum = d.optInt("config_num", -1);
            else if (d.has("cn")) configNum = d.optInt("cn", -1);
            if (d.has("cpi")) cpi = d.optInt("cpi", 1500);
            if (d.has("polling")) polling = d.optInt("polling", 500);
            if (d.has("light")) light = d.optInt("light", 0x40);
            // Each array is rebuilt at the JSON array's length, and a non-numeric entry becomes 0.
            if (d.has("cpi_l")) {
                JSONArray a = d.getJSONArray("cpi_l");
                cpiLevels = new int[a.length()];
                for (int i = 0; i < a.length(); i++) cpiLevels[i] = a.optInt(i, 0);
            }
            if (d.has("cpi_l_c")) {
                JSONArray a = d.getJSONArray("cpi_l_c");
                cpiLevelsC = new int[a.length()];
                for (int i = 0; i < a.length(); i++) cpiLevelsC[i] = a.optInt(i, 0);
            }
            if (d.has("m_mode")) mouseMode = d.optInt("m_mode", 1);
            if (d.has("m_stre")) mouseStrength = d.optInt("m_stre", 1);
            if (d.has("m_timer")) mouseTimer = d.optInt("m_timer", 0);
            if (d.has("sys")) sys = d.optInt("sys", 1);

            if (d.has("pm")) powerMode = d.optInt("pm", 0xff);
            if (d.has("lod")) lod = d.optInt("lod", 0xff);
            if (d.has("ms")) ms = d.optInt("ms", 0xff);
            // at is narrowed to a signed byte, so 200 is stored as -56; notify type 14 also stores
            // it signed.
            if (d.has("at")) at = (byte) d.optInt("at", 0x7f);
            if (d.has("as")) asValue = d.optInt("as", 0xff);
            if (d.has("rctrl")) rctrl = d.optInt("rctrl", 0xff);
            if (d.has("kd")) {
                JSONArray a = d.getJSONArray("kd");
                keyDelays = new int[a.length()];
                for (int i = 0; i < a.length(); i++) keyDelays[i] = a.optInt(i, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last device-info JSON under the monitor; it is empty before any info packet
     * arrives and after state 0.
     */
    public final String getConfig() {
        synchronized (this) {
            return deviceInfo;
        }
    }

    /**
     * Reads device under the monitor and returns null when no device is set or when the platform
     * call throws, in which case the error is logged.
     */
    public String getName() {
        synchronized (this) {
            BluetoothDevice device = this.device;
            if (device != null) {
                try {
                    return device.getName();
                } catch (Exception e) {
                    DebugLog.error("bt device error", e);
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Same pattern as getName: null when no device is set or when the call throws.
     */
    public String getAddress() {
        synchronized (this) {
            BluetoothDevice device = this.device;
            if (device != null) {
                try {
                    return device.getAddress();
                } catch (Exception e) {
                    DebugLog.error("bt device error", e);
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Runs on the worker thread. It tries parseKey, parseDeviceInfo, parseAction, parseNotify,
     * parseRawData and parseParam in that order, handles the first non-null result and returns; a
     * packet that none of them accept is ignored. Settings other than deviceInfo are written here
     * without taking the monitor.
     */
    public static void handleData(MouseBleConnection conn, byte[] data) {
        PacketDecoder.KeyPacket k = PacketDecoder.parseKey(data.length, data);
        if (k != null) {
            DebugLog.log("gpKey: " + PacketDecoder.keyName(k.key) + ", event: " + PacketDecoder.eventName(k.event) + ", at: [" + k.x + ", " + k.y + "]" + (conn.callback.isScaled() ? ", scaled" : ""));
            // each device owns a block of 156 key ids
            int keyId = conn.deviceId * 156 + k.key;
            float x = k.x, y = k.y;
            // Point events go to touchKey with the raw event code and never use keyId.
            if (k.point) {
                conn.callback.touchKey(x, y, k.event);
                return;
            }
            // moveMouse gets a remapped code: 0 stays 0, 1 becomes 2, 2 becomes 1 and 5 becomes
            // -1; any other event code is dropped.
            switch (k.event) {
                case 0:
                    conn.callback.moveMouse(x, y, keyId, 0);
                    break;
                case 1:
                    conn.callback.moveMouse(x, y, keyId, 2);
                    break;
                case 2:
                    conn.callback.moveMouse(x, y, keyId, 1);
                    break;
                case 5:
                    conn.callback.moveMouse(x, y, keyId, -1);
                    break;
            }
            return;
        }

        // device info msg
        PacketDecoder.DeviceInfoPacket d = PacketDecoder.parseDeviceInfo(data.length, data);
        if (d != null) {
            DebugLog.log("Device info: " + d.info + "(" + d.info.length() + ")");
            String info = d.info;
            boolean infoChanged;
            // Compare and replace happen together under the monitor. An identical repeat of the
            // JSON keeps the current fields, including values that notify packets set after the
            // last reset.
            synchronized (conn) {
                infoChanged = !conn.deviceInfo.equals(info);
                if (infoChanged) {
                    conn.deviceInfo = info;
                    conn.resetState();
                }
            }
            if (infoChanged) conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
            // refresh is called for every device-info packet, whether or not it changed anything.
            conn.callback.refresh();
            return;
        }

        // action
        PacketDecoder.ActionPacket a = PacketDecoder.parseAction(data.length, data);
        if (a != null) {
            DebugLog.log("action: " + PacketDecoder.actionName(a.action) + ", data: " + a.data);
            conn.callback.sendAction(a.action, a.data, a.x, a.y, conn.deviceId);
            return;
        }

        // device notify
        PacketDecoder.NotifyMessage notify = PacketDecoder.parseNotify(data.length, data);
        if (notify != null) {
            DebugLog.log("notify, data.length: " + notify.data.length + ", type: " + notify.type + ", data[0]: " + notify.data[0]);
            // cpiLow and cpiHigh are set only by types 0 and 6, the two cases that break out to
            // the shared cpi update after the switch; every other case returns.
            int cpiLow, cpiHigh, nv1;
            switch (notify.type) {
                // Type 0 carries a 16-bit little-endian cpi: bytes 0xDC 0x05 give 1500.
                case 0:
                    cpiLow = notify.data[0] & 0xff;
                    cpiHigh = notify.data[1] << 8 & 0xff00;
                    break;
                case 1:
                    // The polling rate is 16-bit little-endian: bytes 0xE8 0x03 give 1000.
                    nv1 = notify.data[1] << 8 & 0xff00 | notify.data[0] & 0xff;
                    if (conn.polling != nv1) {
                        conn.polling = nv1;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    return;
                case 2:
                    nv1 = notify.data[0] & 0xff;
                    if (conn.light != nv1) {
                        conn.light = nv1;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    return;
                case 3:
                    // macAddress is replaced when the length or any byte differs, and the notify's
                    // own array is stored rather than a copy.
                    boolean noneq = conn.macAddress.length != notify.data.length;
                    if (!noneq) for (int i = 0; i < conn.macAddress.length; i++)
                        if (conn.macAddress[i] != notify.data[i]) {
                            noneq = true;
                            break;
                        }
                    if (noneq) {
                        conn.macAddress = notify.data;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    return;
                case 5:
                    nv1 = notify.data[0] & 0xff;
                    if (conn.powerMode != nv1) {
                        conn.powerMode = nv1;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    return;
                case 6:
                    // Type 6 is the 32-bit little-endian form of cpi, split into the same two
                    // parts and joined after the switch.
                    cpiLow = notify.data[0] & 0xff | notify.data[1] << 8 & 0xff00 | notify.data[2] << 16 & 0xff0000;
                    cpiHigh = notify.data[3] << 24 & 0xff000000;
                    break;
                case 7:
                    nv1 = notify.data[0] & 0xff;
                    if (conn.lod != nv1) {
                        conn.lod = nv1;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    return;
                case 8:
                    // keyDelays is rebuilt from empty. Each pass makes an array of length i + 1
                    // that holds the earlier values plus the new one, so the result is every data
                    // byte as a signed int. One broadcast follows the last byte; empty data leaves
                    // an empty array and sends no broadcast.
                    conn.keyDelays = new int[0];
                    for (int i = 0; i < notify.data.length; i++) {
                        byte l = notify.data[i];
                        boolean eol = i == notify.data.length - 1;
                        int[] grown = new int[Math.max(conn.keyDelays.length, i + 1)];
                        for (int n = 0; n < grown.length; n++) grown[n] = n == i ? l : conn.keyDelays[n];
                        conn.keyDelays = grown;
                        if (eol) {
                            conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                        }
                    }
                    return;
                case 9:
                    conn.cpiLevels = new int[0];
                    // one little-endian 32-bit value per 4 bytes
                    for (int i = 0; i < notify.data.length / 4; i++) {
                        int l = notify.data[i * 4] & 0xff | notify.data[i * 4 + 1] << 8 & 0xff00 | notify.data[i * 4 + 2] << 16 & 0xff0000 | notify.data[i * 4 + 3] << 24 & 0xff000000;
                        boolean eol = i == notify.data.length / 4 - 1;
                        int[] grown = new int[Math.max(conn.cpiLevels.length, i + 1)];
                        for (int n = 0; n < grown.length; n++) grown[n] = n == i ? l : conn.cpiLevels[n];
                        conn.cpiLevels = grown;
                        if (eol) {
                            DebugLog.log(Arrays.toString(grown));
                            conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                        }
                    }
                    return;
                case 13:
                    nv1 = notify.data[0] & 0xff;
                    if (conn.ms != nv1) {
                        conn.ms = nv1;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    return;
                case 14:
                    // The value is not masked, so it keeps the byte's sign, matching the (byte)
                    // cast resetState applies to at.
                    nv1 = notify.data[0];
                    if (conn.at != nv1) {
                        conn.at = nv1;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    return;
                case 15:
                    nv1 = notify.data[0] & 0xff;
                    if (conn.asValue != nv1) {
                        conn.asValue = nv1;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    return;
                case 16:
                    nv1 = notify.data[0] & 0xff;
                    if (conn.rctrl != nv1) {
                        conn.rctrl = nv1;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    return;
                case 17:
                    conn.cpiLevelsC = new int[0];
                    // low three bits of each byte
                    for (int i = 0; i < notify.data.length; i++) {
                        int l = notify.data[i] & 0x7;
                        boolean eol = i == notify.data.length - 1;
                        int[] grown = new int[Math.max(conn.cpiLevelsC.length, i + 1)];
                        for (int n = 0; n < grown.length; n++) grown[n] = n == i ? l : conn.cpiLevelsC[n];
                        conn.cpiLevelsC = grown;
                        if (eol) {
                            DebugLog.log(Arrays.toString(conn.cpiLevels));
                            conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                        }
                    }
                    return;
                case 20:
                    // Type 20 arrives in pieces. A single 0 byte clears extraData to start, longer
                    // packets are appended in order, and a single nonzero byte only broadcasts.
                    // Example: [0], [a,b,c], [d,e], [1] leave five bytes and send one broadcast.
                    if (notify.data.length == 1) {
                        if (notify.data[0] == 0) conn.extraData = new byte[0];
                        else
                            conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    } else { // append the next chunk
                        byte[] tmp = new byte[conn.extraData.length + notify.data.length];
                        System.arraycopy(conn.extraData, 0, tmp, 0, conn.extraData.length);
                        System.arraycopy(notify.data, 0, tmp, conn.extraData.length, notify.data.length);
                        conn.extraData = tmp;
                    }
                    return;
                default:
                    return;
            }

            // Joins the parts from type 0 or 6 and broadcasts only when cpi actually changes.
            int nv = cpiHigh | cpiLow;
            if (conn.cpi != nv) {
                conn.cpi = nv;
                conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
            }
            return;
        }

        PacketDecoder.RawDataMessage r = PacketDecoder.parseRawData(data.length, data);
        if (r != null) {
            // Key-map data is handed to the KeyMapStore singleton, and this connection's fields
            // are left untouched.
            KeyMapStore.getInstance().save(r.mapData); //保存键值
            return;
        }

        PacketDecoder.ParamMessage pm = PacketDecoder.parseParam(data.length, data);
        if (pm != null) {
            // Parameter ids 25, 26 and 27 set mouseMode, mouseStrength and mouseTimer, each
            // broadcasting only on a change; other ids are ignored.
            switch (pm.paramId) {
                case 25:
                    if (conn.mouseMode != pm.value) {
                        conn.mouseMode = pm.value;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    break;
                case 26:
                    if (conn.mouseStrength != pm.value) {
                        conn.mouseStrength = pm.value;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    break;
                case 27:
                    if (conn.mouseTimer != pm.value) {
                        conn.mouseTimer = pm.value;
                        conn.callback.broadcast("com.ixvivel.input.api.action.DEV_STATE_CHANGED", conn.deviceId, null);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
