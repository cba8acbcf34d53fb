/*
 * Stores a switch's state in sightChooser and enables or disables a companion slider's controls to
 * match.
 */
package app.crosshair.settings;

import com.suke.widget.SwitchButton;

public final class SwitchCallbackBinder implements SwitchButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public final RatioSliderView slider;

  public SwitchCallbackBinder(final DetectSettingsButtonListener panel, final RatioSliderView slider) {
    this.panel = panel;
    this.slider = slider;
  }

  @Override
  public final void onCheckedChanged(SwitchButton view, boolean checked) {
    panel.sightChooser = checked;
    // Turning the switch off disables the slider's controls, and turning it on enables them again.
    slider.setControlsEnabled(checked);
  }
}
