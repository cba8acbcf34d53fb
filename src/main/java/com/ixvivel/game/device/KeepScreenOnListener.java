/*
 * Keeps a switch in step with a stored setting. Every shared-preference change reaches this
 * listener, but it acts only on the mouse_keep_screen_on key: it reads the current value through
 * the settings object and sets the switch to match.
 */
package com.ixvivel.game.device;

import android.content.SharedPreferences;

import com.ixvivel.game.util.GameSettings;
import com.suke.widget.SwitchButton;

public final class KeepScreenOnListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SwitchButton switchButton;
    public final GameSettings prefs;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences settings, String key) {
        if (key.equals("mouse_keep_screen_on")) {
            boolean value = prefs.isMouseKeepScreenOn();
            switchButton.setChecked(value);
        }
    }

    public KeepScreenOnListener(SwitchButton switchButton, GameSettings prefs) {
        this.switchButton = switchButton;
        this.prefs = prefs;
    }
}
