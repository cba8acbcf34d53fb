/*
 * Check-box handler that shows the given view while checked and sets it to GONE, taking no layout
 * space, while unchecked.
 */
package com.ixvivel.game.device;

import android.view.View;
import android.widget.CompoundButton;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {

	public final View view;

	public VisibilityToggleListener(View view) {
		this.view = view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}
}
