/*
 * Robolectric tests that drive a CalibrateWindow through its list views and buttons and check the
 * bag entries held by the shared WeaponDetectorClient. setUp writes a weapon config for the game
 * into app storage, then pushes a detector state naming that game, shows the window through
 * DialogManager and selects slot 0, accessory 1 and entry 1. Each test starts from that selection.
 * Where work is posted, the main looper is idled before asserting.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivel.game.Singletons;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.input.api.WeaponConfig;
import com.miracletek.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.crosshair.settings.DialogManager;

@RunWith(RobolectricTestRunner.class)
public class CalibrateWindowTest {

	private static final String GAME = "com.example.shooter";
	// eight slots; [5] is the butt (stock) at 100,200 with three calibration entries
	private static final String SLOTS = "[{},{},{},{},{},{\"position\":{\"left\":100,\"top\":200,\"right\":140,\"bottom\":240},"
			+ "\"hash\":[\"\",\"\",\"\"]},{},{}]";
	/**
	 * Butt names are indexed from 0, so "Stock B" at index 1 is the butt the detector reports in
	 * setUp; both halves of the single bag share SLOTS.
	 */
	private static final String CONFIG = "{\"butts\":[\"Stock A\",\"Stock B\"],\"bags\":[{\"first\":" + SLOTS + ",\"second\":" + SLOTS + "}]}";

	private WeaponDetectorClient client;
	private CalibrateWindow window;

	@Before
	public void setUp() throws IOException {
		// Clears singleton state so a window, client or config from an earlier test does not carry
		// into this one.
		Singletons.reset();
		Application app = RuntimeEnvironment.getApplication();
		GameSettings settings = GameSettings.getInstance();
		settings.context = app;
		settings.preferences = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
		AppStorage.getInstance().context = app;
		// The config file is written before the first client update that names GAME, so it exists
		// when that game is reported.
		File dir = AppStorage.getInstance().getFile("weapon");
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, GAME + ".json"))) {
			out.write(CONFIG);
		}
		GameConfig.getInstance().author = GAME;
		client = WeaponDetectorClient.getInstance();
		// the detector reports: slot 1 holds butt no. 1 ("Stock B") whose icon hash is "hb"
		client.update(true, GAME, "-1,1,-1,-1,-1,-1|-1,-1,-1,-1,-1,-1", "", "h0,hb,h2,h3,h4,h5|,,,,,", 0, true);
		window = new CalibrateWindow(app);
		DialogManager.getInstance().addFloatView(window, new WindowManager.LayoutParams(DialogManager.getOverlayType()));
		shadowOf(Looper.getMainLooper()).idle();
		// weapon 1, stock, entry 2
		choose(R.id.weapon_slot, 0);
		choose(R.id.sight_accessory, 1);
		choose(R.id.sight_accessory_list, 1);
	}

	private void choose(int list, int position) {
		ListView view = window.findViewById(list);
		view.performItemClick(null, position, position);
	}

	private WeaponConfig.HashInfo butt() {
		// Slot 5 of bag 0's first half is the stock entry from SLOTS, starting at left 100, top
		// 200.
		return client.getBagInfos()[0].first[5];
	}

	@Test
	public void detectedItemIsShownAppliedAndMoved() {
		// Lets delayed main-looper work run before the detected name is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals("Stock B", ((TextView) window.findViewById(R.id.detect_result)).getText().toString());
		// while detecting, the stock's calibration rect is previewed
		client.update(false, null, null, "0 0 1 1,100 200 140 240,0 0 1 1,0 0 1 1,0 0 1 1|,,,,|5 5 50 50", null, 1, false);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// The preview follows the second rect of the update, "100 200 140 240", so its y is that
		// rect's top, 200.
		assertEquals(200, DialogManager.getInstance().previewOverlay.params.y);

		window.findViewById(R.id.btn_apply).performClick();
		// Applying stores the detector's hash for slot 1, "hb", after a "|" in entry 1 of the
		// three.
		assertEquals("|hb", butt().hash[1]);
		// The entry's row now reads with a trailing "*", marking it as set.
		assertEquals("Stock 2*", ((ListView) window.findViewById(R.id.sight_accessory_list)).getAdapter().getItem(1));

		window.findViewById(R.id.adjustRight).performClick();
		// One press moves the stock rect right by one: left goes from 100 to 101.
		assertEquals(101, butt().position.left);
		// A later detector update with no new data must not undo the adjusted position.
		client.update(true, null, null, null, null, null, true);
		assertEquals(101, butt().position.left);
	}

	@Test
	public void resetClearsTheEntryAndResetPositionRestoresTheDefaults() {
		window.findViewById(R.id.btn_apply).performClick();
		choose(R.id.sight_accessory_list, 1);
		window.findViewById(R.id.btn_reset).performClick();
		// Reset leaves only the "|" separator in the entry.
		assertEquals("|", butt().hash[1]);

		window.findViewById(R.id.adjustDown).performClick();
		assertEquals(201, butt().position.top);
		// Reset asks for confirmation. The positive button is pressed, and the idle lets its
		// result apply before top returns from 201 to 200.
		window.findViewById(R.id.resetPos).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, butt().position.top);
	}

	@Test
	public void slotAndAccessoryChosenWithoutABagConfigShowNoEntries() {
		// No config file exists for this package, so no detail list is built for any choice.
		client.update(true, "com.example.racer", null, null, null, null, true);
		choose(R.id.weapon_slot, 1);
		choose(R.id.sight_accessory, 1);
		ListView details = window.findViewById(R.id.sight_accessory_list);
		assertNull(details.getAdapter());
		// the lists the window shows for the two games with their own accessory sets
		window.updateSightDetailList();
		assertNull(details.getAdapter());
		window.refreshAccessoryDetails();
		assertNull(details.getAdapter());
	}

	@Test
	public void bagTitleFromTheDetectorIsSaved() {
		window.findViewById(R.id.btn_save_bag_title).performClick();
		// Saving before any bag-title broadcast stores nothing.
		assertNull(client.config.bagTitle);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ixvivel.input.api.action.BAG_TITLE")
				.putExtra("com.ixvivel.input.api.extra.BAG_TITLE", "title-hash"));
		// Delivers the broadcast so the window has the title before saving again.
		shadowOf(Looper.getMainLooper()).idle();
		window.findViewById(R.id.btn_save_bag_title).performClick();
		client.update(true, null, null, null, null, null, true);
		assertEquals("title-hash", client.config.bagTitle);
	}
}
