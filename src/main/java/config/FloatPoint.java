package config;

/**
 * A point with float coordinates, as the input server reports the mouse pointer.
 */
public final class FloatPoint {

    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
