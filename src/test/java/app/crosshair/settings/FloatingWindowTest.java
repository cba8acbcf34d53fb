package app.crosshair.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.Singletons;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import config.CaptureMode;
import settings.CalibrateWindow;

/** The floating window from the launcher: its intensity settings panel and the dialogs it opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

	static final String GAME = "com.example.shooter";
	static final String DEFAULT = "[[[[10,20]]]]";

	private WeaponDetectorClient client;
	private IntensitySettings panel;

	/** The app started anew for a game whose weapon resource has one weapon. */
	static WeaponDetectorClient startGame() throws IOException {
		Singletons.restart();
		File dir = AppStorage.getInstance().getFile("weapon");
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, GAME + ".json"))) {
			out.write("{\"weapons\":[{\"id\":1,\"name\":\"AR\",\"intensity\":\"" + DEFAULT + "\"}]}");
		}
		GameConfig.getInstance().author = GAME;
		// the game in front, as the input server's scan tick sees it
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(GAME, 1, new String[]{GAME});
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(game));
		WeaponDetectorClient client = WeaponDetectorClient.getInstance();
		client.onGameChanged(GAME, true, false);
		return client;
	}

	/** The floating window shown from the launcher's button. */
	static IntensitySettings showFloatingWindow() {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.findViewById(R.id.main_float).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return DialogManager.getInstance().settingsView;
	}

	@Before
	public void setUp() throws IOException {
		System.setProperty("program.server", "http://127.0.0.1:1");
		client = startGame();
	}

	@After
	public void tearDown() {
		CaptureMode.modes.remove(GAME);
		System.clearProperty("program.server");
	}

	/** The row (switch or slider) whose title is the string res. */
	private static ViewGroup row(View root, String title) {
		if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
			return (ViewGroup) root.getParent();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ViewGroup found = row(((ViewGroup) root).getChildAt(i), title);
				if (found != null) {
					return found;
				}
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
		ViewGroup rate = row(content, panel.context.getString(R.string.detect_rate));
		rate.findViewById(R.id.plus).performClick();
		rate.findViewById(R.id.plus).performClick();
		dialog.findViewById(R.id.crosshairs_style_arc).performClick();
		// the label shows the value just set, not the one before it
		ViewGroup hand = row(content, panel.context.getString(R.string.detect_hand_move_factor));
		hand.findViewById(R.id.plus).performClick();
		assertEquals("1", ((TextView) hand.findViewById(R.id.ratio)).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = GameSettings.getInstance().preferences;
		assertTrue(GameSettings.isShowCrosshairs(GAME));
		assertEquals(1.2f, prefs.getFloat("detect_rate", 0f), 1e-4f);
		assertEquals(2, prefs.getInt("crosshairs_style", 0));
		// saving closes the floating window and opens the dialog anew with the stored values
		assertFalse(DialogManager.getInstance().overlayEnabled);
		panel = showFloatingWindow();
		panel.findViewById(R.id.btn_detect_settings).performClick();
		content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(((SwitchButton) row(content, panel.context.getString(R.string.crosshairs)).getChildAt(1)).isChecked());
		assertEquals("1", ((TextView) row(content, panel.context.getString(R.string.detect_hand_move_factor))
				.findViewById(R.id.ratio)).getText().toString());
	}

	@Test
	public void sliderButtonsReportEachStepOnce() {
		View root = View.inflate(RuntimeEnvironment.getApplication(), R.layout.ratio_slider_row, null);
		final int[] calls = {0};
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
		assertEquals(2, calls[0]);
		assertEquals("5%", ((TextView) root.findViewById(R.id.ratio)).getText().toString());
	}

	@Test
	public void resetWithExportBacksUpAndResets() {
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
		assertEquals("[[[[3,5]]]]", saved[0].data[0].intensity);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_intensity_apply_save).getVisibility());
	}

	static WeaponDetectorClient.Intensity.Data data(String intensity) {
		WeaponDetectorClient.Intensity.Data data = new WeaponDetectorClient.Intensity.Data();
		data.id = 1;
		data.intensity = intensity;
		return data;
	}

	@Test
	public void bagModeReminderShowsUntilTheUserDeclinesIt() {
		CaptureMode.modes.put(GAME, 1);
		client.onGameChanged(GAME, true, false);
		showFloatingWindow();
		AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(reminder.isShowing());
		reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GameSettings.getInstance().preferences.getBoolean("bag_mode_remind", true));

		DialogManager.getInstance().dismiss();
		showFloatingWindow();
		assertSame(reminder, ShadowDialog.getLatestDialog());
	}

	@Test
	public void calibrationOpensInThePanelsPlace() {
		panel = showFloatingWindow();
		panel.findViewById(R.id.btn_calibrate).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		ShadowWindowManagerImpl windows = Shadow.extract(panel.context.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view instanceof CalibrateWindow) {
				view.findViewById(R.id.btn_cancel).performClick();
			}
		}
		assertEquals(View.VISIBLE, panel.getVisibility());
	}
}
