/*
 * Handles the two buttons of the mouse settings screen that share this class. Mode 0 leaves the
 * screen through the activity's back handling. Every other mode opens a non-cancelable "save as"
 * dialog whose name field is prefilled from the selected config and handed to both the save and
 * cancel listeners. The keyboard for that field is raised by a runnable posted after the dialog is
 * shown.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.miracletek.game.R;


public final class BackOrSaveConfigClickListener implements View.OnClickListener {
    public final int mode;

    public final MouseSettingsActivity activity;

    public BackOrSaveConfigClickListener(MouseSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final MouseSettingsActivity activity = this.activity;
        // Only 0 is tested, so any other value, not just 1, takes the save path.
        switch (mode) {
            case 0: { // 返回按钮
                activity.onBackPressed();
                break;
            }
            default: { // 保存为...按钮
                View main = LayoutInflater.from(activity).inflate(R.layout.edittext, null);
                EditText input = main.findViewById(R.id.editText);
                // Cancel has its own listener, CancelClickListener of kind 2, which also
                // receives the input.
                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.save_as)
                        .setPositiveButton(R.string.save, new SaveConfigClickListener(activity, 3, input))
                        .setNegativeButton(android.R.string.cancel, new CancelClickListener(activity, 2, input))
                        .setCancelable(false)
                        .create();
                if (dialog.getWindow() != null) {
                    dialog.setView(main, 50, 25, 50, 0);
                }

                // With a selected config named "Default", the text is set and characters 0 to 7
                // are selected, so typing replaces the whole old name.
                if (activity.selectedConfig != null) {
                    input.setText(activity.selectedConfig.second);
                    input.setSelection(0, activity.selectedConfig.second.length());
                }
                input.setTextColor(activity.getResources().getColor(R.color.colorTextPrimary));
                dialog.show();
                InputClient helper = InputClient.getInstance();
                // Posting to the content view delays the focus and keyboard request until after
                // show() has attached the view; ShowKeyboardRunnable mode 0 expects the activity
                // as its target.
                main.post(new ShowKeyboardRunnable(activity, helper, input, 0));
                break;
            }
        }
    }
}
