/*
 * Switches the joystick panel's navigate mode to mouse. It stores macroCount 2 in the shared
 * mouseConfig, checks only the mouse option and enables the mouse-animation row, the one mode that
 * does.
 */
package app.crosshair.settings;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * OnClickListener for the Mouse mode TextView in the joystick property view.
 */
public final class MouseModeClickListener implements View.OnClickListener {
    public final Drawable checkedIcon;
    public final Drawable uncheckedIcon;
    public final TextView wasdView;
    public final TextView arrowView;
    public final TextView mouseView;
    public final View aniView;
    public final JoystickPropertyView joystickView;

    /**
     * Takes unchecked before checked, like the arrow listener; swapping the arguments would invert
     * the icons.
     */
    public MouseModeClickListener(Drawable unchecked, Drawable checked, View ani,
                                   TextView wasd, TextView arrow, TextView mouse,
                                   JoystickPropertyView view) {
        this.joystickView = view;
        this.wasdView = wasd;
        this.uncheckedIcon = unchecked;
        this.arrowView = arrow;
        this.mouseView = mouse;
        this.checkedIcon = checked;
        this.aniView = ani;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when mouse mode (2) is already set; any other value, including an unknown
        // one, switches to it.
        if (joystickView.settings.mouseConfig.macroCount != 2) {
            wasdView.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
            arrowView.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
            mouseView.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
            joystickView.settings.mouseConfig.macroCount = 2;
            aniView.setEnabled(true);
        }
    }
}
