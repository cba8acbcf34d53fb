/*
 * Starts a new recording. When the edited config has mappings, the user is first asked whether to
 * delete them; otherwise the macro editor opens at once.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.View;

import com.miracletek.game.R;

public final class ResetMacroClickListener implements View.OnClickListener {
    public final MouseMacroActivity owner;

    public ResetMacroClickListener(MouseMacroActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if(owner.mouseConfig.getAxisMappingCount() > 0){
            new AlertDialog.Builder(owner)
                    .setMessage(R.string.mouse_macro_action_record_clear_warning)
                    .setPositiveButton(R.string.property_setting_macro_delete, new ResetMacroConfirmListener(this))
                    .setNegativeButton(R.string.do_not_delete, new ResetMacroCancelListener(this))
                    .show();
        }else{
            // With no mappings to lose, no confirmation is needed before opening the editor.
            MouseMacroActivity.openMacroEditor(owner);
        }
    }
}
