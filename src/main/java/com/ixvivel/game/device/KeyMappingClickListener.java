/*
 * Starts key mapping in one of two ways, chosen by mode. Mode 0 captures a key from the connected
 * PC keyboard; any other mode starts the mouse mapping flow through the activity. Keyboard capture
 * requires KeyMapStore to be connected. It then sends the capture command, routes captured keys to
 * the activity's handler and shows a non-cancelable waiting dialog that is kept on the activity.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.miracletek.game.R;
import com.ixvivel.game.util.KeyMapStore;

public final class KeyMappingClickListener implements View.OnClickListener {
    public final int mode;
    public final MouseSettingsActivity activity;

    public KeyMappingClickListener(MouseSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MouseSettingsActivity activity = this.activity;
        switch (mode) {
            case 0: { // 通过键盘捕获键值设置键盘映射
                KeyMapStore client = KeyMapStore.getInstance();
                // When nothing is connected, only an informational dialog is shown and no command
                // is sent.
                if (!client.connected) {
                    final AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.mouse_connect_pc_first)
                            .setPositiveButton(android.R.string.ok, null)
                            .create();
                    dialog.show();
                } else {
                    // The command is sent and the listener installed before the waiting dialog is
                    // created and shown.
                    client.sendCommand(true, false, false, false);
                    client.listener = activity.keyCaptured;
                    activity.waitingDialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.mouse_key_mapping_input_by_keyboard_waiting)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .setOnDismissListener(new KeyMappingDismissListener(client))
                            .create();
                    final View progressbar = LayoutInflater.from(activity).inflate(R.layout.progressbar, null);
                    if (activity.waitingDialog.getWindow() != null) {
                        activity.waitingDialog.setView(progressbar, 50, 25, 50, 0);
                    }
                    activity.waitingDialog.show();
                }
                break;
            }
            default: {
                activity.startMouseMapping(true, false);
                break;
            }
        }
    }
}
