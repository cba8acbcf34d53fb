package settings;

import java.util.Collections;
import java.util.List;

/**
 * Splits a calibration entry: its '|'-separated parts are added to out.
 */
final class LogBuilder {
    private LogBuilder() {
    }

    /**
     * Adds text.split(regex, limit) to out (a null text counts as empty) and returns out's size.
     */
    static int split(String text, String regex, int limit, List<String> out) {
        Collections.addAll(out, (text == null ? "" : text).split(regex, limit));
        return out.size();
    }
}
