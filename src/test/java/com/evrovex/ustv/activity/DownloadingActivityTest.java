/*
 * Drives DownloadingActivity against a real VideoDownloadService, with the test carrying each
 * command between them: the intent the activity starts is read back from the shadow application
 * and handed to the service's onStartCommand by hand. Each test seeds a download with addEpisode,
 * then watches the list row or the download folder. cleanUp clears the download preferences and
 * the whole base folder so no test sees another's download. The pause test coordinates the main
 * looper, stepped by runTasksUntil, the service's download work, and the server, held back by
 * synchronizing on the shared server object.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.deleteTree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.bean.AlbumInfo;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.video.download.ChangeOriginItem;
import com.evrovex.ustv.video.download.PrefsUtils;
import com.evrovex.ustv.video.download.Utils;
import com.evrovex.ustv.video.download.VideoDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * DownloadingActivity opened from 下载管理 shows the service's broadcasts as rows; tapping a running row pauses
 * it and tapping it again resumes it to the end; in edit mode the selected rows are deleted with their folder.
 */
@RunWith(ServerTestRunner.class)
public class DownloadingActivityTest {
    /**
     * Title and definition from addEpisode joined by a hyphen; the row name, the titles extra and
     * the folder name are all expected in this form.
     */
    private static final String TITLE = "星际边境第2集-高清";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder where the segment files 0, 1 and 2 and, at the end, the playlist file are expected.
     */
    private final File dir = new File(Utils.USTV_SD_DOWNLOAD + TITLE);

    @After
    public void cleanUp() {
        // commit writes synchronously, so the next test starts with no stored downloads.
        PrefsUtils.getDownloadPrefs(app).edit().clear().commit();
        // The base folder holds the download folder, so one delete removes every file a test left.
        deleteTree(new File(Utils.USTV_SD_BASE));
    }

    /** The cmd-0 intent DownloadPopActivity sends for episode 2 of v2, its source an M3U8 playlist of 3 segments. */
    private Intent addEpisode(boolean isPause) {
        // Playlist path on the test server; totalNum 3 below matches the three segment files the
        // tests look for.
        String url = ServerTestRunner.SERVER.baseUrl() + "media/v2/2.m3u8";
        ArrayList<AlbumInfo> sources = new ArrayList<>(Arrays.asList(
                new AlbumInfo("星际边境第2集", url, url, "1", "v2e2", "2", "", false, 0, true, 0L, "", "", "", false)));
        // cmd 0 is the add command; isPause is true only in the edit test, which needs the
        // download stored as paused.
        return new Intent(app, VideoDownloadService.class).putExtra("cmd", 0).putExtra("html", url).putExtra("type", 2)
                .putExtra("totalNum", "3").putExtra("title", "星际边境第2集").putExtra("showtitle", "星际边境")
                .putExtra("definition", "高清").putExtra("paid", false).putExtra("picture", "").putExtra("isPause", isPause)
                .putExtra("lekuid", "v2").putExtra("seg", "2").putExtra("eid", "v2e2")
                .putExtra("changeOriginItem", new ChangeOriginItem(-1, "星际边境第2集", sources));
    }

    /**
     * Binds a fresh view for position 0 from the adapter instead of reading the ListView's
     * children, so no layout pass is needed and each call shows the current data.
     */
    private static View row(DownloadingActivity activity) {
        ListView list = activity.findViewById(R.id.downloading_listview);
        return list.getAdapter().getView(0, null, list);
    }

    private static String rowText(DownloadingActivity activity, int id) {
        ListView list = activity.findViewById(R.id.downloading_listview);
        // An empty list gives "" so conditions polled before the first broadcast read false
        // instead of failing.
        return list.getAdapter().isEmpty() ? "" : ((TextView) row(activity).findViewById(id)).getText().toString();
    }

    /** Taps the first row and returns the command it sends to the service. */
    private Intent tapRow(DownloadingActivity activity) {
        ListView list = activity.findViewById(R.id.downloading_listview);
        // Item position 0 and id 0 fire the list's item-click listener with the bound row.
        list.performItemClick(row(activity), 0, 0);
        // Robolectric only records started services, so the command reaches the service only when
        // a test passes it on.
        return shadowOf(app).getNextStartedService();
    }

    /** Runs main-looper tasks one at a time until cond holds, leaving the rest queued. */
    private static void runTasksUntil(BooleanSupplier cond) throws InterruptedException {
        // Stepping one task at a time and stopping as soon as cond holds leaves later posted work
        // unrun; an idle looper sleeps 5 ms so other threads can post more.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** Whether a request for one of the stand-in server's files waits for its lock. */
    private static boolean aFileRequestWaitsAtTheServer() {
        // A BLOCKED thread with a staticFile frame is a server request waiting to enter the
        // monitor the test holds; thread dumps skip monitor and synchronizer detail, since only
        // state and stack are read.
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
            if (info.getThreadState() == Thread.State.BLOCKED) {
                for (StackTraceElement frame : info.getStackTrace()) {
                    if (frame.getMethodName().equals("staticFile")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void tappingARunningRowPausesItAndTappingAgainResumesItToTheEnd() throws Exception {
        // type 1 opens the downloading list.
        DownloadingActivity activity = Robolectric.buildActivity(DownloadingActivity.class,
                new Intent(app, DownloadingActivity.class).putExtra("type", 1)).setup().get();
        // Built directly so the test calls onStartCommand itself, with start ids 1, 2 and 3 in
        // order.
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class).create().get();
        service.onStartCommand(addEpisode(false), 0, 1);
        // Segment 0 on disk means the download is running.
        runTasksUntil(() -> new File(dir, "0").exists());
        // The server serves its files under its lock: holding it keeps segment 1 on the way while the row is tapped.
        synchronized (ServerTestRunner.SERVER) {
            // With a request blocked here, segment 1 cannot arrive while the lock is held, so the
            // row is tapped mid-download.
            Await.until(DownloadingActivityTest::aFileRequestWaitsAtTheServer);
            assertEquals(TITLE, rowText(activity, R.id.video_name));
            // While running, the status text is a speed ending in "/s"; the actual text is the
            // failure message.
            assertTrue(rowText(activity, R.id.download_text), rowText(activity, R.id.download_text).endsWith("/s"));

            Intent pause = tapRow(activity);
            // cmd 1 is pause, naming only this download.
            assertEquals(1, pause.getIntExtra("cmd", -1));
            assertEquals(Arrays.asList(TITLE), pause.getStringArrayListExtra("titles"));
            service.onStartCommand(pause, 0, 2);
            // Still under the lock, so the pause is in place before segment 1 can be answered.
            Await.until(() -> "暂停中".equals(rowText(activity, R.id.download_text)));
        }
        // Once the lock is released the blocked request goes through; segment 1 must still be
        // absent because the paused download does not save it.
        Await.until(() -> !aFileRequestWaitsAtTheServer());
        assertFalse(new File(dir, "1").exists());

        Intent resume = tapRow(activity);
        // A second tap on the paused row sends cmd 2, resume.
        assertEquals(2, resume.getIntExtra("cmd", -1));
        service.onStartCommand(resume, 0, 3);
        // The playlist is written last; segment 2 being present too shows the download ran to the
        // end.
        Await.until(() -> new File(dir, "playlist").exists());
        assertTrue(new File(dir, "2").exists());
    }

    @Test
    public void editModeDeletesTheSelectedDownloadWithItsFolder() {
        // A download left paused by an earlier run: its folder has no playlist yet.
        Robolectric.buildService(VideoDownloadService.class, addEpisode(true)).create().startCommand(0, 1).destroy();
        // Cleared so the next started service read is the one the activity sends on opening.
        shadowOf(app).clearStartedServices();

        DownloadingActivity activity = Robolectric.buildActivity(DownloadingActivity.class,
                new Intent(app, DownloadingActivity.class).putExtra("type", 1)).setup().get();
        // On opening, the activity starts the service with cmd 1; passing it on makes the service
        // report the stored download, shown as paused.
        Intent wake = shadowOf(app).getNextStartedService();
        assertEquals(1, wake.getIntExtra("cmd", -1));
        Robolectric.buildService(VideoDownloadService.class, wake).create().startCommand(0, 1);
        Await.until(() -> "暂停中".equals(rowText(activity, R.id.download_text)));

        // The title's right text enters edit mode; choose_btn then selects all rows, which
        // switches its label to 取消全选.
        activity.findViewById(R.id.mTitleRightTV).performClick();
        activity.findViewById(R.id.choose_btn).performClick();
        assertEquals("取消全选", ((TextView) activity.findViewById(R.id.choose_btn)).getText().toString());
        // Cleared so the remove command is the next started service.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.delete_btn).performClick();
        Intent remove = shadowOf(app).getNextStartedService();
        // cmd 3 removes the named downloads.
        assertEquals(3, remove.getIntExtra("cmd", -1));
        assertEquals(Arrays.asList(TITLE), remove.getStringArrayListExtra("titles"));
        Robolectric.buildService(VideoDownloadService.class, remove).create().startCommand(0, 2);
        // The service deletes the folder and the stored key for TITLE.
        Await.until(() -> !dir.exists());
        assertFalse(PrefsUtils.isDownloadingKeyExist(TITLE));
    }

    @Test
    public void theStorageBarRefreshesWhileOpenAndNothingIsLeftQueuedOnceClosed() {
        // 1000 blocks with 250 available gives 75 percent used; 500 available then gives 50.
        ShadowStatFs.registerStats(Utils.SYSTEM_SD_PATH, 1000, 250, 250);
        ActivityController<DownloadingActivity> activity = Robolectric.buildActivity(DownloadingActivity.class,
                new Intent(app, DownloadingActivity.class).putExtra("type", 1)).setup();
        ProgressBar bar = activity.get().findViewById(R.id.progress);
        assertEquals(75, bar.getProgress());
        ShadowStatFs.registerStats(Utils.SYSTEM_SD_PATH, 1000, 500, 500);
        // Running 3 s of delayed tasks lets the bar's periodic refresh read the new stats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(50, bar.getProgress());
        // After destroy, 3 s more runs any task still pending; ZERO as next task time means
        // nothing is left queued, so the refresh loop stopped.
        activity.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
