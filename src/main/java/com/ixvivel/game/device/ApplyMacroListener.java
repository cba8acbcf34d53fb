/*
 * Applies a saved macro to the macro editor when its dialog button is clicked. A locked macro with
 * a bound address is refused with a warning unless the device state for that address exists, is
 * connected and is not unbound. Otherwise the macro data is parsed, and a failed or empty parse
 * shows an error toast and leaves the editor untouched. On success the editor's mouse config is
 * replaced, the title, list and modified flag are updated, and the parent adapter's dialog is
 * dismissed.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;

import app.crosshair.settings.DialogButtonColorizer;
import app.crosshair.settings.MapConfig;
import toast.DialogHelper;

public final class ApplyMacroListener implements android.content.DialogInterface.OnClickListener {
    public final ApplyMacroClickListener parent;

    public ApplyMacroListener(ApplyMacroClickListener parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MouseMacroActivity activity = parent.adapter.activity;
        // a locked macro bound to a device may only be applied while that device is connected
        if (parent.macro.locked == 1 && !TextUtils.isEmpty(parent.macro.boundAddress)) {
            Device device = Device.getInstance();
            Device.DeviceState state = device.findStateByAddress(parent.macro.boundAddress);

            // Any one of three cases blocks applying: no state for the address, the state's id not
            // connected, or the state marked unbound.
            if (state == null
                    || !device.isConnected(state.id)
                    || state.unbound) {
                final AlertDialog dialog2 = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(R.string.apply_with_bound_address_warning)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                // getWindow can return null, so the dim flag is cleared only when a window exists.
                Window window = dialog2.getWindow();
                if (window != null)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog2.setOnShowListener(new DialogButtonColorizer(activity, dialog2));
                dialog2.show();
                return;
            }
        }

        MouseConfig mouseConfig2 = null;
        if (parent.macro.data != null) //PARSE from macro
            mouseConfig2 = GameConfig.parseKeyEntry(parent.macro.data, parent.macro.style);
        // A null parse result, or one with no axis mappings, counts as failure, so the current
        // config is not changed before this check passes.
        if (mouseConfig2 == null || mouseConfig2.axisMappings == null || mouseConfig2.axisMappings.size() <= 0) {
            Toast toast = DialogHelper.makeErrorToast(activity, activity.getString(R.string.apply_fail), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            return;
        }
        // Existing mappings are dropped rather than merged, and null entries from the parsed
        // config are skipped in the loop below.
        activity.mouseConfig.clearAxisMappings();
        activity.mouseConfig.deadzone = 0;
        activity.mouseConfig.mappingIndex = 2;
        activity.mouseConfig.cursorMode = mouseConfig2.cursorMode;
        for (int i = 0; i < mouseConfig2.axisMappings.size(); i++) {
            MapConfig mapConfig = mouseConfig2.axisMappings.get(i);
            if (mapConfig != null)
                activity.mouseConfig.addAxisMapping(mapConfig);
        }
        // deadzone ends up holding the macro's locked value, so a locked macro (locked == 1) gives
        // the title its lock mark and triggers the warning dialog below.
        activity.mouseConfig.deadzone = parent.macro.locked;

        //update title for lock display
        activity.setTitle(activity.getString(R.string.mouse_macro_edit) + (activity.mouseConfig.deadzone == 1 ? "\uD83D\uDD12" : ""));
        activity.recyclerView.getAdapter().notifyDataSetChanged();

        activity.modified = true;
        if (activity.mouseConfig.deadzone == 1) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.macro_locked_warning)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
        }
        Toast toast = DialogHelper.makeToast(activity, activity.getString(R.string.apply_success), true);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();

        parent.adapter.dialog.dismiss();
    }
}
