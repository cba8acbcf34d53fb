package files;

/**
 * File names of the stored config and macro lists.
 */
public final class FileNames {

    private FileNames() {
    }

    /**
     * The name with its extension, or null without a name.
     */
    public static String toFileName(String name, String ext) {
        return name == null ? null : name + ext;
    }
}
