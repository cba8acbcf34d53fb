package common;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import java.util.Locale;

/** Naming and classing of input devices. A Bluetooth device has a MAC address, a USB one not. */
public final class DeviceUtils {

    /**
     * The entry of names ("|"-separated config names and aliases) that the device name, or else
     * the address, starts with; the longest one wins. "" when none matches.
     */
    public static String resolveDeviceName(String name, String address, String names) {
        String best = "";
        for (String candidate : new String[]{name, address}) {
            if (TextUtils.isEmpty(candidate)) {
                continue;
            }
            for (String n : names.split("\\|")) {
                if (n.length() > best.length() && candidate.regionMatches(true, 0, n, 0, n.length())) {
                    best = n;
                }
            }
            if (!best.isEmpty()) {
                break;
            }
        }
        return best;
    }

    public static boolean isBtAddress(String address) {
        return address != null && BluetoothAdapter.checkBluetoothAddress(address.toUpperCase(Locale.ROOT));
    }

    /** A cooler's model name (or its other name, may be null) holds "cooler". */
    public static boolean isCoolerModel(String name, String other) {
        for (String n : new String[]{name, other}) {
            if (n != null && n.toLowerCase(Locale.ROOT).contains("cooler")) {
                return true;
            }
        }
        return false;
    }
}
