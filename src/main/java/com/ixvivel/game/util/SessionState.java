package com.ixvivel.game.util;

import com.ixvivel.game.device.MouseConfig;

import java.util.ArrayList;

/**
 * The key mapping being edited in the floating window: the mapping, the device it is for and the
 * keys already taken as stop keys. Cancelling an edit sets mouseConfig to null.
 */
public final class SessionState {

    private static SessionState instance;

    public MouseConfig mouseConfig = null;
    public int deviceId = -1;
    public final ArrayList<String> stopKeys = new ArrayList<>();

    public static synchronized SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    /** The catalogue entry of the session's device, or null when it has none. */
    public Device.DeviceConfig getKeyConfig() {
        Device device = Device.getInstance();
        return device.findConfig(device.getConfigKey(this.deviceId));
    }

    /** On a keyboard H is a letter key, so it gets a text label instead of the logo. */
    public boolean isLogoKeyEnabled() {
        Device.DeviceConfig config = getKeyConfig();
        return config != null && config.isKeyboard();
    }
}
