package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;

import app.crosshair.settings.DialogManager;

/**
 * Makes dialogs work over the floating window, which has no Activity behind it.
 */
public final class DialogStyler {
    private DialogStyler() {
    }

    public static void styleWindow(Window window) {
        window.setType(DialogManager.getOverlayType());
    }

    /**
     * Gives button the colour and returns the dialog's button next, so calls can be chained.
     */
    public static Button colorButton(Context context, int colorRes, Button button, AlertDialog dialog, int next) {
        if (button != null) {
            button.setTextColor(context.getResources().getColor(colorRes));
        }
        return dialog.getButton(next);
    }
}
