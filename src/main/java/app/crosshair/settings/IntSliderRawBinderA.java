package app.crosshair.settings;

/**
 * The label shows the stored handMoveFactor, not progress, so it matches only after onValueChanged
 * stores it.
 */
public final class IntSliderRawBinderA implements RatioSliderView.RatioCallback {
  public final DetectSettingsButtonListener panel;

  public IntSliderRawBinderA(final DetectSettingsButtonListener panel) {
    this.panel = panel;
  }

  @Override
  public final String format(int progress) {
    return String.valueOf(panel.handMoveFactor);
  }

  @Override
  public final void onValueChanged(int progress, int previousProgress, boolean fromUser) {
    panel.handMoveFactor = progress;
  }
}
