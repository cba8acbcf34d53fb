package app.angle;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Corrects a mouse move for a game's joystick: the move's direction through interpolateAngle and
 * its length through mapRadius. The input server turns mouse moves into joystick points with
 * {@link #joystickPoint}.
 */
public abstract class AngleConverter {

    /** The angle in degrees turned by offset degrees, brought into [0, 360). */
    public static float normalizeAngle(float angle, float offset) {
        float a = (angle + offset) % 360f;
        return a < 0 ? a + 360f : a;
    }

    public abstract float interpolateAngle(float angle, float offset);

    public abstract PointF scalePoint(int x, int y);

    /** Without a radius table only the sensitivity scales the length. */
    public float mapRadius(float angle, float radius, float sens, int bodyWidth) {
        return radius * sens;
    }

    /**
     * The point of the joystick for a mouse move of dx, dy: the corrected direction and length
     * from the joystick's centre, no further than its edge.
     */
    public final PointF joystickPoint(Rect joystick, float dx, float dy, float sens) {
        float angle = normalizeAngle((float) Math.toDegrees(Math.atan2(dy, dx)), 0f);
        float radius = Math.min(mapRadius(angle, (float) Math.hypot(dx, dy), sens, joystick.width()),
                joystick.width() / 2f);
        double a = Math.toRadians(interpolateAngle(angle, 0f));
        return new PointF(joystick.exactCenterX() + (float) (radius * Math.cos(a)),
                joystick.exactCenterY() + (float) (radius * Math.sin(a)));
    }
}
