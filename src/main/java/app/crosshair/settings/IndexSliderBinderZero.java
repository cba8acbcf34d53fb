/*
 * Writes slider progress unchanged into the first entry of gameSensitivityGlobalUser and supplies
 * a null label.
 */
package app.crosshair.settings;

public final class IndexSliderBinderZero implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public IndexSliderBinderZero(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(int progress) {
    return null;
  }

  @Override
  public final void onValueChanged(int progress, int slot, boolean tracking) {
    // Only a non-empty array works here; every callback overwrites the entry whether or not
    // tracking is set.
    panel.gameSensitivityGlobalUser[0] = progress;
  }
}
