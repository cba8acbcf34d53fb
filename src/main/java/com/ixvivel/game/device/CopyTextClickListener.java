/*
 * Puts the text given at construction on the system clipboard as plain text, whichever dialog
 * button this listener is attached to.
 */
package com.ixvivel.game.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Copies a share text (macro or intensity) to the clipboard.
 */
public final class CopyTextClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String text;

    public CopyTextClickListener(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label and replaces the clipboard's current primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
