/*
 * Wraps a detector refresh on the given client as a Runnable for posting or scheduling.
 */
package com.ixvivel.game.device;

public final class ClientRefreshRunnable implements Runnable {
    public final WeaponDetectorClient client;
    public ClientRefreshRunnable(WeaponDetectorClient c) { client = c; }
    @Override public final void run() { client.refreshDetector(); }
}
