/*
 * Ties a checkbox to the panel's miniInfoAccessoryName flag so the panel holds the box's current
 * state.
 */
package app.crosshair.settings;

import android.widget.CompoundButton;

public final class CheckFlagBinderJ implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public CheckFlagBinderJ(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    // Calls to setChecked in code also reach this line when the state changes.
    panel.miniInfoAccessoryName = checked;
  }

}
