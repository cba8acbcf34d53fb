package com.ixvivel.game.about;

import dialog.DialogHelper;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.miracletek.game.R;
import com.ixvivel.game.util.GameSettings;
import com.ixvivel.game.util.UrlBuilder;

import java.util.concurrent.Executor;

/**
 * Get-SMS-code click handler. It needs an idle state, a session, a non-empty captcha and a valid
 * number or address before it sends anything.
 */
public final class RegisterActivity$2 implements View.OnClickListener {
    public final RegisterActivity owner;
    public final EditText val$captchaInput;
    public final InputMethodManager val$inputMethodManager;
    public final EditText val$mobileInput;
    
    public RegisterActivity$2(final RegisterActivity owner, final InputMethodManager val$inputMethodManager, final EditText val$captchaInput, final EditText val$mobileInput) {
        this.val$inputMethodManager = val$inputMethodManager;
        this.val$captchaInput = val$captchaInput;
        this.val$mobileInput = val$mobileInput;
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final View view) {
        final View currentFocus = this.owner.getCurrentFocus();
        if (currentFocus != null) {
            this.val$inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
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
                // The button is locked and shows "(60)" before the request starts. The countdown
                // runnable enables it again at zero.
                this.owner.getMobileCodeButton.setEnabled(false);
                this.owner.getMobileCodeButton.setTextColor(this.owner.getResources().getColor(R.color.colorTextDisabled));
                this.owner.getMobileCodeButton.setText(String.valueOf(this.owner.getString(R.string.register_get_mobile_code_again)) + "(60)");
                // SendSmsTask's constructor sets state 3 before the first tick runs, so the count
                // holds at 60 until the request ends.
                this.owner.smsSentTime = System.currentTimeMillis();
                this.owner.getMobileCodeButton.postDelayed(new RegisterActivity$2$CountdownRunnable(this), 250L);
                final RegisterActivity.SendSmsTask sendSmsTask = new RegisterActivity.SendSmsTask(this.owner);
                final Executor thread_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
                final String[] array = new String[2];
                String s;
                // role=rec for a reset and role=reg for a registration, matching the captcha kind.
                if (this.owner.isReset) {
                    s = "https://www.game-server.example/game/member/send_sms.php" + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel()) + "&role=rec&mobile=" + Uri.encode(string) + "&captchaCode=" + Uri.encode(this.val$captchaInput.getText().toString());
                }
                else {
                    s = "https://www.game-server.example/game/member/send_sms.php" + UrlBuilder.getQueryPrefix(GameSettings.getInstance().getChannel()) + "&role=reg&mobile=" + Uri.encode(string) + "&captchaCode=" + Uri.encode(this.val$captchaInput.getText().toString());
                }
                array[0] = s;
                // The same session cookie the captcha was fetched with.
                array[1] = "Cookie: PHPSESSID=" + this.owner.sessionId;
                sendSmsTask.executeOnExecutor(thread_POOL_EXECUTOR, array);
            }
        }
    }
}
