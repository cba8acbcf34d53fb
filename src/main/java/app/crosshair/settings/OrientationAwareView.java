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
     * The orientation last seen, so turning back is noticed too.
     */
    public int initialOrientation = getResources().getConfiguration().orientation;

    public OrientationAwareView(Context ctx) {
        super(ctx);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != initialOrientation) {
            initialOrientation = newConfig.orientation;
            DialogManager.getInstance().refreshFloatViews();
            com.ixvivel.game.device.InputClient.getInstance().updateOverlayWindow();
        }
    }
}
