/*
 * Checks that ColorPreviewListenerOne colours the preview from the checked channel boxes. With red
 * and blue checked and green left unchecked, the background is 0xFFFF00FF: opaque, with full red
 * and blue and no green.
 */
package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPreviewTest {

	@Test
	public void checkedChannelsMakeThePreviewColour() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		View preview = new View(activity);
		CheckBox red = new CheckBox(activity), green = new CheckBox(activity), blue = new CheckBox(activity);
		ColorPreviewListenerOne listener = new ColorPreviewListenerOne(preview, red, green, blue);
		red.setOnCheckedChangeListener(listener);
		blue.setOnCheckedChangeListener(listener);
		red.setChecked(true);
		blue.setChecked(true);
		assertEquals(0xFFFF00FF, ((ColorDrawable) preview.getBackground()).getColor());
	}
}
