package match;

import com.ixvivel.game.util.Device;

import common.DeviceUtils;

/** Which catalogue entry a device is, by its name or else its address. */
public final class DeviceMatcher {

    /** A dropped link is re-established silently only for a device of the catalogue. */
    public static boolean matches(String name, String addr) {
        return findConfig(name, addr) != null;
    }

    /** The catalogue entry whose name or alias the device's name (or address) starts with, or null. */
    public static Device.DeviceConfig findConfig(String name, String addr) {
        Device d = Device.getInstance();
        if (d.configs == null) {
            return null;
        }
        String resolved = DeviceUtils.resolveDeviceName(name, addr, d.getConfigNames());
        if (resolved.isEmpty()) {
            return null;
        }
        for (Device.DeviceConfig config : d.configs) {
            Device.DeviceState probe = new Device.DeviceState();
            probe.key = config.getName();
            probe.config = config;
            if (probe.matchesName(resolved)) {
                return config;
            }
        }
        return null;
    }
}
