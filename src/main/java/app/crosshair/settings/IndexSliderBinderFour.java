/*
 * Stores raw slider progress at index 4 of gameSensitivityGlobalUser, and format returns null in
 * place of a label.
 */
package app.crosshair.settings;

public final class IndexSliderBinderFour implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public IndexSliderBinderFour(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(int progress) {
    return null;
  }


  @Override
  public final void onValueChanged(int progress, int slot, boolean tracking) {
    // Every callback writes, whether or not tracking is set; the array must hold five or more
    // entries.
    panel.gameSensitivityGlobalUser[4] = progress;
  }
}
