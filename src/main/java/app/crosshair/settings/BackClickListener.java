package app.crosshair.settings;

import android.view.View;

/**
 * Closes the import list and brings the settings panel back.
 */
public final class BackClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        DialogManager manager = DialogManager.getInstance();
        if (manager.importView != null) {
            manager.removeFloatView(manager.importView);
            manager.importView = null;
        }
        manager.setBusy(false);
    }
}
