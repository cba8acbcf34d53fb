package app.crosshair.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * Custom View subclass that detects orientation changes
 * and triggers a dialog layout refresh
 */
public class OrientationAwareView extends View {
    /**
     * Read once at construction, so changes are compared with this value and not with the previous
     * orientation.
     */
    public final int initialOrientation = getResources().getConfiguration().orientation;

    public OrientationAwareView(Context ctx) {
        super(ctx);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Turning back to the initial orientation triggers no refresh.
        if (newConfig.orientation != initialOrientation) {
            DialogManager.getInstance().refreshFloatViews();
            com.ixvivel.game.device.InputClient.getInstance().updateOverlayWindow();
        }
    }
}
