package config;

import android.graphics.Point;

import java.nio.charset.StandardCharsets;

/**
 * Packets between the app and a device. Byte 0: low nibble the type, high nibble bits 8-11 of the
 * length; byte 1: the low 8 bits of the length, which counts the whole packet. A key packet
 * (type 4) is always 5 bytes: type, key, event, x, y: x and y signed, a move; with bit 3 of the
 * event (0x08) set, the point the device computed from the key's record on the client's screen,
 * 12 bits each, bits 8-11 of x in the high nibble of byte 0 and those of y in that of the event.
 * Types: 0 heartbeat; 1 device info (UTF-8 JSON); 2 action (action, x, y, UTF-8 data);
 * 3 command record (command, 1, data), also the records of a device's key info; 5 notify
 * (notify type, data); 6 raw data (key map); 7 param (id, value as 16-bit little endian).
 */
public final class PacketDecoder {

    /** A command record without data. */
    public static byte[] createPacket(int command) {
        return new byte[]{3, 4, (byte) command, 1};
    }

    public static byte[] getHeartbeat() {
        return new byte[]{0, 2};
    }

    /** The packet's length when it is complete and of this type, else -1. */
    private static int length(int len, byte[] data, int type, int min) {
        if (len < 2 || (data[0] & 0x0F) != type) {
            return -1;
        }
        int size = type == 4 ? 5 : (data[0] << 4 & 0xF00 | data[1] & 0xFF);
        return size >= min && size <= len ? size : -1;
    }

    public static KeyPacket parseKey(int len, byte[] data) {
        if (length(len, data, 4, 5) < 0) {
            return null;
        }
        KeyPacket k = new KeyPacket();
        k.key = data[1] & 0xFF;
        k.event = data[2] & 0x07;
        k.point = (data[2] & 0x08) != 0;
        k.x = k.point ? data[0] << 4 & 0xF00 | data[3] & 0xFF : data[3];
        k.y = k.point ? data[2] << 4 & 0xF00 | data[4] & 0xFF : data[4];
        return k;
    }

    public static String keyName(int key) {
        return "key" + key;
    }

    public static String eventName(int event) {
        switch (event) {
            case 0:
                return "press";
            case 1:
                return "move";
            case 2:
                return "release";
            case 5:
                return "cancel";
            default:
                return "event" + event;
        }
    }

    public static DeviceInfoPacket parseDeviceInfo(int len, byte[] data) {
        int size = length(len, data, 1, 2);
        if (size < 0) {
            return null;
        }
        DeviceInfoPacket d = new DeviceInfoPacket();
        d.info = new String(data, 2, size - 2, StandardCharsets.UTF_8);
        return d;
    }

    public static ActionPacket parseAction(int len, byte[] data) {
        int size = length(len, data, 2, 5);
        if (size < 0) {
            return null;
        }
        ActionPacket a = new ActionPacket();
        a.action = data[2] & 0xFF;
        a.x = data[3];
        a.y = data[4];
        a.data = new String(data, 5, size - 5, StandardCharsets.UTF_8);
        return a;
    }

    public static String actionName(int action) {
        return "action" + action;
    }

    public static NotifyMessage parseNotify(int len, byte[] data) {
        int size = length(len, data, 5, 4);
        if (size < 0) {
            return null;
        }
        NotifyMessage n = new NotifyMessage();
        n.type = data[2] & 0xFF;
        n.data = new byte[size - 3];
        System.arraycopy(data, 3, n.data, 0, n.data.length);
        return n;
    }

    public static RawDataMessage parseRawData(int len, byte[] data) {
        int size = length(len, data, 6, 2);
        if (size < 0) {
            return null;
        }
        RawDataMessage r = new RawDataMessage();
        r.mapData = new byte[size - 2];
        System.arraycopy(data, 2, r.mapData, 0, r.mapData.length);
        return r;
    }

    public static ParamMessage parseParam(int len, byte[] data) {
        if (length(len, data, 7, 5) < 0) {
            return null;
        }
        ParamMessage p = new ParamMessage();
        p.paramId = data[2] & 0xFF;
        p.value = data[3] & 0xFF | data[4] << 8 & 0xFF00;
        return p;
    }

    public static final class KeyPacket {
        public int key;
        public int event;
        /** x, y are the key's point, not a move. */
        public boolean point;
        public int x;
        public int y;
    }

    public static final class DeviceInfoPacket {
        public String info;
    }

    public static final class ActionPacket {
        public int action;
        public String data;
        public int x;
        public int y;
    }

    public static final class NotifyMessage {
        public int type;
        public byte[] data;
    }

    public static final class RawDataMessage {
        public byte[] mapData;
    }

    public static final class ParamMessage {
        public int paramId;
        public int value;
    }

    /** One step of a macro, as written to the device. */
    public static final class KeyAction {
        public Point position;
        public int tag;
        public int extra;
        public int action;
        public int touchMode;
        public int radius;
        public int param;
        public int mode;
        public int distance;
        public int code;
        public int kind;
        public int subtype;
        public int keyParam;
    }
}
