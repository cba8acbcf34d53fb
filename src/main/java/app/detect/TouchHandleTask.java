package app.detect;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.concurrent.Callable;

import app.crosshair.settings.DialogManager;

/**
 * Task that processes a single touch input event against the detection zones
 */
public final class TouchHandleTask implements Callable {
    public final WeaponDetector target;
    public final int action;
    public final float x, y;

    public TouchHandleTask(WeaponDetector target, int action, float x, float y) {
        this.target = target;
        this.action = action;
        this.x = x;
        this.y = y;
    }

    @Override
    public final Object call() {
        // Called before taking the lock and on every action, but its result only matters for a
        // DOWN event while the driver is not ready.
        boolean needsReconnect = target.broadcaster.resetConnection();

        synchronized (target.lock) {
            // Each check below is tried in order and the first match returns, so an earlier zone
            // takes priority over a later one. Casting to int truncates toward zero, so -0.5
            // becomes 0.
            if (target.isDriverReady() && action == MotionEvent.ACTION_DOWN) {
                // Check various zones to determine if we should pause detection
                if (x < 0 && y < 0) {
                    // Negative coordinates on both axes always trigger a release, whatever zones
                    // are set.
                    target.setFrameDelay(2);
                    target.releaseFrame();
                    return null;
                }

                if (target.capturing && ((target.anchor != null && target.anchor.contains((int)x, (int)y))
                    || (target.squatRect != null && target.squatRect.contains((int)x, (int)y))
                    || (target.proneRect != null && target.proneRect.contains((int)x, (int)y)))) {
                    target.setFrameDelay(2);
                    target.releaseFrame();
                    return null;
                }

                if (target.hasBag && target.bagRegion != null && target.bagRegion.contains((int)x, (int)y)) {
                    target.setFrameDelay(2);
                    target.releaseFrame();
                    return null;
                }

                if (target.aiming && target.containsTouch(x, y)) {
                    target.setFrameDelay(2);
                    target.releaseFrame();
                    return null;
                }

                if (target.chooserShown && target.chooserRect != null && target.chooserRect.contains((int)x, (int)y)) {
                    // The bottom zone uses a delay of 3 instead of 2.
                    target.setFrameDelay(3);
                    target.releaseFrame();
                    return null;
                }

                if ((target.scopeRect != null && target.scopeRect.contains((int)x, (int)y))
                    || (target.muzzleRect != null && target.muzzleRect.contains((int)x, (int)y))
                    || (target.detectRects != null && target.detectRects[0] != null && target.detectRects[1] != null
                        && (target.detectRects[0].contains((int)x, (int)y)
                        || target.detectRects[1].contains((int)x, (int)y)))) {
                    target.setFrameDelay(2);
                    target.releaseFrame();
                    return null;
                }
            } else {
                // Any action other than DOWN ends here without reaching the overlay check below.
                if (!target.isDriverReady() && action == MotionEvent.ACTION_DOWN && needsReconnect) {
                    target.releaseFrame();
                }
                return null;
            }
        }

        // Reached only for a DOWN event with the driver ready that matched no zone.
        if (DialogManager.getInstance().overlayEnabled && !target.broadcaster.mirrorMode) {
            // The lock is taken again here, so the detector state may have changed since the zone
            // checks.
            synchronized (target.lock) {
                target.setFrameDelay(2);
                target.releaseFrame();
            }
        }

        return null;
    }
}
