package com.ixvivel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.file.Files;

/** The app starts through GameApplication and its launcher's device page lists the mouse that connects. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherListsTheConnectedMouse() throws Exception {
		assertEquals("Game\nLog in\nRegister\nFloating window\nFAQ\nM20 Mouse\nConnected\n", StartMain.start());
	}

	@Test
	public void startWithoutServerLoadsTheCachedCatalogue() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/standin/config.json")) {
			Files.copy(in, AppStorage.getInstance().getFile("config.json").toPath());
		}
		Singletons.restart();
		assertNotNull(Device.getInstance().findConfig("M20"));
	}
}
