/*
 * Builds a list of entries that pair a device key code with a virtual-key code and a name, and
 * looks codes up in either direction by linear scan. The constructor fills the list in runs:
 * letters, digits, control and punctuation keys, function keys, navigation and keypad keys,
 * modifiers, and five mouse buttons. getInstance hands out one shared table, which it creates on
 * its first call.
 */
package com.ixvivel.game.device;

import java.util.ArrayList;

/**
 * Device key codes (HID keyboard usages; mouse buttons on the second page, from 256) and the
 * Windows virtual-key codes and key names they stand for.
 */
public final class KeyCodeTable {
    public static KeyCodeTable instance;

    /**
     * Only the constructor fills this, in the order the runs are added. Lookups return the first
     * matching entry.
     */
    public final ArrayList<KeyEntry> keys = new ArrayList<>();

    public static KeyCodeTable getInstance() {
        if (instance == null) {
            instance = new KeyCodeTable();
        }
        return instance;
    }

    public KeyCodeTable() {
        for (int i = 0; i < 26; i++) {
            // For i = 0 this adds key code 4 with virtual-key code 'A' (65) and name "A". For i =
            // 25 it adds 29, 'Z', "Z".
            add(4 + i, 'A' + i, String.valueOf((char) ('A' + i)));
        }
        for (int i = 0; i < 9; i++) {
            add(30 + i, '1' + i, String.valueOf(1 + i));
        }
        // Digits 1 to 9 take key codes 30 to 38, and 0 follows them at 39.
        add(39, '0', "0");
        String[] names = {"ENTER", "ESC", "BACKSPACE", "TAB", "SPACE", "MINUS", "EQUAL", "LEFTBRACKET",
                "RIGHTBRACKET", "BACKSLASH", null, "SEMICOLON", "QUOTE", "GRAVE", "COMMA", "PERIOD", "SLASH",
                "CAPSLOCK"};
        int[] vks = {13, 27, 8, 9, 32, 189, 187, 219, 221, 220, 0, 186, 222, 192, 188, 190, 191, 20};
        for (int i = 0; i < names.length; i++) {
            // The null name skips index 10, so key code 50 gets no entry and the 0 at that index
            // of vks is never added.
            if (names[i] != null) {
                add(40 + i, vks[i], names[i]);
            }
        }
        for (int i = 0; i < 12; i++) {
            // For i = 0 this adds 58, 112, "F1". For i = 11 it adds 69, 123, "F12".
            add(58 + i, 112 + i, "F" + (1 + i));
        }
        names = new String[]{"PRINTSCREEN", "SCROLLLOCK", "PAUSE", "INSERT", "HOME", "PAGEUP", "DELETE", "END",
                "PAGEDOWN", "RIGHTARROW", "LEFTARROW", "DOWNARROW", "UPARROW", "NUMLOCK", "NUMDIVIDE",
                "NUMMULTIPLY", "NUMSUBTRACT", "NUMADD"};
        vks = new int[]{44, 145, 19, 45, 36, 33, 46, 35, 34, 39, 37, 40, 38, 144, 111, 106, 109, 107};
        for (int i = 0; i < names.length; i++) {
            add(70 + i, vks[i], names[i]);
        }
        for (int i = 0; i < 9; i++) {
            add(89 + i, 97 + i, "NUM" + (1 + i));
        }
        add(98, 96, "NUM0");
        add(99, 110, "NUMDECIMAL");
        names = new String[]{"LCTRL", "LSHIFT", "LALT", "LWIN", "RCTRL", "RSHIFT", "RALT", "RWIN"};
        vks = new int[]{162, 160, 164, 91, 163, 161, 165, 92};
        for (int i = 0; i < names.length; i++) {
            add(224 + i, vks[i], names[i]);
        }
        vks = new int[]{1, 2, 4, 5, 6};
        for (int i = 0; i < vks.length; i++) {
            // Mouse buttons M1 to M5 start at 256, above every keyboard code added here.
            add(256 + i, vks[i], "M" + (1 + i));
        }
    }

    private void add(int keyCode, int vk, String name) {
        KeyEntry e = new KeyEntry();
        e.keyCode = keyCode;
        e.vk = vk;
        e.name = name;
        this.keys.add(e);
    }

    public ArrayList<KeyEntry> getKeys() {
        // This is the live list, so changes made through it change what convert and getCode find.
        return this.keys;
    }

    /** Device key code to virtual-key code, 0 when unknown. */
    public int convert(int keyCode) {
        // A code without an entry, such as 50, falls through to 0.
        for (KeyEntry e : this.keys) {
            if (e.keyCode == keyCode) {
                return e.vk;
            }
        }
        return 0;
    }

    /** Virtual-key code to device key code, 0 when unknown. */
    public int getCode(int vk) {
        for (KeyEntry e : this.keys) {
            if (e.vk == vk) {
                return e.keyCode;
            }
        }
        return 0;
    }

    public static final class KeyEntry {
        public int keyCode;
        public int vk;
        public String name;
    }
}
