package settings;

import com.ixvivel.game.device.MouseConfig;

import java.util.ArrayList;

/**
 * The key mappings of one stored config, gathered before SettingsDatabase.insertPreset saves
 * them.
 */
public final class WeaponPreset {
    public String packageName;
    public int configId;
    public final ArrayList<MouseConfig> mappings = new ArrayList<>();

    public final void add(MouseConfig mapping) {
        mappings.add(mapping);
    }
}
