package app.crosshair.settings;

import com.suke.widget.SwitchButton;

/**
 * Copies each switch change into the panel's sightOnByLongPress flag, with nothing else updated.
 */
public final class SwitchFlagBinderB implements SwitchButton.ub5u3bcH_2 {
  public final DetectSettingsButtonListener panel;

  @Override
  public final void do_(boolean checked) {
    panel.sightOnByLongPress = checked;
  }

  public SwitchFlagBinderB(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }
}
