/*
 * Checks that a pending mouse movement is taken only while a mouse is connected. startDevice
 * restarts the application: it unregisters the old state receiver, resets the singletons and
 * ActionBroadcaster's static instance, points program.server at local port 1, runs onCreate, and
 * then replaces the device catalogue with a bundled JSON resource. The test moves the mouse
 * before, during and after an InputClient connection and watches ActionBroadcaster.pendingX.
 */
package com.ixvivel.game.device;

import static com.ixvivel.game.Singletons.waitFor;

import static org.junit.Assert.assertTrue;


import app.detect.ActionBroadcaster;
import com.ixvivel.game.GameApplication;
import com.ixvivel.game.Singletons;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.JsonConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.BlePeripheral;
import standin.TouchRecorder;

/** The client's mouse polling, as the stand-in mouse's connection starts and ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TouchRecorder.class)
public class MousePollTest {

	private static final String ADDRESS = "C0:FF:EE:00:00:02";

	/** Starts the app anew, its catalogue the stand-ins'; the test's devices are BLE peripherals of it. */
	static Device startDevice() throws Exception {
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		// The receiver from the earlier onCreate is unregistered first; otherwise it would stay
		// registered next to the one the new onCreate adds.
		app.unregisterReceiver(Device.getInstance().stateReceiver);
		Singletons.reset();
		// The private static instance is cleared by reflection, so the next getInstance builds a
		// new broadcaster.
		Field server = ActionBroadcaster.class.getDeclaredField("instance");
		server.setAccessible(true);
		server.set(null, null);
		System.setProperty("program.server", "http://127.0.0.1:1");
		app.onCreate();
		Device device = Device.getInstance();
		try (InputStream in = MousePollTest.class.getResourceAsStream("/standin/config.json")) {
			// The \A delimiter makes next() return the whole resource as one string, which is
			// parsed into the device configs.
			device.configs = JsonConverter.fromJson(Device.DeviceConfig[].class, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
		return device;
	}


	private static void waitForPending(final float x) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ActionBroadcaster.getInstance().pendingX == x;
			}
		});
	}

	@Test
	public void pollingRunsWhileTheMouseIsConnected() throws Exception {
		final Device device = startDevice();
		new BlePeripheral(ADDRESS, "M20 Pro", device.findConfig("M20"), "{\"revision\":\"1.2.0\"}");
		// a move of the mouse waits for the client's pointer: no poll takes it before the mouse is there
		ActionBroadcaster.getInstance().moveMouse(6, 4, 1, 2);
		// After the move and the 200 ms wait, pendingX must still be 6, because no mouse is
		// connected yet to take it.
		Thread.sleep(200);
		waitForPending(6);
		InputClient.getInstance().connectDevice(1, ADDRESS);
		// Once the device connects, the pending movement is taken and pendingX drops to 0.
		waitForPending(0);
		assertTrue(device.mouseConnected);

		InputClient.getInstance().disconnectDevice(1, ADDRESS);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !device.mouseConnected;
			}
		});
		// After the disconnect a new move stays pending again at 6.
		ActionBroadcaster.getInstance().moveMouse(6, 4, 1, 2);
		Thread.sleep(200);
		waitForPending(6);
		// The property is cleared only when every assertion above has passed.
		System.clearProperty("program.server");
	}
}
