package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.ixvivel.game.util.KeyMapStore;

/** Closing the key capture dialog switches the capture on the PC off. */
public final class KeyMappingDismissListener implements DialogInterface.OnDismissListener {
    public final KeyMapStore client;

    public KeyMappingDismissListener(KeyMapStore client) {
        this.client = client;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        client.sendCommand(false, false, false, false);
        client.listener = null;
    }
}
