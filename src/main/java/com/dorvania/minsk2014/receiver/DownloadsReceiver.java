package com.dorvania.minsk2014.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvania.minsk2014.DownloadService;

/**
 * Turns a download broadcast into a DownloadService launch, passing the download id carried by the
 * intent.
 */
public class DownloadsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the download id extra passes 0 as the id.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        DownloadService.launch(context, id);
    }
}
