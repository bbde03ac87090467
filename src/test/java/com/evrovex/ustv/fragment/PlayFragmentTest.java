/*
 * Tests the play tab that VideoDetailActivity shows for a drama, driving the real fragment against
 * the test server that ServerTestRunner provides. Each test first waits for the app config flag,
 * then calls open, which builds the detail screen and stores it and its PlayFragment in the two
 * fields that every helper reads. Cells are read and tapped by asking the episode grid's adapter
 * for fresh views rather than laid-out children, and started screens are checked through the
 * Robolectric shadow of the detail activity.
 */
package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.TestServer.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.DownloadPopActivity;
import com.evrovex.ustv.activity.RelevanceActivity;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.activity.VideoPlayerActivity;
import com.evrovex.ustv.network.entity.HotBroadcastEntity;
import com.evrovex.ustv.network.entity.VideoAlbumListEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The play tab of a drama's detail (episode grid with "more", watched-to, an episode tap opening the player,
 * related videos and RelevanceActivity, share text); reporting broken episodes.
 */
@RunWith(ServerTestRunner.class)
public class PlayFragmentTest {
    /**
     * Set by open; the screen whose started activities the tests inspect.
     */
    private VideoDetailActivity detail;
    /**
     * Also set by open; grid, cells and tapCell dereference it, so they can be called only after
     * open has run.
     */
    private PlayFragment play;

    /**
     * Runs before each test, so no test opens a detail screen until the stored "is_play" flag has
     * turned true.
     */
    @Before
    public void appConfigLoaded() {
        Await.until(() -> SPUtils.getBoolean("is_play", false));
    }

    /**
     * The lambda looks the PlayFragment up again on each evaluation, because the detail screen may
     * add it later than setup returns. The wait ends only once a fragment with a view exists and
     * its episode grid holds at least one cell, which means the episode list has loaded.
     */
    private void open(String vid, String title) {
        Intent intent = new Intent().putExtra("vid", vid).putExtra("title", title).putExtra("type", 1);
        detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        Await.until(() -> {
            play = (PlayFragment) detail.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof PlayFragment && f.getView() != null).findFirst().orElse(null);
            return play != null && grid(R.id.mGridView).getAdapter().getCount() > 0;
        });
    }

    private GridView grid(int id) {
        return play.getView().findViewById(id);
    }

    /**
     * Builds every cell with a null convertView and reads its text, so the result follows the
     * adapter's data whether or not the grid has been laid out.
     */
    private List<String> cells() {
        GridView grid = grid(R.id.mGridView);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv)).getText().toString());
        }
        return cells;
    }

    /**
     * Clicks the text view of a freshly built cell, so the test exercises a click listener set on
     * that view inside getView and not the grid's item click.
     */
    private void tapCell(int position) {
        GridView grid = grid(R.id.mGridView);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv).performClick();
    }

    @Test
    public void episodesShowTenWithMoreAndATapOpensThePlayer() {
        // The watched-to episode is read from the key "play_seg" plus the vid, so v5 is seeded
        // with episode 3 before its screen opens.
        SPUtils.put("play_segv5", "3"); // as the player keeps it
        open("v5", "白宫暗流");
        // Only nine numbered cells and a "..." cell show at first, which means v5 has more than
        // ten episodes.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "..."), cells());
        assertEquals("已经观看至第3集", ((TextView) play.getView().findViewById(R.id.mHaveWatchedTV)).getText().toString());

        // Position 9 is the "..." cell; tapping it expands the grid to all 13 episodes.
        tapCell(9);
        assertEquals(13, cells().size());
        // Position 11 is the twelfth episode, which is why the expected eid is v5e12 and the title
        // ends in episode 12.
        tapCell(11);
        Intent toPlayer = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        assertEquals("v5", toPlayer.getStringExtra("vid"));
        assertEquals("白宫暗流", toPlayer.getStringExtra("video_title"));
        assertEquals("剧情/政治", toPlayer.getStringExtra("genre"));
        assertFalse(toPlayer.getBooleanExtra("vtag", true));
        VideoAlbumListEntity.SegBean seg = (VideoAlbumListEntity.SegBean) toPlayer.getSerializableExtra("seg_bean");
        assertEquals("v5e12", seg.eid);
        assertEquals("白宫暗流 第12集", seg.title);
        // The album passed to the player carries all 13 episodes, not just the one tapped.
        assertEquals(13, ((VideoAlbumListEntity) toPlayer.getSerializableExtra("album_bean")).segList.size());
    }

    @Test
    public void threeRelatedVideosShowMoreOpensTheRestAndShareCopiesTheText() {
        open("v1", "迷雾之城");
        // Related videos arrive in a separate request, so the test waits for the second grid's
        // adapter before counting it.
        Await.until(() -> grid(R.id.mGridView2).getAdapter() != null);
        assertEquals(3, grid(R.id.mGridView2).getAdapter().getCount());
        assertEquals(View.VISIBLE, play.getView().findViewById(R.id.mMoreLayoutLL).getVisibility());

        // The related header opens RelevanceActivity with the whole list, which has more than the
        // three shown here.
        play.getView().findViewById(R.id.mRelatedVideoLL).performClick();
        Intent toRelated = shadowOf(detail).getNextStartedActivity();
        assertEquals(RelevanceActivity.class.getName(), toRelated.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<HotBroadcastEntity.DataBean> related = (List<HotBroadcastEntity.DataBean>) toRelated.getSerializableExtra("related_list");
        assertTrue(related.size() > 3);
        RelevanceActivity relevance = Robolectric.buildActivity(RelevanceActivity.class, toRelated).setup().get();
        RecyclerView list = relevance.findViewById(R.id.mRecyclerView);
        // findViewById returns the first matching row, so the clicked row is the first related
        // video and its vid must equal related.get(0).vid.
        Await.until(() -> list.findViewById(R.id.ll_item) != null);
        list.findViewById(R.id.ll_item).performClick();
        Intent toDetail = shadowOf(relevance).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(related.get(0).vid, toDetail.getStringExtra("vid"));

        // Share copies the app's share text to the clipboard and confirms it with the copy_tip
        // toast.
        play.getView().findViewById(R.id.mShareIV).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(detail.getString(R.string.app_share_text), clipboard.getText().toString());
        assertEquals(detail.getString(R.string.copy_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brokenEpisodesAreReportedToTheServer() {
        open("v1", "迷雾之城");
        // The server's event log spans every test, so only events recorded after this count are
        // searched.
        int before = ServerTestRunner.SERVER.events().size();
        play.getView().findViewById(R.id.mEpisodeErrorLL).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView episodes = dialog.findViewById(R.id.gridView);
        // Positions 1 and 3 are episodes 2 and 4, which the expected request joins as "v1e2,v1e4"
        // in the order they were picked.
        episodes.getAdapter().getView(1, null, episodes).findViewById(R.id.tv).performClick();
        episodes.getAdapter().getView(3, null, episodes).findViewById(R.id.tv).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The dialog closes once the report finishes, so the success toast is checked only after
        // that.
        Await.until(() -> !dialog.isShowing());
        assertEquals(detail.getString(R.string.error_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ServerTestRunner.SERVER.events().subList(before, ServerTestRunner.SERVER.events().size())
                .contains("videos/seg_error_hand.do uid= {eid=v1e2,v1e4, title=迷雾之城, type=hand, vid=v1}"));
    }

    @Test
    public void theReportGridIsTallEnoughForEveryRow() {
        open("v5", "白宫暗流"); // 13 episodes in 5 columns: 3 rows
        play.getView().findViewById(R.id.mEpisodeErrorLL).performClick();
        GridView episodes = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        // Each row is 50 dp tall, so 13 episodes in 5 columns need ceil(13 / 5) = 3 rows, or 3 *
        // dip2px(50) pixels.
        assertEquals(3 * DensityUtil.dip2px(50), episodes.getLayoutParams().height);
    }

    @Test
    public void downloadOpensWhenTheEpisodeListFailedToLoad() {
        open("v1", "迷雾之城");
        PlayFragment failed = (PlayFragment) PlayFragment.newInstance("v1", "迷雾之城", "剧情/悬疑");
        // no server answers the episode list
        withServerDown(() -> {
            // The fragment is added while the server is down, so its episode list request fails;
            // the progress bar going GONE marks that the failed load has finished.
            detail.getSupportFragmentManager().beginTransaction().add(android.R.id.content, failed).commitNow();
            View empty = failed.getView().findViewById(R.id.mEmptyLayout);
            Await.until(() -> empty.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        });

        // The tap happens once the server is back, and the expected picture is still v1's, so
        // download works even though this fragment never loaded an episode list.
        failed.getView().findViewById(R.id.mDownloadIV).performClick();
        Dialog pending = ShadowDialog.getLatestDialog();
        // The pending dialog must close before DownloadPopActivity is started, so the test waits
        // for it.
        Await.until(() -> !pending.isShowing());
        Intent toDownload = shadowOf(detail).getNextStartedActivity();
        assertEquals(DownloadPopActivity.class.getName(), toDownload.getComponent().getClassName());
        assertTrue(toDownload.getStringExtra("picture").endsWith("img/v1h.png"));
    }
}
