/*
 * Tests DownloadPopActivity under Robolectric against the test server. openFromPlayTab reaches it
 * as a user does: through the PlayFragment download icon in VideoDetailActivity, then building the
 * activity from the intent that tap started. setUp grants storage permission, shows the 播放 tab,
 * puts the device on Wi-Fi and registers fixed disk stats for the SD path. cleanUp clears the
 * download prefs and the download folder so one test's finished files don't mark chips in another.
 * Chips are read by asking the grid's adapter for a fresh view of a position, so they reflect the
 * adapter's current data without layout.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.deleteTree;
import static com.evrovex.ustv.TestServer.onNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.bean.AlbumInfo;
import com.evrovex.ustv.fragment.PlayFragment;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.video.download.ChangeOriginItem;
import com.evrovex.ustv.video.download.PrefsUtils;
import com.evrovex.ustv.video.download.Utils;
import com.evrovex.ustv.video.download.VideoDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * DownloadPopActivity opened from a drama's 播放 tab: its episode chips and their states, the definitions, the
 * storage bar (the chosen definition readable), the download count, an episode and "全部缓存" sent to VideoDownloadService with the sources of
 * down_url, the off-Wi-Fi question, and 下载管理.
 */
@RunWith(ServerTestRunner.class)
public class DownloadPopActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Written by WholeConfigUtils from watch/kv.do at start: the 播放 tab is shown.
        SPUtils.put("is_play", true);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // 1000 blocks with 250 free give the 75 percent used bar that the first test expects,
        // since (1000 - 250) / 1000 = 0.75.
        ShadowStatFs.registerStats(Utils.SYSTEM_SD_PATH, 1000, 250, 250);
    }

    @After
    public void cleanUp() {
        // Without this, a download finished in one test would show as done, and would not be
        // queued, in the next.
        PrefsUtils.getDownloadPrefs(app).edit().clear().commit();
        deleteTree(new File(Utils.USTV_SD_BASE));
    }

    /** The detail page of v1, its 播放 tab's download icon, and the screen that opens. */
    private DownloadPopActivity openFromPlayTab() {
        Intent detail = new Intent(app, VideoDetailActivity.class).putExtra("vid", "v1").putExtra("title", "迷雾之城");
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        // One-element arrays let the lambdas hand back the fragment and the started intent,
        // because lambdas capture only effectively final locals.
        PlayFragment[] play = new PlayFragment[1];
        Await.until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof PlayFragment && f.getView() != null) {
                    play[0] = (PlayFragment) f;
                }
            }
            return play[0] != null;
        });
        play[0].getView().findViewById(R.id.mDownloadIV).performClick();
        Intent[] pop = new Intent[1];
        // The assignment inside the condition keeps the intent that was taken, because
        // getNextStartedActivity removes it from the queue.
        Await.until(() -> (pop[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(DownloadPopActivity.class.getName(), pop[0].getComponent().getClassName());
        return Robolectric.buildActivity(DownloadPopActivity.class, pop[0]).setup().get();
    }

    private static View chip(DownloadPopActivity pop, int position) {
        GridView grid = pop.findViewById(R.id.album_list);
        // Passing no convertView builds a new view each call, so its state matches the adapter
        // now.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void tapChip(DownloadPopActivity pop, int position) {
        GridView grid = pop.findViewById(R.id.album_list);
        // performItemClick needs a view, and the position also serves as the item id.
        grid.performItemClick(chip(pop, position), position, position);
    }

    private static String text(DownloadPopActivity pop, int id) {
        return ((TextView) pop.findViewById(id)).getText().toString();
    }

    @Test
    public void anEpisodeChipQueuesItsDownloadAndTurnsDoneWhenTheServiceEnds() {
        DownloadPopActivity pop = openFromPlayTab();
        assertEquals("迷雾之城", text(pop, R.id.choose_album));
        GridView grid = pop.findViewById(R.id.album_list);
        // v1 has four episodes on the server, one chip each; chip 1 is episode 2.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("2", ((TextView) chip(pop, 1).findViewById(R.id.album_info)).getText().toString());
        assertEquals(View.GONE, chip(pop, 1).findViewById(R.id.album_status).getVisibility());
        TextView hd = pop.findViewById(R.id.hd);
        // The chosen definition is drawn in 0xFFFFB400 on its fill. A contrast of at least 4.5
        // keeps it readable.
        assertEquals(0xFFFFB400, hd.getCurrentTextColor());
        int chosenFill = ((GradientDrawable) hd.getBackground()).getColor().getDefaultColor();
        assertTrue(ColorUtils.calculateContrast(hd.getCurrentTextColor(), chosenFill) >= 4.5);
        assertEquals(75, ((ProgressBar) pop.findViewById(R.id.progress)).getProgress());
        // ShadowStatFs uses 4096-byte blocks, so 1000 blocks are 4,096,000 bytes, shown as 3.9MB.
        // The 250 free blocks are 1,024,000 bytes, shown as 1000.0KB.
        assertEquals("总空间3.9MB/ 剩余1000.0KB", text(pop, R.id.storage_data));

        // Choosing sd sets the definition, so the queued intent carries 超清.
        pop.findViewById(R.id.sd).performClick();
        tapChip(pop, 1);
        Intent[] add = new Intent[1];
        // The service start is awaited because the chip's tap resolves the episode's down_url from
        // the server first.
        Await.until(() -> (add[0] = shadowOf(app).getNextStartedService()) != null);
        String url = ServerTestRunner.SERVER.baseUrl() + "media/v1/2.mp4";
        // The add command is cmd 0. Its html is the episode's media URL, its title joins the drama
        // name and episode number, and its eid is v1e2.
        assertEquals(0, add[0].getIntExtra("cmd", -1));
        assertEquals(url, add[0].getStringExtra("html"));
        assertEquals("超清", add[0].getStringExtra("definition"));
        assertEquals("迷雾之城第2集", add[0].getStringExtra("title"));
        assertEquals("v1e2", add[0].getStringExtra("eid"));
        ChangeOriginItem sources = (ChangeOriginItem) add[0].getSerializableExtra("changeOriginItem");
        assertEquals(url, sources.albumInfoArrayList.get(0).url);

        // Robolectric does not run started services, so the service is built from the captured
        // intent and given the start command here. The wait needs both the playlist in the
        // title-definition folder and the chip's status icon.
        Robolectric.buildService(VideoDownloadService.class, add[0]).create().startCommand(0, 1);
        Await.until(() -> new File(Utils.USTV_SD_DOWNLOAD + "迷雾之城第2集-超清/playlist").exists()
                && chip(pop, 1).findViewById(R.id.album_status).getVisibility() == View.VISIBLE);
        ImageView status = chip(pop, 1).findViewById(R.id.album_status);
        assertEquals(R.mipmap.ic_downloaded, shadowOf(status.getBackground()).getCreatedFromResId());
        // The download count is back to 0 once the only download is done. Another tap on that chip
        // only shows a toast.
        assertEquals("0", text(pop, R.id.download_num));
        tapChip(pop, 1);
        assertEquals("该视频已经缓存好了哟~", ShadowToast.getTextOfLatestToast());

        pop.findViewById(R.id.download_manager).performClick();
        Intent manager = shadowOf(pop).getNextStartedActivity();
        assertEquals(DownloadingActivity.class.getName(), manager.getComponent().getClassName());
        // 下载管理 opens DownloadingActivity with type 1.
        assertEquals(1, manager.getIntExtra("type", 0));
    }

    @Test
    public void offWifiTheFirstDownloadAsksThenAllEpisodesAreQueued() {
        DownloadPopActivity pop = openFromPlayTab();
        // Switching to mobile data after opening makes the first download ask with not_wifi_net.
        // Confirming queues every episode and shows a toast.
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        pop.findViewById(R.id.choose_all).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(pop.getString(R.string.not_wifi_net), ((TextView) ask.findViewById(R.id.tv_msg)).getText().toString());
        ask.findViewById(R.id.tv_confirm).performClick();
        assertEquals("<<迷雾之城>>的所有剧集已添加到下载队列~", ShadowToast.getTextOfLatestToast());

        List<String> eids = new ArrayList<>();
        // Every started service intent is drained on each pass, because the four adds may arrive
        // over several passes; their order is not checked.
        Await.until(() -> {
            Intent add;
            while ((add = shadowOf(app).getNextStartedService()) != null) {
                eids.add(add.getStringExtra("eid"));
            }
            return eids.size() == 4;
        });
        assertTrue(eids.toString(), eids.containsAll(List.of("v1e1", "v1e2", "v1e3", "v1e4")));
    }

    @Test
    public void theStorageBarRefreshesWhileOpenAndStopsOnceClosed() {
        // Built directly with an empty album list and no detail page, since only the storage bar
        // is checked.
        ActivityController<DownloadPopActivity> pop = Robolectric.buildActivity(DownloadPopActivity.class,
                new Intent(app, DownloadPopActivity.class).putExtra("title", "迷雾之城")
                        .putExtra("mAlbumDataList", new ArrayList<AlbumInfo>())).setup();
        ProgressBar bar = pop.get().findViewById(R.id.progress);
        // With 500 of 1000 blocks free after setup, three seconds of looper time let the periodic
        // refresh show 50.
        ShadowStatFs.registerStats(Utils.SYSTEM_SD_PATH, 1000, 500, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(50, bar.getProgress());
        pop.pause().stop().destroy();
        // After destroy the stats return to 250 free, yet the bar stays at 50, so the refresh
        // stopped with the screen.
        ShadowStatFs.registerStats(Utils.SYSTEM_SD_PATH, 1000, 250, 250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(50, bar.getProgress());
    }
}
