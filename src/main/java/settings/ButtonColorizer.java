package settings;

import com.ixvivel.game.util.StringUtils;

/**
 * Joins the parts of a calibration entry or list label; the work is StringUtils'.
 */
final class ButtonColorizer {
    private ButtonColorizer() {
    }

    /** a followed by b. */
    static String append(StringBuilder sb, String a, String b) {
        return StringUtils.concat(a, b);
    }
}
