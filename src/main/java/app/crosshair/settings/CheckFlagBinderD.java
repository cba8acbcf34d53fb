/*
 * Writes the checked state of a checkbox into miniInfoFps on the panel object each time it
 * toggles.
 */
package app.crosshair.settings;

import android.widget.CompoundButton;

public final class CheckFlagBinderD implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public CheckFlagBinderD(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    // The last write wins.
    panel.miniInfoFps = checked;
  }

}
