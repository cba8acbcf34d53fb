/*
 * Feeds DEV_STATE_CHANGED intents to the app and checks how Device tracks each device id: its
 * config key, connection state and decoded key actions, the app's own state broadcasts and toasts,
 * and the dialog shown for a reused address. setUp restarts the singletons and fills
 * Device.configs from a JSON resource on the test classpath so that device names can be matched to
 * configs. report sends one intent and idles the main looper, so the receiver has run before any
 * assertion.
 */
package com.ixvivel.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.Singletons;
import com.ixvivel.game.device.MouseConfig;
import com.miracletek.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import app.detect.ActionBroadcaster;

/** Device's registry as the input server's DEV_STATE_CHANGED broadcasts drive it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistryTest {

	/**
	 * Prefix shared by every extra key on the input server's broadcasts. Every report uses the
	 * same MAC, so only the id, state, name and key info differ between reports.
	 */
	private static final String X = "com.ixvivel.input.api.extra.";
	private static final String MAC = "C0:11:22:33:44:55";
	private Application app;
	private Device device;

	@Before
	public void setUp() throws Exception {
		Singletons.restart();
		app = RuntimeEnvironment.getApplication();
		device = Device.getInstance();
		try (InputStream in = getClass().getResourceAsStream("/standin/config.json")) {
			device.configs = JsonConverter.fromJson(Device.DeviceConfig[].class, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Sends what the input server sends (ActionBroadcaster: sender 2, the device's state extras). */
	private void report(int id, int state, String name, byte[] keyInfo) {
		Intent intent = new Intent("com.ixvivel.input.api.action.DEV_STATE_CHANGED");
		intent.putExtra(X + "SENDER", ActionBroadcaster.SENDER);
		intent.putExtra(X + "DEV_ID", id);
		intent.putExtra(X + "DEV_STATE", state);
		intent.putExtra(X + "DEV_NAME", name);
		intent.putExtra(X + "DEV_ADDRESS", MAC);
		intent.putExtra(X + "DEV_REV_NAME", "v1.0");
		intent.putExtra(X + "DEV_MAC_ADDRESS", "");
		intent.putExtra(X + "DEV_BATTERY", 80);
		intent.putExtra(X + "DEV_KEY_INFO", keyInfo);
		app.sendBroadcast(intent);
		// Delivers the queued broadcast now, so the state is already updated when report returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Walks from the newest intent so the latest one with the action wins; returns null if
		// none was sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void mouseGoesConnectingConnectedDisconnected() {
		String changed = "com.ixvivel.game.util.device.action.DEV_STATE_CHANGED";
		// State 1 (connecting): the name resolves to the M20 config, state 1 is forwarded, and no
		// toast is shown yet.
		report(1, 1, "M20 Pro", null);
		assertEquals("M20", device.getConfigKey(1));
		assertEquals(1, device.getConnectionState(1));
		assertEquals(1, lastBroadcast(changed).getIntExtra("com.ixvivel.game.util.device.extra.DEV_STATE", -1));
		assertNull(ShadowToast.getLatestToast());

		// State 2 (connected): the device shows as connected, a toast appears, state 2 is
		// forwarded, and MOUSE_CHANGED goes out with FORCE set.
		report(1, 2, "M20 Pro", null);
		assertTrue(device.isConnected(1));
		assertEquals("M20 Mouse connected", lastToast());
		assertEquals(2, lastBroadcast(changed).getIntExtra("com.ixvivel.game.util.device.extra.DEV_STATE", -1));
		assertTrue(device.isMouseConnected());
		assertTrue(lastBroadcast("com.ixvivel.input.api.action.MOUSE_CHANGED").getBooleanExtra(X + "FORCE", false));

		// State 0 (disconnected): another toast, and the mouse no longer counts as connected.
		report(1, 0, "M20 Pro", null);
		assertTrue(device.isDisconnected(1));
		assertEquals("M20 Mouse disconnected", lastToast());
		assertFalse(device.isMouseConnected());
	}

	@Test
	public void deviceStuckConnectingTimesOut() {
		report(1, 1, "M20 Pro", null);
		// Fifteen seconds of looper time with no further report is enough for the connecting slot
		// to fall back to disconnected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(device.isDisconnected(1));
	}

	@Test
	public void firstBroadcastConnectedDecodesKeysOfTheNewDevice() {
		// key M4 (id 4) as CPI shortcut (touch index 9, flag 2): 16 CPI steps of 50
		report(1, 2, "M20 Pro", new byte[]{3, 8, 24, 1, 4, 2, 9, 16});
		MouseConfig action = device.findState(1).keyActions.get(0);
		assertEquals("M4", action.mode);
		// 16 steps of 50 give 800.
		assertEquals(800, action.touchFlags);
	}

	@Test
	public void addressSeenAsAnotherCoolerIsRefused() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Slot 2 connects, disconnects and reconnects under the same name and address, and no
		// dialog is shown.
		report(2, 2, "Cooler X1", null);
		report(2, 0, "Cooler X1", null);
		report(2, 2, "Cooler X1", null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A different cooler name on a new slot with the same MAC is refused with the
		// blocked-address message.
		report(3, 2, "Cooler X2", null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.device_mac_blocked), shadowOf(dialog).getMessage().toString());
	}
}
