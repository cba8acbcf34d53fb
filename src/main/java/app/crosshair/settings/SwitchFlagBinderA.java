/*
 * Copies a switch's checked state into the panel's detectMode2 flag whenever it toggles.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

public final class SwitchFlagBinderA implements SwitchButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public SwitchFlagBinderA(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final void onCheckedChanged(SwitchButton view, boolean checked) {
    // No other field or view is updated.
    panel.detectMode2 = checked;
  }

}
