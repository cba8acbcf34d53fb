/*
 * Asks the user to confirm clearing the macro being edited; confirming runs
 * ClearMacroConfirmListener, which reaches the owning activity through this listener.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;

public final class ClearMacroClickListener implements View.OnClickListener {
    public final MouseMacroActivity owner;

    public ClearMacroClickListener(MouseMacroActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // With no axis mappings there is nothing to clear, so the click does nothing and no dialog
        // appears.
        if(owner.mouseConfig.getAxisMappingCount() > 0){
            new AlertDialog.Builder(owner)
                    .setMessage(R.string.mouse_macro_action_clear_warning)
                    .setPositiveButton(R.string.property_setting_macro_delete, new ClearMacroConfirmListener(this))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }
}
