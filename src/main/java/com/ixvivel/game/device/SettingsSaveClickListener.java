/*
 * Handles a dialog button in one of two modes chosen by kind. Kind 0 compares the preset
 * listener's sensitivity, key and key-type arrays with those stored for a package. Each array that
 * differs is written as JSON under a key for that package and passed to the settings applier. Any
 * other kind reads an activation code and, when the user is logged in and no activation is
 * running, starts a background request with it. The keyboard is then hidden.
 */
package com.ixvivel.game.device;

import com.ixvivel.game.util.JsonConverter;

import com.ixvivel.game.util.StringUtils;

import toast.DialogHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.UrlBuilder;

public final class SettingsSaveClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final View.OnClickListener listener;
    public final Object first;
    public final Object second;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                DeviceFragment.DeviceAdapter.SettingsPresetListener presetListener = (DeviceFragment.DeviceAdapter.SettingsPresetListener) listener;
                GameSettings prefs = (GameSettings) first;
                String packageName = (String) second;
                boolean sensitivityChanged = false;
                // Arrays count as changed when their lengths differ or any element differs, the
                // same test Arrays.equals makes; equal arrays are neither written nor reapplied.
                int[] temp = prefs.getMouseUserSensitivity(packageName);
                if (temp.length != presetListener.sensitivity.length) {
                    sensitivityChanged = true;
                } else {
                    for (int i = 0; i < presetListener.sensitivity.length; ++i) {
                        if (presetListener.sensitivity[i] != temp[i]) {
                            sensitivityChanged = true;
                            break;
                        }
                    }
                }
                if (sensitivityChanged) {
                    // apply() updates the preferences in memory at once and writes them to disk in
                    // the background; the key is built from the prefix and the package name, so
                    // each package keeps its own values.
                    prefs.preferences.edit().putString(StringUtils.concat("mouse_user_sensitivity_", packageName), JsonConverter.toJson(presetListener.sensitivity)).apply();
                    presetListener.owner.owner.settingsApplier.setSensitivity(presetListener.sensitivity);
                    // Only a sensitivity change triggers refresh; key and key-type changes are
                    // passed to the applier without it.
                    presetListener.owner.owner.settingsApplier.refresh();
                }
                boolean keyChanged = false;
                // temp is reused, but each comparison reads a fresh stored array from prefs.
                temp = prefs.getMouseUserKey(packageName);
                if (temp.length != presetListener.keys.length) {
                    keyChanged = true;
                } else {
                    for (int i = 0; i < presetListener.keys.length; ++i) {
                        if (presetListener.keys[i] != temp[i]) {
                            keyChanged = true;
                            break;
                        }
                    }
                }
                if (keyChanged) {
                    prefs.preferences.edit().putString(StringUtils.concat("mouse_user_key_", packageName), JsonConverter.toJson(presetListener.keys)).apply();
                    presetListener.owner.owner.settingsApplier.setKeys(presetListener.keys);
                }
                boolean keyTypeChanged = false;
                temp = prefs.getMouseUserKeyType(packageName);
                if (temp.length != presetListener.keyTypes.length) {
                    keyTypeChanged = true;
                } else {
                    for (int i = 0; i < presetListener.keyTypes.length; ++i) {
                        if (presetListener.keyTypes[i] != temp[i]) {
                            keyTypeChanged = true;
                            break;
                        }
                    }
                }
                if (keyTypeChanged) {
                    prefs.preferences.edit().putString(StringUtils.concat("mouse_user_key_type_", packageName), JsonConverter.toJson(presetListener.keyTypes)).apply();
                    presetListener.owner.owner.settingsApplier.setKeyTypes(presetListener.keyTypes);
                }
                break;
            default:
                DeviceFragment.DeviceAdapter.ActivateListener activateListener = (DeviceFragment.DeviceAdapter.ActivateListener) listener;
                EditText input = (EditText) first;
                AccountManager acctMgr = (AccountManager) second;
                // The code is trimmed, so a code made only of spaces shows the warning toast.
                String text = input.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast toast = DialogHelper.makeErrorToast(activateListener.owner.owner.activity, activateListener.owner.owner.getString(R.string.pc_game_input_activate_code_warning), true);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else {
                    final FragmentActivity act = activateListener.owner.owner.activity;
                    // When the user is not logged in, or an activation is already running, the
                    // click does nothing except hide the keyboard, so a second request is not
                    // started while one is under way.
                    if (acctMgr.isLoggedIn() && !acctMgr.activating) {
                        // The task runs on the shared thread pool rather than the serial executor.
                        // The trimmed code is appended as the code parameter, and the session id
                        // is passed as a cookie header string.
                        new AccountManager.ActivateTask(act, acctMgr).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://www.maker.example/game/member/activate_pc_game.php" + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel()) + "&code=" + text, "Cookie: PHPSESSID=" + acctMgr.sessionId);
                    }
                }
                input.clearFocus();
                InputMethodManager imdManager = (InputMethodManager) activateListener.owner.owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imdManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                break;
        }
    }

    /**
     * The argument order differs from the field order: kind comes last.
     */
    public SettingsSaveClickListener(View.OnClickListener listener, Object first, Object second, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.first = first;
        this.second = second;
    }
}
