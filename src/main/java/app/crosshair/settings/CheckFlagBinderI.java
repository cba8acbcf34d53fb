/*
 * Saves the current checked state of a checkbox into the panel's miniInfoFigureStatus field on
 * each toggle.
 */
package app.crosshair.settings;

import android.widget.CompoundButton;

public final class CheckFlagBinderI implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public CheckFlagBinderI(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    // The event's button argument is not consulted.
    panel.miniInfoFigureStatus = checked;
  }

}
