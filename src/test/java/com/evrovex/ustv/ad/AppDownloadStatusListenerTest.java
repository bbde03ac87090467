/*
 * Checks AppDownloadStatusListener and AppDownloadService together. The test calls the listener's
 * download callbacks with TTAppDownloadInfo values and inflates the posted notification's
 * RemoteViews to read its texts. It then follows the notification's PendingIntents into the
 * service, comparing the action codes they carry with the listener's constants.
 */
package com.evrovex.ustv.ad;

import static com.evrovex.ustv.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.evrovex.ustv.R;
import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * The ad SDK's global download listener (set by TTAdManagerHolder) shows download notification 1 on channel
 * "download" with its pause, continue, install and retry actions, and AppDownloadService handles each by the
 * listener's action codes. The TT stand-in never downloads, so the test reports the states as the SDK would.
 */
@RunWith(ServerTestRunner.class)
public class AppDownloadStatusListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    /**
     * Built straight on the application; JUnit creates the class anew for each test, so every test
     * gets a fresh listener.
     */
    private final AppDownloadStatusListener listener = new AppDownloadStatusListener(app);

    @Test
    public void theNotificationFollowsTheDownloadAndItsButtonsGoToTheService() {
        // The info holds id 7 and the value 11, which the button's intent must carry as id and
        // internalStatusKey, as assertButton checks.
        TTAppDownloadInfo info = new TTAppDownloadInfo(7, "剧场助手", 512, 2048, 11);
        listener.onDownloadActive(info);
        // The toast is posted through the main looper, so the looper is idled before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始下载剧场助手", ShadowToast.getTextOfLatestToast());
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals("download", n.getChannelId());
        // apply inflates the RemoteViews into a real view, so texts can be read by id.
        View shown = n.contentView.apply(app, null);
        assertEquals("剧场助手", text(shown, R.id.desc));
        assertEquals("正在下载", text(shown, R.id.download_status));
        assertEquals("暂停", text(shown, R.id.action));
        // While the download is active the button offers pause and carries the waiting code.
        assertButton(AppDownloadStatusListener.DOWNLOAD_STATUS_WATING);

        listener.onDownloadPaused(info);
        shown = shadowOf(manager).getNotification(1).contentView.apply(app, null);
        assertEquals("继续", text(shown, R.id.action));
        // Paused, the button offers continue and carries the active code.
        assertButton(AppDownloadStatusListener.DOWNLOAD_STATUS_ACTIVE);

        listener.onDownloadFinished(info);
        n = shadowOf(manager).getNotification(1);
        shown = n.contentView.apply(app, null);
        assertEquals("点击安装", text(shown, R.id.download_success_status));
        // Finished, the button is hidden, and tapping the notification body carries the finish
        // code.
        assertEquals(View.GONE, shown.findViewById(R.id.action).getVisibility());
        Intent install = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppDownloadStatusListener.DOWNLOAD_STATUS_FINISH, install.getIntExtra("action", 0));

        // Install: the service hands the download to the ad SDK and leaves the notification.
        ServiceController<AppDownloadService> service = startService(install);
        // After handling install the service stops itself, and notification 1 is still posted.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, shadowOf(manager).size());

        // Dismissed: the service removes notification 1.
        Intent dismissed = shadowOf(n.deleteIntent).getSavedIntent();
        assertEquals(AppDownloadStatusListener.DOWNLOAD_STATUS_DELETE, dismissed.getIntExtra("action", 0));
        // The delete intent, sent when the notification is dismissed, makes the service cancel
        // notification 1.
        startService(dismissed);
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void aFailedDownloadOffersARetry() {
        // A failure puts the same finish code on the body, so a tap sends a retry through the
        // service.
        listener.onDownloadFailed(new TTAppDownloadInfo(8, "剧场助手", 100, 2048, 12));
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals("下载失败", text(n.contentView.apply(app, null), R.id.download_success_status));
        assertEquals(AppDownloadStatusListener.DOWNLOAD_STATUS_FINISH,
                shadowOf(n.contentIntent).getSavedIntent().getIntExtra("action", 0));
    }

    /** The action button's intent (request code = download id 7) carries the code and the SDK's ids. */
    private void assertButton(int action) {
        // FLAG_NO_CREATE returns the existing PendingIntent that matches request code 7 and this
        // intent, or null when none exists.
        PendingIntent button = PendingIntent.getService(app, 7, new Intent(app, AppDownloadService.class),
                PendingIntent.FLAG_NO_CREATE);
        Intent intent = shadowOf(button).getSavedIntent();
        assertEquals(action, intent.getIntExtra("action", 0));
        assertEquals(7, intent.getLongExtra("id", 0));
        assertEquals(11, intent.getIntExtra("internalStatusKey", 0));
    }

    private static ServiceController<AppDownloadService> startService(Intent intent) {
        // Creates the service and delivers the intent once with start id 1, as the system would.
        return Robolectric.buildService(AppDownloadService.class, intent).create().startCommand(0, 1);
    }
}
