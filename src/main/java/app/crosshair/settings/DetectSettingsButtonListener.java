/*
 * Builds and shows the detect-settings dialog for the game GameConfig names. A click first runs
 * load, which fills the public fields from the settings database, GameSettings and the shared
 * preferences; every row is then built from those fields, so load must come first. Each switch,
 * check box, radio group and slider gets a listener constructed with this object, and the
 * anonymous ones set a field directly. The detector-dependent rows are built only while
 * WeaponDetectorClient reports ready. Save hands this object to SaveClickListener. Cancel only
 * closes the dialog, and the next click reloads every field, so unsaved edits are lost.
 */
package app.crosshair.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.device.CrossHairsView;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.GameSettings;
import com.suke.widget.SwitchButton;

import common.AppUtils;
import app.detect.WeaponDetector;
import ui.DialogStyler;

/**
 * The detect-settings dialog of the current game. Each control writes only into a field of this
 * object; SaveClickListener stores them all and restarts the detector.
 */
public final class DetectSettingsButtonListener implements View.OnClickListener {
    /**
     * Swatch order of the colour row; entry 0 is also the colour used when none is stored, both
     * here and in DialogManager.
     */
    static final int[] CROSSHAIRS_COLORS = {Color.RED, Color.GREEN, Color.CYAN, Color.YELLOW, Color.WHITE, Color.MAGENTA};
    /** Auto mouse resolutions are set in steps of 100; below 400 a scope keeps the mouse's own. */
    private static final int RESOLUTION_SCALE = 100;

    /**
     * Supplies the Context for every view built here.
     */
    public final IntensitySettings host;
    /**
     * load sets both package fields to the same game; gamePackage keys the detection values and
     * targetPackage the crosshair offset and sensitivity values.
     */
    public String gamePackage;
    public String targetPackage;

    /**
     * Stored as is; its slider shows it minus 800 on a 0..400 scale, so the default 1000 sits at
     * 200.
     */
    public int sensitivity;
    /**
     * Slider position is round((detectRate − 1) × 10), clamped to 0..90; a rate of 2.5 shows at
     * 15.
     */
    public float detectRate;
    /**
     * Slider position is the value minus 10, on 0..90; the default 50 shows at 40.
     */
    public int sightFigureSensitivity;
    /**
     * Slider position is the value minus 50, on 0..100; the default 100 shows at 50.
     */
    public int gamePackage2;
    /**
     * The next three fields are shown on their sliders as stored, clamped to 0..100, 0..2000 and
     * 0..255 in that order.
     */
    public int handMoveFactor;
    public int mouseUpNoMoveTime;
    public int sightChooserAlpha;
    /**
     * The crosshair offsets are shown plus 50 on a 0..100 slider, so −50..50 spans the whole
     * slider and anything beyond is clamped.
     */
    public int crosshairsX;
    public int crosshairsY;
    /**
     * Only 1 checks the user radio button; every other value checks medium.
     */
    public int gameSensitivityGlobalMode;
    /**
     * Always seven slots after load, one slider per level, each on 0..100.
     */
    public int[] gameSensitivityGlobalUser;
    /**
     * Shown as stored on a 0..200 slider; the default is 100.
     */
    public int markerAdjustFactor;
    /**
     * Always six slots after load, paired by index with the scopes 1, 2, 3, 4, 6 and 8.
     */
    public int[] autoMouseResolutionValues;
    /**
     * Slider position is the value minus 1, on 0..9; the default 1 shows at 0.
     */
    public int vibrateIntensity;
    /**
     * Bits 8..15 choose the radio button: 0 checks shotgun, anything else checks user; for
     * example, 0x0100 checks user.
     */
    public int sightOnOffAfterFire;
    /**
     * Only its length is used here, as the count in the weapon title; null counts as 0.
     */
    public int[] sightOnOffWeapons;
    /**
     * Index of the circle, line or arc button, clamped to 0..2 when checked.
     */
    public int crosshairsStyle;
    /**
     * Compared with each swatch colour; a stored colour not in CROSSHAIRS_COLORS leaves every
     * marker hidden.
     */
    public int crosshairsColor;
    /**
     * Slider position is round((size − 2) × 10) on 0..80; the default 2 shows at 0, and 3.5 shows
     * at 15.
     */
    public float crosshairsSize;

    public boolean detectMode2;
    public boolean sightOnByLongPress;
    public boolean detectShape;
    public boolean miniInfoFixed;
    public boolean bagRegionMode2;
    public boolean simulatorQuickPause;
    public boolean separateIntensity;
    public boolean crosshairsAuto;
    /**
     * Also decides at build time whether the mini-info items start greyed out.
     */
    public boolean showMiniInfo;
    /**
     * Enables or disables the alpha slider when the dialog is built.
     */
    public boolean sightChooser;
    public boolean miniInfoFps;
    public boolean miniInfoApm;
    public boolean miniInfoCpuTemp;
    /**
     * The CPU and battery temperature boxes are wired so each listener knows the other box.
     */
    public boolean miniInfoBatteryTemp;
    public boolean miniInfoWeaponName;
    public boolean miniInfoSightStatus;
    public boolean miniInfoAccessoryName;
    public boolean miniInfoFigureStatus;
    public boolean miniInfoIntensity;
    public boolean miniInfoDetectorStatus;
    public boolean miniInfoAutoClickStatus;
    public boolean miniInfoBagRegionMode2;
    public boolean weaponVibrate;
    public boolean accessoryVibrate;
    public boolean mouseUpWhenNoMove;
    public boolean startup;
    public boolean crosshairsEnabled;
    public boolean autoWeaponCanAutoClick;
    public boolean showMarkers;
    public boolean autoResetAccessoryStatus;
    public boolean stopAssistOnSightOff;
    public boolean autoMouseResolution;

    /**
     * Nothing is read here; every value is loaded anew on each click.
     */
    public DetectSettingsButtonListener(IntensitySettings host) {
        this.host = host;
    }

    /**
     * Enables or greys out a view and everything inside it.
     */
    public static void setMiniInfoEnabled(View view, boolean enabled) {
        // Disabled views keep their place but are drawn at 40% opacity.
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses into every child, so nested rows and their controls follow the same state.
            for (int i = 0; i < group.getChildCount(); i++) {
                setMiniInfoEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Initial states come from the fields, so they must hold the stored values before any row
        // is built.
        load();
        final Context context = host.context;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The same padding also sets the gap between the colour swatches.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.detect_settings_padding);
        list.setPadding(padding, padding, padding, padding);
        // The list sits in a ScrollView because the dialog can hold more rows than fit on screen.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);

        // Save writes these only while the detector is available.
        if (WeaponDetectorClient.getInstance().isReady()) {
            addSwitch(list, R.string.detect_mode2, detectMode2, new SwitchFlagBinderA(this));
            addSwitch(list, R.string.detect_sight_on_by_long_press, sightOnByLongPress, new SwitchFlagBinderB(this));
            addSwitch(list, R.string.detect_shape, detectShape, new SwitchFlagBinderC(this));
            addSwitch(list, R.string.detect_bag_region_mode2, bagRegionMode2, new SwitchFlagBinderE(this));
            addSwitch(list, R.string.detect_auto_weapon_can_auto_click, autoWeaponCanAutoClick, new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean checked) {
                    autoWeaponCanAutoClick = checked;
                }
            });
            addSwitch(list, R.string.detect_show_markers, showMarkers, new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean checked) {
                    showMarkers = checked;
                }
            });
            addSwitch(list, R.string.detect_auto_reset_accessory_status, autoResetAccessoryStatus, new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean checked) {
                    autoResetAccessoryStatus = checked;
                }
            });
            addSwitch(list, R.string.detect_stop_assist_on_sight_off, stopAssistOnSightOff, new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean checked) {
                    stopAssistOnSightOff = checked;
                }
            });
            // Offset by 800 to match the 0..400 scale, so the stored default 1000 appears at 200.
            addSlider(list, R.string.detect_sensitivity, 400, sensitivity - 800, new FractionSliderBinderA(this));
            addSlider(list, R.string.detect_sight_figure_sensitivity, 90, sightFigureSensitivity - 10, new FractionSliderBinderC(this));
            addSlider(list, R.string.detect_game_package2, 100, gamePackage2 - 50, new OffsetSliderBinderC(this));
            addSlider(list, R.string.detect_hand_move_factor, 100, handMoveFactor, new IntSliderRawBinderA(this));
            addSlider(list, R.string.detect_marker_adjust_factor, 200, markerAdjustFactor, new MarkerAdjustSeekListener(this));
            addSwitch(list, R.string.detect_mouse_up_when_no_move, mouseUpWhenNoMove, new MouseUpNoMoveCheckListener(this));
            addSlider(list, R.string.detect_mouse_up_no_move_time, 2000, mouseUpNoMoveTime, new IntSliderRawBinderB(this));
            addSwitch(list, R.string.detect_startup_enhancement, startup, new StartupCheckListener(this));

            addTitle(list, R.string.sight_on_off_after_fire);
            // The second button is checked whenever bits 8..15 of the stored value are non-zero.
            RadioGroup afterFire = addRadioGroup(list, new int[]{R.id.sight_on_off_after_fire_weapon_shotgun, R.id.sight_on_off_after_fire_weapon_user},
                    new int[]{R.string.sight_on_off_after_fire_weapon_shotgun, R.string.sight_on_off_after_fire_weapon_user},
                    ((sightOnOffAfterFire >> 8) & 0xFF) == 0 ? 0 : 1);
            afterFire.setOnCheckedChangeListener(new AfterFireWeaponRadioListener(this));
            TextView selectWeapon = addTitle(list, R.string.select_weapon);
            // The title shows how many weapons are chosen, e.g. "(3)".
            selectWeapon.setText(context.getString(R.string.select_weapon) + "(" + (sightOnOffWeapons == null ? 0 : sightOnOffWeapons.length) + ")");
            selectWeapon.setTextColor(context.getResources().getColor(R.color.colorAccent));
            // The chooser gets the title so it can show a new count, and it gets the radio group.
            selectWeapon.setOnClickListener(new SightWeaponChooseClickListener(this, selectWeapon, afterFire));

            addSwitch(list, R.string.detect_auto_mouse_resolution, autoMouseResolution, new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean checked) {
                    autoMouseResolution = checked;
                }
            });
            // A one-element array, not an int, so all six listeners share one mutable value.
            int[] minResolution = {400};
            // Same order as scopes below, so index i pairs a scope with its stored value and its
            // listener.
            RatioSliderView.RatioCallback[] resolutionListeners = {
                    new MouseResolutionSeek1Listener(this, minResolution, RESOLUTION_SCALE),
                    new MouseResolutionSeek2Listener(this, minResolution, RESOLUTION_SCALE),
                    new MouseResolutionSeek3Listener(this, minResolution, RESOLUTION_SCALE),
                    new MouseResolutionSeek4Listener(this, minResolution, RESOLUTION_SCALE),
                    new MouseResolutionSeek6Listener(this, minResolution, RESOLUTION_SCALE),
                    new MouseResolutionSeek8Listener(this, minResolution, RESOLUTION_SCALE)};
            int[] scopes = {1, 2, 3, 4, 6, 8};
            for (int i = 0; i < scopes.length; i++) {
                // Shown in hundreds by integer division, e.g. 1650 shows at 16; the top position
                // 64 stands for 6400.
                addSlider(list, context.getString(R.string.detect_auto_mouse_resolution_scope, scopes[i]), 64,
                        autoMouseResolutionValues[i] / RESOLUTION_SCALE, resolutionListeners[i]);
            }
        }

        // Everything from here on is built whether or not the detector is ready.
        addSlider(list, R.string.detect_rate, 90, Math.round((detectRate - 1f) * 10f), new FractionSliderBinderB(this));
        addSwitch(list, R.string.weapon_vibrate, weaponVibrate, new WeaponVibrateCheckListener(this));
        addSwitch(list, R.string.accessory_vibrate, accessoryVibrate, new AccessoryVibrateCheckListener(this));
        addSlider(list, R.string.vibrate_intensity, 9, vibrateIntensity - 1, new VibrateSeekListener(this));

        // mini info: the master switch greys out the items below it
        LinearLayout miniInfoItems = new LinearLayout(context);
        miniInfoItems.setOrientation(LinearLayout.VERTICAL);
        // The master switch is added before the container, so it sits above the items it controls.
        addSwitch(list, R.string.mini_info, showMiniInfo, new SwitchVisibilityBinder(this, miniInfoItems));
        list.addView(miniInfoItems);
        addCheck(miniInfoItems, R.string.mini_info_fps, miniInfoFps, new CheckFlagBinderD(this));
        addCheck(miniInfoItems, R.string.mini_info_apm, miniInfoApm, new CheckFlagBinderE(this));
        // Both boxes are created with no listener first, because each box's listener needs the
        // other box.
        CheckBox batteryTemp = addCheck(miniInfoItems, R.string.mini_info_battery_temp, miniInfoBatteryTemp, null);
        CheckBox cpuTemp = addCheck(miniInfoItems, R.string.mini_info_cpu_temp, miniInfoCpuTemp, null);
        batteryTemp.setOnCheckedChangeListener(new ExclusiveCheckBinderA(this, cpuTemp));
        cpuTemp.setOnCheckedChangeListener(new ExclusiveCheckBinderB(this, batteryTemp));
        addCheck(miniInfoItems, R.string.mini_info_weapon_name, miniInfoWeaponName, new CheckFlagBinderH(this));
        addCheck(miniInfoItems, R.string.mini_info_sight_status, miniInfoSightStatus, new CheckFlagBinderF(this));
        addCheck(miniInfoItems, R.string.mini_info_accessory_name, miniInfoAccessoryName, new CheckFlagBinderJ(this));
        addCheck(miniInfoItems, R.string.mini_info_figure_status, miniInfoFigureStatus, new CheckFlagBinderI(this));
        addCheck(miniInfoItems, R.string.mini_info_intensity, miniInfoIntensity, new CheckFlagBinderG(this));
        addCheck(miniInfoItems, R.string.mini_info_detector_status, miniInfoDetectorStatus, new CheckFlagBinderC(this));
        addCheck(miniInfoItems, R.string.mini_info_auto_click_status, miniInfoAutoClickStatus, new CheckFlagBinderB(this));
        addCheck(miniInfoItems, R.string.mini_info_bag_region_mode2, miniInfoBagRegionMode2, new CheckFlagBinderA(this));
        addSwitch(miniInfoItems, R.string.mini_info_fixed, miniInfoFixed, new SwitchFlagBinderD(this));
        // Greys the items to match the stored master switch; the switch listener only sees later
        // changes.
        setMiniInfoEnabled(miniInfoItems, showMiniInfo);

        // Built with no parent so its slider exists before the switch listener that needs it; its
        // row is added below the switch afterwards.
        RatioSliderView sightChooserAlphaSlider = addSlider(null, R.string.sight_chooser_alpha, 255, sightChooserAlpha, new IntSliderRawBinderC(this));
        addSwitch(list, R.string.sight_chooser, sightChooser, new SwitchCallbackBinder(this, sightChooserAlphaSlider));
        list.addView(sightChooserAlphaSlider.root);
        sightChooserAlphaSlider.setControlsEnabled(sightChooser);

        // crosshair
        addSwitch(list, R.string.crosshairs, crosshairsEnabled, new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean checked) {
                crosshairsEnabled = checked;
            }
        });
        // The preview starts from the stored style, size and colour and is handed to the style,
        // size and colour listeners.
        CrossHairsView preview = new CrossHairsView(context);
        int previewSize = context.getResources().getDimensionPixelSize(R.dimen.crosshairs_preview_size);
        list.addView(preview, new LinearLayout.LayoutParams(previewSize, previewSize));
        preview.update(crosshairsStyle, crosshairsSize, crosshairsColor);
        RadioGroup style = addRadioGroup(list, new int[]{R.id.crosshairs_style_circle, R.id.crosshairs_style_line, R.id.crosshairs_style_arc},
                new int[]{R.string.crosshairs_style_circle, R.string.crosshairs_style_line, R.string.crosshairs_style_arc}, crosshairsStyle);
        style.setOnCheckedChangeListener(new CrosshairsStyleRadioListener(this, preview));
        addSlider(list, R.string.crosshairs_size, 80, Math.round((crosshairsSize - 2f) * 10f), new CrosshairsSizeSeekListener(this, preview));
        LinearLayout colors = new LinearLayout(context);
        list.addView(colors);
        // One swatch per colour, each half the preview's size, with a marker shown only on the
        // stored colour.
        for (int i = 0; i < CROSSHAIRS_COLORS.length; i++) {
            RelativeLayout swatch = new RelativeLayout(context);
            swatch.setBackgroundColor(CROSSHAIRS_COLORS[i]);
            View marker = new View(context);
            marker.setBackgroundResource(R.drawable.crosshairs_color_marker);
            marker.setVisibility(CROSSHAIRS_COLORS[i] == crosshairsColor ? View.VISIBLE : View.INVISIBLE);
            swatch.addView(marker, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(previewSize / 2, previewSize / 2);
            swatchParams.setMarginEnd(padding);
            colors.addView(swatch, swatchParams);
            // The listener gets the whole colours row, together with the colour list and its own
            // index.
            swatch.setOnClickListener(new CrosshairsColorClickListener(this, CROSSHAIRS_COLORS, i, preview, colors));
        }
        addSlider(list, R.string.crosshairs_x, 100, crosshairsX + 50, new OffsetSliderBinderB(this));
        addSlider(list, R.string.crosshairs_y, 100, crosshairsY + 50, new OffsetSliderBinderA(this));
        addSwitch(list, R.string.crosshairs_auto, crosshairsAuto, new SwitchFlagBinderH(this));

        addSwitch(list, R.string.simulator_quick_pause, simulatorQuickPause, new SwitchFlagBinderF(this));

        // game sensitivity: the user levels show only in user mode
        addTitle(list, R.string.game_sensitivity);
        // The radio button is checked inside addRadioGroup, before the listener below is attached.
        RadioGroup sensitivityMode = addRadioGroup(list, new int[]{R.id.game_sensitivity_global_medium, R.id.game_sensitivity_global_user},
                new int[]{R.string.game_sensitivity_global_medium, R.string.game_sensitivity_global_user}, gameSensitivityGlobalMode == 1 ? 1 : 0);
        LinearLayout userLevels = new LinearLayout(context);
        userLevels.setOrientation(LinearLayout.VERTICAL);
        list.addView(userLevels);
        // Seven listeners, one per user level; the labels count from 1.
        RatioSliderView.RatioCallback[] levelListeners = {new IndexSliderBinderZero(this), new IndexSliderBinderOne(this),
                new IndexSliderBinderTwo(this), new IndexSliderBinderThree(this), new IndexSliderBinderFour(this),
                new IndexSliderBinderFive(this), new IndexSliderBinderSix(this)};
        for (int i = 0; i < levelListeners.length; i++) {
            addSlider(userLevels, context.getString(R.string.game_sensitivity_level, i + 1), 100, gameSensitivityGlobalUser[i], levelListeners[i]);
        }
        SensitivityModeListener modeListener = new SensitivityModeListener(this, userLevels);
        sensitivityMode.setOnCheckedChangeListener(modeListener);
        // Calls the listener once by hand with the checked id, because that check happened before
        // the listener existed.
        modeListener.onCheckedChanged(sensitivityMode, sensitivityMode.getCheckedRadioButtonId());
        addSwitch(list, R.string.separate_intensity, separateIntensity, new SwitchFlagBinderG(this));

        // A null Cancel listener only dismisses the dialog; the edited fields are overwritten on
        // the next load.
        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.detect_settings)
                .setView(scrollView)
                .setPositiveButton(R.string.save, new SaveClickListener(this, WeaponDetectorClient.getInstance(), DialogManager.getInstance()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The window is styled only when the dialog has one.
        Window window = dialog.getWindow();
        if (window != null) {
            DialogStyler.styleWindow(window);
        }
        // Runs on show, when the dialog's buttons exist.
        dialog.setOnShowListener(new DialogButtonColorizer(this, dialog));
        AppUtils.show(dialog);
    }

    /**
     * Reads every value from where SaveClickListener stores it.
     */
    private void load() {
        // Both package fields take the same game; they differ only in which values they key.
        gamePackage = GameConfig.getInstance().author;
        targetPackage = gamePackage;
        SharedPreferences prefs = GameSettings.getInstance().preferences;

        // These columns are read straight from the game's database row, with a default when the
        // row or value is missing.
        sensitivity = readGameValue("sensitivity", gamePackage, 1000);
        sightFigureSensitivity = readGameValue("sightFigureSensitivity", gamePackage, 50);
        gamePackage2 = readGameValue("gamePackage2", gamePackage, 100);
        handMoveFactor = readGameValue("handMoveFactor", gamePackage, 0);
        markerAdjustFactor = readGameValue("markerAdjustFactor", gamePackage, 100);
        detectShape = readGameValue("detectShape", gamePackage, 0) != 0;
        sightOnByLongPress = GameSettings.isSightOnByLongPress(gamePackage);
        autoWeaponCanAutoClick = GameSettings.isAutoWeaponCanAutoClick(gamePackage);
        showMarkers = GameSettings.isShowMarkers(gamePackage);
        autoResetAccessoryStatus = GameSettings.isAutoResetAccessoryStatus(gamePackage);
        stopAssistOnSightOff = GameSettings.isStopAssistOnSightOff(gamePackage);
        mouseUpWhenNoMove = GameSettings.isMouseUpWhenNoMove(gamePackage);
        mouseUpNoMoveTime = GameSettings.getMouseUpNoMoveTime(gamePackage);
        bagRegionMode2 = GameSettings.isBagRegionMode2(gamePackage);
        detectMode2 = GameSettings.isDetectMode2(gamePackage);
        startup = GameSettings.isStartupEnhancement(gamePackage);
        sightOnOffAfterFire = GameSettings.getFireOptimize(gamePackage);
        sightOnOffWeapons = GameSettings.getFireOptimizedWeapons(gamePackage);
        autoMouseResolution = GameSettings.isAutoResolution(gamePackage);
        // The stored levels are copied into a fixed six-slot array; longer input is cut to six,
        // and shorter input leaves zeros.
        autoMouseResolutionValues = new int[6];
        int[] levels = GameSettings.getAutoResolutionLevels(gamePackage);
        System.arraycopy(levels, 0, autoMouseResolutionValues, 0, Math.min(levels.length, 6));

        // Keys in the shared preferences are global, not per game, so every game shows the same
        // values for them.
        detectRate = prefs.getFloat("detect_rate", WeaponDetector.DEFAULT_DETECT_RATE);
        weaponVibrate = prefs.getBoolean("weapon_vibrate", false);
        accessoryVibrate = prefs.getBoolean("accessory_vibrate", false);
        vibrateIntensity = prefs.getInt("vibrate_intensity", 1);

        // The master switch tests bit 0x200 of the game's database flags, the same test
        // showGameOverlays uses.
        showMiniInfo = (SettingsDatabase.getInstance().getFlags(gamePackage) & 0x200) != 0;
        miniInfoFps = GameSettings.hasFlag(64, gamePackage);
        miniInfoApm = GameSettings.hasFlag(128, gamePackage);
        miniInfoCpuTemp = GameSettings.hasFlag(1, gamePackage);
        miniInfoBatteryTemp = GameSettings.hasFlag(256, gamePackage);
        miniInfoWeaponName = GameSettings.hasFlag(2, gamePackage);
        miniInfoSightStatus = GameSettings.hasFlag(4, gamePackage);
        miniInfoAccessoryName = GameSettings.hasFlag(1024, gamePackage);
        miniInfoFigureStatus = GameSettings.hasFlag(8, gamePackage);
        miniInfoIntensity = GameSettings.hasFlag(16, gamePackage);
        miniInfoDetectorStatus = GameSettings.hasFlag(2048, gamePackage);
        miniInfoAutoClickStatus = GameSettings.hasFlag(4096, gamePackage);
        miniInfoBagRegionMode2 = GameSettings.hasFlag(8192, gamePackage);
        miniInfoFixed = GameSettings.hasFlag(32, gamePackage);

        sightChooser = prefs.getBoolean("sight_chooser", false);
        sightChooserAlpha = prefs.getInt("sight_chooser_alpha", 128);
        crosshairsEnabled = GameSettings.isShowCrosshairs(gamePackage);
        crosshairsStyle = prefs.getInt("crosshairs_style", 0);
        crosshairsColor = prefs.getInt("crosshairs_color", CROSSHAIRS_COLORS[0]);
        crosshairsSize = prefs.getFloat("crosshairs_size", 2f);
        crosshairsX = GameSettings.getCrosshairsX(targetPackage);
        crosshairsY = GameSettings.getCrosshairsY(targetPackage);
        crosshairsAuto = prefs.getBoolean("crosshairs_auto", false);
        simulatorQuickPause = readGameValue("simulatorQuickPause", targetPackage, 0) != 0;
        gameSensitivityGlobalMode = GameSettings.getGlobalSensitivity(targetPackage);
        // Same fixed-size copy as the resolutions, with seven slots.
        gameSensitivityGlobalUser = new int[7];
        int[] user = GameSettings.getUserSensitivity(targetPackage);
        System.arraycopy(user, 0, gameSensitivityGlobalUser, 0, Math.min(user.length, 7));
        separateIntensity = GameSettings.isSeparateIntensity(targetPackage);
    }

    /**
     * A value of the game's row that no GameSettings getter reads; the default when the game has
     * no row yet.
     */
    private static int readGameValue(String column, String game, int defaultValue) {
        int result = defaultValue;
        // The game name is a bound argument of the query on the game table.
        Cursor c = SettingsDatabase.getInstance().getReadableDatabase().query("game", new String[]{column}, "gameName = ?",
                new String[]{game}, null, null, null);
        if (c != null) {
            // Only the first matching row is read; a missing row or a NULL column keeps the
            // default.
            if (c.moveToFirst() && !c.isNull(0)) {
                result = c.getInt(0);
            }
            // The cursor is closed whether or not a value was read.
            c.close();
        }
        return result;
    }

    private TextView addTitle(LinearLayout parent, int titleRes) {
        TextView title = new TextView(host.context);
        title.setText(titleRes);
        parent.addView(title);
        return title;
    }

    private void addSwitch(LinearLayout parent, int titleRes, boolean checked, SwitchButton.OnCheckedChangeListener listener) {
        LinearLayout row = new LinearLayout(host.context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(host.context);
        title.setText(titleRes);
        // A zero width with weight 1 lets the title fill the row and pushes the switch to the end.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        SwitchButton switchButton = new SwitchButton(host.context);
        // The state is set before the listener is attached, so the initial value does not reach
        // the listener.
        switchButton.setChecked(checked);
        switchButton.setOnCheckedChangeListener(listener);
        row.addView(switchButton);
        parent.addView(row);
    }

    private CheckBox addCheck(LinearLayout parent, int titleRes, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox checkBox = new CheckBox(host.context);
        checkBox.setText(titleRes);
        // The same order as in addSwitch; a null listener is allowed and is set later by the
        // caller.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(listener);
        parent.addView(checkBox);
        return checkBox;
    }

    private RadioGroup addRadioGroup(LinearLayout parent, int[] ids, int[] titles, int checkedIndex) {
        RadioGroup group = new RadioGroup(host.context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < ids.length; i++) {
            RadioButton button = new RadioButton(host.context);
            button.setId(ids[i]);
            button.setText(titles[i]);
            group.addView(button);
        }
        // The index is clamped into the button range, so 5 with three buttons checks the last one
        // and −1 checks the first.
        group.check(ids[Math.max(0, Math.min(checkedIndex, ids.length - 1))]);
        parent.addView(group);
        return group;
    }

    private RatioSliderView addSlider(LinearLayout parent, int titleRes, int max, int value, RatioSliderView.RatioCallback callback) {
        return addSlider(parent, host.context.getString(titleRes), max, value, callback);
    }

    /**
     * A slider row from 0 to max; a null parent leaves adding the row to the caller.
     */
    private RatioSliderView addSlider(LinearLayout parent, String title, int max, int value, RatioSliderView.RatioCallback callback) {
        // Inflated without attaching, which also works for the null parent of the alpha slider.
        View row = LayoutInflater.from(host.context).inflate(R.layout.ratio_slider_row, parent, false);
        // Out-of-range values are clamped to 0..max; for example, crosshairsX 80 becomes 130 and
        // shows at 100.
        RatioSliderView slider = new RatioSliderView(row, 0, max, Math.max(0, Math.min(value, max)), 0, callback);
        slider.setLabel(title);
        if (parent != null) {
            parent.addView(row);
        }
        return slider;
    }
}
