/*
 * Shows a text overlay that lists live status for one game, with one "label: value" line for each
 * item whose flag is set for that game. A Runnable refreshes the text when the view is attached,
 * and then every second by posting itself again; detaching removes it, so refreshing stops with
 * the window. The values come from the WeaponDetector and WeaponDetectorClient singletons, the
 * battery's sticky broadcast and the first thermal zone file.
 */
package app.crosshair.settings;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.widget.TextView;

import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;
import com.miracletek.game.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import app.detect.WeaponDetector;

/**
 * The mini info over the game: one line for each item the detect settings tick for the game, read
 * again every second while it is shown.
 */
public final class MiniInfoView extends TextView {
    private final String game;
    /**
     * Each run posts itself again after 1000 ms, so only removeCallbacks on detach ends the loop.
     */
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            postDelayed(this, 1000L);
        }
    };

    public MiniInfoView(Context context, String game) {
        super(context);
        this.game = game;
        setTextColor(Color.WHITE);
        // The colour 0x80000000 is black at about half opacity, behind white text.
        setBackgroundColor(0x80000000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(refresher);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The callbacks are removed before super runs, so no refresh is posted for a detached
        // view.
        removeCallbacks(refresher);
        super.onDetachedFromWindow();
    }

    /**
     * FPS is the frames the detector reads a second, APM the key presses of the last minute; the
     * temperatures are as the system reports them; the weapon name, the sight status, the
     * accessory names, the figure, the intensity values and the detector's state come from the
     * detector and the game's config.
     */
    public void refresh() {
        // The text is rebuilt from scratch on each call, and each hasFlag check adds at most one
        // line, except the intensity check, which adds one line per detected weapon.
        Context context = getContext();
        WeaponDetector detector = WeaponDetector.getInstance();
        WeaponDetectorClient client = WeaponDetectorClient.getInstance();
        StringBuilder text = new StringBuilder();
        if (GameSettings.hasFlag(64, game)) {
            line(text, R.string.mini_info_fps, String.valueOf(detector.fps));
        }
        if (GameSettings.hasFlag(128, game)) {
            line(text, R.string.mini_info_apm, String.valueOf(detector.getApm()));
        }
        if (GameSettings.hasFlag(1, game)) {
            line(text, R.string.mini_info_cpu_temp, cpuTemperature());
        }
        if (GameSettings.hasFlag(256, game)) {
            // Passing a null receiver returns the last sticky battery intent without registering
            // anything. Its temperature is in tenths of a degree, so 352 shows as 35.2°C; with no
            // intent it shows 0.0°C.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int tenths = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            line(text, R.string.mini_info_battery_temp, tenths / 10f + "°C");
        }
        int[] weapons = client.getDetectedWeapons();
        if (GameSettings.hasFlag(2, game)) {
            StringBuilder names = new StringBuilder();
            // Negative entries are skipped; the names are joined with " / ", and "-" is shown when
            // none remain.
            for (int weapon : weapons) {
                if (weapon >= 0) {
                    names.append(names.length() > 0 ? " / " : "").append(client.getWeaponName(weapon));
                }
            }
            line(text, R.string.mini_info_weapon_name, names.length() > 0 ? names.toString() : "-");
        }
        if (GameSettings.hasFlag(4, game)) {
            line(text, R.string.mini_info_sight_status, context.getString(detector.aiming ? R.string.mini_info_sight_on : R.string.mini_info_sight_off));
        }
        if (GameSettings.hasFlag(1024, game)) {
            // The index i within a slot picks the sight, butt, grip or muzzle list, and a detected
            // value v reads entry v + 1 of that list. A slot of {2, -1, 0, -1} gives sightNames[3]
            // and gripNames[1], joined by ", ". Slots are joined by " / ", and an empty slot adds
            // neither names nor a separator.
            String[][] lists = {WeaponDetectorClient.sightNames, WeaponDetectorClient.buttNames, WeaponDetectorClient.gripNames, WeaponDetectorClient.muzzleNames};
            StringBuilder names = new StringBuilder();
            for (int[] slot : client.getDetectedAccessories()) {
                StringBuilder slotNames = new StringBuilder();
                for (int i = 0; i < slot.length; i++) {
                    if (slot[i] >= 0) {
                        slotNames.append(slotNames.length() > 0 ? ", " : "").append(lists[i][slot[i] + 1]);
                    }
                }
                names.append(slotNames.length() > 0 && names.length() > 0 ? " / " : "").append(slotNames);
            }
            line(text, R.string.mini_info_accessory_name, names.length() > 0 ? names.toString() : "-");
        }
        if (GameSettings.hasFlag(8, game)) {
            // The figure value is used directly as an index into the string array.
            line(text, R.string.mini_info_figure_status, context.getResources().getStringArray(R.array.mini_info_figures)[detector.figure]);
        }
        if (GameSettings.hasFlag(16, game)) {
            for (int weapon : weapons) {
                if (weapon >= 0) {
                    // This uses the same format and arguments as the settings panel's values line,
                    // once for each weapon with a non-negative id.
                    line(text, R.string.mini_info_intensity, context.getString(R.string.intensity_weapon_values,
                            client.getFigureFactor(weapon),
                            client.getSquatFactor(weapon, -1, -1, -1, -1),
                            client.getVoldemortFactor(weapon, -1, -1, -1, -1),
                            client.getSightOffRatio()));
                }
            }
        }
        if (GameSettings.hasFlag(2048, game)) {
            line(text, R.string.mini_info_detector_status, context.getString(client.isRunning() ? R.string.mini_info_detector_running : R.string.mini_info_detector_stopped));
        }
        setText(text);
    }

    private void line(StringBuilder text, int label, String value) {
        // A newline is added only before the second and later lines, so the text never starts with
        // an empty line.
        text.append(text.length() > 0 ? "\n" : "").append(getContext().getString(label)).append(": ").append(value);
    }

    /** The first thermal zone, in thousandths of a degree. */
    private static String cpuTemperature() {
        // The file holds thousandths of a degree, so 45000 shows as 45.0°C. A missing file, an
        // empty file (null line) or a non-numeric value each shows "-".
        try (BufferedReader in = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"))) {
            return Integer.parseInt(in.readLine().trim()) / 1000f + "°C";
        } catch (IOException | RuntimeException e) {
            return "-";
        }
    }
}
