/*
 * Mirrors a checkbox into the panel's miniInfoWeaponName flag.
 */
package app.crosshair.settings;

import android.widget.CompoundButton;

public final class CheckFlagBinderH implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public CheckFlagBinderH(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    // Runs for every state change, including changes made through setChecked in code.
    panel.miniInfoWeaponName = checked;
  }

}
