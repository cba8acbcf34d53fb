package com.ixvivel.game.device;

import java.util.Timer;
import java.util.TimerTask;

import app.detect.GattWriter;
import com.ixvivel.game.util.DebugLog;

/**
 * Fires when a characteristic write has to be retried: drops the retry
 * timer and asks the connection to write again.
 */
public final class WriteRetryTask extends TimerTask {

    public final GattWriter owner;

    public WriteRetryTask(final GattWriter connection) {
        this.owner = connection;
    }

    @Override
    public final void run() {
        DebugLog.log("writeCharacteristic retried");
        // Cancelling from inside a running task is allowed. This run completes, and the timer
        // executes nothing further.
        final Timer retryTimer = this.owner.retryTimer;
        if (retryTimer != null) {
            retryTimer.cancel();
            this.owner.retryTimer = null;
        }
        this.owner.continueWrite();
    }
}
