/*
 * Writes slider progress unchanged into slot 5 of the panel's gameSensitivityGlobalUser array and
 * supplies no label text.
 */
package app.crosshair.settings;

public final class IndexSliderBinderFive implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public IndexSliderBinderFive(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(int progress) {
    return null;
  }

  @Override
  public final void onValueChanged(int progress, int slot, boolean tracking) {
    // The array needs at least six entries; the slot and tracking arguments are ignored.
    panel.gameSensitivityGlobalUser[5] = progress;
  }
}
