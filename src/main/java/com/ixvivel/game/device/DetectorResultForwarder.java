/*
 * Forwards a detector result, with its message and success flag, by posting a ShareResultRunnable
 * to a handler reached through the share holder, so the result is handled on that handler's
 * thread.
 */
package com.ixvivel.game.device;

public final class DetectorResultForwarder implements WeaponDetectorClient.DetectorCallback {
    public final DeviceFragment.DeviceAdapter.ShareTask.ShareHolder owner;
    public final WeaponDetectorClient client;

    @Override
    public final void onResult(String message, boolean success) {
        owner.owner.owner.owner.handler.post(new ShareResultRunnable(this, success, message));
    }

    public DetectorResultForwarder(DeviceFragment.DeviceAdapter.ShareTask.ShareHolder owner, WeaponDetectorClient client) {
        this.owner = owner;
        this.client = client;
    }
}
