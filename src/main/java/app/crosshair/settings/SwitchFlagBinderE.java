/*
 * Binds a switch to the panel's bagRegionMode2 flag, storing true when on and false when off.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

public final class SwitchFlagBinderE implements SwitchButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public SwitchFlagBinderE(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(SwitchButton view, boolean checked) {
    // The incoming view is ignored here.
    panel.bagRegionMode2 = checked;
  }

}
