/*
 * Saves every field of the settings panel when the dialog button is pressed, then restarts the
 * overlay and the detector so they pick up the new values. Values for a single game go to
 * SettingsDatabase or GameSettings, keyed by gamePackage or targetPackage, while device-wide ones
 * go to shared preferences. Detector-related values are written only while the detector reports
 * ready, and everything else is saved either way. The method ends by stopping the detector client,
 * resetting and dismissing this dialog's manager, and starting the client again with its own
 * context.
 */
package app.crosshair.settings;

import android.content.DialogInterface;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.JsonConverter;

import storage.StorageHelper;

final class SaveClickListener implements android.content.DialogInterface.OnClickListener {
    private final DetectSettingsButtonListener panel;
    private final WeaponDetectorClient client;
    private final DialogManager windowManager;

    SaveClickListener(DetectSettingsButtonListener panel, WeaponDetectorClient client, DialogManager windowManager) {
        this.panel = panel;
        this.client = client;
        this.windowManager = windowManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GameSettings settings = GameSettings.getInstance();
        DialogManager windowMgr = DialogManager.getInstance();
        SettingsDatabase db = SettingsDatabase.getInstance();
        InputClient inputClient = InputClient.getInstance();

        // When the detector is not ready, this whole block is skipped and these settings keep
        // whatever was stored before.
        if (WeaponDetectorClient.getInstance().isReady()) {
            // The database stores booleans as 1 or 0, while the GameSettings setters below take
            // them directly.
            db.setSensitivity(panel.sensitivity, panel.gamePackage);
            db.setSightFigureSensitivity(panel.sightFigureSensitivity, panel.gamePackage);
            db.setGamePackage2(panel.gamePackage2, panel.gamePackage);
            db.setSightOnByLongPress(panel.sightOnByLongPress ? 1 : 0, panel.gamePackage);
            db.setAutoWeaponCanAutoClick(panel.autoWeaponCanAutoClick ? 1 : 0, panel.gamePackage);
            db.setShowMarkers(panel.showMarkers ? 1 : 0, panel.gamePackage);
            db.setHandMoveFactor(panel.handMoveFactor, panel.gamePackage);
            db.setMarkerAdjustFactor(panel.markerAdjustFactor, panel.gamePackage);
            db.setDetectShape(panel.detectShape ? 1 : 0, panel.gamePackage);

            GameSettings.setAutoResetAccessoryStatus(panel.gamePackage, panel.autoResetAccessoryStatus);
            GameSettings.setStopAssistOnSightOff(panel.gamePackage, panel.stopAssistOnSightOff);
            GameSettings.setMouseUpWhenNoMove(panel.gamePackage, panel.mouseUpWhenNoMove);
            GameSettings.setMouseUpNoMoveTime(panel.mouseUpNoMoveTime, panel.gamePackage);
            GameSettings.setBagRegionMode2(panel.gamePackage, panel.bagRegionMode2);
            GameSettings.setDetectMode2(panel.gamePackage, panel.detectMode2);
            GameSettings.setStartupEnhancement(panel.gamePackage, panel.startup);
            GameSettings.setFireOptimize(panel.sightOnOffAfterFire, panel.gamePackage);
            GameSettings.setFireOptimizedWeapons(panel.gamePackage, panel.sightOnOffWeapons);
            db.setAutoMouseResolution(panel.autoMouseResolution ? 1 : 0, panel.gamePackage);
            // The whole resolution array is saved as one JSON string, not as separate entries.
            db.setAutoMouseResolutionValues(panel.gamePackage,
                    JsonConverter.toJson(panel.autoMouseResolutionValues));
        }

        // These preferences apply to the whole device and are not keyed by package. The float
        // values go through a direct editor call.
        settings.preferences.edit().putFloat("detect_rate", panel.detectRate).apply();
        StorageHelper.putBoolean(settings.preferences, "weapon_vibrate", panel.weaponVibrate);
        StorageHelper.putBoolean(settings.preferences, "accessory_vibrate", panel.accessoryVibrate);
        StorageHelper.putInt(settings.preferences, "vibrate_intensity", panel.vibrateIntensity);

        // 0x200 marks the mini info display as enabled
        // Only bit 0x200 changes; e.g. flags 0x41 becomes 0x241 when shown and stays 0x41 when
        // hidden.
        int flags = db.getFlags(panel.gamePackage);
        db.setFlags(panel.showMiniInfo ? flags | 0x200 : flags & ~0x200, panel.gamePackage);

        // Each mini-info item owns its own power-of-two bit, and none of these values repeat, so
        // each item is set on or off without touching the others. Bit 32 is handled separately
        // below because changing it needs extra work.
        GameSettings.setFlag(64, panel.gamePackage, panel.miniInfoFps);
        GameSettings.setFlag(128, panel.gamePackage, panel.miniInfoApm);
        GameSettings.setFlag(1, panel.gamePackage, panel.miniInfoCpuTemp);
        GameSettings.setFlag(256, panel.gamePackage, panel.miniInfoBatteryTemp);
        GameSettings.setFlag(2, panel.gamePackage, panel.miniInfoWeaponName);
        GameSettings.setFlag(4, panel.gamePackage, panel.miniInfoSightStatus);
        GameSettings.setFlag(1024, panel.gamePackage, panel.miniInfoAccessoryName);
        GameSettings.setFlag(8, panel.gamePackage, panel.miniInfoFigureStatus);
        GameSettings.setFlag(16, panel.gamePackage, panel.miniInfoIntensity);
        GameSettings.setFlag(2048, panel.gamePackage, panel.miniInfoDetectorStatus);
        GameSettings.setFlag(4096, panel.gamePackage, panel.miniInfoAutoClickStatus);
        GameSettings.setFlag(8192, panel.gamePackage, panel.miniInfoBagRegionMode2);

        // The fixed-position bit is rewritten only when the option actually changes. In that case
        // any registered drag callback is unregistered and cleared along with its listener. An
        // unchanged option leaves the current callback in place.
        boolean fixed = GameSettings.hasFlag(32, panel.gamePackage);
        if (panel.miniInfoFixed != fixed) {
            GameSettings.setFlag(32, panel.gamePackage, panel.miniInfoFixed);
            MiniInfoDragListener callback = windowMgr.callback;
            if (callback != null) {
                windowMgr.unregister(callback);
                windowMgr.callback = null;
                windowMgr.listener = null;
            }
        }

        StorageHelper.putBoolean(settings.preferences, "sight_chooser", panel.sightChooser);
        StorageHelper.putInt(settings.preferences, "sight_chooser_alpha", panel.sightChooserAlpha);
        // Crosshair enablement is keyed by gamePackage, while the crosshair position and the
        // settings that follow are keyed by targetPackage.
        db.setCrosshairsEnabled(panel.crosshairsEnabled ? 1 : 0, panel.gamePackage);
        StorageHelper.putInt(settings.preferences, "crosshairs_style", panel.crosshairsStyle);
        StorageHelper.putInt(settings.preferences, "crosshairs_color", panel.crosshairsColor);
        settings.preferences.edit().putFloat("crosshairs_size", panel.crosshairsSize).apply();
        db.setCrosshairsX(panel.crosshairsX, panel.targetPackage);
        db.setCrosshairsY(panel.crosshairsY, panel.targetPackage);
        StorageHelper.putBoolean(settings.preferences, "crosshairs_auto", panel.crosshairsAuto);
        GameSettings.setSimulatorQuickPause(panel.targetPackage, panel.simulatorQuickPause);
        GameSettings.setGlobalSensitivity(panel.gameSensitivityGlobalMode, panel.targetPackage);
        GameSettings.setUserSensitivity(panel.targetPackage, panel.gameSensitivityGlobalUser);
        GameSettings.setSeparateIntensity(panel.targetPackage, panel.separateIntensity);

        // The overlay windows are reset and restarted and the input parameters are re-sent before
        // the detector stops. The detector starts again last, after this dialog's manager has been
        // reset and dismissed.
        windowMgr.reset();
        windowMgr.restart();
        inputClient.setParams();
        inputClient.setSimulatorParam(panel.targetPackage);
        client.stop();
        windowManager.reset();
        windowManager.dismiss();
        client.start(client.context);
    }
}
