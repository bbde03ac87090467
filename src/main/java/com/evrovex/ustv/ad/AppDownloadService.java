package com.evrovex.ustv.ad;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadController;

/**
 * Handles the taps on the ad-app download notification that AppDownloadStatusListener shows (id 1).
 * Extras: "action" (one of its DOWNLOAD_STATUS_* codes), "id" (download id) and
 * "internalStatusKey" (absent when the notification is dismissed).
 */
public class AppDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getIntExtra("action", 0) == AppDownloadStatusListener.DOWNLOAD_STATUS_DELETE) {
                // Sent when the notification is dismissed, and also by a tap on a running or
                // paused download (the listener gives that tap code 4 too).
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            } else {
                // 1 "继续", 2 "暂停", 3 "安装"/"重新下载": the ad SDK moves the download on from the
                // state it reported (internalStatusKey). Some SDK builds have no controller.
                TTGlobalAppDownloadController controller =
                        TTAdManagerHolder.getInstance().getGlobalAppDownloadController(this);
                if (controller != null) {
                    controller.changeDownloadStatus(intent.getIntExtra("internalStatusKey", 0),
                            intent.getLongExtra("id", 0));
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
