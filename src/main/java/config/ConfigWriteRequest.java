package config;

/**
 * One config for the input server: the profile it belongs to, its text and its flags.
 */
public final class ConfigWriteRequest {

    public final int profileId;
    public final String content;
    public final int flags;

    public ConfigWriteRequest(int profileId, String content, int flags) {
        this.profileId = profileId;
        this.content = content;
        this.flags = flags;
    }
}
