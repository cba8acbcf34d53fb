/*
 * Builds toasts whose content is a padded TextView in the app's toast text colour. The two public
 * factories differ only in the background colour resource they hand to make. Each returns the
 * toast unshown, so the caller can adjust it, for example its gravity, before calling show.
 */
package toast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.miracletek.game.R;

/** Toasts: plain and warning, told apart by colour. The caller may set the gravity, then shows it. */
public final class DialogHelper {

    public static Toast makeToast(Context context, String text, boolean longDuration) {
        return make(context, text, longDuration, R.color.toast_background);
    }

    public static Toast makeErrorToast(Context context, String text, boolean longDuration) {
        return make(context, text, longDuration, R.color.toast_warning_background);
    }

    private static Toast make(Context context, String text, boolean longDuration, int color) {
        TextView view = new TextView(context);
        // Twelve density-independent pixels converted to pixels and truncated by the cast; at
        // density 2.0 this gives 24 on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(context.getColor(color));
        view.setTextColor(context.getColor(R.color.toast_text));
        view.setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return toast;
    }
}
