/*
 * Records the state of a switch in the panel's simulatorQuickPause field on every toggle.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

public final class SwitchFlagBinderF implements SwitchButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public SwitchFlagBinderF(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(SwitchButton view, boolean checked) {
    // The value is stored with no further side effects.
    panel.simulatorQuickPause = checked;
  }

}
