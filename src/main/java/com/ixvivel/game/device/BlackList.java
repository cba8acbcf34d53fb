package com.ixvivel.game.device;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Records which model each MAC address connected as. An address that shows up under a second
 * model (a copied MAC) is blocked; a device that reconnects as the same model is not.
 */
public final class BlackList {
    public static BlackList instance;

    public final HashMap<String, String> records = new HashMap<>();
    public final HashSet<String> blocked = new HashSet<>();

    public static BlackList getInstance() {
        if (instance == null) {
            instance = new BlackList();
        }
        return instance;
    }

    public boolean isBlocked(String address) {
        return address != null && this.blocked.contains(address.toUpperCase(Locale.ROOT));
    }

    public void add(String key, String address) {
        if (address == null || address.isEmpty()) {
            return;
        }
        String a = address.toUpperCase(Locale.ROOT);
        String known = this.records.put(a, key);
        if (known != null && !known.equals(key)) {
            this.blocked.add(a);
        }
    }
}
