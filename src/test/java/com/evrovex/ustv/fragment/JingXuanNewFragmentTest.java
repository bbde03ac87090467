/*
 * Opens Recommend's second child page by clicking its tab. It checks the theme list, the drama
 * grid nested in the first theme and the intent a drama cell starts. The themes helper repeats
 * that setup for two failure-path tests. One fires the list's load-more listener while the server
 * is down and expects the network toast with the page counter still at 1. The other refreshes and
 * then destroys the activity at once, and expects no toast afterwards. The qualifiers set a 360 by
 * 1200 dp screen for every test here.
 */
package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.TestServer.assertNoToastFor;
import static com.evrovex.ustv.TestServer.text;
import static com.evrovex.ustv.TestServer.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

/** The 精选 tab of Recommend shows the themes, each with its dramas; a drama opens with type 3. */
@RunWith(ServerTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class JingXuanNewFragmentTest {

    @Test
    public void themesShowTheirDramasAndOneOpens() {
        // The home screen opens on Recommend, so "tab0" exists once setup returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecommendFragment recommend = (RecommendFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        Await.until(() -> recommend.getChildFragmentManager().getFragments().size() == 3);
        // The user picks the tab.
        ((com.shizhefei.view.indicator.ScrollIndicatorView) recommend.getView().findViewById(R.id.mScrollIndicatorView))
                .getTabLayout().getChildAt(1).performClick();
        // Index 1 of Recommend's child fragments is the page for the tab just clicked.
        JingXuanNewFragment picks = (JingXuanNewFragment) recommend.getChildFragmentManager().getFragments().get(1);
        RecyclerView themes = picks.getView().findViewById(R.id.jingxuan_recycler_view);
        // The wait ends when all three themes are in the adapter.
        Await.until(() -> themes.getAdapter().getItemCount() == 3);
        // The empty placeholder is hidden once themes are present.
        assertEquals(View.GONE, picks.getView().findViewById(R.id.jingxuan_empty_layout).getVisibility());
        View first = themes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("烧脑悬疑季", text(first, R.id.title));
        // The hotness line shows the view count followed by its suffix.
        assertEquals("1280人浏览", text(first, R.id.hotness));
        assertEquals("越看越上头的悬疑美剧", text(first, R.id.content));
        // Each theme row holds its own RecyclerView of dramas, searched inside that row.
        RecyclerView dramas = first.findViewById(R.id.mRecyclerView);
        assertEquals(3, dramas.getAdapter().getItemCount());
        View second = dramas.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("逃离荒岛", text(second, R.id.tv_name));
        assertEquals("8.0分", text(second, R.id.tv_score));

        // Drains earlier intents so the next one read is the tap's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the daily tip opened by the home screen
        }
        second.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v6", next.getStringExtra("vid"));
        assertEquals("逃离荒岛", next.getStringExtra("title"));
        // Dramas opened from this page carry type 3; the default of -1 makes a missing extra fail.
        assertEquals(3, next.getIntExtra("type", -1));
    }

    /** The 精选 page, picked by the user, once its three themes show; returns its list. */
    private static LRecyclerView themes(MainActivity main) {
        // Same lookup and wait as the first test, so both failure tests start from a loaded page
        // 1.
        RecommendFragment recommend = (RecommendFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        Await.until(() -> recommend.getChildFragmentManager().getFragments().size() == 3);
        ((ScrollIndicatorView) recommend.getView().findViewById(R.id.mScrollIndicatorView)).getTabLayout().getChildAt(1).performClick();
        // The list is typed as LRecyclerView so callers can reach refresh and its private
        // listener.
        LRecyclerView themes = recommend.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.jingxuan_recycler_view);
        Await.until(() -> themes.getAdapter().getItemCount() == 3);
        return themes;
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LRecyclerView themes = themes(main);
        withServerDown(() -> {
            // Calls the private load-more listener straight from the field, as reaching the list's
            // end would, without having to scroll.
            ReflectionHelpers.<OnLoadMoreListener>getField(themes, "mLoadMoreListener").onLoadMore();
            // Inside withServerDown the request fails, and the wait ends when the network-error
            // toast appears.
            Await.until(() -> main.getString(R.string.net_useless).equals(ShadowToast.getTextOfLatestToast()));
        });
        RecommendFragment recommend = (RecommendFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // After the failure the page counter is still 1, so the next load more will ask again for
        // the same page.
        assertEquals(1, (int) ReflectionHelpers.getField(recommend.getChildFragmentManager().getFragments().get(1), "mPageNum"));
    }

    @Test
    public void anAnswerAfterLeavingIsDropped() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A pull to refresh, and the user leaves before the answer.
        themes(controller.get()).refresh();
        // Destroyed right after the refresh, before its answer can arrive.
        controller.pause().stop().destroy();
        // No toast appears over the given span, so the late answer showed nothing on screen.
        assertNoToastFor(2000);
    }
}
