/*
 * Show listener that gives the import dialog's positive, negative and neutral buttons the app's
 * accent color, read from the activity's resources.
 */
package com.ixvivel.game.device;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miracletek.game.R;

public final class ImportDialogShowListener implements DialogInterface.OnShowListener {

	public final ImportClickListener clickListener;
	public final AlertDialog dialog;

	public ImportDialogShowListener(ImportClickListener clickListener, AlertDialog dialog) {
		this.clickListener = clickListener;
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Uses the dialog stored at construction, not the parameter. As ImportClickListener
		// registers it, both refer to the same dialog.
		this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
			this.clickListener.adapter.activity.getResources().getColor(R.color.colorAccent));
		this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
			this.clickListener.adapter.activity.getResources().getColor(R.color.colorAccent));
		this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
			this.clickListener.adapter.activity.getResources().getColor(R.color.colorAccent));
	}
}
