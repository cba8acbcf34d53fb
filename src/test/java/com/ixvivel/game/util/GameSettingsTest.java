/*
 * Checks that GameSettings' per-game values reach SettingsDatabase and still read back after its
 * caches are cleared, that its preferences read back, and that a profile with its mappings can be
 * stored, found, loaded and deleted. setUp resets the singletons and gives GameSettings the
 * application context and a private settings preferences file before any of its calls.
 */
package com.ixvivel.game.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;

import org.robolectric.RuntimeEnvironment;

import app.crosshair.settings.SettingsDatabase;
import com.ixvivel.game.Singletons;
import com.ixvivel.game.device.MouseConfig;
import settings.WeaponPreset;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {

	private static final String GAME = "com.example.shooter";
	private SettingsDatabase db;

	@Before
	public void setUp() {
		Singletons.reset();
		Application app = RuntimeEnvironment.getApplication();
		GameSettings settings = GameSettings.getInstance();
		settings.context = app;
		settings.preferences = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
		db = SettingsDatabase.getInstance();
	}

	/**
	 * Clears the in-memory copies so that the reads below have to come from the table.
	 */
	private void dropCaches() {
		db.fireOptimizeCache.clear();
		db.userSensitivityCache.clear();
		db.separateIntensityCache.clear();
	}

	@Test
	public void perGameSettingsAndFlagsReadBackFromTheTable() {
		// Only this game gets a row; com.example.other has none, and its fire optimize value reads
		// back as 0.
		db.addPackage(GAME);
		GameSettings.setFireOptimize(3, GAME);
		GameSettings.setUserSensitivity(GAME, new int[]{40, 50, 60});
		GameSettings.setSeparateIntensity(GAME, true);
		// Setting 4 and 2 and then clearing 4 must leave 2 set, so each flag is kept apart from
		// the others.
		GameSettings.setFlag(4, GAME, true);
		GameSettings.setFlag(2, GAME, true);
		GameSettings.setFlag(4, GAME, false);
		dropCaches();
		assertEquals(3, GameSettings.getFireOptimize(GAME));
		assertArrayEquals(new int[]{40, 50, 60}, GameSettings.getUserSensitivity(GAME));
		assertTrue(GameSettings.isSeparateIntensity(GAME));
		assertTrue(GameSettings.hasFlag(2, GAME));
		assertFalse(GameSettings.hasFlag(4, GAME));
		assertEquals(0, GameSettings.getFireOptimize("com.example.other"));
	}

	@Test
	public void preferencesReadBack() {
		GameSettings settings = GameSettings.getInstance();
		settings.setSimulatorSize(96);
		settings.setWithoutActivateMode(false);
		assertEquals(96, settings.getSimulatorSize());
		assertFalse(settings.isWithoutActivateMode());
	}

	@Test
	public void profileWithMappingsIsStoredAndLoaded() {
		// The returned row id is the profile id, and the lock state of 1 passed here is read back
		// below.
		int id = (int) db.insertConfig("M20", GAME, "mine", 1, "AA:BB:CC:DD:EE:FF", null);
		db.setActiveConfig(id, "M20", "AA:BB:CC:DD:EE:FF", GAME);
		WeaponPreset preset = new WeaponPreset();
		preset.configId = id;
		preset.packageName = GAME;
		MouseConfig fire = new MouseConfig();
		fire.mode = "MOUSE_LEFT";
		fire.origin = new Point(300, 400);
		preset.add(fire);
		db.insertPreset(preset);
		MouseConfig jump = new MouseConfig();
		jump.mode = "SPACE";
		jump.origin = new Point(900, 500);
		// The same preset is inserted a second time, now holding two mappings. Loading 2 mappings
		// rather than 3 shows that the second insert replaces the first instead of adding to it.
		preset.add(jump);
		db.insertPreset(preset);

		assertEquals(id, db.findProfileIndex("M20", "AA:BB:CC:DD:EE:FF", GAME));
		assertEquals(1, db.getConfigLockState(id));
		ArrayList<MouseConfig> loaded = db.getMappings(id);
		assertEquals(2, loaded.size());
		assertEquals("MOUSE_LEFT", loaded.get(0).mode);
		assertEquals(new Point(900, 500), loaded.get(1).origin);
		// Deleting the profile also removes its mappings.
		db.deleteConfig(id, GAME);
		assertEquals(0, db.getMappings(id).size());
	}
}
