/*
 * Tests the intensity import panel against a MemberServer started for each test, plus the floating
 * window's joystick panel. setUp starts the server, restarts the game through
 * FloatingWindowTest.startGame and opens the panel. Tests upload shared intensities with share,
 * open the list with openList, apply entries and check the client's weapon info. Server results
 * arrive asynchronously, so each wait goes through waitFor, which advances looper time and real
 * time together.
 */
package app.crosshair.settings;

import static com.ixvivel.game.Singletons.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.SessionState;
import com.miracletek.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import settings.WeaponPreset;
import standin.BlePeripheral;
import standin.MemberServer;

/** The import panel on the stand-in server's intensities, and the joystick panel of the floating window. */
@RunWith(RobolectricTestRunner.class)
public class IntensityImportTest {

	/**
	 * The same package as FloatingWindowTest, so the weapon file that startGame writes belongs to
	 * this game.
	 */
	private static final String GAME = FloatingWindowTest.GAME;

	private MemberServer server;
	private WeaponDetectorClient client;
	private IntensitySettings panel;
	/**
	 * Holds the account session for one test; share registers only on its first call.
	 */
	private String session;

	@Before
	public void setUp() throws IOException {
		server = MemberServer.start();
		client = FloatingWindowTest.startGame();
		panel = FloatingWindowTest.showFloatingWindow();
	}

	@After
	public void tearDown() {
		server.stop();
	}


	/** Another user registers and shares an intensity for the game on the server. */
	private void share(String name, String extra) throws IOException {
		// The default shared data is weapon id 1, AR, with [[[[30,40]]]].
		share(name, extra, "{\"id\":1,\"name\":\"AR\",\"intensity\":\"[[[[30,40]]]]\"}");
	}

	private void share(String name, String extra, String data) throws IOException {
		// Registration goes session, captcha, SMS, account, with each code read back from the
		// server through captchaCode and smsCode.
		if (session == null) {
			session = http("/game/member/session.php", null, null);
			http("/game/member/captcha.php?role=reg", session, null);
			http("/game/member/send_sms.php?role=reg&mobile=13800000000&captchaCode=" + server.captchaCode(session), session, null);
			http("/game/member/reg_account.php?mobile=13800000000&password=secret1&repeatPassword=secret1&mobileCode="
					+ server.smsCode("13800000000"), session, null);
		}
		// extra is spliced straight after the description, so a non-empty value must begin with a
		// comma. listed=1 puts the entry in the list, and the reply must start with OK.
		assertTrue(http("/game/res/intensity_upload.php?package=" + GAME + "&listed=1", session, "{\"name\":\"" + name
				+ "\",\"author\":\"alice\",\"description\":\"\"" + extra + ",\"data\":[" + data + "]}")
				.startsWith("OK"));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 300 rounds of 100 ms looper time plus 10 ms real sleep, about 30 s of looper time.
		// The final assert fails if the condition never held.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** The import panel, opened from the settings panel, once its list holds n entries. */
	private IntensityImportView openList(final int n) throws Exception {
		panel.findViewById(R.id.btn_intensity_import).performClick();
		final IntensityImportView view = DialogManager.getInstance().importView;
		// Waits for exactly n entries, so a list still holding an earlier count does not pass.
		waitFor(() -> view.intensities != null && view.intensities.length == n);
		return view;
	}

	/** Applies the list's first entry at the ratio in percent. */
	private void applyFirst(IntensityImportView view, int percent) throws Exception {
		final RecyclerView list = view.findViewById(R.id.list);
		// Rows are bound after the data arrives, so the first child is awaited before clicking.
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.apply).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(percent);
		// The negative button applies at the chosen ratio; backupThenApply uses the positive
		// button instead.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listRefreshesAndAppliesAtHalf() throws Exception {
		share("Pro", "");
		IntensityImportView view = openList(1);
		share("Other", "");
		// The second entry was uploaded after the list loaded, so only a refresh brings the count
		// to 2.
		view.refreshLayout.autoRefresh();
		waitFor(() -> view.intensities.length == 2);
		assertEquals(View.GONE, view.findViewById(R.id.import_empty).getVisibility());

		applyFirst(view, 50);
		// 50 percent of [[[[30,40]]]] gives [[[[15,20]]]].
		assertEquals("[[[[15,20]]]]", client.getWeaponInfo(1).intensity);
		// Applying closes the import panel and returns to the settings panel, whose title names
		// the game.
		assertNull(DialogManager.getInstance().importView);
		assertTrue(((TextView) panel.findViewById(R.id.intensity_title)).getText().toString().contains(GAME));
	}

	@Test
	public void weaponsAreFoundByTheirIds() throws Exception {
		// a weapon resource of AR (id 1) and SMG (id 2)
		try (FileWriter out = new FileWriter(new File(AppStorage.getInstance().getFile("weapon"), GAME + ".json"))) {
			out.write("{\"weapons\":[{\"id\":1,\"name\":\"AR\"},{\"id\":2,\"name\":\"SMG\"}]}");
		}
		client.onGameChanged(GAME, true, false);
		// The panel is dismissed and opened again, so it shows the weapons from the rewritten
		// file.
		DialogManager.getInstance().dismiss();
		panel = FloatingWindowTest.showFloatingWindow();
		TextView weapon = panel.findViewById(R.id.intensity_weapon);
		assertEquals("AR", weapon.getText().toString());
		// Each click steps to the next weapon by id, and the second click wraps back to AR.
		weapon.performClick();
		assertEquals("SMG", weapon.getText().toString());
		// the squat factor set in the panel lands on the weapon shown
		panel.findViewById(R.id.btn_intensity_squat_voldemort).performClick();
		AlertDialog factors = (AlertDialog) ShadowDialog.getLatestDialog();
		// One step up is expected to store 1.01 on SMG, the weapon shown, while AR keeps 0.
		factors.findViewById(R.id.squat_seekbar).findViewById(R.id.plus).performClick();
		factors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1.01f, client.getWeaponInfo(2).squatFactor, 1e-4f);
		assertEquals(0f, client.getWeaponInfo(1).squatFactor, 0f);
		weapon.performClick();
		assertEquals("AR", weapon.getText().toString());

		// interactive import names each weapon it applies
		share("Both", "", "{\"id\":1,\"name\":\"AR\",\"intensity\":\"[[[[30,40]]]]\"},{\"id\":2,\"name\":\"SMG\",\"intensity\":\"[[[[50,60]]]]\"}");
		IntensityImportView view = openList(1);
		final RecyclerView list = view.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.apply).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.interactive_mode).performClick();
		InteractiveImportView interactive = DialogManager.getInstance().interactiveView;
		TextView label = interactive.findViewById(R.id.interactive_weapon);
		// The label reads position over total and the weapon name; next moves to SMG, and apply
		// writes only its intensity.
		assertEquals("1/2 AR", label.getText().toString());
		interactive.findViewById(R.id.interactive_next).performClick();
		assertEquals("2/2 SMG", label.getText().toString());
		interactive.findViewById(R.id.interactive_apply).performClick();
		assertEquals("[[[[50,60]]]]", client.getWeaponInfo(2).intensity);
	}

	@Test
	public void lockedEntryOfAnAbsentDeviceIsNotApplied() throws Exception {
		// The entry is locked and bound to a device that is not connected in this test.
		share("Bound", ",\"locked\":1,\"boundAddress\":\"AA:BB:CC:DD:EE:FF\"");
		IntensityImportView view = openList(1);
		// Locked entries are expected to carry two lock glyphs in their title.
		assertTrue(((TextView) ((RecyclerView) view.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.title))
				.getText().toString().contains("🔒🔒"));
		applyFirst(view, 100);
		// Even at 100 percent the weapon keeps the default intensity.
		assertEquals(FloatingWindowTest.DEFAULT, client.getWeaponInfo(1).intensity);
	}

	@Test
	public void backupThenApplyWithoutAWeaponConfigAppliesNothing() throws Exception {
		share("Pro", "");
		new File(AppStorage.getInstance().getFile("weapon"), GAME + ".json").delete();
		// With the weapon file deleted and the detector refreshed, the game has no weapon config.
		client.refreshDetector();
		IntensityImportView view = openList(1);
		final RecyclerView list = view.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.apply).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing was applied, so the import panel stays open as the same view.
		assertSame(view, DialogManager.getInstance().importView);
	}

	@Test
	public void joystickRadiusIsKeptAfterOkAndDroppedAfterCancel() throws Exception {
		final Device device = Device.getInstance();
		// Waits until the device configs are loaded, so findConfig can return the one the
		// peripheral needs.
		waitFor(() -> device.findConfig("M20") != null);
		// the game is in front as the input server connects the mouse
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(GAME, 1, new String[]{GAME});
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) panel.context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(game));
		new BlePeripheral("C0:FF:EE:00:00:07", "M20 Pro", device.findConfig("M20"), "{\"revision\":\"1.2.0\"}");
		// The peripheral is connected in slot 0, and the test waits for both the connection and
		// the game in front.
		InputClient.getInstance().connectDevice(0, "C0:FF:EE:00:00:07");
		waitFor(() -> device.isConnected(0) && GAME.equals(InputClient.getInstance().topPackage));
		// the user has a profile for the game on this mouse with a joystick mapped
		Device.DeviceState state = device.findState(0);
		SettingsDatabase db = SettingsDatabase.getInstance();
		WeaponPreset preset = new WeaponPreset();
		preset.packageName = GAME;
		// A config for the game is inserted and made active for this device's key and address.
		preset.configId = (int) db.insertConfig(state.key, GAME, "mine", 0, "", "");
		db.setActiveConfig(preset.configId, state.key, state.address, GAME);
		MouseConfig joystick = new MouseConfig();
		joystick.mode = "JOYSTICK";
		// The preset holds one mapping in joystick mode.
		preset.add(joystick);
		db.insertPreset(preset);

		panel.findViewById(R.id.btn_joystick).performClick();
		JoystickPropertyView view = DialogManager.getInstance().joystickView;
		view.findViewById(R.id.btn_plus_1).performClick();
		// One step up is expected to show 101 before saving.
		assertEquals("101", ((TextView) view.findViewById(R.id.value_1)).getText().toString());
		view.findViewById(R.id.tv_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK stores the new radius in the mapping's screenWidth.
		assertEquals(101, db.getMappings(preset.configId).get(0).screenWidth);

		panel.findViewById(R.id.btn_joystick).performClick();
		view = DialogManager.getInstance().joystickView;
		view.findViewById(R.id.btn_plus_1).performClick();
		view.findViewById(R.id.tv_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel clears the session's mouse config and leaves the stored 101 unchanged.
		assertNull(SessionState.getInstance().mouseConfig);
		assertEquals(101, db.getMappings(preset.configId).get(0).screenWidth);
		// the mouse's pointer polling ends with its connection
		InputClient.getInstance().disconnectDevice(0, "C0:FF:EE:00:00:07");
		waitFor(() -> !device.mouseConnected);
	}
}
