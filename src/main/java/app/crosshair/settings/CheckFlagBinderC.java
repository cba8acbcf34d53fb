/*
 * Mirrors a checkbox into the panel's miniInfoDetectorStatus flag, so the panel holds the latest
 * user choice.
 */
package app.crosshair.settings;

import android.widget.CompoundButton;

public final class CheckFlagBinderC implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public CheckFlagBinderC(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    // buttonView is ignored; only the boolean matters.
    panel.miniInfoDetectorStatus = checked;
  }

}
