/*
 * Reflects a checkbox's state into miniInfoIntensity on the panel whenever the user toggles it.
 */
package app.crosshair.settings;

import android.widget.CompoundButton;

public final class CheckFlagBinderG implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public CheckFlagBinderG(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    // Unchecking stores false, so the flag follows the box both ways.
    panel.miniInfoIntensity = checked;
  }

}
