package com.evrovex.ustv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.activity.PlayRecordActivity;
import com.evrovex.ustv.activity.ScheduleActivity;
import com.evrovex.ustv.activity.SearchActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Recommend header on MainActivity's first tab (search, play record, the day badge with its daily red dot)
 * and its three tabs; with the server down, each home list shows the load error and its retry loads it.
 */
@RunWith(ServerTestRunner.class)
public class RecommendFragmentTest {

    @After
    public void serverUp() {
        System.setProperty(RetrofitHelper.SERVER_PROPERTY, ServerTestRunner.SERVER.baseUrl());
    }

    private static RecommendFragment recommend(MainActivity main) {
        return (RecommendFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    /** The next screen of this class started, skipping others (the home screen also opens its daily tip). */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void headerOpensSearchRecordAndScheduleAndClearsTheDot() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = recommend(main).getView();
        assertEquals(String.valueOf(DateUtils.ms2Day(System.currentTimeMillis())),
                ((TextView) header.findViewById(R.id.mDayTV)).getText().toString());
        LinearLayout tabs = ((com.shizhefei.view.indicator.ScrollIndicatorView)
                header.findViewById(R.id.mScrollIndicatorView)).getTabLayout();
        assertEquals(3, tabs.getChildCount());
        assertEquals("热播", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("精选", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("经典", ((TextView) tabs.getChildAt(2)).getText().toString());

        header.findViewById(R.id.mSearchRL).performClick();
        assertNotNull(started(main, SearchActivity.class));
        header.findViewById(R.id.mPlayRecordRL).performClick();
        assertNotNull(started(main, PlayRecordActivity.class));

        View dot = header.findViewById(R.id.red_point);
        assertEquals(View.VISIBLE, dot.getVisibility());
        header.findViewById(R.id.mDaySignRL).performClick();
        assertNotNull(started(main, ScheduleActivity.class));
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(SPUtils.getBoolean("red_point" + DateUtils.getTimeForActivity(), false));

        // The next start of the home screen keeps it hidden for today.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, recommend(again).getView().findViewById(R.id.red_point).getVisibility());
    }

    /** The dot is per day: yesterday's visit to the schedule leaves today's dot showing. */
    @Test
    public void dotClearedYesterdayShowsAgainToday() {
        String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
        SPUtils.put("red_point" + yesterday, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, recommend(main).getView().findViewById(R.id.red_point).getVisibility());
    }

    /**
     * The hot, classical and star lists: with the server down each shows the load error over an empty list; once
     * the server is back, a tap on the error retries and the rows show. (The themes list asks a root-relative path,
     * which a moved base can't fail.)
     */
    @Test
    public void homeListsShowLoadErrorAndRetryLoads() {
        System.setProperty(RetrofitHelper.SERVER_PROPERTY, ServerTestRunner.SERVER.baseUrl() + "down/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecommendFragment recommend = recommend(main);
        Await.until(() -> recommend.getChildFragmentManager().getFragments().size() == 3);
        Fragment[] lists = {recommend.getChildFragmentManager().getFragments().get(0),
                recommend.getChildFragmentManager().getFragments().get(2),
                main.getSupportFragmentManager().findFragmentByTag("tab2")};
        for (Fragment list : lists) {
            View empty = list.getView().findViewById(R.id.mEmptyLayout);
            Await.until(() -> empty.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals(list.toString(), View.VISIBLE, empty.getVisibility());
            assertEquals(View.VISIBLE, empty.findViewById(R.id.iv).getVisibility());
        }
        assertEquals(main.getString(R.string.net_useless), ShadowToast.getTextOfLatestToast());

        serverUp();
        for (Fragment list : lists) {
            View empty = list.getView().findViewById(R.id.mEmptyLayout);
            RecyclerView rows = list.getView().findViewById(R.id.mRecyclerView);
            int headers = rows.getAdapter().getItemCount();
            empty.performClick();
            Await.until(() -> empty.getVisibility() == View.GONE);
            assertTrue(list.toString(), rows.getAdapter().getItemCount() > headers);
        }
    }
}
