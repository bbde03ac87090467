package com.evrovex.ustv.ad;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Handles the taps on the ad-app download notification that AppDownloadStatusListener shows (id 1).
 * Extras: "action" (one of its DOWNLOAD_STATUS_* codes), "id" (download id) and
 * "internalStatusKey" (absent when the notification is dismissed).
 */
public class AppDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Codes 1 ("继续"), 2 ("暂停") and 3 ("安装"/"重新下载") ask the ad SDK to resume, pause,
        // install or retry its download "id"/"internalStatusKey"; the stand-in SDK runs no
        // downloads and has no call for them. Code 4 comes when the notification is dismissed, and
        // also from a tap on a running or paused download (the listener gives that tap code 4 too).
        if (intent != null && intent.getIntExtra("action", 0) == AppDownloadStatusListener.DOWNLOAD_STATUS_DELETE) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
