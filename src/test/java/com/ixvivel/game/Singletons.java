package com.ixvivel.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.detect.ActionBroadcaster;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.util.Device;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.lang.reflect.Modifier;

/** Test helper: Robolectric keeps static fields between tests, so each test starts the app's singletons anew. */
public final class Singletons {

	private static final String[] CLASSES = {
			"com.ixvivel.game.device.InputClient", "com.ixvivel.game.util.GameSettings",
			"app.crosshair.settings.SettingsDatabase", "com.ixvivel.game.util.Device",
			"com.ixvivel.game.floatview.GameConfig", "com.ixvivel.game.util.AppStorage",
			"com.ixvivel.game.util.AccountManager", "com.ixvivel.game.device.WeaponDetectorClient",
			"app.crosshair.settings.DialogManager", "com.ixvivel.game.device.BlackList",
			"com.ixvivel.game.device.DeviceHub", "com.ixvivel.game.util.KeyMapStore", "app.detect.ActionBroadcaster",
			"com.ixvivel.game.util.SessionState", "com.ixvivel.game.device.Dfu", "app.detect.WeaponDetector"};

	public static void reset() {
		for (String name : CLASSES) {
			try {
				Field field = Class.forName(name).getDeclaredField("instance");
				if (Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					if (field.get(null) instanceof InputClient) {
						// its mouse poll timer would go on moving its pointer window in later tests
						((InputClient) field.get(null)).timer.cancel();
						((InputClient) field.get(null)).overlayManager.pointer = null;
					} else if (field.get(null) instanceof ActionBroadcaster) {
						((ActionBroadcaster) field.get(null)).timer.cancel();
					}
					field.set(null, null);
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(name, e);
			}
		}
	}

	/**
	 * Runs the app's start (GameApplication.onCreate) again on fresh singletons: Robolectric ran it
	 * before the test on the ones the last test left.
	 */
	public static void restart() {
		Application app = RuntimeEnvironment.getApplication();
		app.unregisterReceiver(Device.getInstance().stateReceiver);
		reset();
		app.onCreate();
	}

	/** Idles the main looper until the condition holds (background tasks post their results there); fails after about 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** A request to the member-server stand-in, with the session cookie; a body makes it a POST. Gives the reply's text. */
	public static String http(String path, String session, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("program.server") + path).openConnection();
		if (session != null) {
			c.setRequestProperty("Cookie", "PHPSESSID=" + session);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
