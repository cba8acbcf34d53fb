/*
 * Maps a radio group's choice to gameSensitivityGlobalMode, 0 or 1, and shows or hides a given
 * view to match.
 */
package app.crosshair.settings;

import android.view.View;
import android.widget.RadioGroup;

import com.miracletek.game.R;

public final class SensitivityModeListener implements RadioGroup.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public final View view;

  public SensitivityModeListener(final DetectSettingsButtonListener panel, final View view) {
    this.panel = panel;
    this.view = view;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    // Any other id, such as -1 when the group is cleared, leaves the mode unchanged.
    switch (checkedId) {
      case R.id.game_sensitivity_global_medium: {
        panel.gameSensitivityGlobalMode = 0;
        break;
      }
      case R.id.game_sensitivity_global_user: {
        panel.gameSensitivityGlobalMode = 1;
        break;
      }
    }
    // the per-user sliders are shown only in user mode
    view.setVisibility(panel.gameSensitivityGlobalMode == 1 ? View.VISIBLE : View.GONE);
  }
}
