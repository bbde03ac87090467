/*
 * Runs a background download queue for video and audio items. Each start command carries a command
 * code and a list of item titles, and the service turns these into DownloadItem entries in
 * mDownloadList, the one shared state that every method reads and changes. A new or resumed item
 * is handed to a JsParser, whose callback fills in the item's segment URLs, sizes and durations.
 * addRequest then downloads the segments one at a time through the item's DownloadManager, and
 * VideoListener.onSuccess moves on to the next segment. When the segment index reaches the count,
 * checkHasFinish writes the playlist file, removes the task and lets a waiting task start, while
 * progress reaches the UI through a throttled broadcast and pending tasks live in prefs so
 * onCreate can rebuild the queue.
 */
package com.evrovex.ustv.video.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.evrovex.hmsq.parser.js.JsParser;
import com.evrovex.hmsq.parser.js.MusicParserData;
import com.evrovex.hmsq.parser.js.Playinfo;
import com.evrovex.hmsq.parser.js.SerializableMap;
import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.activity.DownloadingActivity;
import com.evrovex.ustv.bean.AlbumInfo;
import com.evrovex.ustv.inface.NetBroadcastReceiver;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.SegDownListEntity;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.FileUtils;
import com.evrovex.ustv.utils.JsScriptUtils;
import com.evrovex.ustv.utils.LogUtils;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.OkHttpUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.UmengUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoDownloadService extends Service {
    /**
     * Command codes read from the "cmd" extra in onStartCommand. Any other value, including the -1
     * default when the extra is absent, only shows an invalid-request toast.
     */
    public static final int CMD_DOWNLOAD = 0;
    public static final int CMD_PAUSE = 1;
    public static final int CMD_RESUME = 2;
    public static final int CMD_REMOVE = 3;
    /**
     * Task states. Only STATUS_RUNNING counts toward the concurrency limit. STATUS_WAIT items are
     * started later by parseNextWaitTask, and STATUS_PREPARED is the state a new item holds until
     * addFileDownload chooses pause, run or wait.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_PAUSE = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_PREPARED = 4;
    public static final int STATUS_DONE = 5;
    /**
     * Marks a stored field as Base64-encoded. The Base64 alphabet has no '|', so encoded URLs and
     * pictures cannot break the pipe-separated pref string. Fields without the prefix are used as
     * stored.
     */
    public static String BASE_64_PREFIX = "base64encode";

    /**
     * Type 0 selects the audio branch everywhere: a cache folder named title + ".mp3/" and
     * JsParser.TYPE_MUSIC. Every other type value is handled as video.
     */
    private static final int MUSIC_TYPE = 0;
    /**
     * Name of the finished file inside an item's cache folder. isFileCached treats its existence
     * as "already downloaded", and its full path is what the UI receives for each item.
     */
    public static final String VOD_CONCAT_FILE = "playlist";

    private boolean ENABLE_DEBUG = true; //是否允许debug
    private ArrayList<DownloadItem> mDownloadList = new ArrayList<>();
    private NotificationManager mNotificationManager;

    /**
     * Refreshed from prefs on every onStartCommand. Each new segment request reads it to decide
     * whether mobile data is allowed besides Wi-Fi.
     */
    private boolean mEnableMobileNetwork = true;
    /**
     * Set from the "isPause" extra on every command, with true as the default. While it is true,
     * addFileDownload queues a new item as paused instead of starting it. It starts as true, so
     * items restored by scanPrefsDownloadFiles in onCreate come back paused.
     */
    private boolean mIsPause = true;
    /**
     * Keys are title plus segment index, for example "Abc-X3" for segment 3 of "Abc-X".
     * checkHasFinish re-requests a missing segment only while its key is absent, and this class
     * only ever adds keys, so each segment is retried at most once per service lifetime.
     */
    private List<String> mRetryList = new ArrayList<>();//已经重试过的分段

    /**
     * Stored in whole seconds so sendDataToActivity can throttle broadcasts to about one per
     * second.
     */
    private long mLastBroadcastTime = 0;//上一次发广播的时间

    /**
     * Posts an ordinary notification with id 200 rather than calling startForeground. Posting
     * again with the same id replaces the text, so the title always shows the current running
     * count. Tapping it opens DownloadingActivity with type 1 and notification=true. On Android O
     * and later the channel is created on each call, which the platform ignores when the channel
     * already exists.
     */
    private void putServiceForeground() {
        Intent intent = new Intent(this, DownloadingActivity.class);
        intent.putExtra("type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notification", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "download_video_channel_id";
            String channelName = "download_video_channel_name";
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(mChannel);

            Notification.Builder builder = new Notification.Builder(UstvApplication.instance, channelId)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getRunningCount() + "个视频下载任务运行中")
                    .setContentText("点击查看任务详情")
                    .setSmallIcon(R.mipmap.app_icon);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat
                    .Builder(UstvApplication.instance)
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getRunningCount() + "个视频下载任务运行中")
                    .setContentText("点击查看任务详情")
                    .setOngoing(true);
            notification = builder.build();
        }

        // The legacy icon field is set on the built notification as well as through the builder.
        notification.icon = R.mipmap.app_icon;
        mNotificationManager.notify(200, notification);
    }

    /**
     * Called after each command and after errors, so notification 200 is shown only while at least
     * one task is RUNNING and is cancelled once none is.
     */
    private void updateNotificationStatus() {
        if (getRunningCount() >= 1) {
            putServiceForeground();
        } else {
            removeServiceForeground();
        }
    }

    private void removeServiceForeground() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(200);
        }
    }

    /**
     * WAIT, PAUSE, PREPARED, ERROR and DONE items are not counted. The result is compared with
     * userSetNums() before any task is started.
     */
    private int getRunningCount() {
        int num = 0;
        for (DownloadItem item : mDownloadList) {
            if (item.downloadStatus == STATUS_RUNNING) {
                num++;
            }
        }
        if (ENABLE_DEBUG) Log.d("", "====>get running count = " + num);
        return num;
    }

    /**
     * Registered in onCreate through registerNetBroadcast and unregistered in onDestroy.
     */
    public NetBroadcastReceiver mNetBroadcastReceiver;

    /**
     * The queue is rebuilt from prefs before mNotificationManager is assigned. This works because
     * putServiceForeground fetches the manager itself when it is still null. The network receiver
     * is registered last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("", "====>download service onCreate...");
        scanPrefsDownloadFiles();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        onStartForeground();
        registerNetBroadcast();
    }

    /**
     * On Android O and later, a service started with startForegroundService must call
     * startForeground, so this posts a bare notification with id 1000, separate from the status
     * notification 200. It runs in onCreate and again on every command. Below O it does nothing.
     */
    private void onStartForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "download_video_channel_id";
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, "download_video_channel_name", NotificationManager.IMPORTANCE_LOW));
            startForeground(1000, new Notification.Builder(this, channelId).setSmallIcon(R.mipmap.app_icon).build());
        }
    }

    private void registerNetBroadcast() {
        //注册网络变化广播
        mNetBroadcastReceiver = new NetBroadcastReceiver();
        mNetBroadcastReceiver.setNetWorkStateListener(new NetBroadcastReceiver.NetWorkStateListener() {
                    @Override
                    public void onNetWorkStateChange(int netWorkState) {
                        // State 0 is handled as a switch to mobile data. The toast is shown once
                        // per running item, so two running downloads give two toasts. Other states
                        // are ignored.
                        switch (netWorkState) {
                            case 0://移动网络
                                if (!CommonUtils.isEmptyCollection(mDownloadList)) {
                                    for (DownloadItem downloadItem : mDownloadList) {
                                        if (downloadItem.downloadStatus == STATUS_RUNNING) {
                                            ToastUtil.showToast("已切换到移动网络下载!");
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
        );

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetBroadcastReceiver, filter);
        LogUtils.e("注册广播");
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("", "====>download service onStart...");
    }

    /**
     * Each command first re-enters the foreground, deletes leftover files and re-reads the
     * mobile-network setting. A null intent, which the system delivers when it restarts a sticky
     * service, leaves the queue untouched. Otherwise the command runs, then the notification is
     * updated and an unthrottled broadcast is sent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("", "====>download service onStartCommand...");
        onStartForeground();
        Utils.deleteUselessFiles();
        mEnableMobileNetwork = PrefsUtils.isMobileNetworkSupport();
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Must be assigned before dispatch, because addFileDownload reads it while handling
        // CMD_DOWNLOAD. resumeItemDownload clears it again.
        mIsPause = intent.getBooleanExtra("isPause", true);
        switch (intent.getIntExtra("cmd", -1)) {
            case CMD_DOWNLOAD:
                if (ENABLE_DEBUG) Log.d("", "====>get cmd download");
                parseDownloadCmd(intent);
                break;
            case CMD_PAUSE:
                if (ENABLE_DEBUG) Log.d("", "====>get cmd pause");
                int type = intent.getIntExtra("type", 0);
                parsePauseCmd(intent, type);
                break;
            case CMD_RESUME:
                if (ENABLE_DEBUG) Log.d("", "====>get cmd resume");
                parseResumeCmd(intent);
                break;
            case CMD_REMOVE:
                if (ENABLE_DEBUG) Log.d("", "====>get cmd remove");
                parseRemoveCmd(intent);
                break;
            default:
                ToastUtil.showToast("无效的下载请求！");
                break;
        }
        updateNotificationStatus();
        sendDataToActivity(false, true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Cancels status notification 200, unregisters the network receiver, and on Android O and
     * later removes the foreground notification 1000.
     */
    @Override
    public void onDestroy() {
        Log.e("", "====>download service onDestroy...");
        super.onDestroy();
        removeServiceForeground();
        if (mNetBroadcastReceiver != null) {
            unregisterReceiver(mNetBroadcastReceiver);
            LogUtils.e("注销广播");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    /**
     * Each pref key is a task title, and its value is
     * url|definition|paid|picture|type|actor|duration|lekuid|seg|eid, where the last three fields
     * may be missing. Titles already in the queue are skipped. An entry that fails to split, index
     * or parse throws and is skipped by the catch, so one bad entry does not stop the rest.
     */
    private void scanPrefsDownloadFiles() {
        Map<String, ?> items = PrefsUtils.getAllDownloadingPrefKeys();
        for (String title : items.keySet()) {
            if (!isFileInQueue(title)) {
                try {
                    String val = (String) items.get(title);
                    String[] vals = val.split("\\|");
                    String url = vals[0];
                    String definiton = vals[1];
                    boolean paid = vals[2].equals("1") ? true : false;
                    String picture = vals[3];
                    String type = vals[4];
                    String actor = vals[5];
                    String duration = vals[6];
                    String lekuid = "";
                    String seg = "";
                    String eid = "";
                    if (vals.length > 7) {
                        lekuid = vals[7];
                    }
                    if (vals.length > 8) {
                        seg = vals[8];
                    }
                    if (vals.length > 9) {
                        eid = vals[9];
                    }
                    // The URL and the picture are decoded only when they carry the prefix. Entries
                    // without it are used exactly as stored.
                    if (url.startsWith(BASE_64_PREFIX)) {
                        url = url.substring(BASE_64_PREFIX.length());
                        url = new String(Base64.decode(url, Base64.DEFAULT));
                    }
                    if (picture.startsWith(BASE_64_PREFIX)) {
                        picture = picture.substring(BASE_64_PREFIX.length());
                        picture = new String(Base64.decode(picture, Base64.DEFAULT));
                    }
                    // The display title is the key minus three characters and the seg text. For
                    // example, "ABCDE-XY12" with seg "12" (10 chars) keeps substring(0, 5) =
                    // "ABCDE". Restored items go through the same addFileDownload path as new
                    // ones, with no alternate-source list and an empty totalNum.
                    addFileDownload(null, duration, actor, Integer.parseInt(type), "", title, title.substring(0, title.length() - 3 - seg.length()), url, definiton, paid, picture, lekuid, seg, eid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Titles are the only task key. The same string names the queue entry, the pref key and the
     * cache folder.
     */
    private boolean isFileInQueue(String title) {
        for (DownloadItem item : mDownloadList) {
            if (title.equals(item.title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 存在并且正在下载中
     */
    private boolean isFileInQueueAndRunning(String title) {
        for (DownloadItem item : mDownloadList) {
            if (title.equals(item.title) && item.downloadStatus == STATUS_RUNNING) {
                return true;
            }
        }
        return false;
    }

    /**
     * 存在但是已经不在下载中，比如暂停中
     */
    private boolean isFileInQueueNotRunning(String title) {
        for (DownloadItem item : mDownloadList) {
            if (title.equals(item.title) && item.downloadStatus != STATUS_RUNNING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first item whose title matches, or null when there is none.
     */
    private DownloadItem getDownloadItem(String fileId) {
        for (DownloadItem item : mDownloadList) {
            if (fileId.equals(item.title)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Frees the item's download manager before removing the item. The break is required: removing
     * from mDownloadList inside the for-each loop would make the next iteration throw
     * ConcurrentModificationException. The broadcast is sent with allDone set.
     */
    private void deleteCompleteTask(String fileId) {
        for (DownloadItem item : mDownloadList) {
            if (fileId.equals(item.title)) {
                if (item.downloadManager != null) {
                    item.downloadManager.release();
                }
                mDownloadList.remove(item);
                checkAllTaskDone();
                sendDataToActivity(true, true);
                break;
            }
        }
    }

    /**
     * When the queue becomes empty, shows the all-done toast through the thread-safe toast helper,
     * cancels notification 200 and, on Android O and later, drops foreground status.
     */
    private void checkAllTaskDone() {
        if (mDownloadList.size() == 0) {
            ToastUtil.showToastInThread("所有视频下载完毕！");
            removeServiceForeground();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
        }
    }

    /**
     * A task counts as downloaded only when its playlist file exists. When an external base path
     * is set, both the external and the internal download folders are checked. Audio folders carry
     * the ".mp3" suffix.
     */
    private boolean isFileCached(String title, int type) {
        boolean isExist = false;
        if (type == MUSIC_TYPE) {
            if (!Utils.isBlank(Utils.USTV_SD_BASE_EXT)) {
                isExist = new File(Utils.USTV_MUSIC_DOWNLOAD_EXT + title + ".mp3" + "/" + VOD_CONCAT_FILE).exists()
                        || new File(Utils.USTV_MUSIC_SD_DOWNLOAD + title + ".mp3" + "/" + VOD_CONCAT_FILE).exists();
            } else {
                isExist = new File(Utils.USTV_MUSIC_SD_DOWNLOAD + title + ".mp3" + "/" + VOD_CONCAT_FILE).exists();
            }
        } else {
            if (!Utils.isBlank(Utils.USTV_SD_BASE_EXT)) {
                isExist = new File(Utils.USTV_SD_DOWNLOAD_EXT + title + "/" + VOD_CONCAT_FILE).exists()
                        || new File(Utils.USTV_SD_DOWNLOAD + title + "/" + VOD_CONCAT_FILE).exists();
            } else {
                isExist = new File(Utils.USTV_SD_DOWNLOAD + title + "/" + VOD_CONCAT_FILE).exists();
            }
        }
        return isExist;
    }

    /**
     * Cancels, releases, deletes the cache folder of and forgets the pref entry of every item
     * whose title is listed. Matches are collected into deleteList and removed only after the
     * indexed loop, because removing inside it would shift the indices while size stays fixed.
     */
    private void parseRemoveCmd(Intent intent) {
        ArrayList<String> titles = intent.getStringArrayListExtra("titles");
        ArrayList<Object> deleteList = new ArrayList<>();
        ArrayList<String> deleteLinkedList = new ArrayList<>();
        if (mDownloadList == null || titles == null) {
            return;
        }
        for (String title : titles) {
            int size = mDownloadList.size();
            for (int i = 0; i < size; i++) {
                DownloadItem item = mDownloadList.get(i);
                if (item.title.equals(title)) {
                    deleteList.add(item);
                    item.downloadManager.cancelAll();
                    item.downloadManager.release();
                    FileUtils.deleteFolder(item.cachePath);
                    PrefsUtils.removeDownloadingPrefItem(item.title);
                }
            }
        }
        // The notification is dropped when the number of requested titles equals the queue size,
        // which is taken to mean the whole queue is being removed.
        if (titles.size() == mDownloadList.size()) {
            removeServiceForeground();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
        }
        for (Object obj : deleteList) {
            mDownloadList.remove(obj);
        }
        // One waiting task may start per removed title, still capped by the user limit.
        startWaitTasks(titles.size());
        sendDataToActivity(false, true);
    }

    /**
     * Listed items get STATUS_PAUSE, and their in-flight segment requests are cancelled. The
     * segment files already written stay on disk for a later resume. When no titles are given,
     * only mIsPause is cleared.
     */
    private void parsePauseCmd(Intent intent, int type) {
        ArrayList<String> titles = intent.getStringArrayListExtra("titles");
        if (mDownloadList == null || titles == null) {
            mIsPause = false;
            return;
        }
        for (String title : titles) {
            int size = mDownloadList.size();
            for (int i = 0; i < size; i++) {
                DownloadItem item = mDownloadList.get(i);
                if (item.title.equals(title)) {
                    item.downloadStatus = STATUS_PAUSE;
                    item.downloadManager.cancelAll();
                }
            }
        }
        // Pausing frees slots. For example, with a limit of 2, pausing one of two running items
        // lets the first waiting item start.
        startWaitTasks(titles.size());
        if (titles.size() == mDownloadList.size()) {
            removeServiceForeground();
        }
        sendDataToActivity(false, true);
    }

    /**
     * Resumes each listed title in order, so later titles may end up in STATUS_WAIT once the limit
     * is reached.
     */
    private void parseResumeCmd(Intent intent) {
        ArrayList<String> titles = intent.getStringArrayListExtra("titles");
        if (mDownloadList == null || titles == null) {
            return;
        }
        for (String title : titles) {
            resumeItemDownload(title);
        }
        sendDataToActivity(false, true);
    }

    /**
     * Handles a download request for a title that is already queued but not running. The stored
     * and the new page strings are compared by MD5. When they differ, the old cache folder is
     * deleted and recreated, and the info file is rewritten in its fixed order: picture,
     * showTitle, type, actor, duration, lekuid, totalNum.
     */
    private void resumeItemDownloadForNew(String title, int type, String videoHtml) {
        DownloadItem item = getDownloadItem(title);
        if (!Utils.MD5(item.videoHtml).equals(Utils.MD5(videoHtml))) {
            LogUtils.e("item.videoHtml = " + item.videoHtml + "      videoHtml = " + videoHtml);
            if (ENABLE_DEBUG) {
                Log.i("", "====>Download addr changed, Need to delete previous download files");
            }
            if (type == MUSIC_TYPE) {
                Utils.deleteDir(new File(Utils.getMusicDownloadPath() + item.title + ".mp3/"));
                item.cachePath = Utils.getMusicDownloadPath() + title + ".mp3/";
                Utils.createIfNoExists(item.cachePath);
            } else {
                Utils.deleteDir(new File(Utils.getDownloadPath() + item.title));
                item.cachePath = Utils.getDownloadPath() + title + "/";
                Utils.createIfNoExists(item.cachePath);
            }
            storeAlbumInfo(item.cachePath, item.picture);
            storeAlbumInfo(item.cachePath, item.showTitle);
            storeAlbumInfo(item.cachePath, String.valueOf(item.type));
            storeAlbumInfo(item.cachePath, String.valueOf(item.actor));
            storeAlbumInfo(item.cachePath, String.valueOf(item.duration));
            storeAlbumInfo(item.cachePath, String.valueOf(item.lekuid));
            storeAlbumInfo(item.cachePath, item.totalNum);
            item.videoHtml = videoHtml;
            // Replaces only the first pref field, keeping everything from the first '|' onward.
            // For example, "base64encodeAAA|X|0|..." becomes "base64encodeBBB|X|0|...". The result
            // is saved so a restart uses the new address.
            item.downloadPref = BASE_64_PREFIX + Base64.encodeToString(videoHtml.getBytes(), Base64.DEFAULT) + item.downloadPref.substring(item.downloadPref.indexOf("|"));
            PrefsUtils.putDownloadingPrefItem(title, item.downloadPref);
        }
        resumeItemDownload(title);
    }

    /**
     * Does nothing for an item that is already running. Below the limit, it re-reads the item's
     * pref string, resets all counters and re-runs the parser, and addRequest later skips segment
     * files already on disk. At the limit, the item is set to STATUS_WAIT instead.
     */
    private void resumeItemDownload(String title) {
        mIsPause = false;
        DownloadItem item = getDownloadItem(title);
        if (item != null && item.downloadStatus == STATUS_RUNNING) {
            return;
        }
        if (getRunningCount() < userSetNums()) {
            try {
                String[] vals = item.downloadPref.split("\\|");
                String url = vals[0];
                String definiton = vals[1];
                boolean paid = vals[2].equals("1") ? true : false;
                int type = item.type;
                String lekuid = "";
                String seg = "";
                String eid = "";
                // The cover is field 3, decoded when it carries the prefix, and it is passed on to
                // the segment-list request.
                String cover = "";
                if (vals.length > 3) {
                    cover = vals[3];
                }
                if (cover.startsWith(BASE_64_PREFIX)) {
                    cover = new String(Base64.decode(cover.substring(BASE_64_PREFIX.length()), Base64.DEFAULT));
                }
                if (vals.length > 7) {
                    lekuid = vals[7];
                }
                if (vals.length > 8) {
                    seg = vals[8];
                }
                if (vals.length > 9) {
                    eid = vals[9];
                }
                //base64 encode old data flag
                if (url.startsWith(BASE_64_PREFIX)) {
                    url = url.substring(BASE_64_PREFIX.length());
                    url = new String(Base64.decode(url, Base64.DEFAULT));
                }
                // These counters must start at zero, because addRequest rebuilds segCachedSize
                // cumulatively while walking from segment 0.
                item.segIndex = 0;
                item.totalCachedSize = 0;
                item.segCachedSize = 0;
                item.totalSize = 0;
                item.lastTime = item.lastReceive = item.downloadSpeed = 0;
                item.downloadStatus = STATUS_RUNNING;
                if (type == MUSIC_TYPE) {
                    item.jsParser.parseVideoIdContent(url, true, definiton, JsParser.TYPE_MUSIC);
                } else {
                    // When an alternate-source list already exists, its index is reset to -1 so
                    // the next failure tries entry 0 again. Otherwise the list is fetched from the
                    // server.
                    if (item != null && item.changeOriginItem != null) {
                        item.changeOriginItem.availbleIndex = -1;
                    } else {
                        getAlbumInfoAndParse(eid, seg, cover, title);
                    }
                    if (item.jsParser == null) {
                        item.jsParser = new JsParser();
                        item.jsParser.setCallBack(new JsDownloadCallBack(item));
                    }
                    item.jsParser.parseVideoIdContent(url, true, definiton, JsParser.TYPE_VIDEO);
                }
                if (ENABLE_DEBUG) {
                    Log.i("", "====>" + title + "restart download...");
                }
                putServiceForeground();
            } catch (Exception e) {
                e.printStackTrace();
                if (ENABLE_DEBUG) {
                    Log.e("", "====>" + title + "restart error...");
                }
            }
        } else {
            if (ENABLE_DEBUG) {
                Log.w("", "====>[resume]最多同时下载3个哦~");
            }
            if (item != null) {
                item.downloadStatus = STATUS_WAIT;
            }
        }
    }

    /**
     * Ignored unless the "html" extra is non-blank. The definition comes from the "definition"
     * extra and falls back to the default setting.
     */
    private void parseDownloadCmd(Intent intent) {
        if (intent == null || Utils.isBlank(intent.getStringExtra("html"))) {
            return;
        }
        String title = intent.getStringExtra("title");
        String showTitle = intent.getStringExtra("showtitle");
        String videoHtml = intent.getStringExtra("html");
        Boolean paid = intent.getBooleanExtra("paid", false);
        String picture = intent.getStringExtra("picture");
        int type = intent.getIntExtra("type", MUSIC_TYPE);
        String totalNum = intent.getStringExtra("totalNum");
        String duration = intent.getStringExtra("duration");
        String actor = intent.getStringExtra("actor");

        String downloadDefini = Utils.formatDefini(intent.getStringExtra("definition"));
        if (downloadDefini == null) {
            downloadDefini = Utils.getDownloadDefinition();
        }

        String lekuid = intent.getStringExtra("lekuid");
        String seg = intent.getStringExtra("seg");
        String eid = intent.getStringExtra("eid");
        ChangeOriginItem changeOriginItem = (ChangeOriginItem) intent.getSerializableExtra("changeOriginItem");
        String definition = Utils.convertDefini(downloadDefini);
        // Video titles get the converted definition appended, so the same video in two definitions
        // becomes two tasks and two folders. For example, "Abc" with definition X becomes "Abc-X",
        // and the result is then filtered into a valid file name.
        if (type != MUSIC_TYPE) {
            title += ("-" + definition);
        }
        title = Utils.filterDownloadFileName(title);

        addFileDownload(changeOriginItem, duration, actor, type, totalNum, title, showTitle, videoHtml, downloadDefini, paid, picture, lekuid, seg, eid);
    }

    /**
     * Chooses one of four outcomes: already cached shows a toast, already running does nothing,
     * queued but idle is handed to resumeItemDownloadForNew, and anything else creates a new task.
     * A null picture becomes "" so it can be encoded. The page string and the picture are
     * Base64-encoded into the pref string, so a '|' inside them cannot shift the fields.
     */
    private void addFileDownload(ChangeOriginItem changeOriginItem, String duration, String actor, int type, String totalNum, String title, String showTitle, String videoHtml, String downloadDefini,
                                 boolean paid, String picture, String lekuid, String seg, String eid) {
        if (picture == null) {
            picture = "";
        }
        String pic_encode = BASE_64_PREFIX + Base64.encodeToString(picture.getBytes(), Base64.DEFAULT);
        String videohtml_encode = BASE_64_PREFIX + Base64.encodeToString(videoHtml.getBytes(), Base64.DEFAULT);
        if (isFileCached(title, type)) {//判断缓存过了
            if (type == MUSIC_TYPE) {
                ToastUtil.showToast("该音频已经缓存好了哟~");
            } else {
                ToastUtil.showToast("该视频已经缓存好了哟~");
            }
        } else if (isFileInQueueAndRunning(title)) {//是否已经在下载
            if (ENABLE_DEBUG) {
                Log.i("", "====>" + title + "already downloading...");
            }
        } else if (isFileInQueueNotRunning(title)) {
            resumeItemDownloadForNew(title, type, videoHtml);
        } else {
            if (ENABLE_DEBUG) {
                Log.i("", "====>start new downloading" + title + "...");
            }

            // Each task gets its own DownloadManager built on the shared OkHttp client. This is
            // what lets cancelAll and release act on one task only.
            DownloadManager downloadManager = new DownloadManager
                    .Builder().context(UstvApplication.instance)
                    .downloader(OkHttpDownloader.create(OkHttpUtils.getInstance()))
                    .build();

            DownloadItem downloadItem;
            JsParser jsParser;
            if (type == MUSIC_TYPE) {
                jsParser = new JsParser();
                downloadItem = new DownloadItem(downloadManager, duration, seg, actor, type, totalNum,
                        jsParser, "", title, showTitle, 0, 0, 0, 0, 0, 0,
                        null, null, null, STATUS_PREPARED, (videohtml_encode + "|" + downloadDefini + "|" + (paid ? 1 : 0) + "|"
                        + pic_encode + "|" + type + "|" + actor + "|" + duration + "|" + lekuid + "|" + seg + "|" + eid),
                        0, 0, 0, false, 0, "", videoHtml, downloadDefini, paid, null, picture, lekuid, changeOriginItem, eid);
                jsParser.setCallBack(new JsDownloadCallBack(downloadItem));
            } else {
                jsParser = new JsParser();
                downloadItem = new DownloadItem(downloadManager, duration, seg, actor, type, totalNum,
                        jsParser, "", title, showTitle, 0, 0, 0, 0, 0, 0,
                        null, null, null, STATUS_PREPARED, (videohtml_encode + "|" + downloadDefini + "|" + (paid ? 1 : 0) + "|"
                        + pic_encode + "|" + type + "|" + actor + "|" + duration + "|" + lekuid + "|" + seg + "|" + eid),
                        0, 0, 0, false, 0, "", videoHtml, downloadDefini, paid, null, picture, lekuid, changeOriginItem, eid);
                jsParser.setCallBack(new JsDownloadCallBack(downloadItem));
            }
            // The item joins the queue while still STATUS_PREPARED, so the notification posted
            // next does not count it yet.
            mDownloadList.add(downloadItem);
            putServiceForeground();
            //初始化文件存储路径
            if (type == MUSIC_TYPE) {
                downloadItem.cachePath = Utils.getMusicDownloadPath() + title + ".mp3/";
                Utils.createIfNoExists(downloadItem.cachePath);
            } else {
                downloadItem.cachePath = Utils.getDownloadPath() + title + "/";
                Utils.createIfNoExists(downloadItem.cachePath);
            }
            if (type == MUSIC_TYPE) {
                // storeAlbumInfo appends, so the info fields are written only when the info file
                // is missing. Otherwise re-adding a task into an existing folder would append a
                // second set. The show title has path and quote characters, '|' and whitespace
                // stripped first.
                if (!new File(Utils.getMusicDownloadPath() + title + ".mp3/" + "info").exists()) {
                    storeAlbumInfo(downloadItem.cachePath, downloadItem.picture);
                    storeAlbumInfo(downloadItem.cachePath, downloadItem.showTitle.replaceAll("[\\\\/:*?\"'<>|\\s]", ""));
                    storeAlbumInfo(downloadItem.cachePath, String.valueOf(downloadItem.type));
                    storeAlbumInfo(downloadItem.cachePath, String.valueOf(downloadItem.actor));
                    storeAlbumInfo(downloadItem.cachePath, String.valueOf(downloadItem.duration));
                    storeAlbumInfo(downloadItem.cachePath, String.valueOf(downloadItem.lekuid));
                    storeAlbumInfo(downloadItem.cachePath, downloadItem.totalNum);
                }
            } else {
                if (!new File(Utils.getDownloadPath() + title + "/" + "info").exists()) {
                    //存放专辑信息
                    storeAlbumInfo(downloadItem.cachePath, downloadItem.picture);
                    storeAlbumInfo(downloadItem.cachePath, downloadItem.showTitle.replaceAll("[\\\\/:*?\"'<>|\\s]", ""));
                    storeAlbumInfo(downloadItem.cachePath, String.valueOf(downloadItem.type));
                    storeAlbumInfo(downloadItem.cachePath, String.valueOf(downloadItem.actor));
                    storeAlbumInfo(downloadItem.cachePath, String.valueOf(downloadItem.duration));
                    storeAlbumInfo(downloadItem.cachePath, String.valueOf(downloadItem.lekuid));
                    storeAlbumInfo(downloadItem.cachePath, downloadItem.totalNum);
                }
            }
            //保存下载任务
            PrefsUtils.putDownloadingPrefItem(downloadItem.title, downloadItem.downloadPref);
            // A paused add sends CMD_PAUSE for this single title back to the service. That intent
            // has no "isPause" extra, so mIsPause returns to its default of true when it arrives.
            if (mIsPause) {
                downloadItem.downloadStatus = STATUS_PAUSE;
                ArrayList<String> selectTitles = new ArrayList<>();
                selectTitles.add(downloadItem.title);
                Intent intent = new Intent(getBaseContext(), VideoDownloadService.class);
                intent.putExtra("cmd", CMD_PAUSE);
                intent.putExtra("titles", selectTitles);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            } else {
                // Below the limit the task starts at once. For video, the alternate-source fetch
                // and the parser run in parallel. At the limit the task waits in STATUS_WAIT until
                // startWaitTasks or checkHasFinish reaches it.
                if (getRunningCount() < userSetNums()) {
                    downloadItem.downloadStatus = STATUS_RUNNING;
                    if (type == MUSIC_TYPE) {
                        jsParser.parseVideoIdContent(videoHtml, true, downloadDefini, JsParser.TYPE_MUSIC);
                    } else {
                        getAlbumInfoAndParse(eid, seg, picture, title);
                        jsParser.parseVideoIdContent(videoHtml, true, downloadDefini, JsParser.TYPE_VIDEO);
                    }
                    updateNotificationStatus();
                } else {
                    downloadItem.downloadStatus = STATUS_WAIT;
                    if (ENABLE_DEBUG) {
                        Log.w("", "====>[new]最多同时下载3个哦~");
                    }
                }
            }
        }
    }

    /**
     * Fetches alternate download addresses for the episode id only when the task has no list yet.
     * The request runs on the io scheduler and its result on the main thread. Only busCode "0" is
     * used, and errors are just printed. Since the parser is started right after this call, the
     * list may arrive after downloading has begun. downloadFailProcess uses it only once it is
     * set.
     */
    private void getAlbumInfoAndParse(String eid, String seg, String cover, String origin_title) {
        DownloadItem downloadItem = getDownloadItem(origin_title);
        if (downloadItem == null || downloadItem.changeOriginItem == null) {
            Map<String, String> map = new HashMap<>();
            map.put("eid", eid);
            RetrofitHelper.getVideoApi().getVideoSegDownList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        if ("0".equals(entity.busCode)) {
                            onLoadSegListSuccess(entity.playList, eid, seg, cover, origin_title);
                            updateJS(entity.kv);
                        }
                    }, (throwable) -> throwable.printStackTrace());
        }
    }

    /**
     * Builds one AlbumInfo per returned address, all under the same title and seg, and attaches
     * them with index -1 so the first failure moves to entry 0. An empty or null list leaves the
     * task unchanged.
     */
    private void onLoadSegListSuccess(List<SegDownListEntity.DownBean> data, String eid, String seg, String cover, String origin_title) {
        if (!CommonUtils.isEmptyCollection(data)) {
            ArrayList<AlbumInfo> tmpOneAlbumDataList = new ArrayList<>();
            for (SegDownListEntity.DownBean item : data) {
                String title = origin_title + "第" + seg + "集";
                tmpOneAlbumDataList.add(new AlbumInfo(title, item.addr, item.addr, "1", eid, seg, cover, false, 0, true, 0L, "", "", "", false));
            }
            DownloadItem downloadItem = getDownloadItem(origin_title);
            downloadItem.changeOriginItem = new ChangeOriginItem(-1, origin_title, tmpOneAlbumDataList);
        }
    }

    /**
     * Compares the server script version with the int "js_version" in the "ustv" prefs. Only when
     * the server version is higher are the new version, checksum and URL stored and the script and
     * dex downloads started.
     */
    private void updateJS(SegDownListEntity.KVDataBean kv) {
        if (kv != null && kv.js != null) {
            int localVersion = UstvApplication.instance.getSharedPreferences("ustv", Context.MODE_PRIVATE).getInt("js_version", 0);
            if (NumberUtils.parseInt(kv.js.v) > localVersion) {
                SPUtils.put("js_vernum", kv.js.v);
                SPUtils.put("md5", kv.js.m5);
                SPUtils.put("jsurl", kv.js.url);
                JsScriptUtils.getJsScript();
                JsScriptUtils.getDex();
            }
        }
    }

    /**
     * Starts up to freed waiting tasks, while fewer than the user's number run.
     */
    private void startWaitTasks(int freed) {
        // Each pass starts at most one waiting task, and the loop stops at freed passes or when
        // the limit is reached. For example, with freed 3, limit 2 and 1 running, one task starts
        // and the count check then ends the loop.
        for (int i = 0; i < freed && getRunningCount() < userSetNums(); i++) {
            parseNextWaitTask();
        }
    }

    /**
     * Starts the first WAIT item in queue order and stops there. An audio item is marked running,
     * but its parser is invoked only when the script function string is non-empty. A video item
     * also gets a JsParser created if it has none.
     */
    private void parseNextWaitTask() {
        for (DownloadItem item : mDownloadList) {
            if (item.downloadStatus == STATUS_WAIT) {
                item.downloadStatus = STATUS_RUNNING;
                if (item.type == MUSIC_TYPE) {
                    if (!TextUtils.isEmpty(JsScriptUtils.JAVA_CALL_JS_FUNCTION)) {
                        item.jsParser.parseVideoIdContent(item.videoHtml, true, item.downloadDefini, JsParser.TYPE_MUSIC);
                    }
                } else {
                    getAlbumInfoAndParse(item.eid, item.seg, item.picture, item.title);
                    if (item.jsParser == null) {
                        item.jsParser = new JsParser();
                        item.jsParser.setCallBack(new JsDownloadCallBack(item));
                    }
                    item.jsParser.parseVideoIdContent(item.videoHtml, true, item.downloadDefini, JsParser.TYPE_VIDEO);
                }
                break;
            }
        }
    }

    /**
     * The user-set limit on running tasks, used everywhere a task is about to start.
     */
    private int userSetNums() {
        return Utils.getCustomMaxDownloadCount();
    }

    /**
     * 追加一条专辑信息到info文件，以分号结尾
     */
    private void storeAlbumInfo(String path, String info) {
        try {
            FileOutputStream fout = new FileOutputStream(new File(path + "/" + "info"), true);
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(info + ";");
            fout.write(strBuf.toString().getBytes());
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the lyric text as is, with no separator, to a "lrc" file in the cache folder.
     * Failures are printed only.
     */
    private void storeMusicLrc(String path, String lrc) {
        try {
            FileOutputStream fout = new FileOutputStream(new File(path + "/" + "lrc"), true);
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(lrc);
            fout.write(strBuf.toString().getBytes());
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载队列添加
     */
    private void addRequest(String fileId) {
        DownloadItem item = getDownloadItem(fileId);
        if (item == null) {
            return;
        }
        checkHasFinish(item);
        for (int i = item.segIndex; i < item.segNums; i++) {
            item.segIndex++;
            // Adds the size of the previous segment to the running total: its real file length for
            // M3U8 or unknown-size lists, its declared size otherwise.
            if (i > 0) {
                if (item.isM3U8 || item.isSizeUnKnown) {
                    item.segCachedSize += ts_file_size(item.cachePath + (i - 1));
                } else {
                    item.segCachedSize += item.segSizeList[i - 1];
                }
            }
            if (isSegmentCached(item.cachePath + i, item.segSizeList[i], item.isM3U8)) {
                //当前这一段已经缓存过了，直接跳过
                if (item.isM3U8) {
                    // M3U8 progress counts segments rather than bytes. For example, at segment 4
                    // of 10 it is 40.
                    item.totalCachedSize = item.segCachedSize + ts_file_size(item.cachePath + i);
                    item.progress = (int) ((double) i / (double) item.segNums * 100);
                    sendDataToActivity(item.progress == 100, false);
                } else {
                    item.totalCachedSize = item.segCachedSize + item.segSizeList[i];
                    item.progress = (int) ((double) item.totalCachedSize / (double) item.totalSize * 100);
                    sendDataToActivity(item.progress == 100, true);
                }
                if (ENABLE_DEBUG) {
                    Log.i("", "====>片段[" + i + "]已经缓存过了,直接跳过~");
                }
                // Checking after each skipped segment lets a task whose files are all on disk
                // finish without any network request.
                checkHasFinish(item);
                continue;
            }
            item.lastReceive = 0;
            item.lastTime = 0;
            // If the manager already reports this id as downloading, it is cancelled instead of
            // being re-added.
            if (item.downloadManager.isDownloading(i)) {
                item.downloadManager.cancel(i);
            } else {
                // Each segment goes to cachePath + index, with 5 retries, the parser's headers and
                // progress callbacks every second. Only one request per task is in flight, because
                // the method returns right after.
                DownloadRequest request = new DownloadRequest.Builder()
                        .destinationFilePath(item.cachePath + i)
                        .downloadCallback(new VideoListener(fileId))
                        .retryTime(5)
                        .allowedNetworkTypes(mEnableMobileNetwork ? DownloadRequest.NETWORK_MOBILE | DownloadRequest.NETWORK_WIFI :
                                DownloadRequest.NETWORK_WIFI)
                        .progressInterval(1000)//1s回调一次
                        .url(item.downloadUrlList[i])
                        .header(item.header)
                        .build();
                item.downloadManager.add(request);
            }
            if (ENABLE_DEBUG) {
                Log.i("", "====>download " + item.cachePath + i);
            }
            return;
        }
    }

    /**
     * Acts only once segIndex reaches segNums. A task with no segments goes to the failure path,
     * which may switch to another source. For video, the first segment that is missing or has the
     * wrong size and whose retry key is unused is requested again, and the method returns.
     * Otherwise the playlist is written, the total size is appended to info, the task is removed
     * and the next waiting task is started.
     */
    private void checkHasFinish(DownloadItem item) {
        if (item.segIndex >= item.segNums) {
            if (item.segNums == 0) {
                downloadFailProcess(item);
                LogUtils.e("==========下载失败  segNums = 0  重新下载" + item.videoHtml);
                UmengUtils.sendError("segNums == 0 ----" + item.videoHtml);
            } else {
                if (item.type != MUSIC_TYPE) {
                    //判断所有的分段是不是都存在
                    for (int i = 0; i < item.segNums; i++) {
                        boolean segmentCached = isSegmentCached(item.cachePath + i, item.segSizeList[i], item.isM3U8);
                        if ((!segmentCached) && !mRetryList.contains(item.title + i)) {
                            item.segIndex = i;
                            addRequest(item.title);
                            mRetryList.add(item.title + i);
                            LogUtils.e("==========下载失败 分段 [ " + i + " ] 不存在  重新下载");
                            return;
                        }
                    }
                }

                concatPlayList(item.type, item.title, item.cachePath, item.segNums, item.segSeconds, item.isM3U8, item.new_m3u8_content);
                storeAlbumInfo(item.cachePath, String.valueOf(item.totalCachedSize));
                ToastUtil.showToast(item.title + " 下载完毕！");
                deleteCompleteTask(item.title);
                parseNextWaitTask();
            }
        }
    }

    /**
     * File.length() returns 0 for a missing file, so an absent segment adds nothing to the running
     * total.
     */
    private long ts_file_size(String path) {
        File file = new File(path);
        return file.length();
    }

    /**
     * For M3U8 or an unknown declared size (0), existence is enough. Otherwise the length must
     * match exactly, so a partly written file counts as missing and is downloaded again.
     */
    private boolean isSegmentCached(String path, long segSize, boolean isM3U8) {
        File file = new File(path);
        if (isM3U8) {
            return file.exists();
        } else if (segSize == 0) {
            return file.exists();
        } else {
            return file.exists() && file.length() == segSize;
        }
    }

    /**
     * Throttled to whole seconds: a call less than one second after the last send is dropped
     * unless it is forced by allDone or immediately. For example, with the last send at 100 s, a
     * call at 100.7 s is skipped. Each send carries a snapshot of every queued item.
     */
    private void sendDataToActivity(boolean allDone, boolean immediately) {
        try {
            long curTime = System.currentTimeMillis() / 1000L;
            if (curTime - mLastBroadcastTime >= 1L || allDone || immediately) {
                mLastBroadcastTime = curTime;
                ArrayList<DownloadItemIntent> list = new ArrayList<>();
                for (DownloadItem item : mDownloadList) {
                    list.add(new DownloadItemIntent(
                            item.title,
                            item.totalSize,
                            item.totalCachedSize,
                            item.progress,
                            (item.cachePath + VOD_CONCAT_FILE),
                            (item.downloadSpeed),
                            item.downloadStatus,
                            item.picture,
                            item.type));
                }
                Intent intent = new Intent("com.evrovex.ustv.RECEIVER");
                intent.putExtra("list", list);
                intent.putExtra("allDone", allDone);
                sendBroadcast(intent);
                if (ENABLE_DEBUG) Log.d("", "====>service sendBroadcast..." + list.size());
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a request starts. For M3U8 the reported total becomes the size of the segment in
     * flight, at index segIndex - 1 because addRequest already advanced segIndex.
     */
    private void setSegmentSize(String fileId, long totalBytes) {
        DownloadItem item = getDownloadItem(fileId);
        if (item == null) {
            return;
        }
        if (item.isM3U8 && item.segIndex > 0) {
            item.segSizeList[item.segIndex - 1] = totalBytes;
        }
    }

    /**
     * 设置下载进度，需要注意m3u8的情况
     */
    private void setDownloadProgress(String fileId, int downloadId, long bytesWritten, long totalBytes) {
        DownloadItem item = getDownloadItem(fileId);
        if (item == null) {
            return;
        }
        if (item.isM3U8 && item.segIndex > 0) {
            item.progress = (int) ((double) (item.segIndex - 1) / (double) item.segNums * 100);

            item.totalCachedSize = item.segCachedSize + bytesWritten;
            item.totalSize = item.totalCachedSize * item.segNums / item.segIndex;
        } else if (item.isSizeUnKnown) {
            LogUtils.e("segIndex = " + item.segIndex + "   segNums = " + item.segNums);
            item.progress = (int) ((double) (item.segIndex - 1) / (double) item.segNums * 100);
            item.totalCachedSize = item.segCachedSize + bytesWritten;
            item.totalSize = item.totalCachedSize * item.segNums / item.segIndex;
        } else {
            //非m3u8
            LogUtils.e("setDownloadProgress = " + item.totalCachedSize + "    totalSize" + item.totalSize + "   " + item.segNums);
            if (item.segNums > 1) {
                item.totalCachedSize = item.segCachedSize + bytesWritten;
                item.progress = (int) ((double) item.totalCachedSize / (double) item.totalSize * 100);
            } else {
                item.totalSize = totalBytes;
                item.totalCachedSize = bytesWritten;
                item.progress = (int) ((double) bytesWritten / (double) totalBytes * 100);
            }
        }
        // lastTime 0 means no sample yet. For M3U8, the speed is measured once per segment, when
        // it completes. Otherwise it is measured every second or more from the byte difference.
        // The ratio is truncated to whole bytes per millisecond before the ×1000, so 2500 bytes in
        // 1000 ms gives 2000.
        long curTime = System.currentTimeMillis();
        if (item.lastTime == 0) {
            item.lastTime = curTime;
            item.lastReceive = bytesWritten;
        } else if (item.lastTime > 0 && item.isM3U8) {
            if (bytesWritten == totalBytes) {
                item.downloadSpeed = (long) ((double) totalBytes / (double) (curTime - item.lastTime)) * 1000L;
                item.lastTime = 0;
                item.lastReceive = bytesWritten;
            }
        } else if (item.lastTime > 0 && curTime - item.lastTime > 1000) {
            item.downloadSpeed = (long) ((double) (bytesWritten - item.lastReceive) / (double) (curTime - item.lastTime)) * 1000L;
            item.lastTime = curTime;
            item.lastReceive = bytesWritten;
        }
        // Reaching 100 marks the task done and forces an unthrottled broadcast. The task leaves
        // the queue only through checkHasFinish.
        if (item.progress == 100) {
            item.downloadStatus = STATUS_DONE;
        }
        sendDataToActivity((item.progress == 100), false);
    }

    /**
     * Marks the task as failed but keeps it in the queue and in prefs, so a later resume command
     * can restart it. The broadcast and the notification update make the failure visible at once.
     */
    private void parseItemDownloadError(String downFileId) {
        DownloadItem item = getDownloadItem(downFileId);
        if (item == null) {
            return;
        }
        item.downloadStatus = STATUS_ERROR;
        if (ENABLE_DEBUG) Log.e("", "====>" + downFileId + " 下载失败~");
        sendDataToActivity(false, true);
        updateNotificationStatus();
    }

    /**
     * The target is deleted first, so an existing playlist file cannot block the rename. The
     * result is whatever File.renameTo returns.
     */
    private static boolean renameFileName(File toFile, File fromFile) {
        toFile.delete();
        return fromFile.renameTo(toFile);
    }

    //文件复制
    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {

        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return;
        }

        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }
        try {
            FileInputStream fosfrom = new FileInputStream(fromFile);
            FileOutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); //将内容写到新文件当中
            }
            fosfrom.close();
            fosto.close();
        } catch (Exception e) {
            Log.e("readfile", e.getMessage());
        }
    }

    /**
     * A single duration means a single segment file, which is renamed to the playlist name. Audio
     * also gets a copy named title + ".mp3". Otherwise the playlist holds either the parser's M3U8
     * text or an ffconcat script. For example, path "/d/X/" and durations 10 and 12 give "ffconcat
     * version 1.0", "file /d/X/0", "duration 10", "file /d/X/1", "duration 12".
     */
    private void concatPlayList(int type, String title, String path, int size, String[] seconds, boolean isM3U8, String new_m3u8_content) {
        String requestUrl = path + VOD_CONCAT_FILE;
        if (seconds != null && seconds.length == 1) {
            renameFileName(new File(requestUrl), new File(path + 0));
            if (type == MUSIC_TYPE) {
                copyfile(new File(requestUrl), new File(path + title + ".mp3"), true);
            }
        } else {
            try {
                FileOutputStream fout = new FileOutputStream(new File(requestUrl));
                if (isM3U8) {
                    fout.write(new_m3u8_content.getBytes());
                } else {
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append("ffconcat version 1.0\n");
                    for (int i = 0; i < size; i++) {
                        strBuf.append("file ").append(path).append(i).append("\n");
                        strBuf.append("duration ").append(seconds[i]).append("\n");
                    }
                    fout.write(strBuf.toString().getBytes());
                }
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removing the pref entry means a finished task is not rebuilt on the next start.
        PrefsUtils.removeDownloadingPrefItem(title);
    }

    /**
     * With the network up, a task that has another alternate address moves to it. For example,
     * index -1 becomes entry 0, while at the last entry of a 3-entry list the task is marked as
     * failed. Every running entry with the same title is released and dropped, then re-added
     * through addFileDownload with the new address, seg and eid under the same title, so the cache
     * folder is reused. A task without alternates is marked as failed.
     */
    private void downloadFailProcess(DownloadItem item) {
        if (CommonUtils.isNetworkAvailable() || item == null) {
            if (item != null && item.changeOriginItem != null) {
                int availbleIndex = item.changeOriginItem.availbleIndex;
                if ((availbleIndex + 1) < item.changeOriginItem.albumInfoArrayList.size()) {
                    availbleIndex++;
                    AlbumInfo albumInfo = item.changeOriginItem.albumInfoArrayList.get(availbleIndex);
                    item.changeOriginItem.availbleIndex++;
                    ArrayList<DownloadItem> repeatDownloadList = new ArrayList();
                    for (DownloadItem downloadItem : mDownloadList) {
                        if (downloadItem.title.equals(item.title) && downloadItem.downloadStatus == STATUS_RUNNING) {
                            repeatDownloadList.add(downloadItem);
                            downloadItem.downloadManager.release();
                            LogUtils.e("downloadFailProcess  移除下载  " + downloadItem.title + "   " + downloadItem.videoHtml);
                        }
                    }
                    mDownloadList.removeAll(repeatDownloadList);
                    LogUtils.e("downloadFailProcess  addFileDownload url = " + albumInfo.url);
                    addFileDownload(item.changeOriginItem, item.duration, item.actor, item.type, item.totalNum, item.title, item.showTitle, albumInfo.url, item.downloadDefini, item.paid, item.picture, item.lekuid, albumInfo.seg, albumInfo.eid);
                } else {
                    parseItemDownloadError(item.title);
                }
            } else if (item != null) {
                parseItemDownloadError(item.title);
            }
        } else {
            // Without network, only a one-item broadcast shows STATUS_ERROR. The item's own status
            // is left as it was.
            ArrayList<DownloadItemIntent> list = new ArrayList<>();
            list.add(new DownloadItemIntent(item.title, item.totalSize, item.totalCachedSize, item.progress, (item.cachePath + VOD_CONCAT_FILE), item.downloadSpeed, STATUS_ERROR, item.picture, item.type));
            Intent intent = new Intent("com.evrovex.ustv.RECEIVER");
            intent.putExtra("list", list);
            intent.putExtra("allDone", false);
            sendBroadcast(intent);
        }
    }

    /**
     * Mutable state of one task, shared by the service methods and both callback classes. It is
     * only touched through the title lookup or a direct reference held by its JsDownloadCallBack.
     */
    private class DownloadItem {
        String duration;
        String seg;
        String eid;
        String actor;
        int type;
        String totalNum;
        JsParser jsParser;
        String cachePath;
        String title;
        String lrc;
        String showTitle;
        /**
         * The declared sum of segment sizes, the M3U8 size, or a running extrapolation in
         * setDownloadProgress.
         */
        long totalSize;
        /**
         * Bytes of all segments before the one in flight. addRequest adds to it as it advances.
         */
        long segCachedSize;
        long totalCachedSize;
        int progress;
        /**
         * One past the segment in flight while downloading. It equals segNums once every segment
         * has been handled.
         */
        int segIndex;
        int segNums;

        /**
         * Segment durations from the parser. A length of 1 makes concatPlayList rename the single
         * file instead of writing a list.
         */
        String[] segSeconds;
        private String[] downloadUrlList;
        private long[] segSizeList;
        private int downloadStatus;
        /**
         * The pipe-separated string saved in prefs under the title. Field 0 is the encoded page
         * string and field 3 the encoded picture.
         */
        private String downloadPref;
        /**
         * Speed sampling state. lastTime 0 means the next progress callback only records a
         * starting point.
         */
        private long lastTime;
        private long lastReceive;
        private long downloadSpeed;
        private boolean isM3U8;
        private long m3u8Size;
        private String new_m3u8_content;
        private String videoHtml;
        private String downloadDefini;
        private boolean paid;
        private HashMap header;//保留Js请求的Header
        private String picture;
        private String lekuid;
        /**
         * Set when a list has several segments and a declared total of 0. Progress and cached size
         * then follow segment count and real file lengths.
         */
        private boolean isSizeUnKnown = false;//size 0 的情况下要使用
        DownloadManager downloadManager;
        /**
         * Alternate download addresses and the index of the one last tried. It stays null until
         * the server list arrives or is passed in.
         */
        private ChangeOriginItem changeOriginItem;//线路的集合

        /**
         * Copies every argument into its field in the order given. Callers pass the arguments
         * positionally, so eid comes last even though it sits beside seg among the fields.
         */
        public DownloadItem(DownloadManager downloadManager, String duration, String seg, String actor,
                            int type, String totalNum, JsParser jsParser, String cachePath, String title,
                            String showTitle, long totalSize, long segCachedSize, long totalCachedSize,
                            int progress, int segIndex, int segNums, String[] segSeconds, String[] downloadUrls,
                            long[] segSizeList, int downloadStatus, String downloadPref, long lastTime,
                            long lastReceive, long downloadSpeed, boolean isM3U8, long m3u8Size, String m3u8content, String videoHtml,
                            String downloadDefini, boolean paid, HashMap header, String picture, String lekuid,
                            ChangeOriginItem changeOriginItem, String eid) {
            this.downloadManager = downloadManager;
            this.duration = duration;
            this.seg = seg;
            this.eid = eid;
            this.actor = actor;
            this.type = type;
            this.totalNum = totalNum;
            this.jsParser = jsParser;
            this.cachePath = cachePath;
            this.title = title;
            this.showTitle = showTitle;
            this.totalSize = totalSize;
            this.segCachedSize = segCachedSize;
            this.totalCachedSize = totalCachedSize;
            this.progress = progress;
            this.segIndex = segIndex;
            this.segNums = segNums;
            this.segSeconds = segSeconds;
            this.downloadUrlList = downloadUrls;
            this.segSizeList = segSizeList;
            this.downloadStatus = downloadStatus;
            this.downloadPref = downloadPref;
            this.lastTime = lastTime;
            this.lastReceive = lastReceive;
            this.downloadSpeed = downloadSpeed;
            this.isM3U8 = isM3U8;
            this.m3u8Size = m3u8Size;
            this.new_m3u8_content = m3u8content;
            this.videoHtml = videoHtml;
            this.downloadDefini = downloadDefini;
            this.paid = paid;
            this.header = header;
            this.picture = picture;
            this.lekuid = lekuid;
            this.changeOriginItem = changeOriginItem;
        }
    }

    /**
     * One listener per segment request. It holds only the title and looks the item up on each
     * callback, so after a source switch replaces the item, the callbacks reach the new entry.
     */
    private class VideoListener extends DownloadCallback {
        private String downFileId;

        public VideoListener(String downFileId) {
            super();
            this.downFileId = downFileId;
        }

        @Override
        public void onStart(int downloadId, long totalBytes) {
            // Records the reported size of the segment in flight for M3U8 lists.
            setSegmentSize(downFileId, totalBytes);
        }

        @Override
        public void onRetry(int downloadId) {
        }

        @Override
        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
            LogUtils.e("downloadId = " + downloadId + "  bytesWritten = " + bytesWritten + "  totalBytes =  " + totalBytes);
            try {
                setDownloadProgress(downFileId, downloadId, bytesWritten, totalBytes);
            } catch (ArithmeticException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            addRequest(downFileId);
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            DownloadItem downloadItem = getDownloadItem(downFileId);
            downloadFailProcess(downloadItem);
            if (ENABLE_DEBUG) Log.e("", "====>error msg:" + errMsg);
        }

    }

    /**
     * Bound to one item for its lifetime. The play callbacks do nothing here, parser errors go to
     * downloadFailProcess, and the fill callbacks turn the parsed Bundle into segment state and
     * start addRequest.
     */
    private class JsDownloadCallBack implements JsParser.CallBack {
        private DownloadItem item;

        public JsDownloadCallBack(DownloadItem item) {
            this.item = item;
        }

        @Override
        public void startMusic(MusicParserData data) {

        }

        @Override
        public void startVideo(Playinfo playinfo) {
        }

        @Override
        public void pauseVideo() {
        }

        @Override
        public void onDownloadError() {
            downloadFailProcess(item);
        }

        @Override
        public void onError() {
            downloadFailProcess(item);
        }

        @Override
        public void fillOstDownloadList(Bundle bundle) {
            item.downloadUrlList = bundle.getStringArray("urls");
            item.segSeconds = bundle.getStringArray("seconds");
            item.segSizeList = bundle.getLongArray("sizes");
            item.isM3U8 = bundle.getBoolean("m3u8", false);
            item.lrc = bundle.getString("lrc");
            storeMusicLrc(item.cachePath, item.lrc);
            if (item.isM3U8) {
                item.m3u8Size = bundle.getLong("m3u8_size");
                item.new_m3u8_content = bundle.getString("m3u8_content");
            }

            SerializableMap serializablemap = (SerializableMap) bundle.get("headermap");
            if (serializablemap != null) {
                item.header = serializablemap.getMap();
            }


            // The total is reset, then taken from the M3U8 size or summed from the declared
            // segment sizes.
            item.totalSize = 0;
            if (item.isM3U8) {
                item.totalSize = item.m3u8Size;
            } else {
                for (long size : item.segSizeList) {
                    item.totalSize += size;
                }
            }
            // The segment count follows the URL array. The size array is indexed by the same
            // positions in addRequest.
            item.segNums = item.downloadUrlList.length;
            if (ENABLE_DEBUG) Log.i("", "====>all count = " + item.segNums);
            if (ENABLE_DEBUG) Log.i("", "====>isM3U8 = " + item.isM3U8);
            if (item.segNums == 0) {
                ToastUtil.showToast("暂时无下载资源~");
                parseItemDownloadError(item.title);
            } else {
                addRequest(item.title);
            }
        }

        @Override
        public void fillDownloadList(Bundle bundle) {
            item.downloadUrlList = bundle.getStringArray("urls");
            item.segSeconds = bundle.getStringArray("seconds");
            item.segSizeList = bundle.getLongArray("sizes");
            item.isM3U8 = bundle.getBoolean("m3u8", false);
            if (item.isM3U8) {
                item.m3u8Size = bundle.getLong("m3u8_size");
                item.new_m3u8_content = bundle.getString("m3u8_content");
            }

            SerializableMap serializablemap = (SerializableMap) bundle.get("headermap");
            if (serializablemap != null) {
                item.header = serializablemap.getMap();
            }

            item.totalSize = 0;
            if (item.isM3U8) {
                item.totalSize = item.m3u8Size;
            } else {
                for (long size : item.segSizeList) {
                    item.totalSize += size;
                }
            }
            item.segNums = item.downloadUrlList.length;
            if (item.totalSize == 0 && item.segNums > 1) {//多个分段但大小未知
                item.isSizeUnKnown = true;
            }

            if (ENABLE_DEBUG) Log.i("", "====>all count = " + item.segNums);
            if (ENABLE_DEBUG) Log.i("", "====>isM3U8 = " + item.isM3U8);
            // No segments goes through downloadFailProcess, so another source may be tried.
            // Otherwise segIndex is reset so addRequest walks from segment 0, skipping files
            // already on disk.
            if (item.segNums == 0) {
                downloadFailProcess(item);
            } else {
                item.segIndex = 0;
                LogUtils.e("========= item.segNums = " + item.segNums);
                item.segIndex = 0;
                addRequest(item.title);
            }
        }
    }
}
