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

import standin.BlePeripheral;
import java.nio.file.Files;

/** The app starts through GameApplication, connects the bonded devices its catalogue knows, and its launcher's device page lists the mouse. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherListsTheConnectedMouse() throws Exception {
		assertEquals("Game\nLog in\nRegister\nFloating window\nFAQ\nM20 Mouse\nConnected\n", StartMain.start());
	}

	@Test
	public void startWithoutServerConnectsTheBondedDevicesTheCachedCatalogueKnows() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/standin/config.json")) {
			Files.copy(in, AppStorage.getInstance().getFile("config.json").toPath());
		}
		new BlePeripheral("C0:FF:EE:00:00:02", "Headset", BlePeripheral.entry("M20"), "{}").bond();
		new BlePeripheral("C0:FF:EE:00:00:01", "M20 Pro", BlePeripheral.entry("M20"), "{}").bond();
		Singletons.restart();
		assertNotNull(Device.getInstance().findConfig("M20"));
		waitFor(() -> Device.getInstance().isConnected(0));
		assertEquals("C0:FF:EE:00:00:01", Device.getInstance().getAddress(0));
		assertNull(InputClient.getInstance().findDeviceState(1));
	}
}
