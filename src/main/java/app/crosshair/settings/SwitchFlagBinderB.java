/*
 * Mirrors a switch into the panel's sightOnByLongPress flag on each change.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

public final class SwitchFlagBinderB implements SwitchButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  @Override
  public final void onCheckedChanged(SwitchButton view, boolean checked) {
    // The switch argument is unused; only the new state is stored.
    panel.sightOnByLongPress = checked;
  }

  public SwitchFlagBinderB(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }
}
