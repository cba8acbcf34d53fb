/*
 * Handles the choice made in the share-type list. Index 0 builds a share text and shows it with
 * copy and share buttons; any other index encodes a QR code and shows it with save and share
 * buttons. Both paths read the type and the name, description and key fields from the parent
 * export callback, the same fields that filled the uploaded record.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixvivel.game.BaseActivity;
import com.miracletek.game.R;

import qrcode.QrCodeEncoder;

public final class ShareTypeClickListener implements DialogInterface.OnClickListener {
    public final MacroExportResultCallback parent;
    public final String shareCode;

    public ShareTypeClickListener(MacroExportResultCallback parent, String shareCode) {
        this.parent = parent;
        this.shareCode = shareCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String shareCode = this.shareCode;
        MacroExportResultCallback parent = this.parent;
        if (which == 0) {
            BaseActivity macroActivity = parent.macroActivity;
            // The format string is chosen by the parent's type: the macro text for "m" and the
            // config text otherwise. It receives the name, description, key, an empty string and
            // the share code, in that order.
            String message = macroActivity.getString(parent.type.equals("m") ? R.string.macro_share_data : R.string.config_share_data, parent.nameInput.getText().toString(),
                    parent.descriptionInput.getText().toString(), parent.keyInput.getText().toString(), "", shareCode);
            new AlertDialog.Builder(macroActivity)
                    .setTitle(R.string.property_setting_macro_share)
                    .setMessage(message)
                    .setNegativeButton(android.R.string.copy, new CopyTextClickListener(macroActivity, message))
                    .setPositiveButton(R.string.intensity_share_s, new ShareTextClickListener(macroActivity, message))
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create().show();
        } else {
            BaseActivity macroActivity = parent.macroActivity;
            Bitmap bitmap = null;
            try {
                // 生成二维码
                String content = "https://app.vendor.example/" + parent.type + "/" + shareCode;
                // The share code is appended to the prefix of its type and encoded as a 400 x 400 image.
                bitmap = QrCodeEncoder.encode(content, 400, 400);
            } catch (Exception e) {
                // 捕获二维码生成过程中可能出现的异常
            }
            // Both buttons receive the same bitmap; the neutral button only closes the dialog.
            AlertDialog dialog1 = new AlertDialog.Builder(macroActivity)
                    .setTitle(R.string.config_share)
                    .setNegativeButton(R.string.save, new SaveQrCodeClickListener(macroActivity, bitmap))
                    .setPositiveButton(R.string.config_share_s, new ShareQrCodeClickListener(macroActivity, bitmap))
                    .setNeutralButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();
            // The QR layout is inflated and the image set only when the dialog has a window.
            if (dialog1.getWindow() != null) {
                View main = LayoutInflater.from(macroActivity).inflate(R.layout.share_qrcode, null);
                dialog1.setView(main, 0, 0, 0, 0);
                ImageView imageView = main.findViewById(R.id.qrcode);
                imageView.setImageBitmap(bitmap);
            }
            dialog1.show();
        }
    }
}
