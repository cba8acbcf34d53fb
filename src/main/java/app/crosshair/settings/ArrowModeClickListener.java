/*
 * Switches the joystick panel's navigate mode to arrow keys. It stores macroCount 1 in the shared
 * mouseConfig, checks only the arrow option and disables the mouse-animation row.
 */
package app.crosshair.settings;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * OnClickListener for the Arrow key mode TextView in the joystick property view.
 */
public final class ArrowModeClickListener implements View.OnClickListener {
    public final Drawable checkedIcon;
    public final Drawable uncheckedIcon;
    public final TextView wasdView;
    public final TextView arrowView;
    public final TextView mouseView;
    public final View aniView;
    public final JoystickPropertyView joystickView;

    /**
     * Takes unchecked before checked, unlike WasdModeClickListener; callers must keep this order
     * or the icons come out inverted.
     */
    public ArrowModeClickListener(Drawable unchecked, Drawable checked, View ani,
                                   TextView wasd, TextView arrow, TextView mouse,
                                   JoystickPropertyView view) {
        this.joystickView = view;
        this.wasdView = wasd;
        this.uncheckedIcon = unchecked;
        this.arrowView = arrow;
        this.checkedIcon = checked;
        this.mouseView = mouse;
        this.aniView = ani;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when arrow mode (1) is already set; any other value, including an unknown
        // one, switches to it.
        if (joystickView.settings.mouseConfig.macroCount != 1) {
            wasdView.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
            arrowView.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
            mouseView.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
            joystickView.settings.mouseConfig.macroCount = 1;
            aniView.setEnabled(false);
        }
    }
}
