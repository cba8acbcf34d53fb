/*
 * Handles a share or export result on the thread it was posted to. It first dismisses any dialog
 * held by the adapter, then branches on success. A shareable upload opens a text-or-QR-code
 * chooser and submits a report request. Every success shows an uploaded or exported toast and sets
 * the package's settings entry to 0. A failure shows an upload-failed or export-failed error toast
 * naming the entry.
 */
package com.ixvivel.game.device;

import qrcode.QrCodeEncoder;

import toast.DialogHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.miracletek.game.R;
import com.ixvivel.game.util.AccountManager;

public final class ShareResultRunnable implements Runnable {
    public final boolean success;
    public final DetectorResultForwarder forwarder;
    public final String message;

    @Override
    public final void run() {
        // The field is cleared after dismissing so a later run does not dismiss the same dialog
        // again.
        Dialog dialog = forwarder.owner.owner.owner.dialog;
        if (dialog != null) {
            dialog.dismiss();
            forwarder.owner.owner.owner.dialog = null;
        }
        if (success) {
            final DeviceFragment.DeviceAdapter.ShareTask.ShareHolder owner = forwarder.owner;
            // owner_ is the share task and adapter is its owner; the anonymous listener below
            // reaches the same objects again through forwarder.
            final DeviceFragment.DeviceAdapter.ShareTask owner_ = owner.owner;
            final DeviceFragment.DeviceAdapter adapter = owner_.owner;
            final String what;
            // upload chooses the wording of the toast below; shareable also opens the share-type
            // chooser and submits the report. A successful upload that is not shareable only shows
            // the toast.
            if (owner_.upload) {
                if (owner_.shareable) {
                    String[] texts = {adapter.owner.getString(R.string.share_type_text), owner.owner.owner.owner.getString(R.string.share_type_qrcode)};
                    // Item 0 is the text option and any other index is the QR code option,
                    // matching the order of texts.
                    new AlertDialog.Builder(owner.owner.context).setTitle(R.string.select_share_type).setItems(texts, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            if (which == 0) {
                                DeviceFragment.DeviceAdapter.ShareTask task = ShareResultRunnable.this.forwarder.owner.owner;
                                DeviceFragment.DeviceAdapter taskAdapter = task.owner;
                                // The detector message fills the last of the five format
                                // arguments, after the name, description and author.
                                Object[] args = new Object[5];
                                args[0] = task.name.getText().toString();
                                args[1] = ShareResultRunnable.this.forwarder.owner.owner.description.getText().toString();
                                args[2] = ShareResultRunnable.this.forwarder.owner.owner.author.getText().toString();
                                args[3] = "";
                                args[4] = message;
                                String shareText = taskAdapter.owner.getString(R.string.intensity_share_data, args);
                                FragmentActivity activity = taskAdapter.owner.activity;
                                new AlertDialog.Builder(activity)
                                        .setTitle(R.string.intensity_share)
                                        .setMessage(shareText)
                                        .setNegativeButton(android.R.string.copy, new CopyTextClickListener(activity, shareText))
                                        .setPositiveButton(R.string.config_share_s, new ShareTextClickListener(activity, shareText))
                                        .setNeutralButton(R.string.cancel, null)
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            } else {
                                DeviceFragment.DeviceAdapter taskAdapter = ShareResultRunnable.this.forwarder.owner.owner.owner;
                                // On this path the detector message is treated as a code: it is
                                // appended to the share address and encoded as a 400 by 400 image.
                                String code = message;
                                FragmentActivity activity = taskAdapter.owner.activity;
                                Bitmap bitmap = null;
                                try {
                                    bitmap = QrCodeEncoder.encode("https://app.brand.example/i/" + code, 400, 400);
                                } catch (Exception e) {
                                    // the dialog is shown without a QR code image
                                }
                                AlertDialog qrDialog = new AlertDialog.Builder(activity)
                                        .setTitle(R.string.intensity_share)
                                        .setNegativeButton(R.string.save, new SaveQrCodeClickListener(activity, bitmap))
                                        .setPositiveButton(R.string.config_share_s, new ShareQrCodeClickListener(activity, bitmap))
                                        .setNeutralButton(R.string.cancel, null)
                                        .setCancelable(false)
                                        .create();
                                // The QR layout is attached only when the dialog has a window;
                                // without one, the dialog still shows its buttons but no image.
                                if (qrDialog.getWindow() != null) {
                                    View view = LayoutInflater.from(activity).inflate(R.layout.share_qrcode, null);
                                    qrDialog.setView(view, 0, 0, 0, 0);
                                    ((ImageView) view.findViewById(R.id.qrcode)).setImageBitmap(bitmap);
                                }
                                qrDialog.show();
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new CancelClickListener(adapter, 1, "MOUSE_GAME_PACKAGE_NAME")).setCancelable(false).create().show();
                    // The upload starts as soon as the chooser is shown, without waiting for the
                    // user's choice.
                    AccountManager mgr = AccountManager.getInstance();
                    // Each check box is sent as 1 when checked and 0 otherwise, and the time is
                    // sent as seconds since the epoch.
                    mgr.upload(new AccountManager.ReportRequest("MOUSE_GAME_PACKAGE_NAME", "", "", "i", owner.owner.name.getText().toString(), "", owner.owner.description.getText().toString(), owner.owner.author.getText().toString(), 1, message, System.currentTimeMillis() / 1000, owner.owner.uploadCheck.isChecked() ? 1 : 0, 0, owner.owner.shareCheck.isChecked() ? 1 : 0, owner.owner.remark.getText().toString(), true));
                }
                // This uploaded toast is used for every successful upload, shareable or not.
                what = owner.owner.owner.owner.getString(R.string.intensity_uploaded, owner.owner.name.getText().toString());
            } else {
                what = adapter.owner.getString(R.string.intensity_exported, owner_.name.getText().toString());
            }
            Toast toast = DialogHelper.makeToast(owner_.context, what, true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            // The entry is set to 0 only on success, for both uploads and exports.
            forwarder.client.settingsMap.put("MOUSE_GAME_PACKAGE_NAME", 0L);
        } else {
            final DeviceFragment.DeviceAdapter.ShareTask owner = forwarder.owner.owner;
            final String what;
            // On failure, upload again chooses the wording, and an error toast is shown instead of
            // a normal one.
            if (owner.upload) {
                what = owner.owner.owner.getString(R.string.intensity_upload_failed, owner.name.getText().toString());
            } else {
                what = owner.owner.owner.getString(R.string.intensity_export_failed, owner.name.getText().toString());
            }
            Toast toast = DialogHelper.makeErrorToast(owner.context, what, true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }

    public ShareResultRunnable(DetectorResultForwarder forwarder, boolean success, String message) {
        this.forwarder = forwarder;
        this.success = success;
        this.message = message;
    }
}
