/*
 * Keeps the panel's detectShape flag equal to the state of the attached switch.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

public final class SwitchFlagBinderC implements SwitchButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public SwitchFlagBinderC(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(SwitchButton view, boolean checked) {
    // Switching off writes false, so both directions are recorded.
    panel.detectShape = checked;
  }

}
