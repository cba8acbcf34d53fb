/*
 * Cancel button of the reset dialog: closes the dialog and changes nothing.
 */
package app.crosshair.settings;

import android.content.DialogInterface;

public final class ResetCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
