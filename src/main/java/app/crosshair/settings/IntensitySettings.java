/*
 * Builds the floating intensity panel from a layout and wires its buttons to the shared
 * WeaponDetectorClient and DialogManager singletons. weaponIndex holds the id of the weapon on
 * show, and refreshWeaponValues reads that weapon's values from the client. updateTitle adds a
 * star while applyButton is visible. The reset listener receives both apply buttons, and the two
 * apply handlers hide them again through applied(). InteractiveImportView also calls both public
 * refresh methods through DialogManager.settingsView after it commits an entry.
 */
package app.crosshair.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.input.api.WeaponConfig;

/**
 * Floating settings panel of the current game: the selected weapon's intensity values and the
 * tools that edit them (reset, sight-off ratio, squat/voldemort factors), the detect settings, the
 * intensity list, the calibration window and the joystick panel.
 */
public final class IntensitySettings extends LinearLayout {
    public final Context context;
    /**
     * The same singleton the other panels use, so a commit made elsewhere shows here after a
     * refresh.
     */
    public final WeaponDetectorClient client = WeaponDetectorClient.getInstance();
    /**
     * Id of the selected weapon; tapping the weapon name moves to the next one.
     */
    public int weaponIndex = 0;
    /**
     * Every view field is looked up once in the constructor, right after the inflate, and is never
     * reassigned.
     */
    private final TextView titleView;
    private final TextView weaponView;
    private final TextView valuesView;
    private final Button applyAndSaveButton;
    private final Button applyButton;
    private final Button sightOffButton;

    public IntensitySettings(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.floatview_intensity_settings, this);
        titleView = findViewById(R.id.intensity_title);
        weaponView = findViewById(R.id.intensity_weapon);
        valuesView = findViewById(R.id.intensity_values);
        applyAndSaveButton = findViewById(R.id.btn_intensity_apply_save);
        applyButton = findViewById(R.id.btn_intensity_apply);
        sightOffButton = findViewById(R.id.btn_intensity_sight_off);

        // The first weapon in the client's list is selected at start; with a null or empty list
        // weaponIndex stays 0.
        WeaponConfig.WeaponInfo[] weaponInfos = client.getWeaponInfos();
        if (weaponInfos != null && weaponInfos.length > 0) {
            weaponIndex = weaponInfos[0].id;
        }
        weaponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeaponConfig.WeaponInfo[] infos = client.getWeaponInfos();
                if (infos == null || infos.length == 0) {
                    return;
                }
                // The loop looks for the position of the current id and selects the one after it,
                // wrapping at the end; with ids {3, 5, 8} and 8 selected, i = 2 gives next = 3 % 3
                // = 0, so id 3. If the current id is no longer listed, next stays 0 and the first
                // weapon is chosen. The loop does not break, so with a repeated id the last match
                // decides.
                int next = 0;
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].id == weaponIndex) {
                        next = (i + 1) % infos.length;
                    }
                }
                weaponIndex = infos[next].id;
                refreshWeaponValues();
            }
        });
        // Both apply buttons show only after a reset; "apply" hands the values to the detector,
        // "apply and save" also stores them.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.commitIntensity();
                client.refreshDetector();
                // Hiding both buttons here also drops the title's star, since updateTitle checks
                // applyButton's visibility.
                applied();
            }
        });
        applyAndSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.commitIntensity();
                // Saving sits between the commit and the detector refresh, so the stored config
                // holds the values just committed.
                client.saveConfig();
                client.refreshDetector();
                applied();
            }
        });
        // The reset listener gets both apply buttons and the author string that the title also
        // shows.
        findViewById(R.id.btn_intensity_reset).setOnClickListener(
                new ResetIntensityClickListener(this, client, applyAndSaveButton, applyButton, GameConfig.getInstance().author));
        // The sight-off listener receives its own button, whose label refreshWeaponValues also
        // sets.
        sightOffButton.setOnClickListener(new SightOffClickListener(this, client, sightOffButton));
        findViewById(R.id.btn_intensity_squat_voldemort).setOnClickListener(new SquatVoldemortClickListener(this, client));
        findViewById(R.id.btn_detect_settings).setOnClickListener(new DetectSettingsButtonListener(this));
        findViewById(R.id.btn_intensity_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().show(false, true);
            }
        });
        findViewById(R.id.btn_intensity_hide).setOnClickListener(new HideClickListener());
        findViewById(R.id.btn_calibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showCalibration();
            }
        });
        findViewById(R.id.btn_joystick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showJoystickProperty();
            }
        });
        // The values are filled first, and the title is set once the apply buttons exist, so its
        // star follows their visibility from the layout.
        refreshWeaponValues();
        updateTitle();
    }

    /**
     * This is called only after an apply; it returns the panel to its state with no pending
     * values.
     */
    private void applied() {
        applyAndSaveButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
        updateTitle();
    }

    public void refreshWeaponValues() {
        weaponView.setText(client.getWeaponName(weaponIndex));
        // The four -1 arguments of the squat and voldemort factors are passed the same way in the
        // mini info, so both show the same numbers.
        valuesView.setText(context.getString(R.string.intensity_weapon_values,
                client.getFigureFactor(weaponIndex),
                client.getSquatFactor(weaponIndex, -1, -1, -1, -1),
                client.getVoldemortFactor(weaponIndex, -1, -1, -1, -1),
                client.getSightOffRatio()));
        // the same star rule as SightOffApplyListener
        if (client.config != null && client.config.sightOffRatio > 0f && client.config.sightOffRatio != client.defaultSightOffRatio) {
            // The star is shown only when a config exists and its ratio is above zero and differs
            // from the client's default. With a default of 0.5 and a config ratio of 0.7 the label
            // gets "*"; a ratio of 0, or one equal to the default, shows the plain label.
            sightOffButton.setText(context.getString(R.string.intensity_sight_off_s) + "*");
        } else {
            sightOffButton.setText(R.string.intensity_sight_off_s);
        }
    }

    /**
     * The title gets a "*" while reset values wait to be applied.
     */
    public void updateTitle() {
        // The author is formatted into the title string, and the star is appended after
        // formatting.
        titleView.setText(context.getString(R.string.intensity_settings_title, GameConfig.getInstance().author)
                + (applyButton.getVisibility() == View.VISIBLE ? "*" : ""));
    }
}
