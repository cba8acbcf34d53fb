package app.crosshair.settings;

import android.view.View;

/**
 * Shows the floating window through the shared DialogManager instance on click.
 */
public final class EnableClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        DialogManager.getInstance().show(true, false);
    }
}
