/*
 * Handles a dialog button that starts Bluetooth pairing: it clears the bond-reminder preference,
 * asks the system to create a bond with the device, and records that device on the fragment as the
 * connected one.
 */
package com.ixvivel.game.device;

import storage.StorageHelper;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class BondClickListener implements DialogInterface.OnClickListener {
    public final DeviceFragment page;
    public final GameSettings prefs;
    public final BluetoothDevice device;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StorageHelper.putBoolean(prefs.preferences, "without_activate_mode_bond_remind", false);
        device.createBond();
        page.connectedDevice = device;
    }

    public BondClickListener(DeviceFragment page, GameSettings prefs, BluetoothDevice device) {
        this.page = page;
        this.prefs = prefs;
        this.device = device;
    }
}
