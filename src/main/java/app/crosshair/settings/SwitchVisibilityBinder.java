/*
 * Records a switch's state in showMiniInfo and passes the change to the panel's static
 * setMiniInfoEnabled helper.
 */
package app.crosshair.settings;

import android.view.View;

import com.suke.widget.SwitchButton;

public final class SwitchVisibilityBinder implements SwitchButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public final View view;

  public SwitchVisibilityBinder(final DetectSettingsButtonListener panel, final View view) {
    this.panel = panel;
    this.view = view;
  }

  @Override
  public final void onCheckedChanged(SwitchButton view, boolean checked) {
    panel.showMiniInfo = checked;
    // This runs after the flag is written, so the panel already holds the new value when the
    // helper is called.
    DetectSettingsButtonListener.setMiniInfoEnabled(view, checked);
  }
}
