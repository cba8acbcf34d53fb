package com.ixvivel.game.device;

import com.ixvivel.game.Singletons;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.BlePeripheral;
import standin.TouchRecorder;

/** The cooler's fan and light, as the stored settings set them when the stand-in cooler connects. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TouchRecorder.class)
public class CoolerTest {

	private static final String ADDRESS = "C0:FF:EE:00:00:03";
	private static final byte[] FAN = {3, 5, 0x52, 1, 60};
	private static final byte[] LIGHT = {3, 10, 0x51, 1, 10, 20, 30, 10, 1, 0};

	/**
	 * Counts every offset where the packet occurs in full, overlapping matches included; for
	 * example {1,1} within {1,1,1} matches at offsets 0 and 1, giving 2.
	 */
	private static int count(byte[] all, byte[] packet) {
		int n = 0;
		for (int i = 0; i + packet.length <= all.length; i++) {
			int j = 0;
			while (j < packet.length && all[i + j] == packet[j]) {
				j++;
			}
			n += j == packet.length ? 1 : 0;
		}
		return n;
	}

	@Test
	public void connectingSendsTheStoredFanDutyAndColourOnce() throws Exception {
		final Device device = MousePollTest.startDevice();
		// The settings are committed before the cooler connects, so the connect reads them.
		GameSettings.getInstance().preferences.edit().putInt("cooler_fan_speed", 1)
				.putInt("cooler_fan_speed_fixed_duty", 60).putInt("cooler_light_mode", 1)
				.putInt("cooler_user_color", Color.rgb(10, 20, 30)).commit();
		final BlePeripheral cooler = new BlePeripheral(ADDRESS, "Cooler X1", device.findConfig("Cooler X1"),
				"{\"revision\":\"1.0.0\"}");
		InputClient.getInstance().connectDevice(2, ADDRESS);
		Singletons.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the light packet; the fan packet must already have arrived by then,
				// exactly once.
				return count(cooler.received(), LIGHT) == 1;
			}
		});
		assertEquals(1, count(cooler.received(), FAN));

		// Switching the cooler mode and waiting 200 ms must not resend either packet.
		device.findState(2).ledController.applyCoolerMode(2);
		Thread.sleep(200);
		assertEquals(1, count(cooler.received(), FAN));
		assertEquals(1, count(cooler.received(), LIGHT));
		System.clearProperty("program.server");
	}
}
