package com.ixvivel.game;

import static com.ixvivel.game.Singletons.waitFor;


import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.game.util.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import standin.BlePeripheral;
import standin.MemberServer;

/**
 * The README's start: the member server stand-in first, then the app (GameApplication) and its
 * launcher, which connects the bonded stand-in mouse through the input server; prints what the screen shows.
 * Run it with: mvn -q -B test -Dtest=StartMain 2>/dev/null (stderr holds Robolectric's broadcast log)
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

	@Test
	public void main() throws Exception {
		System.out.println(start());
	}

	/** Starts everything and gives the screen's text once the mouse is connected. */
	static String start() throws Exception {
		MemberServer server = MemberServer.start();
		try {
			new BlePeripheral("C0:FF:EE:00:00:01", "M20 Pro", BlePeripheral.entry("M20"), "{\"revision\":\"1.2.0\",\"battery\":80}").bond();
			Singletons.restart();
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> Device.getInstance().isConnected(0));
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			return text(root, new StringBuilder()).toString();
		} finally {
			server.stop();
		}
	}


	/** The text of every shown TextView (buttons too), one a line, in layout order. */
	private static StringBuilder text(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
