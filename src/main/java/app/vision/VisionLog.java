/*
 * Forwards log writes to DebugLog.writeLog under another class name.
 */
package app.vision;

/** ColorDetector's name of DebugLog.writeLog. */
public final class VisionLog {

    /**
     * All three arguments pass through unchanged.
     */
    public static void writeLog(String prefix, String msg, boolean append) {
        DebugLog.writeLog(prefix, msg, append);
    }
}
