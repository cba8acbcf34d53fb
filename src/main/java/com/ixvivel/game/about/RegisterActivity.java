/*
 * Registers a new account or resets a password through a chain of requests. The chain fetches a
 * session id, loads a captcha image, sends an SMS code after the captcha is entered, then submits
 * the form. Each request carries the session id as a PHPSESSID cookie. The shared taskState int
 * keeps these requests one at a time: each task's constructor sets a nonzero state on the UI
 * thread, its onPostExecute sets it back to 0, and every click handler checks it first. The
 * isReset flag switches the captcha and SMS role between "rec" and "reg" and sends reset=1 or 0 on
 * submit.
 */
package com.ixvivel.game.about;

import dialog.DialogHelper;
import image.ImageLoader;
import com.ixvivel.game.util.StringUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miracletek.game.R;
import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.DebugLog;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.HttpClient;
import com.ixvivel.game.util.UrlBuilder;

import java.io.File;
import java.util.concurrent.Executor;

public class RegisterActivity extends BaseActivity {

	public static final int NO_ERROR = 0;
	/**
	 * 0 means idle; the tasks below set 1 for the session fetch, 2 for the captcha, 3 for the SMS
	 * send and 4 for registering.
	 */
	public int taskState = /*IDLE*/0;

	public ImageView captchaImage;
	public TextView getMobileCodeButton, registerButton;
	public boolean isReset;
	public String sessionId = null;
	/**
	 * Start time of the resend countdown, in epoch milliseconds, read by MobileCodeCountdown.
	 */
	public long smsSentTime = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_register);
		Intent intent = getIntent();
		// With no "reset" extra the screen runs in register mode.
		isReset = intent.getBooleanExtra("reset", false);
		initToolbar();
		setTitle(isReset?R.string.reset_password:R.string.register);
		setNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		{
			captchaImage = (ImageView) findViewById(R.id.get_captcha_code);
			captchaImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap reloads the captcha only when a session exists and no task is running;
					// otherwise it is ignored.
					if (!TextUtils.isEmpty(sessionId) && taskState == /*IDLE*/0)
						new CaptchaTask(RegisterActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UrlBuilder.getCaptchaUrl(isReset?"rec":"reg"), "Cookie: PHPSESSID="+sessionId);
				}
			});
		}
		final EditText captchaInput = (EditText) findViewById(R.id.captcha_code);
		final EditText mobileInput = (EditText) findViewById(R.id.mobile);
		{
			getMobileCodeButton = (TextView) findViewById(R.id.get_mobile_code);
			getMobileCodeButton.setOnClickListener(new MobileCodeClickListener(this, inputMethodManager, captchaInput, mobileInput));
		}
		final EditText mobileCodeInput = (EditText) findViewById(R.id.mobile_code);
		final EditText passwordInput = (EditText) findViewById(R.id.password);
		final EditText passwordAgainInput = (EditText) findViewById(R.id.password_again);
		{
			registerButton = (TextView) findViewById(R.id.register);
			if (isReset) registerButton.setText(R.string.reset_password_s);
			registerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					View view1 = getCurrentFocus();
					if (view1 != null) inputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Checks run in this order: busy first, then a missing session (which starts a
					// fetch), then each field. Only the first failing check shows a dialog.
					if (taskState != /*IDLE*/0)
						DialogHelper.createDialog(RegisterActivity.this, getString(R.string.register_error_busy)).show();
					else if (TextUtils.isEmpty(sessionId)) warnBusyOrFetchSession(RegisterActivity.this);
					else {
						String mobile = mobileInput.getText().toString();
						// The login field passes either as 1 followed by ten digits, e.g.
						// "13800000000", or as a lowercase address with an @ and dotted parts.
						if (!mobile.matches("^1[0-9]{10}$") && !mobile.matches("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*$"))
							DialogHelper.showError(RegisterActivity.this, R.string.register_error_mobile, RegisterActivity.this, false);
						else {
							String mobileCode = mobileCodeInput.getText().toString();
							// The SMS code must be exactly six digits, so "12345" or "1234567" is
							// rejected.
							if (!mobileCode.matches("^[0-9]{6}$"))
								DialogHelper.showError(RegisterActivity.this, R.string.register_error_mobile_code, RegisterActivity.this, false);
							else {
								String password = passwordInput.getText().toString();
								// The password must be 6 to 20 characters taken only from letters,
								// digits and the listed punctuation; a space anywhere fails it.
								if (!password.matches("^[0-9a-zA-Z~!@#$%^&*()_+{}|:\"<>?`\\-=\\[\\]\\\\;',.\\/]{6,20}$"))
									DialogHelper.showError(RegisterActivity.this, R.string.register_error_password, RegisterActivity.this, false);
								else {
									String passwordAgain = passwordAgainInput.getText().toString();
									if (!passwordAgain.equals(password))
										DialogHelper.showError(RegisterActivity.this, R.string.register_error_password_again, RegisterActivity.this, false);
									else {
										// The button stays disabled until
										// RegisterTask.onPostExecute enables it again, which
										// blocks repeated taps during the request.
										registerButton.setEnabled(false);
										// Mobile and both passwords are URL-encoded. The code is
										// appended raw because the check above left only digits in
										// it.
										new RegisterTask(RegisterActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://www.game-server.example/game/member/reg_account.php"+UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel())+"&mobile="+Uri.encode(mobile)+"&password="+Uri.encode(password)+"&repeatPassword="+Uri.encode(passwordAgain)+"&mobileCode="+mobileCode+"&reset="+(isReset?1:0), "Cookie: PHPSESSID="+sessionId);
									}
								}
							}
						}
					}
				}
			});
		}

		// A new instance starts with a null sessionId, so this fetch runs on each create. When it
		// finishes, it starts the first captcha load.
		if (TextUtils.isEmpty(sessionId)) new SessionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UrlBuilder.getSessionUrl());
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fetches a session id with no cookie header. It stores the raw reply and, if the reply is
	 * non-empty, chains the captcha load.
	 */
	public static final class SessionTask extends AsyncTask<String, Void, String> {

		public final RegisterActivity owner;

		public SessionTask(RegisterActivity activity) {
			owner = activity;
			// Setting the state in the constructor, before execute, makes the busy check see it
			// right away.
			owner.taskState = /*SESSION_FETCHING*/1;
		}

		@Override
		public final String doInBackground(String ... params) {
			String url = params[0];
			return HttpClient.get(url, null);
		}

		@Override
		public final void onPostExecute(String result) {
			// An empty or null reply is stored as is. Later taps then go through
			// warnBusyOrFetchSession and fetch it again.
			owner.sessionId = result;
			owner.taskState = /*IDLE*/0;
			// The new CaptchaTask sets the state to 2 right after it was reset to 0 above, so no
			// click can slip in between.
			if (!TextUtils.isEmpty(result)) new CaptchaTask(owner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UrlBuilder.getCaptchaUrl(owner.isReset?"rec":"reg"), "Cookie: PHPSESSID="+owner.sessionId);
		}
	}

	/**
	 * Downloads the captcha into a temporary file and shows it in captchaImage. The first
	 * parameter is the URL and the second the cookie header.
	 */
	public static final class CaptchaTask extends AsyncTask<Object, Void, String> {

		public final RegisterActivity owner;

		public CaptchaTask(RegisterActivity activity) {
			owner = activity;
			owner.taskState = /*CAPTCHA_FETCHING*/2;
		}

		@Override
		public final String doInBackground(Object ... params) {
			String url = (String)params[0];
			String requestProperty = (String)params[1];
			DebugLog.log(url);
			try {
				// The file goes to the app's external cache dir with a CAPT prefix and a .png
				// suffix.
				File captcha = File.createTempFile("CAPT", ".png", owner.getExternalCacheDir());
				if (HttpClient.download(url, requestProperty, captcha, null)) return captcha.getAbsolutePath();
				// If the download fails, the empty temp file is removed and null is returned.
				captcha.delete();
			} catch (Exception ignored) {}
			return null;
		}

		@Override
		public final void onPostExecute(String result) {
			DebugLog.log(result);
			if (!TextUtils.isEmpty(result)) {
				ImageLoader.getInstance().display(StringUtils.concat("file://", result), owner.captchaImage);
				new File(result).delete();
			}
			// The state returns to idle whether or not an image was loaded.
			owner.taskState = /*IDLE*/0;
		}
	}

	/**
	 * Requests the SMS code and reports only failures; a reply with no "error" text shows nothing.
	 */
	public static final class SendSmsTask extends AsyncTask<String, Void, String> {

		public final RegisterActivity owner;

		public SendSmsTask(RegisterActivity activity) {
			owner = activity;
			owner.taskState = /*SMS_SENDING*/3;
		}

		@Override
		public final String doInBackground(String ... params) {
			String url = params[0];
			String requestProperty = params[1];
			return HttpClient.get(url, requestProperty);
		}

		@Override
		public final void onPostExecute(String result) {
			DebugLog.log(result);
			// The exact captcha reply is checked first because it also contains "error" and would
			// otherwise get the generic message.
			if ("captcha code error".equals(result))
				DialogHelper.showError(owner, R.string.register_error_captcha_code, owner, false);
			else if (TextUtils.isEmpty(result) || result.contains("error"))
				DialogHelper.showError(owner, R.string.register_error_get_mobile_code, owner, false);
			// Back at idle, MobileCodeCountdown stops holding the countdown at 60 and starts
			// counting down.
			owner.taskState = /*IDLE*/0;
		}
	}

	public static final class RegisterTask extends AsyncTask<String, Void, String> {

		public final RegisterActivity owner;
		/**
		 * Built with the activity as its context in the constructor, shown in onPreExecute and
		 * dismissed first thing in onPostExecute.
		 */
		public final AlertDialog progressDialog;

		public RegisterTask(RegisterActivity activity) {
			owner = activity;
			owner.taskState = /*REGISTERING*/4;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomProgressDialog);
			progressDialog = builder.create();
			progressDialog.setView(LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null), 0, 0, 0, 0);
			// A touch outside does not close the dialog while the request runs.
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		public final void onPreExecute() {
			progressDialog.show();
		}

		@Override
		public final String doInBackground(String ... params) {
			String url = params[0];
			String requestProperty = params[1];
			return HttpClient.get(url, requestProperty);
		}

		@Override
		public final void onPostExecute(String result) {
			progressDialog.dismiss();
			DebugLog.log(result);
			// Each known reply maps to its own message. These exact matches must come before the
			// generic contains("error") branch, which would also match them.
			if ("mobile code error".equals(result))
				DialogHelper.showError(owner, R.string.register_error_mobile_code, owner, false);
			else if ("mobile error".equals(result))
				DialogHelper.showError(owner, R.string.register_error_mobile, owner, false);
			else if ("mobile registered error".equals(result))
				DialogHelper.showError(owner, R.string.register_error_mobile_registered, owner, false);
			else if ("mobile not registered error".equals(result))
				DialogHelper.showError(owner, R.string.login_error_mobile_not_registered, owner, false);
			else if ("password error".equals(result))
				DialogHelper.showError(owner, R.string.register_error_password, owner, false);
			else if ("repeat password error".equals(result))
				DialogHelper.showError(owner, R.string.register_error_password_again, owner, false);
			else if (TextUtils.isEmpty(result) || result.contains("error"))
				DialogHelper.showError(owner, R.string.register_error, owner, false);
			else {
				// Any non-empty reply without "error" counts as success. The session id is saved as the
				// account session and the screen closes.
				AccountManager.getInstance().setSessionId(owner.sessionId);
				owner.onBackPressed();
			}
			// The button is enabled again after every outcome, including success, and then the
			// state returns to idle.
			owner.registerButton.setEnabled(true);
			owner.taskState = /*IDLE*/0;
		}
	}

	/**
	 * If no task is running it starts a session fetch. In every case it shows the busy dialog.
	 */
	public static void warnBusyOrFetchSession(final RegisterActivity activity) {
		if (activity.taskState == /*IDLE*/0) new SessionTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UrlBuilder.getSessionUrl());
		DialogHelper.createDialog(activity, activity.getString(R.string.register_error_busy)).show();
	}

	/**
	 * Holds the views and input manager from onCreate. A tap validates the captcha and login
	 * fields, starts the resend countdown, then sends the SMS request.
	 */
	public static final class MobileCodeClickListener implements View.OnClickListener {
		public final RegisterActivity owner;
		public final EditText val$captchaInput;
		public final InputMethodManager val$inputMethodManager;
		public final EditText val$mobileInput;

		public MobileCodeClickListener(final RegisterActivity owner, final InputMethodManager val$inputMethodManager, final EditText val$captchaInput, final EditText val$mobileInput) {
			this.val$inputMethodManager = val$inputMethodManager;
			this.val$captchaInput = val$captchaInput;
			this.val$mobileInput = val$mobileInput;
			this.owner = owner;
		}

		@Override
		public final void onClick(final View view) {
			final View currentFocus = this.owner.getCurrentFocus();
			if (currentFocus != null) {
				this.val$inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			if (this.owner.taskState != /*IDLE*/0) {
				DialogHelper.createDialog(this.owner, this.owner.getString(R.string.register_error_busy)).show();
			}
			else if (TextUtils.isEmpty(this.owner.sessionId)) {
				RegisterActivity.warnBusyOrFetchSession(this.owner);
			}
			else if (TextUtils.isEmpty(this.val$captchaInput.getText().toString())) {
				DialogHelper.showError(this.owner, R.string.register_error_captcha_code, this.owner, false);
			}
			else {
				final String string = this.val$mobileInput.getText().toString();
				if (!string.matches("^1[0-9]{10}$") && !string.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$")) {
					DialogHelper.showError(this.owner, R.string.register_error_mobile, this.owner, false);
				}
				else {
					// The button is greyed out and labelled with "(60)" before the request starts,
					// so it can't be tapped twice.
					this.owner.getMobileCodeButton.setEnabled(false);
					this.owner.getMobileCodeButton.setTextColor(this.owner.getResources().getColor(R.color.colorTextDisabled));
					this.owner.getMobileCodeButton.setText(String.valueOf(this.owner.getString(R.string.register_get_mobile_code_again)) + "(60)");
					this.owner.smsSentTime = System.currentTimeMillis();
					// The countdown's first tick comes 250 ms later. By then SendSmsTask has set
					// the state to 3 below, so the countdown holds.
					this.owner.getMobileCodeButton.postDelayed(new MobileCodeCountdown(this), 250L);
					final RegisterActivity.SendSmsTask sendSmsTask = new RegisterActivity.SendSmsTask(this.owner);
					final Executor thread_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
					final String[] array = new String[2];
					String s;
					// The role in the URL follows the screen mode: "rec" for reset, "reg" for
					// register.
					if (this.owner.isReset) {
						s = "https://www.game-server.example/game/member/send_sms.php" + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel()) + "&role=rec&mobile=" + Uri.encode(string) + "&captchaCode=" + Uri.encode(this.val$captchaInput.getText().toString());
					}
					else {
						s = "https://www.game-server.example/game/member/send_sms.php" + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel()) + "&role=reg&mobile=" + Uri.encode(string) + "&captchaCode=" + Uri.encode(this.val$captchaInput.getText().toString());
					}
					array[0] = s;
					// The cookie carries the same session the captcha was loaded under.
					array[1] = "Cookie: PHPSESSID=" + this.owner.sessionId;
					sendSmsTask.executeOnExecutor(thread_POOL_EXECUTOR, array);
				}
			}
		}
	}

	// Updates the resend countdown every 250 ms; the countdown restarts while the SMS request is still running.
	public static final class MobileCodeCountdown implements Runnable {
		public final MobileCodeClickListener listener;

		public MobileCodeCountdown(final MobileCodeClickListener listener) {
			this.listener = listener;
		}

		@Override
		public final void run() {
			boolean b;
			// While the SMS request runs, the start time is reset on each tick. The 60 seconds
			// therefore count from about when the reply arrived.
			if (this.listener.owner.taskState == /*SMS_SENDING*/3) {
				b = false;
				this.listener.owner.smsSentTime = System.currentTimeMillis();
			}
			else {
				// Elapsed time is cut to whole seconds. For example, 15.3 s elapsed gives 60 - 15
				// = 45, shown as "(45)", and 59.9 s still shows "(1)".
				final long n = 60L - (System.currentTimeMillis() - this.listener.owner.smsSentTime) / 1000L;
				// At zero or below, the button gets its accent colour and plain label back, and b
				// stops the reposting.
				if (n <= 0L) {
					b = true;
					final TextView button = this.listener.owner.getMobileCodeButton;
					button.setEnabled(true);
					this.listener.owner.getMobileCodeButton.setTextColor(this.listener.owner.getResources().getColor(R.color.colorAccent));
					this.listener.owner.getMobileCodeButton.setText(this.listener.owner.getString(R.string.register_get_mobile_code_again));
				}
				else {
					this.listener.owner.getMobileCodeButton.setText(String.valueOf(this.listener.owner.getString(R.string.register_get_mobile_code_again)) + "(" + n + ")");
					b = false;
				}
			}
			if (!b) {
				// The tick runs again 250 ms later until the countdown ends.
				this.listener.owner.getMobileCodeButton.postDelayed(this, 250L);
			}
		}
	}
}
