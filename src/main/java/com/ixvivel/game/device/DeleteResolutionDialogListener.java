/*
 * Handles a click by opening a second confirmation dialog. Only its positive button acts, passing
 * the stored position and holder to a DeleteResolutionListener; cancel just closes it.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miracletek.game.R;

// shows a confirmation before deleting a resolution level
public final class DeleteResolutionDialogListener implements DialogInterface.OnClickListener {
    public final MouseSettingsActivity.ResolutionAdapter.ResolutionItemHolder holder;
    /**
     * Index of the resolution level to delete, fixed when the listener is created.
     */
    public final int position;

    public DeleteResolutionDialogListener(MouseSettingsActivity.ResolutionAdapter.ResolutionItemHolder holder1, int pos) { holder = holder1; position = pos; }

    @Override public final void onClick(DialogInterface p1, int p2) {
        MouseSettingsActivity.ResolutionAdapter.ResolutionItemHolder itemHolder = holder;
        itemHolder.getClass();
        // The holder's adapter supplies the activity used as the dialog's context.
        new AlertDialog.Builder(itemHolder.adapter.activity)
                .setTitle(R.string.mouse_resolution_level_delete_confirm)
                .setPositiveButton(R.string.delete_config, new DeleteResolutionListener(position, 1, itemHolder))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
