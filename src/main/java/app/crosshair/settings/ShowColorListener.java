/*
 * Styles the reset dialog's buttons in onShow, when AlertDialog.getButton can return them. The
 * positive button is passed to DialogStyler.colorButton with the negative id. The Button that call
 * returns is passed on with the neutral id, and the last result gets its text color set to
 * colorAccent.
 */
package app.crosshair.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.miracletek.game.R;

import ui.DialogStyler;

public final class ShowColorListener implements DialogInterface.OnShowListener {
    public final ResetIntensityClickListener owner;
    public final AlertDialog dialog;

    public ShowColorListener(ResetIntensityClickListener owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        final Button b0 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button b1 = DialogStyler.colorButton(owner.owner.context, R.color.colorAccent, b0, dialog, DialogInterface.BUTTON_NEGATIVE);
        DialogStyler.colorButton(owner.owner.context, R.color.colorAccent, b1, dialog, DialogInterface.BUTTON_NEUTRAL).setTextColor(
                owner.owner.context.getResources().getColor(R.color.colorAccent));
    }
}
