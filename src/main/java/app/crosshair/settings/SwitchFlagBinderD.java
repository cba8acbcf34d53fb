/*
 * Writes a switch's checked state into miniInfoFixed on the panel each time it flips.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

public final class SwitchFlagBinderD implements SwitchButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public SwitchFlagBinderD(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(SwitchButton view, boolean checked) {
    // No views are touched; only the flag changes.
    panel.miniInfoFixed = checked;
  }

}
