/*
 * Clears the edited config after the user agrees to delete it, updates the title and list, marks
 * the activity modified and then opens the macro editor.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;

import com.miracletek.game.R;

public final class ResetMacroConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final ResetMacroClickListener parent;

    public ResetMacroConfirmListener(ResetMacroClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // reset
        parent.owner.mouseConfig.clearAxisMappings();
        parent.owner.mouseConfig.deadzone = 0;
        parent.owner.setTitle(parent.owner.getString(R.string.mouse_macro_edit) + (parent.owner.mouseConfig.deadzone == 1 ? "\uD83D\uDD12" : ""));
        parent.owner.recyclerView.getAdapter().notifyDataSetChanged();

        parent.owner.modified = true;
        // The editor opens only after the config has been cleared and the list refreshed.
        MouseMacroActivity.openMacroEditor(parent.owner);
    }
}
