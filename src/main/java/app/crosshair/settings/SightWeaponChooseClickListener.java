/*
 * Opens a weapon picker seeded from the panel's current sightOnOffWeapons. When the picker reports
 * success, it writes the picked weapon ids back to the panel. A click does nothing unless the
 * upper byte of sightOnOffAfterFire is set, which the after-fire radio's user option does. The
 * picker answers through a Handler message: what 0 carries a list of ids in obj, which replaces
 * both the local list and the panel array and updates the count shown in the label.
 */
package app.crosshair.settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.input.api.WeaponConfig;

import java.util.ArrayList;
import java.util.List;

final class SightWeaponChooseClickListener implements View.OnClickListener {
    private final DetectSettingsButtonListener panel;
    private final TextView label;
    private List<Integer> selectedWeapons;
    private WeaponConfig.WeaponInfo[] weaponInfos;

    SightWeaponChooseClickListener(DetectSettingsButtonListener panel, TextView label, View view) {
        this.panel = panel;
        this.label = label;
        this.selectedWeapons = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        if (((panel.sightOnOffAfterFire >> 8) & 0xFF) == 0) {
            return;
        }
        weaponInfos = WeaponDetectorClient.getInstance().getWeaponInfos();
        // The list is rebuilt from the panel on every click, so the picker starts from the last
        // applied selection and not from leftover list contents.
        selectedWeapons.clear();
        if (panel.sightOnOffWeapons != null) {
            for (int i = 0; i < panel.sightOnOffWeapons.length; i++) {
                selectedWeapons.add(Integer.valueOf(panel.sightOnOffWeapons[i]));
            }
        }
        DialogManager.getInstance().showWeaponSelector(weaponInfos, selectedWeapons, new WeaponSelectionHandler());
    }

    private final class WeaponSelectionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                selectedWeapons = (List) msg.obj;
                label.setText(panel.host.context.getString(R.string.select_weapon) + "("
                        + selectedWeapons.size() + ")");
                panel.sightOnOffWeapons = new int[selectedWeapons.size()];
                for (int i = 0; i < selectedWeapons.size(); i++) {
                    panel.sightOnOffWeapons[i] = selectedWeapons.get(i);
                }
            }
        }
    }
}
