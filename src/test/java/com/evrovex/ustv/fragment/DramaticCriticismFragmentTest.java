/*
 * Builds MainActivity with Robolectric, clicks the criticism tab and fetches its fragment by the
 * "tab1" tag. The first test checks the two indicator labels and the first row of each child page.
 * It then checks that tapping the hottest row starts ArticleDetailActivity with that article's id.
 * The second test checks that an idle-scroll event on a list shorter than a page leaves the newest
 * page's private counter at 1. The rows helper forces a layout of a child page's list so its row
 * views exist before they are read.
 */
package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.ArticleDetailActivity;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The 剧评 tab of the main screen (DramaticCriticismFragment): reviews by 最新 (UpToDateFragment) and
 * 最热 (MostHotFragment) through UpToDateAdapter; a row opens the article.
 */
@RunWith(ServerTestRunner.class)
public class DramaticCriticismFragmentTest {

    /**
     * Assigned by each test so tearDown can pause, stop and destroy the activity; stays null if a
     * test throws before building it.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Skips the teardown when no activity was ever built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void newestAndHottestReviewsOpenTheArticle() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_criticism).performClick();
        // Runs the pending fragment transaction, so findFragmentByTag can find the tab before it
        // is asserted visible.
        ShadowLooper.idleMainLooper();
        DramaticCriticismFragment reviews = (DramaticCriticismFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
        assertTrue(reviews.isVisible());
        LinearLayout tabs = ((ScrollIndicatorView) reviews.getView().findViewById(R.id.mScrollIndicatorView)).getTabLayout();
        assertEquals("最新", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("最热", ((TextView) tabs.getChildAt(1)).getText().toString());

        // 最新: newest first (the seed's a4 is from today)
        Await.until(() -> rows(reviews, UpToDateFragment.class) != null && rows(reviews, UpToDateFragment.class).getChildCount() == 4);
        // Read only after the wait above saw four laid-out rows, so index 0 is the first article
        // shown.
        View first = rows(reviews, UpToDateFragment.class).getChildAt(0);
        assertEquals("本周更新速递", text(first, R.id.tv_name));
        assertEquals("小编", text(first, R.id.tv_author));
        assertTrue(text(first, R.id.tv_comment).endsWith("评论"));

        // 最热: most read, praised and commented first (a2 has far more reads)
        tabs.getChildAt(1).performClick();
        // Lets the tab click reach the pager before its current item is read.
        ShadowLooper.idleMainLooper();
        // Item 1 is the hottest page, matching the second tab that was clicked.
        assertEquals(1, ((ViewPager) reviews.getView().findViewById(R.id.mViewPager)).getCurrentItem());
        // The hottest page's view may not exist until the pager has moved to it, so rows is polled
        // until it returns a list with four rows.
        Await.until(() -> rows(reviews, MostHotFragment.class) != null && rows(reviews, MostHotFragment.class).getChildCount() == 4);
        View hottest = rows(reviews, MostHotFragment.class).getChildAt(0);
        assertEquals("科幻剧为什么越来越好看", text(hottest, R.id.tv_name));

        // The click queues an intent behind any the main screen started earlier, so the loop below
        // discards intents until one targets ArticleDetailActivity.
        hottest.performClick();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null
                && !ArticleDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            // skips what the main screen opened by itself (the day tip)
        }
        // If the queue ran out first, next is null and the test fails here.
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's article id travels under the "aid" key.
        assertEquals("a2", next.getStringExtra("aid"));
    }

    @Test
    public void aShortPageEndsTheList() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.main_tab_criticism).performClick();
        ShadowLooper.idleMainLooper();
        DramaticCriticismFragment reviews = (DramaticCriticismFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tab1");
        Await.until(() -> rows(reviews, UpToDateFragment.class) != null && rows(reviews, UpToDateFragment.class).getChildCount() == 4);
        // The seed's 4 articles are less than a page of 10, so a scroll to the end asks for no page 2.
        rows(reviews, UpToDateFragment.class).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The child page is found by type instead of by its position in the fragment list.
        Fragment newest = reviews.getChildFragmentManager().getFragments().stream().filter(UpToDateFragment.class::isInstance).findFirst().get();
        // mPageNum is private, so it is read by reflection; a value of 1 means the idle-scroll
        // event did not move it on to page 2.
        assertEquals(1, (int) ReflectionHelpers.getField(newest, "mPageNum"));
    }

    /** The laid-out list of the given page, or null while that page has no view. */
    private static RecyclerView rows(DramaticCriticismFragment reviews, Class<? extends Fragment> page) {
        // Scans the criticism fragment's own child fragments, not the activity's.
        for (Fragment f : reviews.getChildFragmentManager().getFragments()) {
            // A page of the right type that has no view yet is skipped, so callers get null and
            // keep waiting.
            if (page.isInstance(f) && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.mRecyclerView);
                // Measuring and laying out at an exact 1080 by 20000 pixels gives the list room
                // for all its rows without a real window, so getChildCount counts each loaded row.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 20000);
                return list;
            }
        }
        // No page of that type has a view yet.
        return null;
    }
}
