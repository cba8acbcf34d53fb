/*
 * Subtracts 50 from slider progress so the label and crosshairsX hold a signed offset around zero.
 */
package app.crosshair.settings;

public final class OffsetSliderBinderB implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public OffsetSliderBinderB(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(int progress) {
    return String.valueOf((progress - 50));
  }

  @Override
  public final void onValueChanged(int progress, int slot, boolean tracking) {
    // Progress 20 gives -30 and progress 75 gives 25; both label and field get it.
    panel.crosshairsX = (progress - 50);
  }
}
