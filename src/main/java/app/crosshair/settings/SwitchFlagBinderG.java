package app.crosshair.settings;

import com.suke.widget.SwitchButton;

/**
 * Copies each switch change into the panel's separateIntensity flag, with nothing else updated.
 */
public final class SwitchFlagBinderG implements SwitchButton.ub5u3bcH_2 {
  public final DetectSettingsButtonListener panel;

  public SwitchFlagBinderG(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void do_(boolean checked) {
    panel.separateIntensity = checked;
  }

}
