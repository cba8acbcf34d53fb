/*
 * Runs a login screen that signs in either with a password or with a code sent by SMS, both tied
 * to a server session. onCreate starts a SessionTask; its reply becomes sessionId, which in turn
 * starts a CaptchaTask that shows the captcha image. The SMS and login requests send sessionId as
 * a PHPSESSID cookie. The shared field state acts as a one-at-a-time busy flag: each task's
 * constructor sets it and its onPostExecute resets it to 0, and the click handlers refuse to start
 * work unless it is 0. On a successful login the session id is handed to AccountManager and the
 * screen is left.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.Context;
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

import dialog.DialogHelper;
import image.ImageLoader;

public class LoginActivity extends BaseActivity {
	public static final int NO_ERROR = 0;

	public TextView mobileCodeButton;
	public View loginButton;
	// 1: login by password, 0: login by mobile code
	public int loginMode = 1;
	public ImageView captchaImage;

	// 0: idle, 1: fetching session, 2: loading captcha, 3: sending sms, 4: logging in
	public int state = 0;
	/**
	 * Null until SessionTask returns. It then holds the raw reply, which may be empty, and a
	 * non-empty value is sent as the PHPSESSID cookie.
	 */
	public String sessionId = null;
	/**
	 * Time in milliseconds that the SMS countdown is measured from. It is reset on every poll
	 * while the SMS request is still running.
	 */
	public long lastSendTime = 0;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_login);

		initToolbar();

		setTitle(R.string.login);

		setNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// Switches to SMS-code login: shows the code and captcha rows, hides the password field,
		// and swaps which mode link is visible. The login handler later decides which fields to
		// validate from this visibility.
		findViewById(R.id.by_mobile_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginMode != 0) {
					loginMode = 0;
					findViewById(R.id.ll_mobile_code).setVisibility(View.VISIBLE);
					findViewById(R.id.password).setVisibility(View.GONE);
					findViewById(R.id.by_mobile_code).setVisibility(View.GONE);
					findViewById(R.id.by_password).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_captcha_code).setVisibility(View.VISIBLE);
				}
			}
		});

		findViewById(R.id.by_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginMode != 1) {
					loginMode = 1;
					findViewById(R.id.ll_mobile_code).setVisibility(View.GONE);
					findViewById(R.id.password).setVisibility(View.VISIBLE);
					findViewById(R.id.by_mobile_code).setVisibility(View.VISIBLE);
					findViewById(R.id.by_password).setVisibility(View.GONE);
					findViewById(R.id.ll_captcha_code).setVisibility(View.GONE);
				}
			}
		});

		// Closes this screen and opens RegisterActivity with the "reset" extra set to true.
		findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("reset", true);
				startActivity(intent);
			}
		});

		captchaImage = (ImageView)findViewById(R.id.get_captcha_code);
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloading the captcha needs an existing session, and it only runs while no other
				// task is busy, so it cannot overwrite state mid-request.
				if ((!TextUtils.isEmpty(sessionId)) && (state == 0)) {
					new CaptchaTask(LoginActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UrlBuilder.getCaptchaUrl("login"), "Cookie: PHPSESSID=" + sessionId);
				}
			}
		});

		final EditText captchaCodeInput = (EditText)findViewById(R.id.captcha_code);
		final EditText mobileInput = (EditText)findViewById(R.id.mobile);

		mobileCodeButton = (TextView)findViewById(R.id.get_mobile_code);
		mobileCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View focusedView = getCurrentFocus();
				if (focusedView != null) {
					imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Order matters here: a busy check, then the session, then the captcha text, then
				// the address. Only input that passes every check starts a request.
				if (state != 0) {
					DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_busy)).show();
				}
				else if (TextUtils.isEmpty(sessionId)) {
					warnBusyOrFetchSession(LoginActivity.this);
				}
				else if (TextUtils.isEmpty(captchaCodeInput.getText().toString())) {
					DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_captcha_code), false).show();
				}
				else {
					final String mobile = mobileInput.getText().toString();
					// Accepts either 11 digits starting with 1, such as "13800000000", or a
					// lowercase name@domain form.
					if ((!mobile.matches("^1[0-9]{10}$")) && (!mobile.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$"))) {
						DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_mobile), false).show();
					}
					else {
						// The button is disabled before the request starts. A poller then rewrites
						// its label every 250 ms until 60 seconds have passed since the SMS
						// request finished.
						mobileCodeButton.setEnabled(false);
						mobileCodeButton.setTextColor(getResources().getColor(R.color.colorTextDisabled));
						mobileCodeButton.setText(getString(R.string.register_get_mobile_code_again) + "(60)");
						lastSendTime = System.currentTimeMillis();
						mobileCodeButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								boolean complete = true;
								// While SendSmsTask still holds state 3, the start time keeps
								// moving forward, so the 60 seconds only begin counting once the
								// reply arrives.
								if (state == 3) {
									// countdown starts once the sms request has finished
									complete = false;
									lastSendTime = System.currentTimeMillis();
								}
								else {
									// Integer division truncates the elapsed time. For example,
									// 12.5 s elapsed gives 60 - 12 = 48, and the button is
									// re-enabled once the remainder reaches 0 or below.
									long remain = 60 - (System.currentTimeMillis() - lastSendTime) / 1000;
									if (remain <= 0) {
										mobileCodeButton.setEnabled(true);
										mobileCodeButton.setTextColor(getResources().getColor(R.color.colorAccent));
										mobileCodeButton.setText(getString(R.string.register_get_mobile_code_again));
									}
									else {
										complete = false;
										mobileCodeButton.setText(getString(R.string.register_get_mobile_code_again) + "(" + remain + ")");
									}
								}

								// Returning without reposting ends the loop. Reposting the same
								// Runnable keeps it going.
								if (!complete) {
									mobileCodeButton.postDelayed(this, 250);
								}
							}
						}, 250);
						final String captchaCode = captchaCodeInput.getText().toString();
						new SendSmsTask(LoginActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							"https://www.game-service.example/game/member/send_sms.php" + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel())
								+ "&role=login&mobile=" + Uri.encode(mobile) + "&captchaCode=" + Uri.encode(captchaCode),
							"Cookie: PHPSESSID=" + sessionId);
					}
				}
			}
		});

		final EditText mobileCodeInput = (EditText)findViewById(R.id.mobile_code);
		final EditText passwordInput = (EditText)findViewById(R.id.password);

		loginButton = findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View focusedView = getCurrentFocus();
				if (focusedView != null) {
					imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				if (state != 0) {
					DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_busy)).show();
				}
				else if (TextUtils.isEmpty(sessionId)) {
					warnBusyOrFetchSession(LoginActivity.this);
				}
				else {
					final String mobile = mobileInput.getText().toString();
					if ((!mobile.matches("^1[0-9]{10}$")) && (!mobile.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$"))) {
						DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_mobile), false).show();
					}
					else {
						// The mobile-code field is read only when it is actually on screen, which
						// happens in SMS mode. Otherwise an empty code is sent.
						final String mobileCode = (!mobileCodeInput.isShown()) ? "" : mobileCodeInput.getText().toString();
						// A shown code must be exactly six digits, for example "123456".
						if ((mobileCodeInput.isShown()) && (!mobileCode.matches("^[0-9]{6}$"))) {
							DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_mobile_code), false).show();
						}
						else {
							final String password = (passwordInput.isShown()) ? passwordInput.getText().toString() : "";
							// A shown password must be 6 to 20 characters taken from ASCII
							// letters, digits and the listed punctuation.
							if ((passwordInput.isShown()) && (!password.matches("^[0-9a-zA-Z~!@#$%^&*()_+{}|:\"<>?`\\-=\\[\\]\\\\;',.\\/]{6,20}$"))) {
								DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_password), false).show();
							}
							else {
								// The button stays disabled until LoginTask's onPostExecute turns
								// it back on, whatever the result.
								loginButton.setEnabled(false);
								new LoginTask(LoginActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									"https://www.game-service.example/game/member/login_account.php" + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel())
										+ "&mobile=" + Uri.encode(mobile) + "&password=" + Uri.encode(password) + "&mobileCode=" + mobileCode,
									"Cookie: PHPSESSID=" + sessionId);
							}
						}
					}
				}
			}
		});

		// Always true on a fresh create, so every new instance of the screen requests a session
		// first.
		if (TextUtils.isEmpty(sessionId)) {
			new SessionTask(LoginActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UrlBuilder.getSessionUrl());
		}

	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	/**
	 * Shows the busy dialog in every case. It also starts a session fetch when idle, which covers
	 * a SessionTask that earlier returned an empty reply; both click handlers only call this with
	 * state at 0.
	 */
	public static void warnBusyOrFetchSession(final LoginActivity activity) {
		if (activity.state == 0) {
			new SessionTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UrlBuilder.getSessionUrl());
		}

		DialogHelper.createDialog(activity, activity.getString(R.string.register_error_busy)).show();
	}

	/**
	 * Requests an SMS code. Its constructor sets state to 3, which also holds the countdown poller
	 * at its starting value.
	 */
	public static final class SendSmsTask extends AsyncTask<String, Void, String> {
		public final LoginActivity activity;

		public SendSmsTask(final LoginActivity activity) {
			this.activity = activity;
			this.activity.state = 3;
		}

		@Override
		public final String doInBackground(String... args) {
			return HttpClient.get(args[0], args[1]);
		}

		@Override
		public final void onPostExecute(final String result) {
			DebugLog.log(result);

			// The exact reply "captcha code error" gets its own message. Any other reply that is
			// empty or contains "error" gets a generic SMS failure message.
			if ("captcha code error".equals(result)) {
				DialogHelper.createDialog(activity, activity.getString(R.string.register_error_captcha_code), false).show();
			}
			else if (TextUtils.isEmpty(result) || result.contains("error")) {
				DialogHelper.createDialog(activity, activity.getString(R.string.register_error_get_mobile_code), false).show();
			}

			activity.state = 0;
		}
	}

	/**
	 * Sends the login request behind a modal progress dialog and maps the server's exact error
	 * replies to specific messages.
	 */
	public static final class LoginTask extends AsyncTask<String, Void, String> {
		public final LoginActivity activity;
		public final AlertDialog progressDialog;

		public LoginTask(final LoginActivity activity) {
			this.activity = activity;
			this.activity.state = 4;

			// The dialog is built in the constructor on the calling thread, shown in onPreExecute
			// and dismissed first thing in onPostExecute.
			progressDialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();
			progressDialog.setView(LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null), 0, 0, 0, 0);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		public final String doInBackground(String... args) {
			return HttpClient.get(args[0], args[1]);
		}

		@Override
		public final void onPreExecute() {
			progressDialog.show();
		}

		@Override
		public final void onPostExecute(final String result) {
			progressDialog.dismiss();

			DebugLog.log(result);

			// Exact string matches are checked first, so a known reply such as "password error"
			// never falls through to the generic "error" test below.
			if ("mobile code error".equals(result)) {
				DialogHelper.createDialog(activity, activity.getString(R.string.register_error_mobile_code), false).show();
			}
			else if ("mobile error".equals(result)) {
				DialogHelper.createDialog(activity, activity.getString(R.string.register_error_mobile), false).show();
			}
			else if ("mobile not registered error".equals(result)) {
				DialogHelper.createDialog(activity, activity.getString(R.string.login_error_mobile_not_registered), false).show();
			}
			else if ("password error".equals(result)) {
				DialogHelper.createDialog(activity, activity.getString(R.string.register_error_password), false).show();
			}
			else if ("account error".equals(result)) {
				DialogHelper.createDialog(activity, activity.getString(R.string.login_error_account), false).show();
			}
			else if (TextUtils.isEmpty(result) || result.contains("error")) {
				DialogHelper.createDialog(activity, activity.getString(R.string.register_error), false).show();
			}
			else {
				// Any non-empty reply without "error" counts as success. The session that passed login is
				// stored as the account session.
				AccountManager.getInstance().setSessionId(activity.sessionId);
				activity.onBackPressed();
			}

			activity.loginButton.setEnabled(true);
			activity.state = 0;
		}
	}

	/**
	 * Fetches a new session id with no cookie. Its reply is stored as is, even when empty.
	 */
	public static final class SessionTask extends AsyncTask<String, Void, String> {
		public final LoginActivity activity;

		public SessionTask(final LoginActivity activity) {
			this.activity = activity;
			this.activity.state = 1;
		}

		@Override
		public final String doInBackground(String... args) {
			return HttpClient.get(args[0], null);
		}

		@Override
		public final void onPostExecute(final String result) {
			activity.sessionId = result;
			activity.state = 0;
			// A captcha is only requested for a non-empty session. After an empty reply, the next
			// SMS or login click retries through warnBusyOrFetchSession.
			if (!TextUtils.isEmpty(result)) {
				new CaptchaTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UrlBuilder.getCaptchaUrl("login"), "Cookie: PHPSESSID=" + activity.sessionId);
			}
		}
	}

	/**
	 * Downloads the captcha into a temporary PNG in the external cache directory and returns its
	 * absolute path, or null on any failure.
	 */
	public static final class CaptchaTask extends AsyncTask<String, Void, String> {
		public final LoginActivity activity;

		public CaptchaTask(final LoginActivity activity) {
			this.activity = activity;
			this.activity.state = 2;
		}

		@Override
		public final String doInBackground(final String... args) {
			String result = null;
			DebugLog.log(args[0]);
			try {
				File captchaFile = File.createTempFile("IMG", ".png", activity.getExternalCacheDir());
				// A failed download deletes the empty temp file, and any exception (for example
				// from createTempFile) is swallowed, so both cases return null.
				if (HttpClient.download(args[0], args[1], captchaFile, null)) {
					result = captchaFile.getAbsolutePath();
				} else captchaFile.delete();
			}
			catch (final Exception e) {
			}

			return result;
		}

		@Override
		public final void onPostExecute(final String result) {
			DebugLog.log(result);
			if (!TextUtils.isEmpty(result)) {
				ImageLoader.getInstance().display("file://" + result, activity.captchaImage);
				new File(result).delete();
			}

			// Reset unconditionally, so a failed captcha load still frees the screen for the next
			// action.
			activity.state = 0;
		}
	}
}
