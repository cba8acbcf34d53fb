/*
 * Binds a checkbox to the panel's miniInfoApm flag, storing true when checked and false when
 * cleared.
 */
package app.crosshair.settings;

import android.widget.CompoundButton;

public final class CheckFlagBinderE implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public CheckFlagBinderE(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    // The listener reads no other state.
    panel.miniInfoApm = checked;
  }
}
