package settings;

import java.util.List;

/**
 * The entry splitter under the name the list refreshes use; the work is LogBuilder's.
 */
final class DialogPresenter {
    private DialogPresenter() {
    }

    static int split(String text, String regex, int limit, List<String> out) {
        return LogBuilder.split(text, regex, limit, out);
    }
}
