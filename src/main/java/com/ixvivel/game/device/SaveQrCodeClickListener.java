package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import com.miracletek.game.R;

import toast.DialogHelper;

/**
 * Saves a share QR code (macro or intensity) to the pictures. A code that could not be drawn
 * (null) is not saved.
 */
public final class SaveQrCodeClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final Bitmap bitmap;

    public SaveQrCodeClickListener(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    /** Adds the bitmap to the media store; its content URI, or null on failure. */
    public static String insert(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "qrcode", null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast toast;
        if (insert(context, bitmap) != null) {
            toast = DialogHelper.makeToast(context, context.getString(R.string.qrcode_saved), true);
        } else {
            toast = DialogHelper.makeErrorToast(context, context.getString(R.string.qrcode_save_failed), true);
        }
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
