package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.ixvivel.game.Singletons.waitFor;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import org.json.JSONArray;

import standin.BlePeripheral;
import standin.MemberServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app starts through GameApplication, connects the bonded devices its catalogue knows, and its launcher's device page lists the mouse. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherListsTheConnectedMouse() throws Exception {
		// StartMain.start() returns every visible TextView's text, one per line in layout order;
		// the last two lines come from the row of the connected mouse on the launcher's device
		// page.
		assertEquals("Game\nLog in\nRegister\nFloating window\nFAQ\nM20 Mouse\nConnected\n", StartMain.start());
	}

	@Test
	public void startWithoutServerConnectsTheBondedDevicesTheCachedCatalogueKnows() throws Exception {
		// No member server runs in this test, so the catalogue comes only from this copied
		// resource; Files.copy without options fails if config.json already exists.
		try (InputStream in = getClass().getResourceAsStream("/standin/config.json")) {
			Files.copy(in, AppStorage.getInstance().getFile("config.json").toPath());
		}
		// Both peripherals use the same catalogue entry, and the headset is bonded first; the
		// assertions below expect only the one named M20 Pro in slot 0 and nothing in slot 1.
		new BlePeripheral("C0:FF:EE:00:00:02", "Headset", BlePeripheral.entry("M20"), "{}").bond();
		new BlePeripheral("C0:FF:EE:00:00:01", "M20 Pro", BlePeripheral.entry("M20"), "{}").bond();
		// The restart comes after the bonds so that the rebuilt singletons see both of them when
		// the start connects bonded devices.
		Singletons.restart();
		assertNotNull(Device.getInstance().findConfig("M20"));
		waitFor(() -> Device.getInstance().isConnected(0));
		assertEquals("C0:FF:EE:00:00:01", Device.getInstance().getAddress(0));
		// Slot 1 stays empty, so the headset was not connected.
		assertNull(InputClient.getInstance().findDeviceState(1));
	}

	@Test
	public void catalogueUpdateConnectsTheNewlyKnownKeyboardOnceUnderAnIdOfItsOwn() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/standin/config.json")) {
			// the cache knows only the mouse; the served catalogue knows the keyboard too
			JSONArray cached = new JSONArray().put(new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get(0));
			// Files.writeString truncates any existing file, so the cache now holds a one-entry
			// array: only the first entry of the resource.
			Files.writeString(AppStorage.getInstance().getFile("config.json").toPath(), cached.toString());
		}
		new BlePeripheral("C0:FF:EE:00:00:03", "RAWM Qwerty", BlePeripheral.entry("RAWM Qwerty"), "{}").bond();
		new BlePeripheral("C0:FF:EE:00:00:01", "M20 Pro", BlePeripheral.entry("M20"), "{}").bond();
		MemberServer server = MemberServer.start();
		try {
			Singletons.restart();
			Device device = Device.getInstance();
			// configDownloading turning false marks the served catalogue as loaded, and the
			// keyboard can connect only once that catalogue knows it; all three conditions are
			// therefore awaited together.
			waitFor(() -> !device.configDownloading && device.isConnected(0) && device.isConnected(1));
			assertEquals(2, device.filterDevices(-1, false).size());
			// Two listed devices, with both addresses across slots 0 and 1 in either order, and no
			// slot 2 below: the keyboard connected once, under an id of its own.
			assertEquals(java.util.Set.of("C0:FF:EE:00:00:01", "C0:FF:EE:00:00:03"), java.util.Set.of(device.getAddress(0), device.getAddress(1)));
			assertNull(InputClient.getInstance().findDeviceState(2));
		} finally {
			server.stop();
		}
	}
}
