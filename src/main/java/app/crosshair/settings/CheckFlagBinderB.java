/*
 * Keeps the panel's miniInfoAutoClickStatus flag equal to the checked state of the checkbox this
 * listener is attached to.
 */
package app.crosshair.settings;

import android.widget.CompoundButton;

public final class CheckFlagBinderB implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public CheckFlagBinderB(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    // No other panel state changes here.
    panel.miniInfoAutoClickStatus = checked;
  }

}
