package com.ixvivel.game.util;

import android.content.Context;
import android.net.Uri;

/**
 * URLs of the member and content server. They are built on the member host, which HttpClient
 * sends to the configured server (see {@link HttpClient}).
 */
public final class UrlBuilder {

    private static final String SERVER = "https://www.game-service.example/game";

    /** The reply body is a new PHP session id. */
    public static String getSessionUrl() {
        return SERVER + "/member/session.php";
    }

    /** Captcha PNG for role "login", "reg" or "rec"; sent with the session cookie. */
    public static String getCaptchaUrl(String role) {
        return SERVER + "/member/captcha.php?role=" + Uri.encode(role);
    }

    /** The query every member call starts with, e.g. "?channel=1". */
    public static String getQueryPrefix(int channel) {
        return "?channel=" + channel;
    }

    /** Device ping: action "s" on connect, "u" on disconnect. */
    public static String build(Context context, String key, String address, String action) {
        return SERVER + "/device/ping.php?action=" + Uri.encode(action) + "&device=" + Uri.encode(key)
                + "&address=" + Uri.encode(address) + "&app=" + Uri.encode(context.getPackageName());
    }

    /** Macro list of a game (GET) and macro upload (POST). */
    public static String buildRequestUrl(int width, int height, String packageName, boolean shared, String name,
            boolean shared2, boolean shared4) {
        return SERVER + "/macro/macros.php" + listQuery(width, height, packageName, shared, name, shared2, shared4);
    }

    /** Config list of a game (GET) and config upload (POST); deviceName may be null. */
    public static String buildConfigUrl(Context context, String deviceName, int width, int height, String packageName,
            boolean shared, String name, boolean shared2, boolean shared4) {
        return SERVER + "/config/configs.php" + listQuery(width, height, packageName, shared, name, shared2, shared4)
                + (deviceName != null ? "&device=" + Uri.encode(deviceName) : "");
    }

    private static String listQuery(int width, int height, String packageName, boolean shared, String name,
            boolean shared2, boolean shared4) {
        return "?resolution=" + width + "x" + height + "&package=" + Uri.encode(packageName)
                + "&shared=" + (shared ? 1 : 0) + "&shared2=" + (shared2 ? 1 : 0) + "&shared4=" + (shared4 ? 1 : 0)
                + (name != null ? "&name=" + Uri.encode(name) : "");
    }
}
