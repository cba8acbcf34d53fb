package com.ixvivel.game.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Key names to device key codes, labels and colours, through the device catalogue. */
public final class KeyCodeUtil {

    /** The key codes of name on the device with this id (a "A_B" combination gives several). */
    public static List<Byte> getKeyCodes(int device, String name) {
        Device d = Device.getInstance();
        return getKeyBytes(d.getConfigKey(device), name);
    }

    /** The first key code of name on the device with this id, 0 when none. */
    public static byte getKeyCode(int device, String name) {
        List<Byte> codes = getKeyCodes(device, name);
        return codes.isEmpty() ? 0 : codes.get(0);
    }

    /** The key codes of name on the device model deviceName. */
    public static List<Byte> getKeyBytes(String deviceName, String name) {
        Device.DeviceConfig config = Device.getInstance().findConfig(deviceName);
        return config != null ? config.getProtocolKeyList(name) : new ArrayList<Byte>();
    }

    public static String getKeyLabel(Device.DeviceConfig config, String name) {
        config = orSession(config);
        return config != null ? config.getLabel(name) : name;
    }

    public static int getKeyColor(int defaultColor, Device.DeviceConfig config, String name) {
        config = orSession(config);
        return config != null ? config.getColor(name, defaultColor) : defaultColor;
    }

    public static boolean isValidKey(Device.DeviceConfig config, String name) {
        config = orSession(config);
        return name != null && config != null && config.isKeySupported(name);
    }

    /** A key already taken as a stop key. */
    public static boolean isKeyDisabled(Collection<String> stopKeys, String name) {
        return stopKeys != null && stopKeys.contains(name);
    }

    /** The given config, or else the config of the device being mapped. */
    private static Device.DeviceConfig orSession(Device.DeviceConfig config) {
        if (config != null) {
            return config;
        }
        Device d = Device.getInstance();
        return d.findConfig(d.getConfigKey(SessionState.getInstance().deviceId));
    }
}
