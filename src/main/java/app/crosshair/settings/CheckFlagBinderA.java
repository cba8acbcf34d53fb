/*
 * Copies a checkbox's checked state straight into the panel's miniInfoBagRegionMode2 flag on every
 * change.
 */
package app.crosshair.settings;

import android.widget.CompoundButton;

public final class CheckFlagBinderA implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public CheckFlagBinderA(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    // Both directions are mirrored, so unchecking writes false.
    panel.miniInfoBagRegionMode2 = checked;
  }
}
