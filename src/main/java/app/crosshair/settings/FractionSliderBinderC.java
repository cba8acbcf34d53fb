/*
 * Offsets slider progress by 10; the label shows it in hundredths while sightFigureSensitivity
 * keeps the whole number.
 */
package app.crosshair.settings;

public final class FractionSliderBinderC implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public FractionSliderBinderC(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(int progress) {
    final StringBuilder bagMapY = new StringBuilder(String.valueOf(((progress + 10) / 100f)));
    while (bagMapY.length() < 4) bagMapY.append("0");
    return bagMapY.toString();
  }

  @Override
  public final void onValueChanged(int progress, int slot, boolean tracking) {
    panel.sightFigureSensitivity = (progress + 10);
  }

}
