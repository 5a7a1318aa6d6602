/*
 * Completes an offline map download. When the id in the intent matches the session id saved in
 * preferences, it moves the downloaded file from the app's external files folder into the offline
 * map folder. It then marks the session as done and sends a local broadcast that offline content
 * is ready. Intents are handled one at a time on the IntentService worker thread.
 */
package com.dorvania.minsk2014;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.io.Files;
import com.dorvania.minsk2014.utils.AppUtils;
import com.dorvania.minsk2014.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;

public class DownloadService extends IntentService {

    private static final String EXTRA_ID = "extra_id";

    public static void launch(Context context, long downloadId) {
        Intent downloadService = new Intent(context, DownloadService.class);
        downloadService.putExtra(EXTRA_ID, downloadId);
        context.startService(downloadService);
    }

    public DownloadService() {
        super(IntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        long currentDownloadId = PreferenceUtils.getDownloadId(getApplicationContext());
        // A missing extra gives -1, which passes the filter only if the stored id is also -1.
        long incomingId = intent.getLongExtra(EXTRA_ID, -1);

        // filter download sessions
        if (currentDownloadId == incomingId) {
            File fileFrom = new File(getApplicationContext().getExternalFilesDir(null), AppUtils.OFFLINE_FILE_NAME);
            File fileTo = new File(AppUtils.OFFLINE_MAP_DESTINATION, AppUtils.OFFLINE_FILE_NAME);
            try {

                // A plain file sitting at the destination path would stop mkdirs from creating the
                // folder, so that file is removed first.
                if (AppUtils.OFFLINE_MAP_DESTINATION.isFile()) {
                    AppUtils.OFFLINE_MAP_DESTINATION.delete();
                }

                if (!AppUtils.OFFLINE_MAP_DESTINATION.exists()) {
                    AppUtils.OFFLINE_MAP_DESTINATION.mkdirs();
                }

                Files.move(fileFrom, fileTo);

                // now delete from external storage
                fileFrom.delete();

                // saving download session as completed
                PreferenceUtils.setDownloadId(getApplicationContext(), 0);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(AppUtils.ACTION_OFFLINE_CONTENT_READY));
            } catch (IOException e) {
                // On failure the stored id stays unchanged and no broadcast is sent. A later
                // intent carrying the same id therefore tries the move again.
                e.printStackTrace();
            }
        }
    }
}
