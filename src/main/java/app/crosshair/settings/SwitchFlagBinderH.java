/*
 * Copies a switch's checked state into the panel's crosshairsAuto flag each time it changes.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

public final class SwitchFlagBinderH implements SwitchButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public SwitchFlagBinderH(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(SwitchButton view, boolean checked) {
    // Off stores false and on stores true, with nothing else changed.
    panel.crosshairsAuto = checked;
  }

}
