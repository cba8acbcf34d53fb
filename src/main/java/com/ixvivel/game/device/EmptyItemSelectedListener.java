/*
 * No-op selection listener: both callbacks ignore their arguments, so choosing or clearing an item
 * changes nothing.
 */
package com.ixvivel.game.device;

import android.view.View;
import android.widget.AdapterView;

public final class EmptyItemSelectedListener implements AdapterView.OnItemSelectedListener {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
