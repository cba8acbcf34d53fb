/*
 * Clears every axis mapping of the edited mouse config after confirmation, resets the lock value,
 * refreshes the title and list, and marks the activity modified.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.miracletek.game.R;

public final class ClearMacroConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final ClearMacroClickListener parent;

    public ClearMacroConfirmListener(ClearMacroClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // reset
        parent.owner.mouseConfig.clearAxisMappings();
        parent.owner.mouseConfig.deadzone = 0;
        // deadzone was just set to 0, so the title is always shown without the lock mark.
        parent.owner.setTitle(parent.owner.getString(R.string.mouse_macro_edit) + (parent.owner.mouseConfig.deadzone == 1 ? "\uD83D\uDD12" : ""));
        parent.owner.recyclerView.getAdapter().notifyDataSetChanged();

        parent.owner.modified = true;
    }
}
