package app.crosshair.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import toast.DialogHelper;

import com.ixvivel.game.device.CrossHairsView;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.SessionState;
import com.ixvivel.input.api.WeaponConfig;
import com.miracletek.game.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import common.AppUtils;
import config.CaptureMode;
import settings.CalibrateWindow;
import settings.WeaponPreset;
import ui.DialogStyler;

/**
 * Keeps the floating window: the settings panel, the import and interactive panels, the
 * calibration overlays, and the dialogs shown over them. Panels are built with the detector's
 * context.
 */
public final class DialogManager {

    private static DialogManager instance;

    /**
     * True while the floating window is shown.
     */
    public boolean overlayEnabled = false;

    public IntensitySettings settingsView;
    public IntensityImportView importView;
    public JoystickPropertyView joystickView;
    public InteractiveImportView interactiveView;
    public WindowManager.LayoutParams interactiveParams;

    public OverlayView overlayView;
    public WindowManager.LayoutParams layoutParams;
    public OverlayView previewOverlay;

    /**
     * Drag handler of the mini-info window and the view it is set on.
     */
    public MiniInfoDragListener callback;
    public View listener;

    /**
     * Over the game in front: the crosshair and the mini info, with the mini info's place.
     */
    public CrossHairsView crosshairsView;
    public MiniInfoView miniInfoView;
    private final WindowManager.LayoutParams miniInfoParams = panelParams(0);

    /**
     * Every view added through addFloatView, with the params it was added with.
     */
    private final Map<View, WindowManager.LayoutParams> floatViews = new LinkedHashMap<>();

    /**
     * The profile whose joystick mapping the joystick panel edits, with all its mappings.
     */
    private WeaponPreset joystickPreset;
    private boolean joystickReceiverRegistered = false;

    /**
     * The joystick panel's OK: the mapping it edited in place is saved with its profile and sent
     * to the device again. After Cancel the session's mouseConfig is null and nothing is saved.
     */
    public final BroadcastReceiver joystickResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SessionState session = SessionState.getInstance();
            if (joystickPreset != null && joystickPreset.mappings.contains(session.mouseConfig)) {
                SettingsDatabase.getInstance().insertPreset(joystickPreset);
                GameConfig.getInstance().updateKeyBinding(context, session.deviceId);
            }
            joystickPreset = null;
        }
    };

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public static int getOverlayType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    private static WindowManager windowManager(View view) {
        return (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private static WindowManager.LayoutParams panelParams(int flags) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.flags = flags;
        params.type = getOverlayType();
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    public void addFloatView(View view, WindowManager.LayoutParams params) {
        windowManager(view).addView(view, params);
        floatViews.put(view, params);
    }

    public void removeFloatView(View view) {
        if (floatViews.remove(view) != null) {
            windowManager(view).removeView(view);
        }
    }

    /**
     * Re-applies the stored params of every shown view, e.g. after a move or a rotation.
     */
    public void refreshFloatViews() {
        for (Map.Entry<View, WindowManager.LayoutParams> entry : floatViews.entrySet()) {
            if (entry.getKey().isAttachedToWindow()) {
                windowManager(entry.getKey()).updateViewLayout(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Shows the floating window: the settings panel, or the import list in its place.
     */
    public void show(boolean settings, boolean importList) {
        Context context = WeaponDetectorClient.getInstance().context;
        overlayEnabled = true;
        if (settingsView == null) {
            settingsView = new IntensitySettings(context);
            addFloatView(settingsView, panelParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
            // an empty window that tells the floating views about rotations
            WindowManager.LayoutParams params = panelParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            params.width = 1;
            params.height = 1;
            addFloatView(new OrientationAwareView(context), params);
            remindBagMode(context);
        }
        setSettingsVisible(settings);
        if (importList && importView == null) {
            importView = new IntensityImportView(context);
            addFloatView(importView, panelParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
            setBusy(true);
        }
        refreshFloatViews();
    }

    /**
     * A game in bag mode needs its bag regions calibrated; the reminder shows until the user asks
     * not to be reminded again.
     */
    private void remindBagMode(Context context) {
        if (!CaptureMode.isBagMode(WeaponDetectorClient.getInstance().getCaptureMode())
                || !GameSettings.getInstance().preferences.getBoolean("bag_mode_remind", true)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setMessage(R.string.bag_mode_remind)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.bag_mode_remind_never, new BagModeReminderListener())
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            DialogStyler.styleWindow(window);
        }
        AppUtils.show(dialog);
    }

    /**
     * Opens the calibration window in the settings panel's place.
     */
    public void showCalibration() {
        Context context = WeaponDetectorClient.getInstance().context;
        setBusy(true);
        addFloatView(new CalibrateWindow(context), panelParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
    }

    /**
     * Opens the joystick panel on the joystick mapping of the current game's profile of a
     * connected device; a message when there is none.
     */
    public void showJoystickProperty() {
        if (joystickView != null) {
            return;
        }
        Context context = WeaponDetectorClient.getInstance().context;
        Device device = Device.getInstance();
        SettingsDatabase db = SettingsDatabase.getInstance();
        String game = GameConfig.getInstance().author;
        for (Object item : device.filterDevices(2, false)) {
            Device.DeviceState state = (Device.DeviceState) item;
            int profile = db.findProfileIndex(state.key, state.address, game);
            List<MouseConfig> mappings = db.getMappings(profile);
            for (MouseConfig mapping : mappings) {
                if ("JOYSTICK".equalsIgnoreCase(mapping.mode)) {
                    joystickPreset = new WeaponPreset();
                    joystickPreset.packageName = game;
                    joystickPreset.configId = profile;
                    joystickPreset.mappings.addAll(mappings);
                    SessionState session = SessionState.getInstance();
                    session.deviceId = state.id;
                    session.mouseConfig = mapping;
                    if (!joystickReceiverRegistered) {
                        context.registerReceiver(joystickResultReceiver,
                                new IntentFilter("com.ixvivel.game.floatview.FloatViewPropertyJoystick.result"));
                        joystickReceiverRegistered = true;
                    }
                    joystickView = new JoystickPropertyView(context);
                    addFloatView(joystickView, panelParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
                    return;
                }
            }
        }
        showMessage(context, context.getString(R.string.joystick_none), false);
    }

    public void setSettingsVisible(boolean visible) {
        if (settingsView != null) {
            settingsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * While a panel such as the import list is busy in its place, the settings panel is hidden.
     */
    public void setBusy(boolean busy) {
        setSettingsVisible(!busy);
    }

    /**
     * Removes the calibration previews.
     */
    public void reset() {
        if (previewOverlay != null) {
            removeFloatView(previewOverlay);
            previewOverlay = null;
        }
        if (overlayView != null) {
            removeFloatView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Lets the settings panel and the views over the game read the stored values again.
     */
    public void restart() {
        if (settingsView != null) {
            settingsView.refreshWeaponValues();
            settingsView.updateTitle();
        }
        showGameOverlays();
    }

    /**
     * Over the game in front, as the detect settings keep them for it: the crosshair at the
     * screen's centre moved by its offset, and the mini info, which can be dragged unless its
     * position is fixed. Without a game in front neither shows.
     */
    public void showGameOverlays() {
        if (crosshairsView != null) {
            removeFloatView(crosshairsView);
            crosshairsView = null;
        }
        if (miniInfoView != null) {
            removeFloatView(miniInfoView);
            miniInfoView = null;
        }
        Context context = InputClient.getInstance().context;
        String game = InputClient.getInstance().topPackage;
        if (context == null || TextUtils.isEmpty(game)) {
            return;
        }
        if (GameSettings.isShowCrosshairs(game)) {
            SharedPreferences prefs = GameSettings.getInstance().preferences;
            crosshairsView = new CrossHairsView(context);
            crosshairsView.update(prefs.getInt("crosshairs_style", 0), prefs.getFloat("crosshairs_size", 2f),
                    prefs.getInt("crosshairs_color", DetectSettingsButtonListener.CROSSHAIRS_COLORS[0]));
            WindowManager.LayoutParams params = panelParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            params.gravity = Gravity.CENTER;
            params.width = context.getResources().getDimensionPixelSize(R.dimen.crosshairs_preview_size);
            params.height = params.width;
            params.x = GameSettings.getCrosshairsX(game);
            params.y = GameSettings.getCrosshairsY(game);
            addFloatView(crosshairsView, params);
        }
        if ((SettingsDatabase.getInstance().getFlags(game) & 0x200) != 0) {
            miniInfoView = new MiniInfoView(context, game);
            miniInfoParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (GameSettings.hasFlag(32, game)) {
                miniInfoParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            } else {
                callback = new MiniInfoDragListener() {
                    private float downX, downY;
                    private int startX, startY;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downX = event.getRawX();
                            downY = event.getRawY();
                            startX = miniInfoParams.x;
                            startY = miniInfoParams.y;
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            miniInfoParams.x = startX + Math.round(event.getRawX() - downX);
                            miniInfoParams.y = startY + Math.round(event.getRawY() - downY);
                            refreshFloatViews();
                        }
                        return true;
                    }
                };
                listener = miniInfoView;
                listener.setOnTouchListener(callback);
            }
            addFloatView(miniInfoView, miniInfoParams);
        }
    }

    /**
     * Closes the floating window with all its panels; the views over the game stay.
     */
    public void dismiss() {
        for (View view : new ArrayList<>(floatViews.keySet())) {
            if (view != crosshairsView && view != miniInfoView) {
                removeFloatView(view);
            }
        }
        settingsView = null;
        importView = null;
        joystickView = null;
        interactiveView = null;
        overlayView = null;
        previewOverlay = null;
        overlayEnabled = false;
    }

    public void unregister(MiniInfoDragListener callback) {
        if (listener != null && this.callback == callback) {
            listener.setOnTouchListener(null);
        }
    }

    public void showMessage(Context context, String message, boolean brief) {
        DialogHelper.makeToast(context, message, !brief).show();
    }

    /**
     * Marks a calibration rect; accessory rects and those of the special modes get their own
     * colours.
     */
    public void showRect(Context context, Rect rect, boolean accessory, boolean special) {
        if (previewOverlay == null) {
            previewOverlay = new OverlayView(context);
            WindowManager.LayoutParams params = panelParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            previewOverlay.setParams(params);
            addFloatView(previewOverlay, params);
        }
        previewOverlay.paint.setColor(accessory ? (special ? 0xFFFF9800 : 0xFF4CAF50) : 0xFFFFEB3B);
        previewOverlay.setPos(rect);
    }

    /**
     * Multi-choice list of weapons, ticked from selected. OK sends message 0 with the chosen ids.
     */
    public void showWeaponSelector(final WeaponConfig.WeaponInfo[] weaponInfos, List<Integer> selected, final Handler handler) {
        final String[] names = new String[weaponInfos.length];
        final boolean[] checked = new boolean[weaponInfos.length];
        for (int i = 0; i < weaponInfos.length; i++) {
            names[i] = weaponInfos[i].name;
            checked[i] = selected.contains(weaponInfos[i].id);
        }
        Context context = WeaponDetectorClient.getInstance().context;
        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Integer> ids = new ArrayList<>();
                        for (int i = 0; i < weaponInfos.length; i++) {
                            if (checked[i]) {
                                ids.add(weaponInfos[i].id);
                            }
                        }
                        handler.obtainMessage(0, ids).sendToTarget();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            DialogStyler.styleWindow(window);
        }
        AppUtils.show(dialog);
    }
}
