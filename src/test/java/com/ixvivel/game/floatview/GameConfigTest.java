/*
 * Drives the key-mapping profile flow end to end under Robolectric, with TouchRecorder installed
 * as a shadow. BlePeripheral objects record the bytes the app sends to an address, and a
 * MemberServer answers the app's HTTP calls and serves files. setUp rebuilds the app singletons
 * around a running server and waits until the device configs are loaded. Tests then connect a
 * mouse or keyboard through InputClient and poll with waitFor until background work lands. Results
 * are read from the received bytes, SettingsDatabase, GameConfig's state and callback, and the FAQ
 * screen.
 */
package com.ixvivel.game.floatview;

import static com.ixvivel.game.Singletons.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.crosshair.settings.SettingsDatabase;
import app.detect.ActionBroadcaster;
import com.ixvivel.game.MainActivity;
import com.ixvivel.game.Singletons;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.QuestionActivity;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.HttpClient;
import com.ixvivel.game.util.UrlBuilder;
import com.miracletek.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.BlePeripheral;
import standin.MemberServer;
import standin.TouchRecorder;

/** Key-mapping profiles: the current game, the push to the device, upload and download, the FAQ. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TouchRecorder.class)
public class GameConfigTest {

	/**
	 * Bluetooth addresses the tests connect: the mouse goes to slot 0 and the keyboard to slot 1.
	 */
	private static final String ADDRESS = "C0:FF:EE:00:00:14";
	private static final String KEYBOARD = "C0:FF:EE:00:00:15";
	/**
	 * Package key under which mouse profiles are stored, exported and uploaded, used in place of a
	 * game package.
	 */
	private static final String MOUSE = "MOUSE_GAME_PACKAGE_NAME";
	private Application app;
	private MemberServer server;
	private Device device;
	/**
	 * Callback output: [0] is the config id and [1] is whether the call succeeded. Tests set [1]
	 * to null before each call and poll until it is set again, so a result left over from an
	 * earlier call cannot pass.
	 */
	private final Object[] result = new Object[2];
	private final GameConfig.Callback callback = (id, ok) -> {
		result[0] = id;
		result[1] = ok;
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The receiver and timers are stopped on the instances that exist before reset, so they do
		// not keep firing after the onCreate below sets up new ones against the running server.
		app.unregisterReceiver(Device.getInstance().stateReceiver);
		InputClient.getInstance().timer.cancel();
		ActionBroadcaster.getInstance().timer.cancel();
		Singletons.reset();
		server = MemberServer.start();
		app.onCreate();
		device = Device.getInstance();
		// The configs load in the background, and finding M20 shows they are in place.
		waitFor(() -> device.findConfig("M20") != null);
	}

	@After
	public void tearDown() {
		InputClient.getInstance().timer.cancel();
		ActionBroadcaster.getInstance().timer.cancel();
		server.stop();
	}


	/** The stand-in mouse comes in range and the app connects it. */
	private BlePeripheral connectMouse() throws Exception {
		// Created before connectDevice so that a peripheral answers at this address when the app
		// connects slot 0.
		BlePeripheral mouse = new BlePeripheral(ADDRESS, "M20 Pro", device.findConfig("M20"), "{\"revision\":\"1.2.0\"}");
		InputClient.getInstance().connectDevice(0, ADDRESS);
		waitFor(() -> device.isConnected(0));
		return mouse;
	}

	/**
	 * Boxes the bytes so Collections.indexOfSubList can find one frame inside everything a
	 * peripheral received.
	 */
	private static List<Byte> bytes(byte[] b) {
		List<Byte> list = new ArrayList<>();
		for (byte x : b) {
			list.add(x);
		}
		return list;
	}

	/** What an export keeps of each key: kind, key, label, position, type and frequency. */
	private static List<String> keys(List<MouseConfig> list) {
		List<String> out = new ArrayList<>();
		for (MouseConfig k : list) {
			// One space-separated string per key, so two lists are equal only when every listed
			// field matches, in the same order.
			out.add(k.mappingIndex + " " + k.mode + " " + k.label + " " + k.origin + " " + k.invertAxis + " " + k.speed);
		}
		return out;
	}

	/** The game (and this app) in front, as the system reports its foreground processes. */
	private void inFront(String game) {
		// Both this app and the game are marked foreground, and the shadow ActivityManager reports
		// that list to any code that queries running processes.
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		for (String p : new String[]{app.getPackageName(), game}) {
			ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(p, 1, new String[]{p});
			info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			processes.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	@Test
	public void theGameInFrontBecomesTheCurrentGameAndGetsItsProfile() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		SettingsDatabase db = SettingsDatabase.getInstance();
		// a game already in front when the keyboard connects (a mouse takes only the mice's profiles)
		inFront("com.example.shooter");
		new BlePeripheral(KEYBOARD, "RAWM Qwerty", device.findConfig("RAWM Qwerty"), "{\"revision\":\"1.0.0\"}");
		InputClient.getInstance().connectDevice(1, KEYBOARD);
		// The profile row keyed by keyboard name, address and game appears once the app has picked
		// up the game in front.
		waitFor(() -> db.findProfileIndex("RAWM Qwerty", KEYBOARD, "com.example.shooter") >= 0);
		assertEquals("com.example.shooter", GameConfig.getInstance().author);
		// a game started while the keyboard is connected: the input server's scan tick reports it
		inFront("com.example.racer");
		waitFor(() -> db.findProfileIndex("RAWM Qwerty", KEYBOARD, "com.example.racer") >= 0);
		assertEquals("com.example.racer", GameConfig.getInstance().author);
	}

	@Test
	public void bundledProfileGoesToTheMouseAndExportsTheSameKeys() throws Exception {
		// no game in front: the mouse's own profile is made from the bundled default.c and sent
		BlePeripheral mouse = connectMouse();
		byte[] m4 = {3, 26, 0x42, 1, 1, 4, (byte) 0x98, 8, (byte) 0x84, 3, 0, 7, 0, 0, 2, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0};
		byte[] m5 = {3, 26, 0x42, 1, 1, 5, 0x6C, 7, (byte) 0xBC, 2, 1, 10, 0, 0, 2, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0};
		// Polls until the M5 frame appears at an index above 0, after other traffic; by then the
		// M4 frame must be present as well.
		waitFor(() -> Collections.indexOfSubList(bytes(mouse.received()), bytes(m5)) > 0);
		assertTrue(Collections.indexOfSubList(bytes(mouse.received()), bytes(m4)) >= 0);

		SettingsDatabase db = SettingsDatabase.getInstance();
		ArrayList<MouseConfig> stored = db.getMappings(db.findProfileIndex("M20", ADDRESS, MOUSE));
		// Exports the profile that the connection stored under MOUSE, not the bundled data, so the
		// final assert ties what was stored back to the bundled keys.
		String export = GameConfig.buildConfigJson(app, MOUSE, stored, "M20", "", "", "", "M20", false, false);
		List<MouseConfig> bundled = GameConfig.parseKeys(GameConfig.getInstance().configs[0].data);
		// Each string is mapping index, mode, label, origin, invertAxis and speed. M4 is Back at
		// (2200, 900) with speed 75, and M5 is Fire at (1900, 700) with invertAxis 1 and speed
		// 100.
		assertEquals(Arrays.asList("0 M4 Back Point(2200, 900) 0 75", "0 M5 Fire Point(1900, 700) 1 100"), keys(bundled));
		assertEquals(keys(bundled), keys(GameConfig.parseKeys(export)));
	}

	@Test
	public void keysGoOutWithoutADeviceStateOrAFoundSight() throws Exception {
		List<MouseConfig> bundled = GameConfig.parseKeys(GameConfig.getInstance().configs[0].data);
		// a device that is gone has no state and no key codes: nothing is sent
		GameConfig.sendKeyActions(app, bundled.get(0), 1, 5);
		// the bag-capture game while the detector has not found the sight: the fire key still goes out
		BlePeripheral mouse = connectMouse();
		// Only the leading bytes of the M5 frame, which is enough to recognise each time it
		// recurs.
		byte[] m5 = {3, 26, 0x42, 1, 1, 5, 0x6C, 7, (byte) 0xBC, 2, 1, 10};
		waitFor(() -> Collections.indexOfSubList(bytes(mouse.received()), bytes(m5)) > 0);
		// Position of the first M5 frame. Another copy found after this index shows that the later
		// sendKeyActions call really reached the mouse.
		int first = Collections.indexOfSubList(bytes(mouse.received()), bytes(m5));
		GameConfig.getInstance().setGame("com.tencent.tmgp.gnyx");
		// Sent after switching the current game; the waitFor below succeeds only if another M5
		// frame lands after the first one.
		GameConfig.sendKeyActions(app, bundled.get(1), 1, 0);
		waitFor(() -> Collections.lastIndexOfSubList(bytes(mouse.received()), bytes(m5)) > first);
	}

	@Test
	public void oldMacrosThatCannotBeCopiedAreKept() throws Exception {
		AppStorage storage = AppStorage.getInstance();
		// An old macro and its saved copy; loadMacros tries to copy both to the paths returned by
		// getMacroFile and savedPath.
		File old = new File(storage.subDir("macro"), "com.example.shooter.m");
		File oldSaved = new File(storage.subDir("macro"), "saved/com.example.shooter.m");
		oldSaved.getParentFile().mkdirs();
		Files.write(old.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
		Files.write(oldSaved.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
		// folders of the same name stand where the copies go
		storage.getMacroFile(old.getName()).mkdir();
		storage.savedPath(old.getName()).mkdir();
		// Directories already occupy both destinations, so the copies cannot be written, and the
		// originals must still exist afterwards.
		GameConfig.getInstance().loadMacros();
		assertTrue(old.exists());
		assertTrue(oldSaved.exists());
	}

	@Test
	public void configUploadedWhileLoggedInIsInTheDownloadedList() throws Exception {
		GameConfig config = GameConfig.getInstance();
		ArrayList<MouseConfig> keys = GameConfig.parseKeys(config.configs[0].data);
		// isLocal true uploads; the server refuses a session that is not logged in
		assertTrue(config.addConfig(app, MOUSE, keys, "Shared", "me", "", "", "M20", true, true, false, false, false, false, callback));
		waitFor(() -> result[1] != null);
		// The refused upload reports an empty id and false.
		assertEquals(Arrays.asList("", false), Arrays.asList(result));

		// Registration: get a session id and send it as the PHPSESSID cookie, fetch the
		// registration captcha, request an SMS code using the captcha the server holds for that
		// session, then register with the SMS code.
		String session = HttpClient.get(UrlBuilder.getSessionUrl(), null);
		String cookie = "Cookie: PHPSESSID=" + session;
		HttpClient.get(UrlBuilder.getCaptchaUrl("reg"), cookie);
		String member = "https://www.game-service.example/game/member/";
		HttpClient.get(member + "send_sms.php?role=reg&mobile=13800138000&captchaCode=" + server.captchaCode(session), cookie);
		assertEquals("OK", HttpClient.get(member + "reg_account.php?mobile=13800138000&password=secret1&repeatPassword=secret1&reset=0&mobileCode="
				+ server.smsCode("13800138000"), cookie));
		// From here on the app sends its requests with the registered session.
		AccountManager.getInstance().setSessionId(session);

		result[1] = null;
		// The same upload is now accepted and returns config id 1.
		assertTrue(config.addConfig(app, MOUSE, keys, "Shared", "me", "", "", "M20", true, true, false, false, false, false, callback));
		waitFor(() -> result[1] != null);
		assertEquals(Arrays.asList("1", true), Arrays.asList(result));

		result[1] = null;
		// fetchConfigs downloads the list. getConfigs then has the uploaded config last, with the
		// same keys that were sent, and the saved list is not marked expired.
		assertTrue(config.fetchConfigs(app, MOUSE, callback));
		waitFor(() -> result[1] != null);
		GameConfig.Config[] list = config.getConfigs(MOUSE, "M20", true);
		assertEquals("Shared", list[list.length - 1].name);
		assertEquals(keys(keys), keys(GameConfig.parseKeys(list[list.length - 1].data)));
		assertFalse(config.isSavedExpired(MOUSE));
	}

	@Test
	public void faqScreenListsTheServersQuestions() throws Exception {
		// Served at the path the FAQ screen loads: one question with its answer.
		server.putFile("/game/res/hotquestion.json",
				"[{\"question\":\"How to pair?\",\"answer\":\"Hold M4.\"}]".getBytes(StandardCharsets.UTF_8));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_question).performClick();
		// The click only records the start intent, so the FAQ activity is built from that intent
		// by hand.
		QuestionActivity faq = Robolectric.buildActivity(QuestionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListAdapter list = ((ListView) faq.findViewById(R.id.question_list)).getAdapter();
		// The list fills in the background, so the test polls for its single entry; each item is a
		// Map keyed by question and answer.
		waitFor(() -> list.getCount() == 1);
		assertEquals("How to pair?", ((Map) list.getItem(0)).get("question"));
		assertEquals("Hold M4.", ((Map) list.getItem(0)).get("answer"));
	}
}
