/*
 * Shares a QR code image from a dialog button by first adding it to the media store through
 * SaveQrCodeClickListener.insert and then offering the returned content URI to an app chooser for
 * images.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.miracletek.game.R;

import toast.DialogHelper;

/**
 * Sends a share QR code (macro or intensity) to an app the user picks, through the media store.
 */
public final class ShareQrCodeClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final Bitmap bitmap;

    public ShareQrCodeClickListener(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The receiving app gets only a content URI, so the image must be stored first; insert
        // gives null for a null bitmap or a failed insert.
        String uri = SaveQrCodeClickListener.insert(context, bitmap);
        if (uri == null) {
            Toast toast = DialogHelper.makeErrorToast(context, context.getString(R.string.qrcode_save_failed), true);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
            // Returning here keeps a null URI away from Uri.parse and the chooser.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        context.startActivity(Intent.createChooser(intent, null));
    }
}
