package common;

import android.content.Context;

public final class LogBuilder {
    private LogBuilder() {
    }

    /**
     * True when text is the string resource resId, e.g. the current label of an add/delete button.
     */
    public static boolean isActionMatched(Context context, int resId, String text) {
        return context.getString(resId).equals(text);
    }
}
