/*
 * Static logging helpers behind two flags, both off by default: debugEnabled routes messages to
 * the Android log under a fixed tag, and fileLogging enables numbered text logs and PNG images in
 * a log/ folder under the singleton's logDir. Errors while writing files are printed or logged
 * rather than thrown. fatal logs and then ends the process.
 */
package app.vision;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DebugLog {

    private final static String TAG = "AcmecorpServer";
    /**
     * The brackets are part of the pattern, so each log line starts with a bracketed timestamp.
     */
    public final static SimpleDateFormat timestampFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]", Locale.US);
    public static boolean debugEnabled = false;
    public static boolean fileLogging = false;
    public static DebugLog instance;
    /**
     * Base folder for every file path built here; this class only reads it.
     */
    public File logDir;

    /**
     * Writes the bitmap under the first unused numbered name: if the names with 0 and 1 exist, it
     * writes the one with 2. Nothing happens while fileLogging is off.
     */
    public static void saveNumberedBitmap(Bitmap bitmap) {
        if (fileLogging) {
            String prefix = "acmecorp";
            String dir = "log/";
            File logFile = new File(getInstance().getLogDir(), dir);
            if (!logFile.exists()) {
                logFile.mkdirs();
            }
            logFile = new File(getInstance().getLogDir(), dir + prefix + 0 + ".png");
            int i = 0;
            while (logFile.exists()) {
                logFile = new File(getInstance().getLogDir(), dir + prefix + ++i + ".png");
            }
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(logFile);
                // Quality 100 has no effect here, since PNG is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                logInfo(logFile.getAbsolutePath() + " saved");
            } catch (Exception e) {
                // The failure is appended to the latest text log through logToFile.
                logToFile("save acmecorp.png exception: " + e.getMessage());
            } finally {
                // Closes the stream on both paths; a failure to close is only printed.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveBitmap(Bitmap bitmap, String start) {
        if (fileLogging) {
            String dir = "log/";
            File logFile = new File(getInstance().getLogDir(), dir);
            if (!logFile.exists()) {
                logFile.mkdirs();
            }
            // The name comes straight from start, so an existing image with that name is
            // overwritten.
            logFile = new File(getInstance().getLogDir(), dir + start + ".png");
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(logFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                logInfo(logFile.getAbsolutePath() + " saved");
            } catch (Exception e) {
                logToFile("save acmecorp.png exception: " + e.getMessage());
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void writeLog(String prefix, String msg, boolean append) {
        // Passed to logInfo before any file work, so it reaches the Android log whenever
        // debugEnabled is set, regardless of fileLogging.
        logInfo(msg);
        if (fileLogging) {
            String dir = "log/";
            File logFile = new File(getInstance().getLogDir(), dir);
            if (!logFile.exists()) {
                logFile.mkdirs();
            }
            logFile = new File(getInstance().getLogDir(), dir + prefix + 0 + ".log");
            int i = 0;
            // Stops at the first missing index: with prefix0.log and prefix1.log present, i ends
            // at 2.
            while (logFile.exists()) {
                i++;
                logFile = new File(getInstance().getLogDir(), dir + prefix + i + ".log");
            }
            // When appending, reuse the last existing log file
            if (append && i > 0) {
                // In that example appending reuses index 1, while a fresh log takes index 2; with
                // no files, both cases use index 0.
                logFile = new File(getInstance().getLogDir(), dir + prefix + --i + ".log");
            }
            try {
                // The append flag also reaches the stream, so a reused file keeps its earlier
                // lines.
                BufferedWriter fileOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, append)));
                try {
                    // The message follows the timestamp with no separator.
                    fileOut.write(timestampFormat.format(new Date()));
                    fileOut.write(msg);
                    fileOut.newLine();
                } finally {
                    // Closes the file even after a failed write.
                    fileOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The detectors' name of writeLog. */
    public static void write(String prefix, String msg, boolean append) {
        writeLog(prefix, msg, append);
    }

    public static void fatal(String msg, Exception e) {
        if (debugEnabled) {
            Log.e(TAG, msg, e);
        }

        // Exit status 3; the throw runs only if System.exit returns instead of ending the process.
        System.exit(3);
        throw new UnsupportedOperationException();
    }

    public static void logError(String data) {
        if (debugEnabled) {
            Log.e(TAG, data);
        }
    }

    public static void logInfoThrowable(String msg, Throwable throwable) {
        if (debugEnabled) {
            Log.i(TAG, msg, throwable);
        }
    }

    public static void logInfo(String msg) {
        if (debugEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void logToFile(String data) {
        // Appends to the most recent log with the fixed prefix and also echoes to the Android log
        // via writeLog.
        writeLog("acmecorp", data, true);
    }

    public static void logStatus(String msg) {
        if (debugEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static String toHex(byte[] bytes) {
        // With debugging off, returns an empty string without reading the bytes.
        if (debugEnabled) {
            StringBuilder sb = new StringBuilder();
            if (null != bytes && bytes.length > 0) {
                for (int i = 0; i < bytes.length; i++) {
                    // Masking with 0xFF drops sign extension, so byte -1 gives ff and byte 10
                    // gives a, which is padded below to 0a.
                    String hex = Integer.toHexString(bytes[i] & 0xFF);
                    if (hex.length() < 2) {
                        sb.append(0);
                    }
                    sb.append(hex);
                }

                return sb.toString();
            }

            // Null or empty input returns null, not an empty string.
            return null;
        }

        return "";
    }

    public final File getLogDir() {
        return logDir;
    }

    public static DebugLog getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (instance == null) {
            instance = new DebugLog();
        }

        return instance;
    }

}
