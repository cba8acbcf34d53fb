/*
 * Stores a checkbox into miniInfoBatteryTemp; when it turns on while miniInfoCpuTemp is set, it
 * clears that flag and unchecks the given partner box.
 */
package app.crosshair.settings;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class ExclusiveCheckBinderA implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public final CheckBox checkBox;

  public ExclusiveCheckBinderA(final DetectSettingsButtonListener panel, final CheckBox checkBox) {
    this.panel = panel;
    this.checkBox = checkBox;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    panel.miniInfoBatteryTemp = checked;
    // the two temperature options exclude each other
    if(panel.miniInfoCpuTemp && checked) {
      // The flag is cleared before setChecked, so a partner callback that fires receives false and
      // does not undo this box.
      panel.miniInfoCpuTemp = false;
      checkBox.setChecked(false);
    }
  }

}
