package logging;

import app.vision.DebugLog;

/** The detectors' ratio log: label and value on the server log; logValue, logRatio, logRatioValue and logFloat are the same. */
public final class Logger {

    public static void log(String label, float value) {
        DebugLog.logInfo(label + value);
    }

    public static void logValue(String label, float value) {
        log(label, value);
    }

    public static void logFloat(String label, float value) {
        log(label, value);
    }

    public static void logRatio(String label, float value) {
        log(label, value);
    }

    public static void logRatioValue(String label, float value) {
        log(label, value);
    }
}
