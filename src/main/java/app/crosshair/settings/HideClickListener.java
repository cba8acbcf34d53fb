package app.crosshair.settings;

import android.view.View;

/**
 * Hides only the settings panel through the shared DialogManager instance.
 */
public final class HideClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        DialogManager.getInstance().setSettingsVisible(false);
    }
}
