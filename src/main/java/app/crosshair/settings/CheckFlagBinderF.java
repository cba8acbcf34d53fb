/*
 * Stores each checkbox toggle into the panel's miniInfoSightStatus field, and nothing else is
 * touched.
 */
package app.crosshair.settings;

import android.widget.CompoundButton;

public final class CheckFlagBinderF implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public CheckFlagBinderF(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    // The value is written as it arrives, with no checks.
    panel.miniInfoSightStatus = checked;
  }
}
