package com.ixvivel.game.util;

/** Joins the text of its parts, e.g. concat("[", 1, ",", 2, "]") gives "[1,2]". */
public final class StringUtils {

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
