/*
 * Tints an AlertDialog's buttons with the accent colour when the dialog is shown, which is the
 * point where getButton can return them. It can be built from a settings panel, whose host
 * supplies the context, or from a bare context.
 */
package app.crosshair.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.miracletek.game.R;

import ui.DialogStyler;

public final class DialogButtonColorizer implements DialogInterface.OnShowListener {
  public final DetectSettingsButtonListener panel;

  public final AlertDialog alertDialog;

  public final Context context;

  public DialogButtonColorizer(final DetectSettingsButtonListener panel, final AlertDialog alertDialog) {
    this.panel = panel;
    this.alertDialog = alertDialog;
    // panel.host must be non-null when this constructor runs.
    this.context = panel.host.context;
  }

  /** For dialogs of a screen: tints with that screen's colours. */
  public DialogButtonColorizer(final Context context, final AlertDialog alertDialog) {
    // onShow reads only context and alertDialog, so the null panel does not affect it.
    this.panel = null;
    this.alertDialog = alertDialog;
    this.context = context;
  }

  @Override
  public final void onShow(DialogInterface dialogInterface) {
    final AlertDialog alertDialog = this.alertDialog;
    final Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    // each call styles the given button and hands back the dialog's button for the next one
    final Button styledButton = DialogStyler.colorButton(context, R.color.colorAccent, positiveButton, alertDialog, DialogInterface.BUTTON_NEGATIVE);
    // This styles the neutral button, then sets its text colour to the accent directly.
    DialogStyler.colorButton(context, R.color.colorAccent, styledButton, alertDialog, DialogInterface.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.colorAccent));
  }
}
