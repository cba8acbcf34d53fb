package app.crosshair.settings;

import com.suke.widget.SwitchButton;

/**
 * Copies each switch change into the panel's miniInfoFixed flag, with nothing else updated.
 */
public final class SwitchFlagBinderD implements SwitchButton.ub5u3bcH_2 {
  public final DetectSettingsButtonListener panel;

  public SwitchFlagBinderD(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void do_(boolean checked) {
    panel.miniInfoFixed = checked;
  }

}
