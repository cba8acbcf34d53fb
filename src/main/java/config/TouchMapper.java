package config;

import android.graphics.Point;

/** Touch points of a mapping. */
public final class TouchMapper {

    public static final class KeyPoint {
        public Point position;
        public int code;
    }
}
