/*
 * Drives the floating window end to end under Robolectric. Each test restarts the app for one game
 * through startGame, opens the panel from the launcher's button and clicks through its dialogs. It
 * then checks preferences, detector client state, window-manager views or the vibrator shadow.
 * Controls are found by their visible title text through find and row, not by id. Detection tests
 * write a bag resource, bring the game to the front and feed bitmaps through the ScreenCapture
 * shadow, tapping the bag so the detector reads them. The main looper is idled after clicks whose
 * work is posted.
 */
package app.crosshair.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.ixvivel.game.Singletons.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.Singletons;
import com.ixvivel.game.device.CrossHairsView;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.GameSettings;
import com.miracletek.game.R;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import app.detect.WeaponDetector;

import config.CaptureMode;
import settings.CalibrateWindow;
import standin.ScreenCapture;

/** The floating window from the launcher: its intensity settings panel and the dialogs it opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

	/**
	 * The package every test runs against; the weapon file startGame writes is named after it, and
	 * tearDown removes its capture mode.
	 */
	static final String GAME = "com.example.shooter";
	/**
	 * The intensity of the one weapon startGame writes; the reset and locked-entry tests expect
	 * the weapon to come back to, or keep, exactly this string.
	 */
	static final String DEFAULT = "[[[[10,20]]]]";

	private WeaponDetectorClient client;
	private IntensitySettings panel;

	/** The app started anew for a game whose weapon resource has one weapon. */
	static WeaponDetectorClient startGame() throws IOException {
		// Runs before anything is written, so the file, config author and process list set below
		// build on the restarted state.
		Singletons.restart();
		File dir = AppStorage.getInstance().getFile("weapon");
		dir.mkdirs();
		// The file lands at weapon/com.example.shooter.json and holds a single weapon, id 1, named
		// AR, with the default intensity.
		try (FileWriter out = new FileWriter(new File(dir, GAME + ".json"))) {
			out.write("{\"weapons\":[{\"id\":1,\"name\":\"AR\",\"intensity\":\"" + DEFAULT + "\"}]}");
		}
		GameConfig.getInstance().author = GAME;
		// the game in front, as the input server's scan tick sees it
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(GAME, 1, new String[]{GAME});
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// Robolectric's ActivityManager shadow then reports this list, with the game as the only
		// foreground process.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(game));
		WeaponDetectorClient client = WeaponDetectorClient.getInstance();
		// The client is told of the game only after the file and process list are in place;
		// writeBagResource calls this again after rewriting the file.
		client.onGameChanged(GAME, true, false);
		return client;
	}

	/** The floating window shown from the launcher's button. */
	static IntensitySettings showFloatingWindow() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.findViewById(R.id.main_float).performClick();
		// Runs the work the click posted, so the panel exists before settingsView is read.
		shadowOf(Looper.getMainLooper()).idle();
		return DialogManager.getInstance().settingsView;
	}

	@Before
	public void setUp() throws IOException {
		// Set for the whole test and cleared in tearDown, so the value does not reach other test
		// classes in the same JVM.
		System.setProperty("program.server", "http://127.0.0.1:1");
		client = startGame();
	}

	@After
	public void tearDown() {
		// Undoes static state the tests leave behind. The client is stopped, and the game's entry
		// in the static CaptureMode map, which the bag-mode test puts there, is removed.
		WeaponDetectorClient.getInstance().stop();
		CaptureMode.modes.remove(GAME);
		System.clearProperty("program.server");
	}

	/** The row (switch or slider) whose title is the string res. */
	private static ViewGroup row(View root, String title) {
		// Returns the parent of the TextView whose text equals the title, which is where a row's
		// switch, slider buttons and label live. With no match, find returns null and getParent
		// throws, failing the test.
		return (ViewGroup) find(root, v -> v instanceof TextView && title.equals(((TextView) v).getText().toString())).getParent();
	}

	/** The first view under root that matches, depth first. */
	private static View find(View root, Predicate<View> match) {
		// Pre-order search: the root is tested before its children, and the first match in child
		// order wins. The result is null when nothing in the tree matches.
		if (match.test(root)) {
			return root;
		}
		// The instanceof check in the loop condition ends the loop at once for a leaf view, so
		// only view groups are descended.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void detectSettingsAreSavedPerGameAndInPreferences() {
		panel = showFloatingWindow();
		panel.findViewById(R.id.btn_detect_settings).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		((SwitchButton) row(content, panel.context.getString(R.string.crosshairs)).getChildAt(1)).toggle(false);
		// Found through its row, because every slider row reuses the same minus, plus and ratio
		// ids.
		ViewGroup rate = row(content, panel.context.getString(R.string.detect_rate));
		// Two steps down are expected to store 9.8 as detect_rate once saved.
		rate.findViewById(R.id.minus).performClick();
		rate.findViewById(R.id.minus).performClick();
		// The arc style is expected to be stored as crosshairs_style 2.
		dialog.findViewById(R.id.crosshairs_style_arc).performClick();
		// the label shows the value just set, not the one before it
		ViewGroup hand = row(content, panel.context.getString(R.string.detect_hand_move_factor));
		hand.findViewById(R.id.plus).performClick();
		assertEquals("1", ((TextView) hand.findViewById(R.id.ratio)).getText().toString());

		// Saving runs through the positive button; idling lets the posted save finish before the
		// preferences are read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = GameSettings.getInstance().preferences;
		// The crosshair switch was toggled once in the dialog and is expected to read back as on
		// for this game.
		assertTrue(GameSettings.isShowCrosshairs(GAME));
		assertEquals(9.8f, prefs.getFloat("detect_rate", 0f), 1e-4f);
		assertEquals(2, prefs.getInt("crosshairs_style", 0));
		// saving closes the floating window and opens the dialog anew with the stored values
		assertFalse(DialogManager.getInstance().overlayEnabled);
		// The panel is opened again from the launcher, so these assertions see the values the
		// dialog loads from storage.
		panel = showFloatingWindow();
		panel.findViewById(R.id.btn_detect_settings).performClick();
		content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(((SwitchButton) row(content, panel.context.getString(R.string.crosshairs)).getChildAt(1)).isChecked());
		assertEquals("1", ((TextView) row(content, panel.context.getString(R.string.detect_hand_move_factor))
				.findViewById(R.id.ratio)).getText().toString());
	}

	/** The game that startGame put in front, as the input server's scan tick reports it. */
	private static void bringGameToFront() throws Exception {
		// Polls until the input client's top package is the game startGame put in the foreground
		// process list.
		waitFor(() -> GAME.equals(InputClient.getInstance().topPackage));
	}

	/** The detect-settings dialog, opened from the floating window. */
	private AlertDialog openDetectSettings() {
		panel = showFloatingWindow();
		panel.findViewById(R.id.btn_detect_settings).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private SwitchButton switchOf(AlertDialog dialog, int title) {
		// Expects the switch to be the second child of its titled row, after the title text.
		return (SwitchButton) row(dialog.getWindow().getDecorView(), panel.context.getString(title)).getChildAt(1);
	}

	private View slider(AlertDialog dialog, int title, int id) {
		// Scoped to the titled row, since the plus, minus and seekbar ids repeat in every slider
		// row.
		return row(dialog.getWindow().getDecorView(), panel.context.getString(title)).findViewById(id);
	}

	/** The view whose background is colour. */
	private static View swatch(View root, int colour) {
		// Matches only views whose background is a ColorDrawable of exactly this colour, so the
		// first colour swatch found depth-first is picked.
		return find(root, v -> v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == colour);
	}

	private static void save(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive click's save work is posted, so the looper is idled before callers check
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void crosshairAndMiniInfoShowOverTheGameAsSaved() throws Exception {
		// A sticky battery intent whose temperature is 365 in tenths of a degree, which the mini
		// info later shows as 36.5°C.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 365));
		// The game must be in front before saving, so the overlays are shown over it.
		bringGameToFront();
		DialogManager manager = DialogManager.getInstance();
		assertNull(manager.crosshairsView);
		assertNull(manager.miniInfoView);

		AlertDialog dialog = openDetectSettings();
		switchOf(dialog, R.string.crosshairs).toggle(false);
		// The line style is expected to give crosshairs style 1.
		dialog.findViewById(R.id.crosshairs_style_line).performClick();
		// One step up in size is expected to give a stroke of 2.1 times the display density.
		slider(dialog, R.string.crosshairs_size, R.id.plus).performClick();
		swatch(dialog.getWindow().getDecorView(), Color.GREEN).performClick();
		// Three steps right and one step up are expected to give window offsets x 3 and y -1.
		for (int i = 0; i < 3; i++) {
			slider(dialog, R.string.crosshairs_x, R.id.plus).performClick();
		}
		slider(dialog, R.string.crosshairs_y, R.id.minus).performClick();
		switchOf(dialog, R.string.mini_info).toggle(false);
		check(dialog, R.string.mini_info_battery_temp).setChecked(true);
		check(dialog, R.string.mini_info_weapon_name).setChecked(true);
		save(dialog);

		ShadowWindowManagerImpl windows = Shadow.extract(panel.context.getSystemService(Context.WINDOW_SERVICE));
		CrossHairsView crosshairs = manager.crosshairsView;
		assertTrue(windows.getViews().contains(crosshairs));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) crosshairs.getLayoutParams();
		// With centre gravity, x and y are offsets from the screen centre, not from the corner.
		assertEquals(Gravity.CENTER, params.gravity);
		assertEquals(3, params.x);
		assertEquals(-1, params.y);
		assertEquals(1, crosshairs.style);
		assertEquals(Color.GREEN, crosshairs.paint.getColor());
		assertEquals(2.1f * panel.getResources().getDisplayMetrics().density, crosshairs.paint.getStrokeWidth(), 1e-3f);
		MiniInfoView info = manager.miniInfoView;
		assertTrue(windows.getViews().contains(info));
		shadowOf(Looper.getMainLooper()).idle();
		// Lines come in the order the items appear in the checked list; the weapon name is "-"
		// while nothing is detected.
		assertEquals("Battery temperature: 36.5°C\nWeapon name: -", info.getText().toString());
		// not fixed: the mini info is dragged
		info.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		info.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 35, 25, 0));
		assertEquals(30, ((WindowManager.LayoutParams) info.getLayoutParams()).x);
		assertEquals(20, ((WindowManager.LayoutParams) info.getLayoutParams()).y);

		dialog = openDetectSettings();
		// A second toggle turns the crosshair off; the mini info is switched to fixed.
		switchOf(dialog, R.string.crosshairs).toggle(false);
		switchOf(dialog, R.string.mini_info_fixed).toggle(false);
		check(dialog, R.string.mini_info_battery_temp).setChecked(false);
		check(dialog, R.string.mini_info_fps).setChecked(true);
		save(dialog);
		// Turning the crosshair off removes its view from the window manager and clears the
		// manager's field.
		assertNull(manager.crosshairsView);
		assertFalse(windows.getViews().contains(crosshairs));
		info = manager.miniInfoView;
		shadowOf(Looper.getMainLooper()).idle();
		// No frames were sent, so the FPS line reads 0.
		assertEquals("FPS: 0\nWeapon name: -", info.getText().toString());
		params = (WindowManager.LayoutParams) info.getLayoutParams();
		// The dragged x of 30 is kept, and fixing sets FLAG_NOT_TOUCHABLE so touches pass through
		// the window.
		assertEquals(30, params.x);
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
	}

	private CheckBox check(AlertDialog dialog, int title) {
		String text = panel.context.getString(title);
		// Matches a CheckBox by its label, since the mini info items have no distinct ids here.
		return (CheckBox) find(dialog.getWindow().getDecorView(), v -> v instanceof CheckBox && text.equals(((CheckBox) v).getText().toString()));
	}

	/**
	 * The game's weapon resource: a weapon and two sights calibrated in the first slot of its bag
	 * (the sight's icon whole or its left half), and a squat region.
	 */
	private void writeBagResource() throws IOException {
		// The layout is sized for landscape, with the longer screen side as width and the shorter
		// as height.
		InputClient input = InputClient.getInstance();
		try (FileWriter out = new FileWriter(new File(AppStorage.getInstance().getFile("weapon"), GAME + ".json"))) {
			// The bag region is 160..240 by 10..50 and the squat region 20..60 by 120..160. The
			// bag's first slot lists eight positions: the first at 200..240 with two hashes, the
			// last at 160..200 with one, and null between them.
			out.write("{\"weapons\":[{\"id\":0,\"name\":\"AR\"}],\"sights\":[\"Red dot\",\"Holo\"],\"layouts\":[{\"width\":"
					+ Math.max(input.screenWidth, input.screenHeight) + ",\"height\":" + Math.min(input.screenWidth, input.screenHeight)
					+ ",\"bag\":{\"left\":160,\"top\":10,\"right\":240,\"bottom\":50},\"squat\":{\"left\":20,\"top\":120,\"right\":60,\"bottom\":160}}],"
					+ "\"bags\":[{\"first\":[{\"position\":{\"left\":200,\"top\":60,\"right\":240,\"bottom\":100},\"hash\":[\"ffffffffffffffff\",\"0f0f0f0f0f0f0f0f\"]},"
					+ "null,null,null,null,null,null,{\"position\":{\"left\":160,\"top\":60,\"right\":200,\"bottom\":100},\"hash\":[\"ffffffffffffffff\"]}]}]}");
		}
		// Reloads the client so it picks up the rewritten resource.
		client.onGameChanged(GAME, true, false);
	}

	/** A frame: the bag with its weapon and the sight lit up to x = sightRight (200 none, 220 its left half, 240 whole); the squat mark when squatting. */
	private static Bitmap frame(int sightRight, boolean squat) {
		InputClient input = InputClient.getInstance();
		// A landscape frame of the same size as the layout, so region coordinates match pixels.
		Bitmap frame = Bitmap.createBitmap(Math.max(input.screenWidth, input.screenHeight), Math.min(input.screenWidth, input.screenHeight), Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.DKGRAY);
		for (int y = 10; y < 100; y++) {
			for (int x = 160; x < 240; x++) {
				// The band y < 50, the bag region, is always lit. Below it, columns left of
				// sightRight are lit. 200 lights only 160..200, the last position; 220 adds the
				// left half of 200..240; 240 lights all of 200..240.
				frame.setPixel(x, y, y < 50 || x < sightRight ? Color.WHITE : Color.DKGRAY);
			}
		}
		// With squat false the loop condition fails at once, so nothing is drawn. Otherwise a 20
		// by 20 patch with hue 55, saturation 1 and value 0.82 fills the top-left of the squat
		// region.
		for (int y = 120; squat && y < 140; y++) {
			for (int x = 20; x < 40; x++) {
				frame.setPixel(x, y, Color.HSVToColor(new float[]{55, 1, 0.82f}));
			}
		}
		return frame;
	}

	/** Taps the bag, so the detector reads one of the frames the screen sends, until read holds. */
	private static void read(Bitmap frame, java.util.concurrent.Callable<Boolean> read) throws Exception {
		// (200, 30) falls inside the bag region 160..240 by 10..50.
		WeaponDetector.getInstance().onTouch(MotionEvent.ACTION_DOWN, 200, 30);
		// Up to 100 rounds of 50 ms, about 5 seconds. Each round posts the frame and idles the
		// looper, so results reach the main thread; the final assert fails if the condition never
		// held.
		for (int i = 0; i < 100 && !read.call(); i++) {
			ScreenCapture.post(frame);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(read.call());
	}

	@Test
	@Config(shadows = ScreenCapture.class)
	public void theDetectorReadsAtTheSavedRateAndAWeaponChangeVibrates() throws Exception {
		writeBagResource();
		bringGameToFront();
		AlertDialog dialog = openDetectSettings();
		((SeekBar) slider(dialog, R.string.detect_rate, R.id.seekbar)).setProgress(10);
		switchOf(dialog, R.string.weapon_vibrate).toggle(false);
		((SeekBar) slider(dialog, R.string.vibrate_intensity, R.id.seekbar)).setProgress(6);
		switchOf(dialog, R.string.mini_info).toggle(false);
		check(dialog, R.string.mini_info_fps).setChecked(true);
		check(dialog, R.string.mini_info_weapon_name).setChecked(true);
		save(dialog);

		// the bag shows the calibrated weapon; the screen sends about 20 frames a second
		Bitmap frame = frame(200, false);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// About three seconds of frames without a tap; the vibrator staying off shows the detector
		// did not read them.
		for (int i = 0; i < 60; i++) {
			ScreenCapture.post(frame);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(shadowOf(vibrator).isVibrating());
		// a tap on the bag lets the detector read it
		read(frame, () -> shadowOf(vibrator).isVibrating());
		// The recorded effect segments sit in a private static field of ShadowVibrator, so both
		// the field and getAmplitude are reached by reflection.
		Field segments = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments");
		segments.setAccessible(true);
		Object segment = ((List<?>) segments.get(null)).get(0);
		// The expected level is 7, one above the progress set. 7 * 255 = 1785, integer division by
		// 10 gives 178, and 178 / 255f ≈ 0.698.
		assertEquals(7 * 255 / 10 / 255f, (float) segment.getClass().getMethod("getAmplitude").invoke(segment), 1e-3f);
		// Advancing a second lets the mini info refresh its FPS and weapon lines.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String[] lines = DialogManager.getInstance().miniInfoView.getText().toString().split("\n");
		int fps = Integer.parseInt(lines[0].substring("FPS: ".length()));
		assertTrue("fps " + fps, fps >= 1 && fps <= 2);
		assertEquals("Weapon name: AR", lines[1]);
	}

	@Test
	@Config(shadows = ScreenCapture.class)
	public void aSightChangeVibratesWhileAccessoryVibrationIsOn() throws Exception {
		writeBagResource();
		bringGameToFront();
		AlertDialog dialog = openDetectSettings();
		// Accessory vibration is switched on before the first read.
		switchOf(dialog, R.string.accessory_vibrate).toggle(false);
		save(dialog);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// The whole sight, frame 240, is expected as accessory 0; after a second the vibrator is
		// off.
		read(frame(240, false), () -> client.getDetectedAccessories()[0][0] == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shadowOf(vibrator).isVibrating());
		// the sight changes, the weapon stays
		read(frame(220, false), () -> client.getDetectedAccessories()[0][0] == 1);
		assertEquals(0, client.getDetectedWeapons()[0]);
		assertTrue(shadowOf(vibrator).isVibrating());

		// The running vibration is allowed to end before accessory vibration is turned off again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		dialog = openDetectSettings();
		switchOf(dialog, R.string.accessory_vibrate).toggle(false);
		save(dialog);
		// Back to the whole sight: the accessory changes, but with the switch off no vibration
		// starts.
		read(frame(240, false), () -> client.getDetectedAccessories()[0][0] == 0);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	@Config(shadows = ScreenCapture.class)
	public void miniInfoShowsTheAccessoriesTheFigureAndTheDetectorState() throws Exception {
		writeBagResource();
		bringGameToFront();
		AlertDialog dialog = openDetectSettings();
		switchOf(dialog, R.string.mini_info).toggle(false);
		int[] items = {R.string.mini_info_accessory_name, R.string.mini_info_figure_status, R.string.mini_info_detector_status};
		for (int item : items) {
			check(dialog, item).setChecked(true);
		}
		save(dialog);
		// The squat patch and the half-lit sight are expected to give figure 1 and accessory 1,
		// shown as squat and Holo.
		read(frame(220, true), () -> WeaponDetector.getInstance().figure == 1 && client.getDetectedAccessories()[0][0] == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Accessory name: Holo\nFigure status: squat\nDetector status: running",
				DialogManager.getInstance().miniInfoView.getText().toString());

		dialog = openDetectSettings();
		for (int item : items) {
			// All three items are unchecked and only FPS is checked, so the text becomes a single
			// line of digits.
			check(dialog, item).setChecked(false);
		}
		check(dialog, R.string.mini_info_fps).setChecked(true);
		save(dialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(DialogManager.getInstance().miniInfoView.getText().toString().matches("FPS: \\d+"));
	}

	@Test
	public void sliderButtonsReportEachStepOnce() {
		View root = View.inflate(RuntimeEnvironment.getApplication(), R.layout.ratio_slider_row, null);
		final int[] calls = {0};
		// The callback counts value reports; format returns null, yet the label is still expected
		// as a percentage.
		new RatioSliderView(root, 0, 10, 5, 0, new RatioSliderView.RatioCallback() {
			@Override
			public void onValueChanged(int value, int slot, boolean fromUser) {
				calls[0]++;
			}

			@Override
			public String format(int value) {
				return null;
			}
		});
		root.findViewById(R.id.plus).performClick();
		root.findViewById(R.id.minus).performClick();
		// One plus and one minus click are expected to report exactly two changes and leave the
		// label at 5%.
		assertEquals(2, calls[0]);
		assertEquals("5%", ((TextView) root.findViewById(R.id.ratio)).getText().toString());
	}

	@Test
	public void resetWithExportBacksUpAndResets() {
		// Applies [[[[3,5]]]] to weapon 1 directly through the client; commitIntensity then stores
		// it as the current intensity.
		assertTrue(client.applyIntensityData(new WeaponDetectorClient.Intensity.Data[]{data("[[[[3,5]]]]")}, null,
				true, false, false, false, 1f, false, null, 0));
		client.commitIntensity();
		panel = showFloatingWindow();
		panel.findViewById(R.id.btn_intensity_reset).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(DEFAULT, client.getWeaponInfo(1).intensity);
		WeaponDetectorClient.Intensity[] saved = client.getIntensities(GAME);
		assertEquals(1, saved.length);
		// The exported backup holds the intensity in place before the reset, while the weapon
		// returns to the default.
		assertEquals("[[[[3,5]]]]", saved[0].data[0].intensity);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_intensity_apply_save).getVisibility());
	}

	@Test
	public void resetWithExportForAGameWithoutAConfigDoesNothing() {
		// A game with no weapon file, so the reset has nothing to back up.
		client.onGameChanged("com.example.other", true, false);
		panel = showFloatingWindow();
		panel.findViewById(R.id.btn_intensity_reset).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, client.getIntensities("com.example.other").length);
		// No backup was made, so the apply-saved button stays hidden.
		assertEquals(View.GONE, panel.findViewById(R.id.btn_intensity_apply_save).getVisibility());
	}

	static WeaponDetectorClient.Intensity.Data data(String intensity) {
		WeaponDetectorClient.Intensity.Data data = new WeaponDetectorClient.Intensity.Data();
		// Id 1 matches the single weapon startGame writes.
		data.id = 1;
		data.intensity = intensity;
		return data;
	}

	@Test
	public void bagModeReminderShowsUntilTheUserDeclinesIt() {
		// Capture mode 1 for the game makes the panel show the bag-mode reminder when opened.
		CaptureMode.modes.put(GAME, 1);
		client.onGameChanged(GAME, true, false);
		showFloatingWindow();
		AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(reminder.isShowing());
		reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining stores false under bag_mode_remind.
		assertFalse(GameSettings.getInstance().preferences.getBoolean("bag_mode_remind", true));

		DialogManager.getInstance().dismiss();
		showFloatingWindow();
		// The latest dialog is still the declined one, so no new reminder was shown.
		assertSame(reminder, ShadowDialog.getLatestDialog());
	}

	@Test
	public void calibrationOpensInThePanelsPlace() {
		panel = showFloatingWindow();
		panel.findViewById(R.id.btn_calibrate).performClick();
		// The panel is hidden while the calibration window is added.
		assertEquals(View.GONE, panel.getVisibility());
		ShadowWindowManagerImpl windows = Shadow.extract(panel.context.getSystemService(Context.WINDOW_SERVICE));
		// The calibration window is looked up among the views added to the window manager and
		// cancelled there.
		for (View view : windows.getViews()) {
			if (view instanceof CalibrateWindow) {
				view.findViewById(R.id.btn_cancel).performClick();
			}
		}
		assertEquals(View.VISIBLE, panel.getVisibility());
	}
}
