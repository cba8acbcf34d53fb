/*
 * Mirrors a switch into separateIntensity on the panel whenever the user flips it.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

public final class SwitchFlagBinderG implements SwitchButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public SwitchFlagBinderG(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(SwitchButton view, boolean checked) {
    // Only this one flag is written; the view is not read.
    panel.separateIntensity = checked;
  }

}
