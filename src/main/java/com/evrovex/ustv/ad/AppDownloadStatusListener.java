/*
 * Receives app download callbacks from the ad SDK and mirrors each one into a single custom
 * status-bar notification; TTAdManagerHolder registers it as the global download listener. Each
 * active, paused, finished or failed callback rebuilds the whole RemoteViews layout and reposts it
 * under notification id 1, replacing the previous notification. Tapping the notification,
 * dismissing it and pressing its action button each send an Intent to AppDownloadService with an
 * action code and the download id, and that service decides what happens. The first active
 * callback also posts a start toast through the handler.
 */
package com.evrovex.ustv.ad;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;
import com.evrovex.ustv.R;
import com.evrovex.ustv.utils.StringUtils;
import com.evrovex.ustv.utils.ToastUtil;

public class AppDownloadStatusListener implements TTGlobalAppDownloadListener {

    private Context mContext;
    public static final String name = "视频下载";

    /**
     * One flag for every download this instance handles. It is cleared after the first start toast
     * and set again only when a download finishes, so a paused or failed download that resumes
     * shows no new toast.
     */
    private boolean isFirst = true;

    /**
     * The same numbers go to AppDownloadService as the "action" extra, partly as bare literals in
     * updateNotification, so they must stay in step.
     */
    public static final int DOWNLOAD_STATUS_ACTIVE = 1;//下载中
    public static final int DOWNLOAD_STATUS_WATING = 2;//暂停
    public static final int DOWNLOAD_STATUS_FINISH = 3;//下载完成
    public static final int DOWNLOAD_STATUS_DELETE = 4;//取消
    public static final int DOWNLOAD_STATUS_FAILED = 5;//下载失败

    /**
     * Keeps the application context, so the listener does not hold on to the caller's screen.
     */
    public AppDownloadStatusListener(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void onDownloadActive(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(DOWNLOAD_STATUS_ACTIVE, ttAppDownloadInfo);
        // The app name travels in msg.obj and is read back in mHandler's dispatchMessage to build
        // the toast text.
        if (isFirst) {
            Message message = Message.obtain();
            message.what = DOWNLOAD_STATUS_ACTIVE;
            message.obj = ttAppDownloadInfo.getAppName();
            mHandler.sendMessage(message);
            isFirst = false;
        }
    }

    @Override
    public void onDownloadPaused(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(DOWNLOAD_STATUS_WATING, ttAppDownloadInfo);
    }

    @Override
    public void onDownloadFinished(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(DOWNLOAD_STATUS_FINISH, ttAppDownloadInfo);
        // Re-arms the start toast for the next download.
        isFirst = true;
    }

    @Override
    public void onInstalled(String fileName, String appName, long id, int downloadStatus) {
        Log.d("TTGlobalDownload", "安装完成----pkgName: " + fileName);
    }

    @Override
    public void onDownloadFailed(TTAppDownloadInfo ttAppDownloadInfo) {
        updateNotification(DOWNLOAD_STATUS_FAILED, ttAppDownloadInfo);
    }

    private int getDownloadPercent(TTAppDownloadInfo info) {
        if (info == null) {
            return 0;
        }
        double percent = 0;
        try {
            percent = (double) info.getCurrBytes() / (double) info.getTotalBytes();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        int intPercent = (int) (percent * 100);
        if (intPercent < 0) {
            intPercent = 0;
        }
        return intPercent;
    }


    /**
     * A null info posts nothing. Each status picks an icon, the text values and a button label.
     * Paused and failed keep stat_sys_warning, while active and finished get the download icons.
     */
    private void updateNotification(int statusUpdate, TTAppDownloadInfo info) {
        if (info == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "download");
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);
        int iconId = android.R.drawable.stat_sys_warning;
        if (statusUpdate == DOWNLOAD_STATUS_ACTIVE) {
            iconId = android.R.drawable.stat_sys_download;
        } else if (statusUpdate == DOWNLOAD_STATUS_WATING) {
            iconId = android.R.drawable.stat_sys_warning;
        } else if (statusUpdate == DOWNLOAD_STATUS_FINISH) {
            iconId = android.R.drawable.stat_sys_download_done;
        }
        // clickAction is the code sent when the notification body is tapped. It defaults to 4, the
        // value of DOWNLOAD_STATUS_DELETE, and becomes 3 for finished and failed.
        int clickAction = 4;
        contentView.setTextViewText(R.id.desc, info.getAppName());
        // actionId is the code sent by the action button: 2 while active (labelled pause), 1 while
        // paused (labelled continue), and 3 for finished and failed, where the button is hidden.
        int actionId = 1;
        String progress = "";
        String status = "";
        String statusButton = "";
        if (statusUpdate == DOWNLOAD_STATUS_ACTIVE) {
            // While downloading or paused, progress reads current/total in readable units. Once
            // finished or failed, it shows only the total.
            progress = StringUtils.bytesToHuman(info.getCurrBytes()) + "/" + StringUtils.bytesToHuman(info.getTotalBytes());
            status = "正在下载";
            statusButton = "暂停";
            contentView.setViewVisibility(R.id.download_success, View.GONE);
            contentView.setViewVisibility(R.id.download_text, View.VISIBLE);
            actionId = 2;
        } else if (statusUpdate == DOWNLOAD_STATUS_WATING) {
            progress = StringUtils.bytesToHuman(info.getCurrBytes()) + "/" + StringUtils.bytesToHuman(info.getTotalBytes());
            status = "暂停";
            statusButton = "继续";
            contentView.setViewVisibility(R.id.download_success, View.GONE);
            contentView.setViewVisibility(R.id.download_text, View.VISIBLE);
            actionId = 1;
        } else if (statusUpdate == DOWNLOAD_STATUS_FINISH) {
            progress = StringUtils.bytesToHuman(info.getTotalBytes());
            status = "点击安装";
            statusButton = "安装";
            // Finished and failed swap to the success text block and hide the action button. Both
            // text pairs below are always filled, so whichever block is visible shows the values.
            contentView.setViewVisibility(R.id.download_success, View.VISIBLE);
            contentView.setViewVisibility(R.id.download_text, View.GONE);
            contentView.setViewVisibility(R.id.action, View.GONE);
            clickAction = 3;
            actionId = 3;
        } else if (statusUpdate == DOWNLOAD_STATUS_FAILED) {
            progress = StringUtils.bytesToHuman(info.getTotalBytes());
            status = "下载失败";
            statusButton = "重新下载";
            contentView.setViewVisibility(R.id.download_success, View.VISIBLE);
            contentView.setViewVisibility(R.id.download_text, View.GONE);
            contentView.setViewVisibility(R.id.action, View.GONE);
            clickAction = 3;
            actionId = 3;
        }
        //intent sent to the service when the notification is dismissed
        Intent cancelIntent = new Intent(mContext, AppDownloadService.class);
        // Its own action keeps it apart from the tap intent below, which gets the same request code
        // within the same millisecond and would otherwise overwrite its extras.
        cancelIntent.setAction("delete");
        cancelIntent.putExtra("action", DOWNLOAD_STATUS_DELETE);
        cancelIntent.putExtra("id", info.getId());
        PendingIntent cancelPendingIntent = PendingIntent.getService(mContext, (int) SystemClock.uptimeMillis(), cancelIntent, 0);
        builder.setDeleteIntent(cancelPendingIntent);

        Intent clickIntent = new Intent(mContext, AppDownloadService.class);
        clickIntent.putExtra("action", clickAction);
        clickIntent.putExtra("id", info.getId());
        clickIntent.putExtra("internalStatusKey", info.getInternalStatusKey());
        // The request code comes from uptime millis, so a post in a later millisecond gets a new
        // PendingIntent rather than updating the old one.
        PendingIntent clickPendingIntent = PendingIntent.getService(mContext, (int) SystemClock.uptimeMillis(),
                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(clickPendingIntent);

        builder.setAutoCancel(true);

        contentView.setTextViewText(R.id.download_size, progress);
        contentView.setTextViewText(R.id.download_status, status);

        contentView.setTextViewText(R.id.download_success_size, progress);
        contentView.setTextViewText(R.id.download_success_status, status);

        contentView.setTextViewText(R.id.action, statusButton);
        //add button intent
        Intent intent = new Intent(mContext, AppDownloadService.class);
        intent.putExtra("action", actionId);
        intent.putExtra("id", info.getId());
        intent.putExtra("internalStatusKey", info.getInternalStatusKey());
        builder.setAutoCancel(true);

        // The request code is the download id and the flag is FLAG_UPDATE_CURRENT, so each repost
        // for the same download replaces the button's extras with the current actionId.
        contentView.setOnClickPendingIntent(R.id.action,
                PendingIntent.getService(mContext, (int) info.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setSmallIcon(iconId);
        builder.setContent(contentView);

        try {
            // From Android O a notification needs a channel. The id "download" matches the one
            // given to the builder, and calling createNotificationChannel again for an existing id
            // does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "download";
                String name = "下载";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                createNotificationChannel(id, name, importance);
                getManager().notify(1, builder.build());
            } else {
                getManager().notify(1, builder.build());
            }
        } catch (Exception e) {

        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        getManager().createNotificationChannel(channel);
    }

    /**
     * Created on first use and reused for every later post.
     */
    private NotificationManager manager;

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Only DOWNLOAD_STATUS_ACTIVE messages do anything: each one toasts the start text followed by
     * the app name.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_STATUS_ACTIVE:
                    ToastUtil.showToast("开始下载" + msg.obj);
                    break;
            }
        }
    };
}
