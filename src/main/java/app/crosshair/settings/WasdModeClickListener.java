/*
 * Switches the joystick panel's navigate mode to WASD. It stores macroCount 0 in the shared
 * mouseConfig, checks only the WASD option and disables the mouse-animation row.
 */
package app.crosshair.settings;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * OnClickListener for the WASD mode TextView in the joystick property view.
 */
public final class WasdModeClickListener implements View.OnClickListener {
    public final Drawable checkedIcon;
    public final Drawable uncheckedIcon;
    public final TextView wasdView;
    public final TextView arrowView;
    public final TextView mouseView;
    public final View aniView;
    public final JoystickPropertyView joystickView;

    /**
     * Unlike the arrow and mouse listeners, this constructor takes checked before unchecked;
     * swapping the arguments would invert the icons.
     */
    public WasdModeClickListener(Drawable checked, Drawable unchecked, View ani,
                                  TextView wasd, TextView arrow, TextView mouse,
                                  JoystickPropertyView view) {
        this.joystickView = view;
        this.wasdView = wasd;
        this.checkedIcon = checked;
        this.arrowView = arrow;
        this.uncheckedIcon = unchecked;
        this.mouseView = mouse;
        this.aniView = ani;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when WASD (0) is already the mode; any other value, including an unknown
        // one, switches to it.
        if (joystickView.settings.mouseConfig.macroCount != 0) {
            wasdView.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
            arrowView.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
            mouseView.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
            joystickView.settings.mouseConfig.macroCount = 0;
            aniView.setEnabled(false);
        }
    }
}
