package standin;

import android.hardware.input.InputManager;
import android.view.InputEvent;
import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for touch injection into the game (replaces the privileged host behind
 * InputManager.injectInputEvent, which ActionBroadcaster.injectTouch calls): a Robolectric shadow,
 * taken in with @Config(shadows = TouchRecorder.class), that records each injected touch as
 * {action, x, y}.
 */
@Implements(InputManager.class)
public class TouchRecorder extends ShadowInputManager {

    public static final List<float[]> touches = Collections.synchronizedList(new ArrayList<float[]>());

    @Implementation
    @Override
    protected boolean injectInputEvent(InputEvent event, int mode) {
        MotionEvent e = (MotionEvent) event;
        touches.add(new float[]{e.getActionMasked(), e.getX(), e.getY()});
        return true;
    }
}
