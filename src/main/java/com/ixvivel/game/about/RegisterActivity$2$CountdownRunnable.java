package com.ixvivel.game.about;

import android.widget.TextView;

import com.miracletek.game.R;

// Updates the resend countdown every 250 ms; the countdown restarts while the SMS request is still running.
public final class RegisterActivity$2$CountdownRunnable implements Runnable {
    public final RegisterActivity$2 listener;
    
    public RegisterActivity$2$CountdownRunnable(final RegisterActivity$2 listener) {
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        boolean b;
        // While the SMS request runs (state 3), the start time keeps moving forward. The 60
        // seconds therefore count from when the request ends, not from the tap.
        if (this.listener.owner.taskState == /*SMS_SENDING*/3) {
            b = false;
            this.listener.owner.smsSentTime = System.currentTimeMillis();
        }
        else {
            // Whole seconds left out of 60. For example, 42,700 ms elapsed gives 60 - 42 = 18.
            final long n = 60L - (System.currentTimeMillis() - this.listener.owner.smsSentTime) / 1000L;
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
        // Stops reposting itself only after the button has been enabled again.
        if (!b) {
            this.listener.owner.getMobileCodeButton.postDelayed(this, 250L);
        }
    }
}
