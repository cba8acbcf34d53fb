/*
 * Starts a resource zip download when the user confirms. It reads the URL from the client's
 * version info and makes sure the storage directory exists. It then runs a DownloadTask on the
 * shared thread pool, saving to a file named after the resource version.
 */
package com.ixvivel.game.device;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixvivel.game.util.AppStorage;

import java.io.File;

public final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final WeaponDetectorClient client;
    public final Context context;

    public DownloadConfirmListener(WeaponDetectorClient c, FragmentActivity ctx) { client = c; context = ctx; }

    @Override public final void onClick(DialogInterface dialog, int which) {
        WeaponDetectorClient.ResVersionInfo info = client.resVersionInfo;
        String url2 = info == null ? "" : info.url;
        // Missing version info or an empty URL means there is nothing to fetch, so the click does
        // nothing.
        if (!TextUtils.isEmpty(url2)) {
            AppStorage storage = AppStorage.getInstance();
            File dir = storage.getFile(null);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            WeaponDetectorClient.DownloadTask dlTask = new WeaponDetectorClient.DownloadTask(client, context);
            // For example, resource version 12 is saved as 12.zip inside the storage directory.
            String zipPath = storage.getFile(client.getResVersion() + ".zip").getAbsolutePath();
            dlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url2, zipPath);
        }
    }
}
