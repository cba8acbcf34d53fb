/*
 * Saves raw slider progress into slot 2 of gameSensitivityGlobalUser, returning null from format.
 */
package app.crosshair.settings;

public final class IndexSliderBinderTwo implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public IndexSliderBinderTwo(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(int progress) {
    return null;
  }

  @Override
  public final void onValueChanged(int progress, int slot, boolean tracking) {
    // The array needs three or more entries; the slot argument is not used to pick the index.
    panel.gameSensitivityGlobalUser[2] = progress;
  }
}
