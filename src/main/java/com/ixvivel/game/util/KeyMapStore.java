package com.ixvivel.game.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Key capture through the PC link (the hub): sends the capture command and keeps the key map the
 * device sends back, and the device key codes the current mappings use.
 */
public final class KeyMapStore {
    public static KeyMapStore instance;

    /** Command code of the capture switch, in the command-record framing of PacketDecoder. */
    public static final int CMD_CAPTURE = 40;

    /** Set by Device while a hub is connected. */
    public boolean connected = false;
    public byte[] mapData = new byte[0];
    public final ArrayList<Integer> keys = new ArrayList<>();
    /** Run on the main thread when a key map arrives; set while a screen waits for a captured key. */
    public Runnable listener;

    public static KeyMapStore getInstance() {
        if (instance == null) {
            instance = new KeyMapStore();
        }
        return instance;
    }

    /** Switches capture of keyboard keys, mouse buttons, mouse moves and the wheel on the PC. */
    public void sendCommand(boolean keyboard, boolean buttons, boolean moves, boolean wheel) {
        byte[] packet = {0x03, 8, (byte) CMD_CAPTURE, 1, (byte) (keyboard ? 1 : 0), (byte) (buttons ? 1 : 0),
                (byte) (moves ? 1 : 0), (byte) (wheel ? 1 : 0)};
        Device.sendRawBytes(packet);
    }

    /** Key map sent back by the device. */
    public void save(byte[] mapData) {
        this.mapData = mapData;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener);
        }
    }

    public void addKey(int keyCode) {
        if (!this.keys.contains(keyCode)) {
            this.keys.add(keyCode);
        }
    }
}
