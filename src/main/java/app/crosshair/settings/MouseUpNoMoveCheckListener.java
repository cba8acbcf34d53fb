/*
 * Copies the mouse-up-when-no-move switch into panel.mouseUpWhenNoMove. SaveClickListener later
 * saves that value per game package, together with the no-move time.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

final class MouseUpNoMoveCheckListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsButtonListener panel;

    MouseUpNoMoveCheckListener(DetectSettingsButtonListener panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean checked) {
        if (checked) {
            boolean startup = panel.startup;
        }
        panel.mouseUpWhenNoMove = checked;
    }
}
