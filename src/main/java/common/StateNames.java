/*
 * Turns connection state codes 0 to 3 into log names.
 */
package common;

/** Log names of the connection states. */
public final class StateNames {

    public static String stateName(int state) {
        switch (state) {
            case 0:
                return "disconnected";
            case 1:
                return "connecting";
            case 2:
                return "connected";
            case 3:
                return "reconnecting";
            default:
                // Any other code keeps its number, e.g. 7 gives "unknown(7)".
                return "unknown(" + state + ")";
        }
    }
}
