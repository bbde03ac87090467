/*
 * Drives VideoDownloadService through the intents its screens send. cmd 0 adds an episode built by
 * add, cmd 1 wakes a service, cmd 2 resumes the given titles and cmd 3 removes them. The test
 * watches the results three ways: broadcasts on com.evrovex.ustv.RECEIVER, the notification with
 * id 200, the download prefs, and the files written under Utils.USTV_SD_DOWNLOAD or the music
 * path. Most tests end by waiting until the latest broadcast reports everything done with an empty
 * queue. @After clears the download prefs and deletes the whole base folder, so each test starts
 * with no queue and no files.
 */
package com.evrovex.ustv.video.download;

import static com.evrovex.ustv.TestServer.deleteTree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.activity.DownloadingActivity;
import com.evrovex.ustv.bean.AlbumInfo;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The download queue run by VideoDownloadService against the stand-in server: episodes added with cmd 0 end
 * as files in the download folder with their info and playlist, progress is broadcast on com.evrovex.ustv.RECEIVER,
 * the running notification opens DownloadingActivity, and a failing source gives way to the next one.
 */
@RunWith(ServerTestRunner.class)
public class VideoDownloadServiceTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list. Intents
     * are stored in the order they arrive.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private Application app;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.evrovex.ustv.RECEIVER"));
    }

    @After
    public void cleanUp() throws Exception {
        // commit() writes at once, so the next test does not see a stale queue.
        PrefsUtils.getDownloadPrefs(app).edit().clear().commit();
        deleteTree(new File(Utils.USTV_SD_BASE));
    }

    /** The cmd-0 intent DownloadPopActivity sends for one episode, its sources as down_url gives them. */
    private Intent add(String vid, String showTitle, String seg, String... addrs) {
        // One AlbumInfo is made per address, in the order given. The first one becomes "html", and
        // the later ones are what the service falls back to.
        ArrayList<AlbumInfo> sources = new ArrayList<>();
        for (String addr : addrs) {
            String url = ServerTestRunner.SERVER.baseUrl() + addr;
            // The id is the video id plus "e" plus the episode number, for example "v1e1" for v1,
            // episode 1.
            sources.add(new AlbumInfo(showTitle + "第" + seg + "集", url, url, "1", vid + "e" + seg, seg, "", false, 0, true, 0L, "", "", "", false));
        }
        // The tests expect the title plus the definition to name both the folder and the prefs
        // key. For example, 迷雾之城 episode 1 at 高清 gives "迷雾之城第1集-高清".
        return new Intent(app, VideoDownloadService.class).putExtra("cmd", 0).putExtra("html", sources.get(0).url)
                .putExtra("type", 2).putExtra("totalNum", "4").putExtra("title", showTitle + "第" + seg + "集")
                .putExtra("showtitle", showTitle).putExtra("definition", "高清").putExtra("paid", false)
                .putExtra("picture", ServerTestRunner.SERVER.baseUrl() + "img/" + vid + "h.png").putExtra("isPause", false)
                .putExtra("lekuid", vid).putExtra("seg", seg).putExtra("eid", vid + "e" + seg)
                .putExtra("changeOriginItem", new ChangeOriginItem(-1, showTitle + "第" + seg + "集", sources));
    }

    private boolean allDoneAndEmpty() {
        // It stays false until the first broadcast arrives, so an early Await does not pass on an
        // empty list.
        if (broadcasts.isEmpty()) {
            return false;
        }
        Intent last = broadcasts.get(broadcasts.size() - 1);
        // Only the latest broadcast counts. Earlier ones showing partial progress are ignored.
        return last.getBooleanExtra("allDone", false) && ((List<?>) last.getSerializableExtra("list")).isEmpty();
    }

    @Test
    public void twoEpisodesEndAsInfoAndPlaylistFiles() throws Exception {
        // Both commands reach the service before the main looper runs, as they do when the chips are tapped.
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class).create().get();
        // onStartCommand is called directly with start ids 1 and 2, so both tasks are queued
        // before anything runs on the main looper.
        service.onStartCommand(add("v1", "迷雾之城", "1", "media/v1/1.mp4"), 0, 1);
        service.onStartCommand(add("v1", "迷雾之城", "2", "media/v1/2.mp4"), 0, 2);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 200 is the running one, and its title carries the task count,
        // which is 2 here.
        Notification running = shadowOf(nm).getNotification(200);
        assertEquals("2个视频下载任务运行中", running.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(running.contentIntent).getSavedIntent();
        assertEquals(DownloadingActivity.class.getName(), opens.getComponent().getClassName());
        // Each task keeps its key while it runs, and the key is removed once the task is done.
        assertTrue(PrefsUtils.isDownloadingKeyExist("迷雾之城第1集-高清"));
        assertTrue(PrefsUtils.isDownloadingKeyExist("迷雾之城第2集-高清"));

        Await.until(this::allDoneAndEmpty);
        for (String seg : new String[]{"1", "2"}) {
            File dir = new File(Utils.USTV_SD_DOWNLOAD + "迷雾之城第" + seg + "集-高清");
            // The info text is semicolon-terminated fields: picture, show title, type 2, two
            // nulls, video id, totalNum 4, and 1024, which matches the playlist's size below.
            assertEquals(ServerTestRunner.SERVER.baseUrl() + "img/v1h.png;迷雾之城;2;null;null;v1;4;1024;",
                    new String(Files.readAllBytes(new File(dir, "info").toPath()), "UTF-8"));
            byte[] media = Files.readAllBytes(new File(dir, "playlist").toPath());
            assertEquals(1024, media.length);
            // For an MP4, bytes 4 to 7 hold the "ftyp" box type, so this checks that the media
            // itself was saved as the playlist file.
            assertEquals("ftyp", new String(media, 4, 4, "US-ASCII"));
            assertFalse(PrefsUtils.isDownloadingKeyExist("迷雾之城第" + seg + "集-高清"));
        }
        // The running notification is gone once the queue has drained.
        assertNull(shadowOf(nm).getNotification(200));
        assertEquals("所有视频下载完毕！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingSourceGivesWayToTheNextOneAnM3u8Playlist() throws Exception {
        Robolectric.buildService(VideoDownloadService.class,
                add("v2", "星际边境", "1", "lost/v2/1.mp4", "media/v2/1.m3u8")).create().startCommand(0, 1);

        Await.until(this::allDoneAndEmpty);
        File dir = new File(Utils.USTV_SD_DOWNLOAD + "星际边境第1集-高清");
        String playlist = new String(Files.readAllBytes(new File(dir, "playlist").toPath()), "UTF-8");
        assertTrue(playlist, playlist.startsWith("#EXTM3U\n"));
        // Three segments of 4.0 seconds each, saved as files 0, 1 and 2 and listed by name.
        assertTrue(playlist, playlist.contains("#EXTINF:4.0,\n0\n#EXTINF:4.0,\n1\n#EXTINF:4.0,\n2\n#EXT-X-ENDLIST"));
        for (String seg : new String[]{"0", "1", "2"}) {
            // Each segment is 188 × 4 = 752 bytes.
            assertEquals(188 * 4, new File(dir, seg).length());
        }
        String info = new String(Files.readAllBytes(new File(dir, "info").toPath()), "UTF-8");
        assertTrue(info, info.startsWith(ServerTestRunner.SERVER.baseUrl() + "img/v2h.png;星际边境;2;"));
    }

    @Test
    public void aPausedQueueComesBackFromItsPrefsInANewServiceAndResumes() throws Exception {
        // Added paused, then the service ends, as when the app is closed: the queue lives on in the prefs.
        Robolectric.buildService(VideoDownloadService.class, add("v1", "迷雾之城", "4", "media/v1/4.mp4").putExtra("isPause", true))
                .create().startCommand(0, 1).destroy();
        // Cleared so that only the new service's broadcasts are read.
        broadcasts.clear();

        // DownloadingActivity wakes the service with cmd 1 when an unfinished folder exists.
        ServiceController<VideoDownloadService> service = Robolectric.buildService(VideoDownloadService.class,
                new Intent(app, VideoDownloadService.class).putExtra("cmd", 1).putExtra("isPause", true)).create().startCommand(0, 1);
        Await.until(() -> !broadcasts.isEmpty());
        // The latest broadcast lists the queue rebuilt from the prefs: one item, still paused.
        List<?> queue = (List<?>) broadcasts.get(broadcasts.size() - 1).getSerializableExtra("list");
        assertEquals(1, queue.size());
        DownloadItemIntent item = (DownloadItemIntent) queue.get(0);
        assertEquals("迷雾之城第4集-高清", item.title);
        assertEquals(VideoDownloadService.STATUS_PAUSE, item.downloadStatus);

        ArrayList<String> titles = new ArrayList<>(Arrays.asList(item.title));
        // withIntent reuses the same controller and service with start id 2, so cmd 2 resumes the
        // paused task by its title.
        service.withIntent(new Intent(app, VideoDownloadService.class).putExtra("cmd", 2).putExtra("titles", titles)).startCommand(0, 2);
        Await.until(this::allDoneAndEmpty);
        File dir = new File(Utils.USTV_SD_DOWNLOAD + "迷雾之城第4集-高清");
        // 1024 bytes means the resumed task downloaded the whole media.
        assertEquals(1024, new File(dir, "playlist").length());
        assertEquals(ServerTestRunner.SERVER.baseUrl() + "img/v1h.png;迷雾之城;2;null;null;v1;4;1024;",
                new String(Files.readAllBytes(new File(dir, "info").toPath()), "UTF-8"));
    }

    @Test
    public void startsForegroundOnAChannelAndKeepsSettingsApartFromUserPrefs() {
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class).create().get();
        // create() alone starts the service in the foreground, and the notification's channel must
        // exist.
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(foreground.getChannelId()));

        // Clearing the cached settings prefs makes getSettingPrefs fetch them again by
        // PREFS_NAME_SETTING.
        PrefsUtils.settingPrefs = null;
        PrefsUtils.getSettingPrefs(app).edit().putString("k", "v").commit();
        assertTrue(app.getSharedPreferences(PrefsUtils.PREFS_NAME_SETTING, 0).contains("k"));
        // The key must land only in the settings file, never in the user file.
        assertFalse(app.getSharedPreferences(PrefsUtils.PREFS_NAME_USER, 0).contains("k"));
    }

    @Test
    public void aFolderGoesWithItsSubfolders() throws Exception {
        File dir = new File(Utils.USTV_SD_DOWNLOAD + "tree");
        new File(dir, "sub").mkdirs();
        new File(dir, "sub/0").createNewFile();
        new File(dir, "0").createNewFile();
        // The folder holds a subfolder with a file and a file of its own, so deletion has to
        // recurse.
        FileUtils.deleteFolder(dir.getPath());
        // Polled with Await, so the check also passes if the deletion finishes after deleteFolder
        // returns.
        Await.until(() -> !dir.exists());
    }

    @Test
    public void aPausedTaskAddedAgainWithANewAddressDownloadsFromIt() throws Exception {
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class).create().get();
        // Added paused with an address that fails, then added again under the same title with one
        // that works.
        service.onStartCommand(add("v1", "迷雾之城", "3", "lost/v1/3.mp4").putExtra("isPause", true), 0, 1);
        service.onStartCommand(add("v1", "迷雾之城", "3", "media/v1/3.mp4"), 0, 2);
        Await.until(this::allDoneAndEmpty);
        // A full 1024-byte playlist shows that the second add's address replaced the first one.
        assertEquals(1024, new File(Utils.USTV_SD_DOWNLOAD + "迷雾之城第3集-高清", "playlist").length());
    }

    @Test
    public void removingAMusicTaskDeletesItsFolder() {
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class).create().get();
        // Type 0 is a music task. Its folder is under the music path, named by the title plus
        // ".mp3", with no definition suffix.
        service.onStartCommand(add("v1", "迷雾之城", "1", "media/v1/1.mp4").putExtra("type", 0).putExtra("isPause", true), 0, 1);
        File dir = new File(Utils.getMusicDownloadPath() + "迷雾之城第1集.mp3");
        // The info file is written when the task is added, even though the task is paused.
        assertTrue(new File(dir, "info").exists());

        ArrayList<String> titles = new ArrayList<>(Arrays.asList("迷雾之城第1集"));
        // cmd 3 names the title without a definition, which matches the music key checked below.
        service.onStartCommand(new Intent(app, VideoDownloadService.class).putExtra("cmd", 3).putExtra("titles", titles), 0, 2);
        Await.until(() -> !dir.exists());
        assertFalse(PrefsUtils.isDownloadingKeyExist("迷雾之城第1集"));
    }
}
