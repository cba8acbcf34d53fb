/*
 * Shows an already built AlertDialog by calling its show().
 */
package common;

import android.app.AlertDialog;

public final class AppUtils {
    private AppUtils() {
    }

    public static void show(AlertDialog dialog) {
        dialog.show();
    }
}
