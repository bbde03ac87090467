/*
 * Prepares the download folder with the real VideoDownloadService against the test server before
 * each test: episode 1 of drama v1 is downloaded to completion and episode 3 is added paused. Each
 * test then opens MainActivity's 我的 tab and its 缓存 page, and reads the RecyclerView rows after
 * forcing a layout. The first test starts the service the page wakes, follows the downloading row
 * as work appears and ends, and checks the intents a tap sends. The second saves a user, enters
 * edit mode from MyFragment's header, and deletes. After each test the download prefs and the
 * whole download tree are wiped, so every test starts from the same two episodes.
 */
package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.TestServer.deleteTree;
import static com.evrovex.ustv.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.DownLoadAlbumListActivity;
import com.evrovex.ustv.activity.DownloadingActivity;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.bean.AlbumInfo;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.UserUtils;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 缓存 tab of MyFragment lists the downloaded dramas grouped by title from the download folder, shows the
 * downloading row while the service reports work and not once all is done, opens a drama's episodes, and deletes in edit mode.
 */
@RunWith(ServerTestRunner.class)
public class CacheFragmentTest {
    /**
     * The application context used for the service intents, the download prefs and the
     * started-service log.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void downloadedAndQueued() {
        // Episode 1 is not paused. The playlist file in its folder is what the test waits for
        // before adding episode 3.
        Robolectric.buildService(VideoDownloadService.class, add("1", false)).create().startCommand(0, 1);
        Await.until(() -> new File(Utils.USTV_SD_DOWNLOAD + "迷雾之城第1集-高清/playlist").exists());
        // A second episode stays queued, paused.
        Robolectric.buildService(VideoDownloadService.class, add("3", true)).create().startCommand(0, 1).destroy();
        // Clears the recorded service starts, so a test's getNextStartedService sees only what
        // happens after setup, such as the page's wake-up intent.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void cleanUp() {
        // commit is synchronous, so the prefs are empty before the next test's setup adds
        // downloads again.
        PrefsUtils.getDownloadPrefs(app).edit().clear().commit();
        deleteTree(new File(Utils.USTV_SD_BASE));
    }

    /** The cmd-0 intent DownloadPopActivity sends for an episode of v1. */
    private Intent add(String seg, boolean isPause) {
        // The episode file on the test server, media/v1/<seg>.mp4; it serves as both the html
        // extra and the source address.
        String url = ServerTestRunner.SERVER.baseUrl() + "media/v1/" + seg + ".mp4";
        ArrayList<AlbumInfo> sources = new ArrayList<>(Arrays.asList(new AlbumInfo("迷雾之城第" + seg + "集", url, url, "1",
                "v1e" + seg, seg, "", false, 0, true, 0L, "", "", "", false)));
        // cmd 0 is the add command. The folder the setup waits for is the title plus -高清, so seg
        // "1" gives 迷雾之城第1集-高清.
        return new Intent(app, VideoDownloadService.class).putExtra("cmd", 0).putExtra("html", url).putExtra("type", 2)
                .putExtra("totalNum", "4").putExtra("title", "迷雾之城第" + seg + "集").putExtra("showtitle", "迷雾之城")
                .putExtra("definition", "高清").putExtra("paid", false).putExtra("picture", "").putExtra("isPause", isPause)
                .putExtra("lekuid", "v1").putExtra("seg", seg).putExtra("eid", "v1e" + seg)
                .putExtra("changeOriginItem", new ChangeOriginItem(-1, "迷雾之城第" + seg + "集", sources));
    }

    /** MainActivity, its 我的 tab, and the tab 缓存 there. */
    private CacheFragment openCacheTab(MainActivity main) {
        // MyFragment is registered under the tag tab3, and a click on the 我的 tab shows it.
        main.findViewById(R.id.main_tab_my).performClick();
        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
        Await.until(() -> my.getView() != null);
        // The tab is found by its label text rather than by position.
        find(my.getView().findViewById(R.id.mScrollIndicatorView), "缓存").performClick();
        CacheFragment[] cache = new CacheFragment[1];
        // Several child fragments can exist. The poll keeps the last CacheFragment that is
        // resumed, and waits until one is.
        Await.until(() -> {
            for (Fragment f : my.getChildFragmentManager().getFragments()) {
                if (f instanceof CacheFragment && f.isResumed()) {
                    cache[0] = (CacheFragment) f;
                }
            }
            return cache[0] != null;
        });
        return cache[0];
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the label exactly, or
     * null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows the list shows now. */
    private static List<View> rows(CacheFragment cache) {
        RecyclerView list = cache.getView().findViewById(R.id.mRecyclerView);
        // Measuring and laying out at a fixed 480x800 makes the RecyclerView bind its children
        // now, so the child count reflects the current adapter data.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a video_name view are not drama rows and are skipped.
            if (list.getChildAt(i).findViewById(R.id.video_name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    @Test
    public void listsTheDownloadedDramaAndTheDownloadingRowAndOpensThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CacheFragment cache = openCacheTab(main);
        // Only episode 1 has finished, and the drama shows as one row.
        Await.until(() -> rows(cache).size() == 1);
        View row = rows(cache).get(0);
        assertEquals("迷雾之城", text(row, R.id.video_name));
        // 共4集 comes from the totalNum extra "4"; 已下载1集 counts only the finished episode 1, not the
        // paused episode 3.
        assertEquals("共4集 | 已下载1集", text(row, R.id.video_num));
        assertEquals("1.0KB", text(row, R.id.video_size));

        // The unfinished episode wakes the service, whose report shows the downloading row.
        Intent wake = shadowOf(app).getNextStartedService();
        // cmd 1 is the wake-up the page sends for the unfinished episode. The service is started
        // by hand because Robolectric only records the start.
        assertEquals(1, wake.getIntExtra("cmd", -1));
        VideoDownloadService service = Robolectric.buildService(VideoDownloadService.class, wake).create()
                .startCommand(0, 1).get();
        View downloading = cache.getView().findViewById(R.id.mDownloadingLayoutRL);
        // The row's visibility follows the service's report, which arrives asynchronously, so the
        // test polls.
        Await.until(() -> downloading.getVisibility() == View.VISIBLE);
        downloading.performClick();
        assertEquals(DownloadingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        row.findViewById(R.id.ll_item).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(DownLoadAlbumListActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("迷雾之城", album.getStringExtra("title"));
        assertEquals("v1", album.getStringExtra("vid"));
        assertEquals(4, album.getIntExtra("album_count", 0));
        // The album extra is a serializable list whose first item is episode 1's VideoCacheItem,
        // titled with its folder name.
        List<?> episodes = (List<?>) album.getSerializableExtra("album");
        assertEquals("迷雾之城第1集-高清", ((VideoCacheItem) episodes.get(0)).title);

        // The queued episode, resumed as the downloading page does, finishes: the row goes with the last download.
        service.onStartCommand(new Intent(app, VideoDownloadService.class).putExtra("cmd", 2).putExtra("isPause", false)
                .putStringArrayListExtra("titles", new ArrayList<>(List.of("迷雾之城第3集-高清"))), 0, 2);
        // The cmd 2 intent resumes the titled episode with isPause false. Once episode 3's
        // playlist exists, no work is left and the downloading row must hide.
        Await.until(() -> new File(Utils.USTV_SD_DOWNLOAD + "迷雾之城第3集-高清/playlist").exists());
        Await.until(() -> downloading.getVisibility() == View.GONE);
    }

    @Test
    public void editModeDeletesTheCheckedDramaFromTheFolder() {
        LoginEntity.DataBean user = new LoginEntity.DataBean();
        user.userId = "u1";
        user.userName = "u1";
        // The user is saved before MainActivity is built, and the edit icon is asserted visible in
        // that state.
        UserUtils.saveUser(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CacheFragment cache = openCacheTab(main);
        Await.until(() -> rows(cache).size() == 1);

        View my = main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
        assertEquals(View.VISIBLE, my.findViewById(R.id.mEditIV).getVisibility());
        my.findViewById(R.id.mEditRL).performClick();
        Await.until(() -> cache.getView().findViewById(R.id.mBottomRL).getVisibility() == View.VISIBLE);
        // Check-all ticks the single drama row, whose check box must show before the delete and
        // its confirm dialog.
        cache.getView().findViewById(R.id.mCheckAllTV).performClick();
        assertEquals(View.VISIBLE, rows(cache).get(0).findViewById(R.id.check_box).getVisibility());
        cache.getView().findViewById(R.id.mDeleteTV).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();

        File episode = new File(Utils.USTV_SD_DOWNLOAD + "迷雾之城第1集-高清");
        // Deleting the drama removes the finished episode's folder and empties the list. The
        // paused episode 3 folder stays, as the next line asserts.
        Await.until(() -> !episode.exists() && rows(cache).isEmpty());
        assertTrue(new File(Utils.USTV_SD_DOWNLOAD + "迷雾之城第3集-高清").exists());
    }
}
