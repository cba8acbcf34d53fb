/*
 * Deletes a saved macro from the game config after the user confirms. On success the adapter's
 * macro array is reloaded from the config and the list is refreshed. The empty view is shown only
 * when no macros remain, and a toast names the deleted macro.
 */
package com.ixvivel.game.device;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;

import toast.DialogHelper;

public final class DeleteMacroConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final DeleteMacroClickListener parent;

    public DeleteMacroConfirmListener(DeleteMacroClickListener parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        GameConfig config = GameConfig.getInstance();
        // If removal fails, nothing is refreshed and no toast appears.
        if (config.removeMacro("MOUSE_GAME_PACKAGE_NAME", parent.macro)) {
            GameConfig.Macro[] macros = config.getMacros("MOUSE_GAME_PACKAGE_NAME", true, false);
            parent.adapter.macros = macros;
            parent.adapter.refresh();
            parent.adapter.notifyDataSetChanged();
            // A null array is treated the same as an empty one and shows the empty view.
            if (parent.adapter.macros == null || parent.adapter.macros.length == 0) {
                parent.adapter.emptyView.setVisibility(View.VISIBLE);
            } else {
                parent.adapter.emptyView.setVisibility(View.GONE);
            }

            Toast toast = DialogHelper.makeToast(parent.adapter.activity, parent.adapter.activity.getString(R.string.property_setting_macro_deleted, parent.macro.name), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }
}
