package com.ixvivel.game.device;

import java.util.Locale;

/** Folds a game or package name for loose matching: case and separators do not count. */
public final class NameNormalizer {
    public static NameNormalizer instance;

    public static NameNormalizer getInstance() {
        if (instance == null) {
            instance = new NameNormalizer();
        }
        return instance;
    }

    public String normalize(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
