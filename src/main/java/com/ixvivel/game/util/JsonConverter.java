package com.ixvivel.game.util;

import com.google.gson.Gson;

/**
 * Maps objects to JSON text and back by their fields (Gson; a field's JSON name may be set with
 * com.google.gson.annotations.SerializedName). Null or empty text reads as null.
 */
public final class JsonConverter {

    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(TokenReader reader, Class<T> type) {
        return GSON.fromJson(reader.reader(), type);
    }

    public static <T> T fromJson(Class<T> type, String json) {
        return GSON.fromJson(json, type);
    }
}
