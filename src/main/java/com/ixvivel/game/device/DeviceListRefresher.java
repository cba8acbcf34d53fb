/*
 * On any detector result, whatever its message or flag, it calls finishRefresh(750) on the
 * holder's handler, clears the adapter's items, reloads the adapter's device list from the
 * detector client and tells the adapter its data changed.
 */
package com.ixvivel.game.device;

public final class DeviceListRefresher implements WeaponDetectorClient.DetectorCallback {
    public final DeviceFragment.DeviceAdapter.RefreshHolder owner;

    @Override
    public final void onResult(String message, boolean success) {
        owner.handler.finishRefresh(750);
        owner.owner.items.clear();
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        owner.owner.devices = client.getIntensities("MOUSE_GAME_PACKAGE_NAME");
        owner.owner.notifyDataSetChanged();
    }

    public DeviceListRefresher(DeviceFragment.DeviceAdapter.RefreshHolder owner) {
        this.owner = owner;
    }
}
