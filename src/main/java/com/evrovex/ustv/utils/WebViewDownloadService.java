/*
 * Runs APK downloads requested by start commands. onStartCommand reads the extras, raises the
 * foreground notification and hands each address to a worker thread running download. That thread
 * streams the body into a temporary file and updates the shared foreground notification as the
 * percentage changes, then posts onFinished through UstvApplication.instance. onFinished posts a
 * per-address result notification, opens the installer on success and calls finishOne. mRunning
 * counts downloads in flight, and the service stops itself only when it falls to zero, so parallel
 * commands share one foreground notification.
 */
package com.evrovex.ustv.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evrovex.ustv.UstvApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the APK named by the "url" extra ("title" and "packageName" optional) with a progress
 * notification, then offers to install it. Runs in the foreground from the first command on, as
 * Android 8+ demands of a service started with startForegroundService.
 */
public class WebViewDownloadService extends Service {

    private static final String CHANNEL_ID = "download";
    /**
     * Notification id shared by the foreground notification and the progress updates of every
     * download. Finished downloads use url.hashCode() instead, so stopForeground(true) does not
     * take their result notification away.
     */
    private static final int FOREGROUND_ID = 0x57dd;

    private NotificationManager mManager;
    /**
     * Downloads started but not yet finished. It is raised in onStartCommand, lowered in
     * onFinished and read by finishOne.
     */
    private int mRunning;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Also used from the worker thread in download, for progress updates.
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        // A redelivered null intent is treated like one with no extras, so it ends in finishOne
        // below.
        String url = intent == null ? null : intent.getStringExtra("url");
        String title = intent == null ? null : intent.getStringExtra("title");
        String packageName = intent == null ? null : intent.getStringExtra("packageName");
        if (TextUtils.isEmpty(title)) {
            title = "应用下载";
        }
        startForeground(FOREGROUND_ID, notification(title, "准备下载", 0, null, true));
        if (TextUtils.isEmpty(url)) {
            // Stops the service only if no other download is in flight; otherwise the running ones
            // keep the foreground notification.
            finishOne();
            // A killed service is not restarted, so an interrupted download is not resumed.
            return START_NOT_STICKY;
        }
        mRunning++;
        ToastUtil.showToast("开始下载" + title);
        // With a package name, every download of the same app lands in one file (packageName plus
        // ".apk"). Without one, the MD5 of the address names it.
        final String fileName = (TextUtils.isEmpty(packageName) ? Utils.MD5(url) : packageName) + ".apk";
        final String finalTitle = title;
        // finalTitle exists because the lambda needs an effectively final value; title was
        // reassigned above.
        new Thread(() -> download(url, finalTitle, fileName)).start();
        return START_NOT_STICKY;
    }

    private void download(String url, String title, String fileName) {
        // App-specific external storage, which is null when unavailable; internal storage is the
        // fallback.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        File apk = new File(dir, fileName);
        // The body goes to the .tmp file first, so apk is replaced only after the whole body has
        // been read.
        File tmp = new File(dir, fileName + ".tmp");
        boolean ok = false;
        try (Response response = OkHttpUtils.getInstance().newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // This is -1 when the server sends no length; percent then stays 0 and the bar
                // stays indeterminate.
                long total = response.body().contentLength();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[16 * 1024];
                    long done = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        done += len;
                        // Example: 5 MB done of 20 MB gives 25. Notifying only when the whole
                        // percent changes limits a download to about 101 updates instead of one
                        // per 16 KB read.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mManager.notify(FOREGROUND_ID, notification(title, "正在下载 " + percent + "%", percent, null, true));
                        }
                    }
                }
                // The old file is removed first because renameTo can fail when the target exists.
                // If the rename still fails, ok stays false.
                apk.delete();
                ok = tmp.renameTo(apk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!ok) {
            // Reached on an HTTP error, a missing body, an exception or a failed rename.
            tmp.delete();
        }
        final boolean success = ok;
        // onFinished, which lowers mRunning, is handed to the application's post with the values
        // it needs captured.
        UstvApplication.instance.post(() -> onFinished(title, url, apk, success));
    }

    private void onFinished(String title, String url, File apk, boolean success) {
        mRunning--;
        if (success) {
            Intent install = installIntent(apk);
            // The request code url.hashCode() gives each address its own pending intent.
            // FLAG_UPDATE_CURRENT refreshes the one for a repeated address. FLAG_IMMUTABLE is only
            // added from Android 6 on.
            PendingIntent pi = PendingIntent.getActivity(this, url.hashCode(), install,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            mManager.notify(url.hashCode(), notification(title, "下载完成，点击安装", 100, pi, false));
            try {
                // The installer is opened at once as well. If no activity takes the intent, the
                // exception is swallowed and the notification still offers the install.
                startActivity(install);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mManager.notify(url.hashCode(), notification(title, "下载失败", 0, null, false));
        }
        finishOne();
    }

    private void finishOne() {
        // The "<= 0" test also covers the empty-address case, where mRunning was never raised.
        if (mRunning <= 0) {
            stopForeground(true);
            stopSelf();
        }
    }

    private Intent installIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the activity is started from a Service context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * A running notification shows the download icon and a bar, indeterminate while progress is 0.
     * A finished one shows the done icon and is dismissed on tap. setOnlyAlertOnce keeps repeated
     * progress updates silent.
     */
    private Notification notification(String title, String text, int progress, PendingIntent contentIntent, boolean running) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(running ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setAutoCancel(!running);
        if (running) {
            builder.setProgress(100, progress, progress == 0);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // Runs on every command; reusing the same channel id does not create a second channel. Low
        // importance means no sound.
        mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
    }
}
