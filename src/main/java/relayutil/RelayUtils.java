package relayutil;

/** Names of relay devices: the prefix "relay:" and then the name of the device behind the relay. */
public final class RelayUtils {

    public static final String PREFIX = "relay:";

    public static boolean isRelayName(String name) {
        return name != null && name.startsWith(PREFIX);
    }
}
