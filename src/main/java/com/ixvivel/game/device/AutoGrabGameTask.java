package com.ixvivel.game.device;

import android.text.TextUtils;

import app.detect.ActionBroadcaster;
import com.ixvivel.game.util.DebugLog;

/**
 * Finds whether the game is the foreground app, records it as the client's top package ("" when
 * it is not) and then updates the overlay on the main thread.
 */
public final class AutoGrabGameTask implements Runnable {

    public final InputClient client;
    public final String target;
    public final String description;

    public AutoGrabGameTask(InputClient client, String target, String description) {
        this.client = client;
        this.target = target;
        this.description = description;
    }

    @Override
    public void run() {
        boolean top = !TextUtils.isEmpty(target) && ActionBroadcaster.getInstance().getTopApps().contains(target);
        DebugLog.log("InputClient: autoGrabGame " + target + " (" + description + "), in front: " + top);
        client.topPackage = top ? target : "";
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                client.updateOverlayWindow();
            }
        });
    }
}
