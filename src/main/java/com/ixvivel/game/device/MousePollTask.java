/*
 * Polls the mouse position on each timer tick and hands it to InputClient's MouseAsyncTask. Under
 * owner.timerLock, a tick is skipped unless mouseState is false, the client is connected and
 * Device reports a mouse. The position comes from the client when isClientAllowed is true and from
 * ActionBroadcaster otherwise. SERIAL_EXECUTOR runs the tasks one at a time, in the order they
 * were submitted.
 */
package com.ixvivel.game.device;

import android.os.AsyncTask;

import app.detect.ActionBroadcaster;
import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.Device;
import config.FloatPoint;

import java.util.TimerTask;

public final class MousePollTask extends TimerTask {

    public final InputClient owner;

    public MousePollTask(InputClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (this.owner.timerLock) {
            if (!this.owner.mouseState && this.owner.isConnected() && Device.getInstance().mouseConnected) {
                try {
                    FloatPoint data = (FloatPoint) (this.owner.isClientAllowed() ? owner.client.pollMouse(new FloatPoint(0, 0)) : ActionBroadcaster.getInstance().pollMouse(new FloatPoint(0, 0)));
                    if(this.owner.overlayManager.overlayVisible) {
                        InputClient.MouseAsyncTask task = new InputClient.MouseAsyncTask(this.owner, false, data.x, data.y);
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }else {
                        InputClient.MouseAsyncTask task2 = new InputClient.MouseAsyncTask(this.owner, true, data.x, data.y);
                        task2.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                } catch (Exception e) {
                    DebugLog.error("mouse exception", e);
                }

            }
        }
    }
}
