/*
 * Check-box handler that saves the box's checked state under "mouse_resolution_toast" in the
 * settings preferences on each change, so the stored flag follows the box.
 */
package com.ixvivel.game.device;

import storage.StorageHelper;

import android.widget.CompoundButton;

import com.ixvivel.game.util.GameSettings;

public final class ResolutionToastListener implements CompoundButton.OnCheckedChangeListener {

	public final GameSettings settings;

	public ResolutionToastListener(GameSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		StorageHelper.putBoolean(settings.preferences, "mouse_resolution_toast", isChecked);
	}
}
