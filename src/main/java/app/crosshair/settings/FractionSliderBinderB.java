/*
 * Maps slider progress to 1 plus a tenth per step, for both the label and the float detectRate.
 */
package app.crosshair.settings;

public final class FractionSliderBinderB implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public FractionSliderBinderB(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(final int progress) {
    final StringBuilder bagMapY = new StringBuilder(String.valueOf(1f + progress / 10f));
    while (bagMapY.length() < 3) bagMapY.append("0");
    return bagMapY.toString();
  }

  @Override
  public final void onValueChanged(final int progress, final int slot, final boolean tracking) {
    // Progress 5 gives 1 + 0.5 = 1.5, shown as "1.5"; progress 0 gives 1.0.
    panel.detectRate = 1f + progress / 10f;
  }
}
