package app.detect;

import java.util.Timer;
import java.util.TimerTask;

import com.ixvivel.game.util.DebugLog;

public final class WriteRetryTask extends TimerTask {

    public final GattWriter writer;

    public WriteRetryTask(GattWriter writer) { this.writer = writer; }

    @Override
    public final void run() {
        DebugLog.log("writeCharacteristic retried");
        Timer timer = writer.retryTimer;
        if (timer != null) {
            timer.cancel();
            writer.retryTimer = null;
        }
        writer.continueWrite();
    }

}
