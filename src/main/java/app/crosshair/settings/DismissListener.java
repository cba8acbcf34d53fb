/*
 * Closes the dialog whose button was clicked, whichever button it was.
 */
package app.crosshair.settings;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
