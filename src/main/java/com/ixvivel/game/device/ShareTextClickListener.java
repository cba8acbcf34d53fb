/*
 * Hands a text to an app the user picks, from a dialog button, through an ACTION_SEND chooser.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Sends a share text (macro or intensity) to an app the user picks.
 */
public final class ShareTextClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String text;

    public ShareTextClickListener(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title leaves the heading to the platform default.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
