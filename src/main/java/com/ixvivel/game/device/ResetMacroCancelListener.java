package com.ixvivel.game.device;

import android.content.DialogInterface;

/**
 * "Do not delete": records on after the steps already there.
 */
public final class ResetMacroCancelListener implements DialogInterface.OnClickListener {
    public final ResetMacroClickListener parent;

    public ResetMacroCancelListener(ResetMacroClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MouseMacroActivity.openMacroEditor(parent.owner);
    }
}
