/*
 * Receives the outcome of exporting a macro or config and reports it to the user. It first closes
 * the activity's progress dialog, then branches on upload and result. A successful shared upload
 * offers text or QR sharing through ShareTypeClickListener and records the share with
 * AccountManager; a successful local export resets a cached time for the package key. Every path
 * ends with a toast at the top of the screen. The name field supplies the name in every message,
 * and together with the description and key fields it also fills the shared record.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivel.game.BaseActivity;
import com.miracletek.game.R;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;

import toast.DialogHelper;

public final class MacroExportResultCallback implements GameConfig.Callback {
    public final boolean upload;
    public final boolean share;
    public final Context context;
    public final EditText nameInput;
    public final EditText descriptionInput;
    public final EditText keyInput;
    public final BaseActivity macroActivity;
    /** What was exported: "m" a macro (the macro editor), "c" a config (the mouse settings). */
    public String type = "m";

    public MacroExportResultCallback(BaseActivity macroActivity, boolean upload, boolean share, Context context,
                              EditText nameInput, EditText descriptionInput, EditText keyInput) {
        this.macroActivity = macroActivity;
        this.upload = upload;
        this.share = share;
        this.context = context;
        this.nameInput = nameInput;
        this.descriptionInput = descriptionInput;
        this.keyInput = keyInput;
    }

    @Override
    public void onResult(String shareCode, boolean result) {

        final BaseActivity macroActivity = this.macroActivity;
        // The field is cleared to null after dismissing, so later code sees no pending dialog.
        if (macroActivity.progressDialog != null) {
            macroActivity.progressDialog.dismiss();
            macroActivity.progressDialog = null;
        }

        final boolean upload = this.upload;
        final EditText nameInput = this.nameInput;
        final Context context = this.context;
        Toast toast;
        if (upload) {
            if (result) {
                if (share) {
                    // The order matters: ShareTypeClickListener treats index 0 as text sharing and
                    // any other index as a QR code.
                    String[] options = {macroActivity.getString(R.string.share_type_text), macroActivity.getString(R.string.share_type_qrcode)};
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.select_share_type)
                            .setItems(options, new ShareTypeClickListener(this, shareCode))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .show();

                    AccountManager accountManager = AccountManager.getInstance();
                    String packageName = "MOUSE_GAME_PACKAGE_NAME";
                    String vid = "";
                    String pid = "";
                    String type = this.type;
                    String macroName = nameInput.getText().toString();
                    String device = "";
                    String description = descriptionInput.getText().toString();
                    String ownerName = keyInput.getText().toString();
                    int dateAdd = 1;
                    String code = shareCode;
                    // Seconds since the epoch, truncated: 12,345 ms becomes 12.
                    long date = System.currentTimeMillis() / 1000;
                    int downloads = 0;
                    int likes = 0;
                    int favorites = 0;
                    String hash = "";
                    boolean shared = true;
                    // The record is built from the user's fields and the returned share code, with
                    // zero downloads, likes and favorites and with shared set to true; the owner
                    // name comes from the key field.
                    AccountManager.ReportRequest macroUpload = new AccountManager.ReportRequest(packageName, vid, pid, type,
                            macroName, device, description, ownerName, dateAdd, code, date, downloads, likes, favorites, hash, shared);
                    accountManager.upload(macroUpload);
                }
                // A successful upload shows this toast whether or not sharing was requested.
                toast = DialogHelper.makeToast(context, macroActivity.getString(R.string.property_setting_macro_uploaded, nameInput.getText().toString()), true);
            } else {
                toast = DialogHelper.makeErrorToast(context, macroActivity.getString(R.string.property_setting_macro_upload_failed, nameInput.getText().toString()), true);
            }
        } else {
            if (result) {
                toast = DialogHelper.makeToast(context, macroActivity.getString(R.string.property_setting_macro_exported, nameInput.getText().toString()), true);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();

                final GameConfig configClient = GameConfig.getInstance();
                // the list is read again when it opens: the saved entry then has the md5 its favourite is stored under
                (type.equals("m") ? configClient.downloadTimes : configClient.configTimesByName).put("MOUSE_GAME_PACKAGE_NAME", 0L);
                // Returning here skips the toast code at the end, because this toast has already
                // been shown.
                return;
            } else {
                toast = DialogHelper.makeErrorToast(context, macroActivity.getString(R.string.property_setting_macro_export_failed, nameInput.getText().toString()), true);
            }
        }
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
