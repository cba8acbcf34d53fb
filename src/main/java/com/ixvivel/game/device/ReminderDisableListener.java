/*
 * Dialog button handler that stores false under "add_kbd_key_remind" in the settings preferences,
 * whichever dialog or button triggered it.
 */
package com.ixvivel.game.device;

import storage.StorageHelper;

import android.content.DialogInterface;

import com.ixvivel.game.util.GameSettings;

public final class ReminderDisableListener implements DialogInterface.OnClickListener {

	public final GameSettings settings;

	public ReminderDisableListener(GameSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		StorageHelper.putBoolean(settings.preferences, "add_kbd_key_remind", false);
	}
}
