/*
 * Dialog button handler that only closes the dialog it was clicked in and does nothing else.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener() {}

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
