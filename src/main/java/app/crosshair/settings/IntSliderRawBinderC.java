/*
 * Uses slider progress as is, both for the displayed number and for the panel's sightChooserAlpha.
 */
package app.crosshair.settings;

public final class IntSliderRawBinderC implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public IntSliderRawBinderC(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(int progress) {
    return String.valueOf(progress);
  }

  @Override
  public final void onValueChanged(int progress, int slot, boolean tracking) {
    // Progress 120 is shown as "120" and stored as 120, and the tracking flag is ignored.
    panel.sightChooserAlpha = progress;
  }

}
