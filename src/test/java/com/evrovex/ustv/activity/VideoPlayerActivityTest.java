/*
 * Drives VideoPlayerActivity end to end under Robolectric against the test server that
 * ServerTestRunner runs. Each test builds the player from the intent that playerIntent makes out
 * of the server's album for a vid, and waits with Await until the IjkVideoView plays. It moves the
 * main looper's clock with advance, then checks titles, SharedPreferences keys, the play-record
 * table and the server's event log. The @Before puts the device on Wi-Fi and the @After turns
 * server ads off, so a mobile-network switch or startWithAds in one test does not carry into the
 * next.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.onNetwork;
import static com.evrovex.ustv.TestServer.startWithAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.db.DBUtils;
import com.evrovex.ustv.db.table.PlayRecordTable;
import com.evrovex.ustv.fragment.HotBroadcastFragment;
import com.evrovex.ustv.fragment.PlayFragment;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.VideoAlbumListEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.VideoUtils;
import com.evrovex.ustv.video.IjkVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Playing an episode (sources from play_list, the parser, the player stand-in), the next episode on completion,
 * the play record and play-time statistics; the rules it rests on: a failing source falls back to the next one and,
 * when all fail, the error layout and the report (the automatic seg_error), and the resume point. A tagged
 * episode asks for a rewarded video first. From the home list to watch history.
 */
@RunWith(ServerTestRunner.class)
public class VideoPlayerActivityTest {

    /** The seed's media playlists hold three 4 s segments. */
    private static final int EPISODE_MS = 12000;

    /**
     * Some tests switch the shared server's ads on with startWithAds; switching them off after
     * every test keeps the pre-roll out of the next one.
     */
    @After
    public void adsOff() {
        ServerTestRunner.SERVER.setAdsOn(false);
    }

    /**
     * The resume test switches to mobile data midway, where the player asks before playing, so
     * every test is reset to Wi-Fi first.
     */
    @Before
    public void onWifi() {
        onNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** The extras PlayFragment sends for episode index of vid, with the album as seg_list.do gives it. */
    static Intent playerIntent(String vid, String title, String genre, int index, boolean vtag) {
        // Fetches the album through the app's own Retrofit watch API, so the extras carry what the
        // server serves for this vid; toBlocking().first() blocks the test thread until the first
        // emission arrives.
        VideoAlbumListEntity album = RetrofitHelper.getWatchApi()
                .getVideoAlbumList(Collections.singletonMap("vid", vid)).toBlocking().first();
        // Gives every segment a title built from the album title, its seg number and the episode
        // suffix; these are the texts the tests later read back from tiny_title and the play
        // record.
        for (VideoAlbumListEntity.SegBean seg : album.segList) {
            seg.title = title + " 第" + seg.seg + "集";
        }
        // index is zero-based into segList, so 2 picks the third episode, and an index past the
        // list throws IndexOutOfBoundsException; only the chosen segment is marked selected.
        VideoAlbumListEntity.SegBean current = album.segList.get(index);
        current.isSelect = true;
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("vid", vid)
                .putExtra("genre", genre).putExtra("seg_bean", current).putExtra("album_bean", album)
                .putExtra("video_title", title).putExtra("vtag", vtag);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due in that span, so
     * playback, completion and timed hides happen without real waiting.
     */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the small title bar; empty text means no episode was set up, as the pre-roll test
     * checks.
     */
    private static String title(VideoPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.tiny_title)).getText().toString();
    }

    /**
     * Returns the server's events from index from onward; taking the count before an action and
     * reading the tail afterwards keeps events from setup or earlier tests out of the check.
     */
    private static List<String> eventsSince(int from) {
        List<String> all = ServerTestRunner.SERVER.events();
        return all.subList(from, all.size());
    }

    @Test
    public void playsAnEpisodeThenTheNextAndKeepsRecordAndStatistics() throws InterruptedException {
        // Counted before the activity starts so that only this test's play-time report can match
        // at the end.
        int before = ServerTestRunner.SERVER.events().size();
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                playerIntent("v1", "迷雾之城", "剧情/悬疑", 0, false)).setup();
        VideoPlayerActivity player = controller.get();
        IjkVideoView video = player.findViewById(R.id.mVideoView);
        Await.until(video::isPlaying);
        // 12000 ms equals EPISODE_MS, the three 4 s segments played back to back.
        assertEquals(EPISODE_MS, video.getDuration());
        assertEquals("迷雾之城 第1集", title(player));
        // The stored value is the seg number of the episode last started, so index 0 stores "1".
        assertEquals("1", SPUtils.getString("play_segv1", ""));

        // Advancing the whole episode length runs playback to its end; completion starts the next
        // episode, which the wait sees as "2" under the same key.
        advance(EPISODE_MS);
        Await.until(() -> video.isPlaying() && "2".equals(SPUtils.getString("play_segv1", "")));
        assertEquals("迷雾之城 第2集", title(player));
        // Three more seconds of clock for episode 2 make the recorded play time at least 3000 and
        // below 4000 ms.
        advance(3000);
        Thread.sleep(1000); // the play time reported counts whole seconds of wall-clock time since the last report
        // Pausing the activity writes the play record and sends the play-time report checked
        // below.
        controller.pause();

        List<PlayRecordTable> records = DBUtils.queryAllPlayRecord(SPUtils.getUserId());
        // Both episodes belong to one vid, so there is one record, now holding the second
        // episode's title.
        assertEquals(1, records.size());
        assertEquals("v1", records.get(0).videoId);
        assertEquals("迷雾之城 第2集", records.get(0).videoTitle);
        assertTrue(records.get(0).videoPlayTime >= 3000 && records.get(0).videoPlayTime < 4000);
        // The report is sent asynchronously, so the test polls for an upv/pt event carrying vid=v1
        // rather than asserting at once.
        Await.until(() -> eventsSince(before).stream().anyMatch(e -> e.startsWith("upv/pt") && e.contains("vid=v1")));
    }

    @Test
    public void aFailingSourceFallsBackAndWhenAllFailTheErrorShowsAndIsReported() {
        // v2: the first source answers 404, the second plays.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                playerIntent("v2", "星际边境", "科幻/冒险", 0, false)).setup().get();
        IjkVideoView video = player.findViewById(R.id.mVideoView);
        Await.until(video::isPlaying);
        // The first source's 404 never reaches the screen: the second source plays the full
        // episode and the error layout stays hidden.
        assertEquals(EPISODE_MS, video.getDuration());
        assertEquals(View.GONE, player.findViewById(R.id.video_error_layout).getVisibility());

        // v8: neither source opens.
        int before = ServerTestRunner.SERVER.events().size();
        // Index 1 is the second episode; the report checked below must carry eid=v8e2 for it.
        VideoPlayerActivity broken = Robolectric.buildActivity(VideoPlayerActivity.class,
                playerIntent("v8", "厨房战争", "喜剧/真人秀", 1, false)).setup().get();
        // The error layout appears only after the sources have been tried in turn, so the test
        // waits for it.
        Await.until(() -> broken.findViewById(R.id.video_error_layout).getVisibility() == View.VISIBLE);
        assertEquals("获取地址失败，请重试", ((TextView) broken.findViewById(R.id.video_error_text)).getText().toString());
        // The seg_error report is sent with no user action; polling the events after before
        // confirms that it reached the server.
        Await.until(() -> eventsSince(before).stream()
                .anyMatch(e -> e.startsWith("videos/seg_error.do") && e.contains("eid=v8e2")));
    }

    @Test
    public void theResumePointIsKeptInMillisecondsAndPlayedFrom() {
        // The same intent is reused for all three launches, so each one opens the third episode of
        // v1.
        Intent intent = playerIntent("v1", "迷雾之城", "剧情/悬疑", 2, false);
        ActivityController<VideoPlayerActivity> first = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        IjkVideoView firstVideo = first.get().findViewById(R.id.mVideoView);
        Await.until(firstVideo::isPlaying);
        // Seven seconds of playback; the full teardown below saves the position in milliseconds.
        advance(7000);
        first.pause().stop().destroy();
        // Key for v1's third episode; the range 7000 to 7999 allows for a position that falls
        // between whole seconds.
        int saved = SPUtils.getInt("play_timev13", 0);
        assertTrue("saved " + saved, saved >= 7000 && saved < 8000);

        // On mobile data the player asks first; leaving there keeps the same point in the record.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With a mobile network active, setup shows a confirmation dialog instead of playing.
        ActivityController<VideoPlayerActivity> onMobile = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // Cancelling in the latest dialog finishes the activity without playing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(onMobile.get().isFinishing());
        onMobile.pause();
        // The record written on this pause still holds saved, so a launch that never played leaves
        // the resume point as it was.
        assertEquals(saved, DBUtils.queryAllPlayRecord(SPUtils.getUserId()).get(0).videoPlayTime);

        // Back on Wi-Fi, the player starts at once from the saved point.
        onWifi();
        IjkVideoView video = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get()
                .findViewById(R.id.mVideoView);
        Await.until(video::isPlaying);
        // The expected toast uses the app's own generatePlayerTime, so the time format is not
        // restated here.
        assertEquals("上次播放至" + VideoUtils.generatePlayerTime(saved), ShadowToast.getTextOfLatestToast());
        // The check is >= because playback moves past the resume point once it is running.
        assertTrue(video.getCurrentPosition() >= saved);
    }

    @Test
    public void aTaggedEpisodeGoesToTheRewardedVideoInsteadOfThePreRollAndPlaysWhenThereIsNone() {
        // Ads stay on for both launches below; the @After switches them off again.
        startWithAds(true);
        VideoPlayerActivity plain = Robolectric.buildActivity(VideoPlayerActivity.class,
                playerIntent("v1", "迷雾之城", "剧情/悬疑", 0, false)).setup().get();
        Await.until(() -> plain.findViewById(R.id.rl_skip).getVisibility() == View.VISIBLE); // the house pre-roll

        // Same episode with vtag true: the rewarded-video path runs instead of the pre-roll, and
        // with none to show the episode plays.
        VideoPlayerActivity tagged = Robolectric.buildActivity(VideoPlayerActivity.class,
                playerIntent("v1", "迷雾之城", "剧情/悬疑", 0, true)).setup().get();
        IjkVideoView video = tagged.findViewById(R.id.mVideoView);
        Await.until(video::isPlaying);
        // rl_skip stays hidden, so no pre-roll was shown.
        assertEquals(View.GONE, tagged.findViewById(R.id.rl_skip).getVisibility());
        // The stored reward flag for this episode is still false after playback starts.
        assertFalse((Boolean) SPUtils.get("this_video_has_watch_reward_adv1e1", false));
    }

    @Test
    public void leavingDuringThePreRollCountdownPlaysNothing() {
        startWithAds(true);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                playerIntent("v1", "迷雾之城", "剧情/悬疑", 0, false)).setup();
        VideoPlayerActivity player = controller.get();
        // Leaves only once the pre-roll countdown is on screen.
        Await.until(() -> player.findViewById(R.id.rl_skip).getVisibility() == View.VISIBLE);
        // Tears the activity down during the countdown; advancing 6 s afterwards runs any timer
        // that was still pending.
        controller.pause().stop().destroy();
        advance(6000);
        // An empty title shows that no episode was set up after the countdown's time ran out.
        assertEquals("", title(player));
    }

    @Test
    public void fromTheHomeListAnEpisodePlaysToItsEndIntoWatchHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment tagged tab0 hosts the hot list whose first row is tapped.
        Fragment recommend = main.getSupportFragmentManager().findFragmentByTag("tab0");
        // hotItem returns null until the hot list has loaded and laid out a row.
        Await.until(() -> hotItem(recommend) != null);
        hotItem(recommend).performClick();
        // Robolectric records started activities instead of launching them, so each next screen is
        // built by hand from the captured intent.
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, toDetail).setup().get();
        // Waits until the detail screen's PlayFragment grid has episodes.
        Await.until(() -> playGrid(detail) != null && playGrid(detail).getAdapter().getCount() > 0);
        GridView grid = playGrid(detail);
        // last is the zero-based position of the final episode; getView builds a fresh cell for
        // it, and clicking its tv child starts the player.
        int last = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(last, null, grid).findViewById(R.id.tv).performClick();
        Intent toPlayer = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());

        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, toPlayer).setup();
        IjkVideoView video = controller.get().findViewById(R.id.mVideoView);
        Await.until(video::isPlaying);
        // Plays the episode to its end, so the record's time becomes EPISODE_MS.
        advance(EPISODE_MS);
        Await.until(() -> video.getCurrentState() == IjkVideoView.STATE_PLAYBACK_COMPLETED);
        // The teardown writes the play record that the history screen then lists.
        controller.pause().stop().destroy();

        PlayRecordActivity history = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.mRecyclerView);
        // Waits for the first history row to be bound.
        Await.until(() -> rows.findViewById(R.id.tv_name) != null);
        String shown = ((TextView) rows.findViewById(R.id.tv_name)).getText().toString();
        // Titles number episodes from 1, so position last shows as last + 1.
        assertTrue(shown, shown.endsWith(" 第" + (last + 1) + "集"));
        // The description ends with the full 12000 ms as the app formats it.
        assertTrue(((TextView) rows.findViewById(R.id.tv_desc)).getText().toString()
                .endsWith(VideoUtils.generatePlayerTime(EPISODE_MS)));
    }

    /** The first row of the hot list on the home screen. */
    private static View hotItem(Fragment recommend) {
        // Looks through the tab's child fragments for a HotBroadcastFragment whose view exists and
        // returns the first laid-out row holding ll_item; null until then, which Await retries.
        for (Fragment f : recommend.getChildFragmentManager().getFragments()) {
            if (f instanceof HotBroadcastFragment && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.mRecyclerView);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View item = list.getChildAt(i).findViewById(R.id.ll_item);
                    if (item != null) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    private static GridView playGrid(VideoDetailActivity detail) {
        // Returns the grid of the first PlayFragment that has a view, or null before one does.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlayFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.mGridView);
            }
        }
        return null;
    }
}
