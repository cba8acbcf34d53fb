/*
 * Stores a checkbox into miniInfoCpuTemp; when it turns on while miniInfoBatteryTemp is set, it
 * clears that flag and unchecks the given partner box.
 */
package app.crosshair.settings;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class ExclusiveCheckBinderB implements CompoundButton.OnCheckedChangeListener {
  public final DetectSettingsButtonListener panel;

  public final CheckBox checkBox;

  public ExclusiveCheckBinderB(final DetectSettingsButtonListener panel, final CheckBox checkBox) {
    this.panel = panel;
    this.checkBox = checkBox;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    panel.miniInfoCpuTemp = checked;
    // the two temperature options exclude each other
    if(checked && panel.miniInfoBatteryTemp) {
      // Clearing the flag first means a partner callback fired by setChecked only re-writes false,
      // so the pair does not bounce.
      panel.miniInfoBatteryTemp = false;
      checkBox.setChecked(false);
    }
  }

}
