package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/** A message dialog with an OK button. */
public final class DialogHelper {

    public static AlertDialog createDialog(Context context, String message) {
        return createDialog(context, message, true);
    }

    public static AlertDialog createDialog(Context context, String message, boolean cancelable) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .create();
    }

    /** Shows the message of a string resource; the first argument is the asking screen. */
    public static void showError(Activity activity, int messageId, Context context, boolean cancelable) {
        createDialog(context, context.getString(messageId), cancelable).show();
    }
}
