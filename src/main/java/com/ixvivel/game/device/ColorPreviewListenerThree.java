/*
 * Check-box listener that repaints a preview view in a fully opaque color built from three check
 * boxes, each switching its red, green or blue channel fully on or off.
 */
package com.ixvivel.game.device;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class ColorPreviewListenerThree implements CompoundButton.OnCheckedChangeListener {

	public final View preview;
	public final CheckBox redBox;
	public final CheckBox greenBox;
	public final CheckBox blueBox;


	public ColorPreviewListenerThree(View preview, CheckBox redBox, CheckBox greenBox, CheckBox blueBox) {
		this.preview = preview;
		this.redBox = redBox;
		this.greenBox = greenBox;
		this.blueBox = blueBox;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads all three boxes rather than isChecked, so one instance can serve each box. Red and
		// green checked gives 0xFFFFFF00.
		int color = Color.argb(0xFF, redBox.isChecked() ? 0xFF : 0x00, greenBox.isChecked() ? 0xFF : 0x00, blueBox.isChecked() ? 0xFF : 0x00);
		preview.setBackgroundColor(color);
	}
}
