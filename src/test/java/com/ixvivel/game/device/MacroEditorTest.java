/*
 * Drives the mouse macro editor screen under Robolectric. setUp points the settings and storage
 * singletons at the test application, starts a MemberServer and builds a fresh MouseMacroActivity.
 * Each test then clicks through the screen's dialogs. The helpers share one pattern: perform a
 * click, idle the main looper so posted dialog and toast work runs, then read the latest dialog or
 * toast. Macros are recorded by sending touch events to the recorder dialog's pad, then exported,
 * listed, applied and deleted through the import list. An upload succeeds only after a session
 * registered over HTTP is handed to AccountManager.
 */
package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivel.game.Singletons;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppStorage;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpClient;
import com.miracletek.game.R;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MemberServer;

@RunWith(RobolectricTestRunner.class)
public class MacroEditorTest {

	private MemberServer server;
	private MouseMacroActivity activity;

	@Before
	public void setUp() {
		// The order matters: the singletons are reset before their context and preferences are
		// set, and both happen before the activity is built, because building it runs its setup
		// against them.
		Singletons.reset();
		Context app = RuntimeEnvironment.getApplication();
		GameSettings settings = GameSettings.getInstance();
		settings.context = app;
		settings.preferences = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
		AppStorage.getInstance().context = app;
		server = MemberServer.start();
		// The static macro is cleared so the new activity does not start from a macro that an
		// earlier test left in this static field.
		MouseMacroActivity.macro = null;
		// setup() takes the activity through create, start and resume, so the views found by id in
		// the tests already exist.
		activity = Robolectric.buildActivity(MouseMacroActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, which gives
	 * background work such as an upload about ten seconds to post its result. The final assert
	 * fails the test if the condition is still false.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown yet; otherwise it reads the text, taking the
		// toast's view to be a TextView.
		return toast == null ? null : ((TextView) toast.getView()).getText().toString();
	}

	private static AlertDialog latest() {
		// Idling first lets a dialog that is shown through a posted message appear before the
		// lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(View pad, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t. The 40 ms sleep before the up event gives the press a
		// duration, which the first test checks as the lower bound of the second step's height.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		SystemClock.sleep(40);
		pad.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private void recordTwoSteps() {
		activity.findViewById(R.id.macro_record).performClick();
		AlertDialog recorder = latest();
		View pad = shadowOf(recorder).getView();
		tap(pad, 100, 200);
		// The 100 ms pause between the two taps is the lower bound that the first test later
		// checks against the second step's width.
		SystemClock.sleep(100);
		tap(pad, 300, 400);
		// Pressing the positive button ends the recording; afterwards the screen's mouseConfig
		// holds the two taps as axis mappings, as the first test asserts.
		click(recorder, DialogInterface.BUTTON_POSITIVE);
	}

	private void export(boolean upload, boolean share) {
		activity.findViewById(R.id.macro_export).performClick();
		AlertDialog dialog = latest();
		((EditText) dialog.findViewById(R.id.macro_name)).setText("burst");
		((EditText) dialog.findViewById(R.id.macro_description)).setText("two taps");
		((EditText) dialog.findViewById(R.id.macro_author)).setText("me");
		((CheckBox) dialog.findViewById(R.id.macro_upload)).setChecked(upload);
		((CheckBox) dialog.findViewById(R.id.macro_share)).setChecked(share);
		// The two checkboxes decide whether the export is also uploaded and whether the share
		// chooser follows a successful upload.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private RecyclerView openList() {
		activity.findViewById(R.id.macro_import).performClick();
		RecyclerView list = latest().findViewById(R.id.list);
		// Without an explicit measure and layout the RecyclerView creates no view holders, and
		// findViewHolderForAdapterPosition would return null. The list is given an exact 800 by
		// 1200 pixel area.
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 1200);
		return list;
	}

	@Test
	public void recordedMacroIsExportedListedAppliedAndDeleted() {
		recordTwoSteps();
		assertEquals(2, activity.mouseConfig.getAxisMappingCount());
		// The first tap at (100, 200) becomes the first step, so its centre y is 200.
		assertEquals(200, activity.mouseConfig.axisMappings.get(0).center.y);
		assertTrue(activity.mouseConfig.axisMappings.get(1).width >= 100);
		assertTrue(activity.mouseConfig.axisMappings.get(1).height >= 40);

		export(false, false);
		assertEquals("Exported burst", toast());

		activity.findViewById(R.id.macro_clear).performClick();
		// Clearing asks for confirmation; the positive button removes every step.
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, activity.mouseConfig.getAxisMappingCount());

		RecyclerView list = openList();
		// The latest dialog here is the import list itself, kept so the test can check that
		// applying closes it.
		AlertDialog listDialog = latest();
		assertEquals(1, list.getAdapter().getItemCount());
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.macro_item_apply).performClick();
		// Applying asks for confirmation. Afterwards both steps are back, with the second tap's y
		// of 400, and the list dialog is dismissed.
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, activity.mouseConfig.getAxisMappingCount());
		assertEquals(400, activity.mouseConfig.axisMappings.get(1).center.y);
		assertEquals("Applied", toast());
		assertTrue(!listDialog.isShowing());

		// The list is opened again because applying dismissed the previous one.
		list = openList();
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.macro_item_delete).performClick();
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getItemCount());
		// The empty-state view sits under the list's grandparent and becomes visible once no macro
		// is left.
		assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.import_empty).getVisibility());
	}

	@Test
	public void uploadNeedsLoginThenSharesItsCodeAsTextAndQrCode() throws InterruptedException {
		recordTwoSteps();
		export(true, true);
		// Before any login the upload is refused, and the failure toast arrives asynchronously,
		// hence the await.
		await(() -> "Upload of burst failed".equals(toast()));

		// log in through the stand-in: a registered account's session
		String base = System.getProperty("program.server") + "/game/member/";
		// session.php returns the session id as its body. Every later request sends it as the
		// PHPSESSID cookie, so all the registration steps belong to one server session.
		String session = HttpClient.get(base + "session.php", null);
		String cookie = "Cookie: PHPSESSID=" + session;
		HttpClient.get(base + "captcha.php?role=reg", cookie);
		// The captcha and SMS codes are read back from the MemberServer by session and by mobile
		// number, so registration completes without any manual input.
		HttpClient.get(base + "send_sms.php?role=reg&mobile=13800138000&captchaCode=" + server.captchaCode(session), cookie);
		assertEquals("OK", HttpClient.get(base + "reg_account.php?mobile=13800138000&password=secret12&repeatPassword=secret12&mobileCode="
				+ server.smsCode("13800138000"), cookie));
		// Handing the registered session to AccountManager is what lets the second upload succeed.
		AccountManager.getInstance().setSessionId(session);

		export(true, true);
		await(() -> "Uploaded burst".equals(toast()));
		AlertDialog chooser = latest();
		// Chooser item 0 shares the upload as text. Its message ends with code 1, the id the
		// server gave this first accepted upload.
		shadowOf(chooser).clickOnItem(0);
		String text = shadowOf(latest()).getMessage().toString();
		assertTrue(text, text.endsWith("Code: 1"));

		// the QR code is saved to the pictures, then shared from there
		ContentResolver resolver = activity.getContentResolver();
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		ByteArrayOutputStream shared = new ByteArrayOutputStream();
		Uri sharedUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
		// Saving and sharing each write an image through the ContentResolver. Media ids 1 and 2
		// are mapped to in-memory streams, on the expectation that the save gets id 1 and the
		// share gets id 2, so both writes can be checked for bytes.
		shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
		shadowOf(resolver).registerOutputStream(sharedUri, shared);
		shadowOf(chooser).clickOnItem(1);
		AlertDialog qrDialog = latest();
		ImageView qr = qrDialog.findViewById(R.id.qrcode);
		assertNotNull(qr);
		assertEquals(400, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
		// The negative button saves the QR image; the positive button shares it.
		click(qrDialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(activity.getString(R.string.qrcode_saved), toast());
		assertTrue(saved.size() > 0);
		click(qrDialog, DialogInterface.BUTTON_POSITIVE);
		// The started activity is a chooser whose wrapped EXTRA_INTENT carries the second image
		// URI as EXTRA_STREAM.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(sharedUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(shared.size() > 0);
	}

	@Test
	public void lockedMacroBoundToAnAbsentDeviceIsNotApplied() {
		// The macro is built directly, locked and bound to an address that no connected device
		// has, with one step in its JSON data.
		GameConfig.Macro locked = new GameConfig.Macro();
		locked.name = "locked";
		locked.locked = 1;
		locked.boundAddress = "AA:BB:CC:DD:EE:FF";
		locked.style = "macro";
		locked.data = "{\"style\":\"macro\",\"steps\":[{\"position\":{\"x\":1,\"y\":2},\"type\":\"normal\"}]}";
		// It is stored under the package key that the editor's import list reads, so it becomes
		// the list's only row.
		GameConfig.getInstance().addMacro("MOUSE_GAME_PACKAGE_NAME", locked);

		RecyclerView list = openList();
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.macro_item_apply).performClick();
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		// Confirming the apply brings up a dialog titled with the bound-address warning instead,
		// and no step is added.
		assertEquals(activity.getString(R.string.apply_with_bound_address_warning), shadowOf(latest()).getTitle().toString());
		assertEquals(0, activity.mouseConfig.getAxisMappingCount());
	}

	@Test
	public void deletingTheLastStepDropsTheLock() {
		recordTwoSteps();
		// Removing the second step leaves one. deadzone is set to 1 so the test can see it return
		// to 0 once that last step is deleted.
		activity.mouseConfig.axisMappings.remove(1);
		activity.mouseConfig.deadzone = 1;
		// The adapter is notified and laid out again because its data changed behind it;
		// measure(0, 0) passes UNSPECIFIED specs.
		activity.recyclerView.getAdapter().notifyDataSetChanged();
		activity.recyclerView.measure(0, 0);
		activity.recyclerView.layout(0, 0, 800, 800);
		// Clicking the only row asks to delete it. Confirming leaves no step, resets deadzone to 0
		// and restores the mouse_macro_edit title.
		activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, activity.mouseConfig.getAxisMappingCount());
		assertEquals(0, activity.mouseConfig.deadzone);
		assertEquals(activity.getString(R.string.mouse_macro_edit), activity.getTitle().toString());
	}
}
