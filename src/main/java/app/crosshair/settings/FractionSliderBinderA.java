/*
 * Shows slider progress offset by 800 and scaled to thousandths, and stores the unscaled offset
 * value as the panel's sensitivity.
 */
package app.crosshair.settings;

public final class FractionSliderBinderA implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public FractionSliderBinderA(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(int progress) {
    final StringBuilder bagMapY = new StringBuilder(String.valueOf(((progress + 800) / 1000f)));
    while (bagMapY.length() < 5) bagMapY.append("0");
    return bagMapY.toString();
  }

  @Override
  public final void onValueChanged(int progress, int slot, boolean tracking) {
    // Stored as an int; progress 200 gives 1000, which is shown as "1.000".
    panel.sensitivity = (progress + 800);
  }
}
