/*
 * Timer task that triggers one scan on the stored broadcaster each time it fires.
 */
package app.detect;

import java.util.TimerTask;

public final class ScanTask extends TimerTask {
	public final ActionBroadcaster detector;
	
	public ScanTask(final ActionBroadcaster detector) {
		this.detector = detector;
	}
	@Override
	public void run() {
		detector.scan();
	}
}
