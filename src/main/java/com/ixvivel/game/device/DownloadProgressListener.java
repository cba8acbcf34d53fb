/*
 * Forwards download progress to the status text. Each callback posts to the client's handler,
 * which sets the please-wait label plus the percentage, so 40 shows as the label followed by 40%.
 */
package com.ixvivel.game.device;

import com.miracletek.game.R;
import com.ixvivel.game.util.HttpClient;

public final class DownloadProgressListener implements HttpClient.ProgressCallback {
    public final WeaponDetectorClient.DownloadTask task;
    public DownloadProgressListener(WeaponDetectorClient.DownloadTask t) { task = t; }

    @Override public final void onProgress(final int progress) {
        task.client.handler.post(new Runnable() {
            @Override public final void run() {
                task.statusText.setText(task.context.getString(R.string.please_wait) + " " + progress + "%");
            }
        });
    }
}
