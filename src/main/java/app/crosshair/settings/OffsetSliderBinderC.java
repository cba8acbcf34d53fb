/*
 * Adds 50 to slider progress, showing that value and storing it in the panel's gamePackage2 field.
 */
package app.crosshair.settings;

public final class OffsetSliderBinderC implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public OffsetSliderBinderC(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(int progress) {
    return String.valueOf((progress + 50));
  }

  @Override
  public final void onValueChanged(int progress, int slot, boolean tracking) {
    // Progress 0 stores 50 and progress 25 stores 75, matching the label from format.
    panel.gamePackage2 = (progress + 50);
  }
}
