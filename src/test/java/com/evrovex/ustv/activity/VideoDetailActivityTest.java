/*
 * Opens VideoDetailActivity against the test server and checks the detail fields, the tab names,
 * the comment bar, episode synopses, following and rating. open() builds the activity and waits
 * until its pager has an adapter with pages. tabs(), text(), rows() and followed() read results
 * back from the screen or from the server. Tests that need a logged-in user register one through
 * the server with newUser(), which stores it with UserUtils as the app does. Before each test it
 * waits for the start-up config to turn playing on, and afterwards it turns the server's play
 * switch back on, since one test switches it off.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.activity.VideoPlayerActivityTest.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.fragment.DiversityStoryFragment;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ChasingDramaEntity;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.UserUtils;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A drama's detail page (play switch, detail, tabs, comment bar) and the switch that leaves out the play tab;
 * episode synopses expand; follow and unfollow; rating, and rating while logged out opens login.
 */
@RunWith(ServerTestRunner.class)
public class VideoDetailActivityTest {

    @Before
    public void appConfigLoaded() {
        // The start-up config (WholeConfigUtils) turns playing on before any drama is opened.
        Await.until(() -> SPUtils.getBoolean("is_play", false));
    }

    @After
    public void playOnAgain() {
        // SERVER is shared across tests, so the play switch turned off in one test must be
        // restored, or later tests would open pages with no play tab.
        ServerTestRunner.SERVER.setPlayOn(true);
    }

    static VideoDetailActivity open(String vid, String title) {
        Intent intent = new Intent().putExtra("vid", vid).putExtra("title", title).putExtra("type", 1);
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.mViewPager);
        // The pager's adapter is set once the detail fetch returns; waiting for at least one page
        // keeps tests from reading a layout that is still empty.
        Await.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return detail;
    }

    private static List<String> tabs(VideoDetailActivity detail) {
        // Tab titles are read in order from the indicator's tab layout, each child being cast to a
        // TextView.
        LinearLayout tabs = ((ScrollIndicatorView) detail.findViewById(R.id.mScrollIndicatorView)).getTabLayout();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static String text(VideoDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** A new user, registered through the server and stored as the app does after registering. */
    private static String newUser() {
        // Builds "137" plus nanoTime mod 10^8 padded to eight digits, so each call registers an
        // 11-digit mobile not used before; the code the server last sent to it completes the
        // register form.
        String mobile = String.format("137%08d", System.nanoTime() % 100000000L);
        Map<String, String> code = new HashMap<>();
        code.put("mobile", mobile);
        code.put("tp", "c");
        RetrofitHelper.getUserApi().sendCode(code).toBlocking().first();
        Map<String, String> form = new HashMap<>();
        form.put("mobile", mobile);
        form.put("psw", "e10adc3949ba59abbe56e057f20f883e");
        form.put("valid", ServerTestRunner.SERVER.lastCode(mobile));
        // The member returned in mem is saved with UserUtils.saveUser, so requests made by the
        // page afterwards carry its userId.
        LoginEntity.DataBean user = RetrofitHelper.getUserApi().register(form).toBlocking().first().mem;
        UserUtils.saveUser(user);
        return user.userId;
    }

    @Test
    public void showsTheDetailWithFourTabsOnPlayAndTheCommentBarOnTheForum() {
        // The event count is taken first so only events logged after the page opened are searched;
        // the behave.do entry shows the view was reported with rid v1 and type 1 and an empty uid.
        int before = ServerTestRunner.SERVER.events().size();
        VideoDetailActivity detail = open("v1", "迷雾之城");
        assertEquals("迷雾之城", text(detail, R.id.mTitleTV));
        assertEquals("更新至4集", text(detail, R.id.mUpdateTipsTV));
        assertEquals("剧情 | 悬疑", text(detail, R.id.mGenreTV));
        assertEquals("2018-09-20" + detail.getString(R.string.show_a_film), text(detail, R.id.mReleaseTimeTV));
        assertEquals("8.6", text(detail, R.id.mScoreTV));
        assertEquals("8.5", text(detail, R.id.mDouBanScoreTV));
        assertEquals("8.1", text(detail, R.id.mImdbTV));
        assertEquals(List.of("简介", "分集", "播放", "论坛"), tabs(detail));
        assertNotNull(detail.findViewById(2131689775));
        assertTrue(ServerTestRunner.SERVER.events().subList(before, ServerTestRunner.SERVER.events().size())
                .contains("memcenter/behave.do uid= {rid=v1, type=1}"));

        // advance is shared with VideoPlayerActivityTest; after 100 ms the pager has moved itself
        // to index 2, the play tab, where the comment bar is hidden, and moving to index 3, the
        // forum, shows the bar.
        advance(100);
        ViewPager pager = detail.findViewById(R.id.mViewPager);
        assertEquals(2, pager.getCurrentItem());
        View commentBar = (View) detail.findViewById(R.id.mCommentET).getParent();
        assertEquals(View.GONE, commentBar.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, commentBar.getVisibility());
    }

    @Test
    public void withPlayingSwitchedOffThereIsNoPlayTab() {
        ServerTestRunner.SERVER.setPlayOn(false);
        VideoDetailActivity detail = open("v1", "迷雾之城");
        // With playing off only three tabs remain, and after the same 100 ms the pager stays on
        // index 0 instead of moving to a play tab.
        assertEquals(List.of("简介", "分集", "论坛"), tabs(detail));
        advance(100);
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.mViewPager)).getCurrentItem());
    }

    @Test
    public void anEpisodeSynopsisExpandsAndOneNotInTheListIsFetched() {
        VideoDetailActivity detail = open("v1", "迷雾之城");
        ((ViewPager) detail.findViewById(R.id.mViewPager)).setCurrentItem(1);
        // The episode list is found by fragment type among the activity's fragments, and its
        // RecyclerView is the list that rows() reads.
        ViewGroup list = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiversityStoryFragment).findFirst().get().getView().findViewById(R.id.mRecyclerView);
        // Four rows are expected: the first row's synopsis turns visible as soon as it is tapped,
        // while the fourth's becomes visible only after a fetch, which is why that one is awaited.
        Await.until(() -> rows(list).size() == 4);
        assertEquals("第1集", ((TextView) rows(list).get(0).findViewById(R.id.tv_title)).getText().toString());

        TextView first = rows(list).get(0).findViewById(R.id.tv_desc);
        assertEquals(View.GONE, first.getVisibility());
        rows(list).get(0).findViewById(R.id.ll_item).performClick();
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("警探回到雾城，发现旧案卷宗不翼而飞。", first.getText().toString());

        TextView fourth = rows(list).get(3).findViewById(R.id.tv_desc);
        rows(list).get(3).findViewById(R.id.ll_item).performClick();
        Await.until(() -> fourth.getVisibility() == View.VISIBLE);
        assertEquals("真相大白：失踪者从未离开雾城。", fourth.getText().toString());
    }

    /**
     * Keeps only children that contain an ll_item view, skipping any child without one, so indexes
     * 0 and 3 refer to the first and fourth episodes.
     */
    private static List<View> rows(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.ll_item) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Reads page 1 of the user's followed dramas from the server and returns their vids; a null
     * videoList yields an empty list, which the unfollow check relies on.
     */
    private static List<String> followed() {
        Map<String, String> page = new HashMap<>();
        page.put("page", "1");
        List<String> vids = new ArrayList<>();
        ChasingDramaEntity list = RetrofitHelper.getHomeApi().chasingDramaList(page).toBlocking().first();
        if (list.videoList != null) {
            list.videoList.forEach(v -> vids.add(v.vid));
        }
        return vids;
    }

    @Test
    public void followingAndUnfollowingReachTheServer() {
        newUser();
        VideoDetailActivity detail = open("v1", "迷雾之城");
        // Each tap is confirmed by its toast before the server's list is read, so the list
        // reflects the completed request.
        View heart = detail.findViewById(R.id.mTitleRightIV);
        Await.until(() -> heart.getVisibility() == View.VISIBLE);

        heart.performClick();
        Await.until(() -> detail.getString(R.string.chasing_drama_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("v1"), followed());

        heart.performClick();
        Await.until(() -> detail.getString(R.string.cancel_chasing_drama).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(followed().isEmpty());
    }

    @Test
    public void ratingSendsTwiceTheStarsAndShowsRated() {
        // Four stars set on the rating bar must reach the server as score=8, twice the stars,
        // under the new user's uid; after success the button is disabled and shows the
        // already-scored text.
        String uid = newUser();
        VideoDetailActivity detail = open("v1", "迷雾之城");
        TextView goScore = detail.findViewById(R.id.mGoScoreTV);
        assertEquals(detail.getString(R.string.go_score), goScore.getText().toString());
        int before = ServerTestRunner.SERVER.events().size();

        goScore.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        dialog.findViewById(R.id.tv_commit).performClick();
        Await.until(() -> !goScore.isEnabled());
        assertEquals(detail.getString(R.string.already_score), goScore.getText().toString());
        assertFalse(dialog.isShowing());
        assertTrue(ServerTestRunner.SERVER.events().subList(before, ServerTestRunner.SERVER.events().size())
                .contains("videos/video_score.do uid=" + uid + " {score=8, vid=v1}"));
    }

    @Test
    public void ratingWhileLoggedOutOpensLogin() {
        // Without a registered user, tapping the rate button starts LoginActivity, and no rating
        // dialog is shown.
        VideoDetailActivity detail = open("v1", "迷雾之城");
        detail.findViewById(R.id.mGoScoreTV).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
