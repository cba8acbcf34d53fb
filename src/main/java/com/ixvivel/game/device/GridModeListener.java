/*
 * Toggle between one resolution value and separate X and Y values. packedValue and each entry of
 * packedValues hold X in bits 0-15 and Y in bits 16-31. Turning it on copies X into Y and shows
 * "X-Y" labels in three columns. Turning it off clears Y and shows plain numbers in four columns.
 * Either way the grid selection is recomputed, the values are written to the device, and the Y
 * slider is shown or hidden and repositioned.
 */
package com.ixvivel.game.device;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridModeListener implements CompoundButton.OnCheckedChangeListener {

	public final MouseSettingsActivity activity;
	public final InputClient appManager;
	public final int divisor;

	public GridModeListener(int divisor, InputClient appManager, MouseSettingsActivity activity) {
		this.activity = activity;
		this.appManager = appManager;
		this.divisor = divisor;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Copies the low half into the high half, so 0x00000190 (400) becomes 0x01900190.
			activity.packedValue = ((activity.packedValue & 0xFFFF) << 16) & ~0xFFFF | activity.packedValue & 0xFFFF;
			for (int i = 0; i < activity.packedValues.length; i++) {
				activity.packedValues[i] = ((activity.packedValues[i] & 0xFFFF) << 16) & ~0xFFFF | activity.packedValues[i] & 0xFFFF;
				// items is indexed by the same i, so it needs at least as many entries as
				// packedValues. With 0x01900190 the label reads "400-400".
				activity.items.get(i).label = (activity.packedValues[i] & 0xFFFF) + "-" + ((activity.packedValues[i] >> 16) & 0xFFFF);
				activity.items.get(i).value = activity.packedValues[i];
			}
			activity.gridView.setLayoutManager(new GridLayoutManager(activity, 3));
		} else {
			activity.packedValue = activity.packedValue & 0xFFFF;
			for (int i = 0; i < activity.packedValues.length; i++) {
				activity.packedValues[i] = activity.packedValues[i] & 0xFFFF;
				activity.items.get(i).label = String.valueOf(activity.packedValues[i]);
				activity.items.get(i).value = activity.packedValues[i];
			}
			activity.gridView.setLayoutManager(new GridLayoutManager(activity, 4));
		}
		for (MouseSettingsActivity.ResolutionItem item : activity.items) {
			item.selected = activity.packedValue == item.value;
		}
		activity.gridView.getAdapter().notifyDataSetChanged();
		appManager.writeKeyMapCommand(activity.deviceType, activity.packedValue, 0, 0, activity.packedValues, null, 255, 255, null, 255, 127, 255, 255);
		// Y is hidden whenever the high half is zero, which is always the case after turning the
		// split off.
		activity.ySlider.root.setVisibility((activity.packedValue & 0xFFFF0000) == 0 ? View.GONE : View.VISIBLE);
		// Converts the stored Y back to slider steps: 400 with divisor 50 gives 8. divisor must be
		// nonzero.
		activity.ySlider.setValue((activity.packedValue >> 16 & 0xFFFF) / divisor);
		if (isChecked) {
			activity.xSlider.setLabel("X:");
			activity.ySlider.setLabel("Y:");
		} else {
			activity.ySlider.setLabel("");
			activity.xSlider.setLabel("");
		}
	}
}
