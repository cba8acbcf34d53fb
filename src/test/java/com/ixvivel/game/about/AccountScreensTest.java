package com.ixvivel.game.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixvivel.game.MainActivity;
import com.ixvivel.game.Singletons;
import com.ixvivel.game.util.AccountManager;
import com.miracletek.game.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MemberServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	private static final String MOBILE = "13800138000";
	/**
	 * Set in setUp and set to null by the test that stops it early, so tearDown does not stop it a
	 * second time.
	 */
	private MemberServer server;

	@Before
	public void setUp() {
		server = MemberServer.start();
		Singletons.restart();
	}

	/** Opens a screen the way a user does: the launcher's button. */
	private static <T extends Activity> T fromLauncher(int button, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		// Robolectric records the started intent instead of launching it; the check below makes
		// sure the button leads to the expected screen, which is then built from that same intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		// One test writes program.server back after stopping the server, so it is cleared here as
		// well.
		System.clearProperty("program.server");
	}

	/** Idles the main looper until the AsyncTasks of the screen have posted their results. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds, after which the assertion fails if the
		// condition still does not hold.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String lastDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null while no dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private RegisterActivity openRegister() throws InterruptedException {
		final RegisterActivity register = fromLauncher(R.id.main_register, RegisterActivity.class);
		// taskState 0 with a captcha on record for the screen's session means the screen's opening
		// request has finished.
		await(() -> register.taskState == 0 && server.captchaCode(register.sessionId) != null);
		return register;
	}

	private LoginActivity openLogin() throws InterruptedException {
		final LoginActivity login = fromLauncher(R.id.main_login, LoginActivity.class);
		await(() -> login.state == 0 && server.captchaCode(login.sessionId) != null);
		return login;
	}

	@Test
	public void registerThenLogInWithThePassword() throws InterruptedException {
		final RegisterActivity register = openRegister();
		type(register, R.id.mobile, MOBILE);
		type(register, R.id.captcha_code, server.captchaCode(register.sessionId));
		register.findViewById(R.id.get_mobile_code).performClick();
		// The get-code click asks the server to text MOBILE; smsCode can read that code only after
		// this task is done.
		await(() -> register.taskState == 0);
		type(register, R.id.mobile_code, server.smsCode(MOBILE));
		type(register, R.id.password, "secret#1");
		type(register, R.id.password_again, "secret#1");
		register.findViewById(R.id.register).performClick();
		await(register::isFinishing);
		// A successful registration logs in with the register screen's own session and closes the
		// screen.
		assertEquals(register.sessionId, AccountManager.getInstance().sessionId);

		final LoginActivity login = openLogin();
		type(login, R.id.mobile, MOBILE);
		// A wrong password shows the password error, keeps the login screen open and leaves the
		// registration session logged in.
		type(login, R.id.password, "secret#2");
		login.findViewById(R.id.login).performClick();
		await(() -> login.state == 0);
		assertEquals(login.getString(R.string.register_error_password), lastDialogMessage());
		assertFalse(login.isFinishing());
		assertEquals(register.sessionId, AccountManager.getInstance().sessionId);

		type(login, R.id.password, "secret#1");
		login.findViewById(R.id.login).performClick();
		await(login::isFinishing);
		// With the right password, the login screen's session replaces the registration session.
		assertEquals(login.sessionId, AccountManager.getInstance().sessionId);
	}

	@Test
	public void anEmptyReplyToLoginOrRegisterIsAFailure() throws InterruptedException {
		final LoginActivity login = openLogin();
		final RegisterActivity register = openRegister();
		// The server goes away; its address stays set, so every request fails at once.
		String base = System.getProperty("program.server");
		server.stop();
		server = null;
		// The address is read before stop and written back after it, so it keeps the old address
		// whatever stop does to the property.
		System.setProperty("program.server", base);

		type(login, R.id.mobile, MOBILE);
		type(login, R.id.password, "secret#1");
		login.findViewById(R.id.login).performClick();
		await(() -> login.state == 0);
		assertEquals(login.getString(R.string.register_error), lastDialogMessage());

		type(register, R.id.mobile, MOBILE);
		// The captcha and SMS steps are skipped; any six digits serve here because the request
		// fails before any code is checked.
		type(register, R.id.mobile_code, "123456");
		type(register, R.id.password, "secret#1");
		type(register, R.id.password_again, "secret#1");
		register.findViewById(R.id.register).performClick();
		await(() -> register.taskState == 0);
		assertEquals(register.getString(R.string.register_error), lastDialogMessage());

		// After the empty replies, neither screen closes and no session is set.
		assertFalse(login.isFinishing() || register.isFinishing());
		assertFalse(AccountManager.getInstance().isLoggedIn());
	}
}
