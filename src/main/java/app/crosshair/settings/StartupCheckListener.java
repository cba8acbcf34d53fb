/*
 * Copies the startup-enhancement switch into panel.startup for SaveClickListener to save per game
 * package. Turning it on while mouseUpWhenNoMove is set also calls Device.getInstance().
 */
package app.crosshair.settings;

import com.ixvivel.game.util.Device;
import com.suke.widget.SwitchButton;

final class StartupCheckListener implements SwitchButton.OnCheckedChangeListener {
    private final DetectSettingsButtonListener panel;

    StartupCheckListener(DetectSettingsButtonListener panel) {
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean checked) {
        if (checked && panel.mouseUpWhenNoMove) {
            Device.getInstance();
        }
        panel.startup = checked;
    }
}
