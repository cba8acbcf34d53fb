package com.ixvivel.game;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Test helper: Robolectric keeps static fields between tests, so each test starts the app's singletons anew. */
public final class Singletons {

	private static final String[] CLASSES = {
			"com.ixvivel.game.util.GameSettings", "app.crosshair.settings.SettingsDatabase",
			"com.ixvivel.game.util.Device", "com.ixvivel.game.device.InputClient",
			"com.ixvivel.game.floatview.GameConfig", "com.ixvivel.game.util.AppStorage",
			"com.ixvivel.game.util.AccountManager", "com.ixvivel.game.device.WeaponDetectorClient",
			"app.crosshair.settings.DialogManager"};

	public static void reset() {
		for (String name : CLASSES) {
			try {
				Field field = Class.forName(name).getDeclaredField("instance");
				if (Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(name, e);
			}
		}
	}
}
