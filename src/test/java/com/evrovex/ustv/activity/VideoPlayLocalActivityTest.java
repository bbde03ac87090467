/*
 * Downloads one episode through VideoDownloadService from the test server, then opens it from
 * DownLoadAlbumListActivity and plays it in VideoPlayLocalActivity. Before each test the service
 * is started with the episode's extras, and the test waits for the playlist file in the download
 * folder. Afterwards the download preferences are cleared and the whole base folder is deleted, so
 * runs don't share files. play() taps the row, checks the intent's URL, title and vid, and waits
 * until the IjkVideoView is playing. The test plays 5 s, checks the saved position on the row and
 * on restart, then plays to the end at 1.5X and checks that the next start is from the beginning.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.deleteTree;
import static com.evrovex.ustv.TestServer.text;
import static com.evrovex.ustv.activity.VideoPlayerControlsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.bean.AlbumInfo;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.video.IjkVideoView;
import com.evrovex.ustv.video.download.ChangeOriginItem;
import com.evrovex.ustv.video.download.PrefsUtils;
import com.evrovex.ustv.video.download.Utils;
import com.evrovex.ustv.video.download.VideoCacheItem;
import com.evrovex.ustv.video.download.VideoDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * DownLoadAlbumListActivity lists a drama's downloaded episodes and opens one in VideoPlayLocalActivity, which
 * plays the downloaded M3U8 playlist with the local controls, keeps its place under "play_time" + title and starts
 * there the next time; played to its end, it starts from the beginning. Its speed button plays at the speed chosen.
 */
@RunWith(ServerTestRunner.class)
public class VideoPlayLocalActivityTest {
    /**
     * The episode's folder name, the title and the definition joined by "-"; both the playlist
     * path and the row's label use it.
     */
    private static final String TITLE = "星际边境第1集-高清";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void downloaded() {
        String url = ServerTestRunner.SERVER.baseUrl() + "media/v2/1.m3u8";
        ArrayList<AlbumInfo> sources = new ArrayList<>(Arrays.asList(
                new AlbumInfo("星际边境第1集", url, url, "1", "v2e1", "1", "", false, 0, true, 0L, "", "", "", false)));
        // The extras describe episode v2e1 of drama v2, whose only source points at the server's
        // media playlist; the service reads them when its command starts.
        Intent add = new Intent(app, VideoDownloadService.class).putExtra("cmd", 0).putExtra("html", url).putExtra("type", 2)
                .putExtra("totalNum", "3").putExtra("title", "星际边境第1集").putExtra("showtitle", "星际边境")
                .putExtra("definition", "高清").putExtra("paid", false).putExtra("picture", "").putExtra("isPause", false)
                .putExtra("lekuid", "v2").putExtra("seg", "1").putExtra("eid", "v2e1")
                .putExtra("changeOriginItem", new ChangeOriginItem(-1, "星际边境第1集", sources));
        Robolectric.buildService(VideoDownloadService.class, add).create().startCommand(0, 1);
        // The download runs in the background; the playlist file under the episode folder is the
        // sign that the local copy can be played.
        Await.until(() -> new File(Utils.USTV_SD_DOWNLOAD + TITLE + "/playlist").exists());
    }

    @After
    public void cleanUp() {
        PrefsUtils.getDownloadPrefs(app).edit().clear().commit();
        // Deleting USTV_SD_BASE removes every downloaded file, matching the cleared download
        // preferences, so the next test starts with nothing downloaded.
        deleteTree(new File(Utils.USTV_SD_BASE));
    }

    /** The episode list as CacheFragment opens it for the drama's row. */
    private DownLoadAlbumListActivity openAlbumList() {
        ArrayList<VideoCacheItem> album = new ArrayList<>(Arrays.asList(new VideoCacheItem("星际边境", TITLE, "",
                Utils.USTV_SD_DOWNLOAD, false, null, "", 2, "", "", "v2", "3", "2256")));
        Bundle bundle = new Bundle();
        bundle.putSerializable("album", album);
        Intent intent = new Intent(app, DownLoadAlbumListActivity.class).putExtras(bundle).putExtra("album_count", 3)
                .putExtra("title", "星际边境").putExtra("vid", "v2");
        return Robolectric.buildActivity(DownLoadAlbumListActivity.class, intent).setup().get();
    }

    private static View row(DownLoadAlbumListActivity list) {
        RecyclerView rv = list.findViewById(R.id.mRecyclerView);
        // Measures and lays out the list at a fixed 480x800 so the RecyclerView creates its item
        // views; without a layout pass it would have no children to search.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(R.id.video_name) != null) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the episode and starts the player it opens. */
    private static ActivityController<VideoPlayLocalActivity> play(DownLoadAlbumListActivity list) {
        row(list).findViewById(R.id.ll_item).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayLocalActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Utils.USTV_SD_DOWNLOAD + TITLE + "/playlist", intent.getStringExtra("video_url"));
        assertEquals(TITLE, intent.getStringExtra("video_title"));
        assertEquals("v2", intent.getStringExtra("vid"));
        // setup runs create, start and resume; the controller is returned so the test can pause,
        // stop and destroy the activity, which is when it stores its place.
        ActivityController<VideoPlayLocalActivity> player = Robolectric.buildActivity(VideoPlayLocalActivity.class, intent).setup();
        IjkVideoView video = player.get().findViewById(R.id.mVideoView);
        Await.until(video::isPlaying);
        return player;
    }

    @Test
    public void playsTheDownloadedEpisodeAndResumesWhereItStopped() {
        DownLoadAlbumListActivity list = openAlbumList();
        assertEquals(TITLE, text(row(list), R.id.video_name));
        assertEquals("尚未观看", text(row(list), R.id.video_num));

        ActivityController<VideoPlayLocalActivity> player = play(list);
        IjkVideoView video = player.get().findViewById(R.id.mVideoView);
        assertEquals(12000, video.getDuration());
        assertEquals(TITLE, text(player.get().findViewById(R.id.mMediaController), R.id.tiny_title));
        assertEquals(View.GONE, player.get().findViewById(R.id.definition).getVisibility());
        // 5 s of looper time plays the episode to 00:05; destroying the player stores that
        // position, and the list row then reads "上次观看至00:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        player.pause().stop().destroy();
        Await.until(() -> "上次观看至00:05".equals(text(row(list), R.id.video_num)));

        player = play(list);
        // Reopened, the player shows the resume toast and starts at or past 5000 ms; the play-next
        // and change-episode buttons stay hidden for a local file.
        assertEquals("上次播放至00:05", ShadowToast.getTextOfLatestToast());
        video = player.get().findViewById(R.id.mVideoView);
        assertTrue(String.valueOf(video.getCurrentPosition()), video.getCurrentPosition() >= 5000);
        assertEquals(View.GONE, player.get().findViewById(R.id.play_next).getVisibility());
        assertEquals(View.GONE, player.get().findViewById(R.id.change_album).getVisibility());

        ImageView speed = player.get().findViewById(R.id.video_speed);
        speed.performClick();
        // pick(2) returns the offered speeds and picks index 2, 1.5X; both the player's speed and
        // the button's icon follow the choice.
        assertEquals(Arrays.asList("1.0X", "1.25X", "1.5X", "2.0X"), pick(2));
        assertEquals(1.5f, video.getIMediaPlayer().getSpeed(0f), 0f);
        assertEquals(R.mipmap.speed_1_5, shadowOf(speed.getDrawable()).getCreatedFromResId());
        // From about 5 s, 7 s of the 12 s remain, which takes about 4.7 s at 1.5X, so 5 s more
        // reaches the end and the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the 7 s left, at 1.5X
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();

        player = play(list);
        video = player.get().findViewById(R.id.mVideoView);
        // Because the last run played to the end, the saved place no longer applies and playback
        // starts again before 5000 ms.
        assertTrue(String.valueOf(video.getCurrentPosition()), video.getCurrentPosition() < 5000);
    }
}
