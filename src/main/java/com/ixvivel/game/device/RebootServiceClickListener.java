/*
 * Dialog button handler that asks the shared InputClient to reboot, whatever button was pressed.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

public final class RebootServiceClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        InputClient.getInstance().reboot();
    }
}
