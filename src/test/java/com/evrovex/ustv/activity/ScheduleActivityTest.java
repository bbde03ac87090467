/*
 * Tests ScheduleActivity on a tall 360dp screen so the grids and list rows lay out. A ViewPager
 * holds one page per day under two GridViews, one of dates and one of weeks. rows finds a page's
 * fragment by its pager tag and waits for the list to fill, and titles reads each row's name. One
 * test checks the eleven dates, today's selection, a tap and a swipe moving the selection, and a
 * row opening the detail; the other checks that following while logged out opens login.
 */
package com.evrovex.ustv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The schedule (opened by the Recommend "day" badge) shows eleven days, −3..+7, with today chosen; a chosen
 * day shows the dramas airing that day, and a row opens the drama's detail with type 1.
 */
@RunWith(ServerTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ScheduleActivityTest {

    /**
     * One day in milliseconds, used to compute the expected first, middle and last dates.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private ScheduleActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class);
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
    }

    private static TextView day(GridView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.tv_date);
    }

    /** The rows of the pager's page for one day, once loaded. */
    private static RecyclerView rows(ScheduleActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so a page is found by that tag once it is created.
        String tag = "android:switcher:" + pager.getId() + ":" + page;
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.mRecyclerView);
        // Waits until the day's rows have arrived from the server.
        Await.until(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name))
                    .getText().toString());
        }
        return titles;
    }

    @Test
    public void opensOnTodayAndAChosenDayShowsItsDramas() {
        ScheduleActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        GridView days = activity.findViewById(R.id.mDayGV);
        GridView weeks = activity.findViewById(R.id.mWeekGV);
        long now = System.currentTimeMillis();
        assertEquals(11, days.getCount());
        // ms2Day of now minus 3 days, now, and now plus 7 days must match cells 0, 3 and 10, so
        // the eleven cells run from three days back to seven ahead.
        assertEquals(String.valueOf(DateUtils.ms2Day(now - 3 * DAY)), day(days, 0).getText().toString());
        assertEquals(String.valueOf(DateUtils.ms2Day(now)), day(days, 3).getText().toString());
        assertEquals(String.valueOf(DateUtils.ms2Day(now + 7 * DAY)), day(days, 10).getText().toString());
        assertEquals(3, pager.getCurrentItem());
        // The chosen day's date is drawn in white; other days are not.
        int chosen = activity.getResources().getColor(R.color.white);
        assertEquals(chosen, day(days, 3).getCurrentTextColor());
        assertEquals(Arrays.asList("迷雾之城", "星际边境", "深海救援", "逃离荒岛", "急诊夜班"), titles(rows(activity, 3)));

        // Three days back: the chosen day moves in both grids, and its dramas show.
        days.performItemClick(days.getChildAt(0), 0, 0);
        // Idling delivers the tap's page change before the pager and the colours are checked; the
        // week grid's first cell then turns app_yellow with the chosen day.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(chosen, day(days, 0).getCurrentTextColor());
        assertNotEquals(chosen, day(days, 3).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.app_yellow), day(weeks, 0).getCurrentTextColor());
        RecyclerView list = rows(activity, 0);
        assertEquals(Arrays.asList("迷雾之城", "星际边境", "急诊夜班"), titles(list));

        // The third row opens the detail with its vid, its title and type 1.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v7", next.getStringExtra("vid"));
        assertEquals("急诊夜班", next.getStringExtra("title"));
        assertEquals(1, next.getIntExtra("type", -1));

        // A swipe chooses its day too, so the day left before can be tapped again.
        pager.setCurrentItem(5);
        // After a swipe to page 5 the date grid marks cell 5. Tapping cell 0 must then move the
        // pager again, which shows the grid's selection follows swipes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chosen, day(days, 5).getCurrentTextColor());
        days.performItemClick(days.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    /** Following needs a login: logged out, the button opens login and stays as it was. */
    @Test
    public void followWhileLoggedOutOpensLogin() {
        ScheduleActivity activity = start();
        RecyclerView list = rows(activity, 3);
        // The first row's follow button on today's page. Logged out, a tap starts LoginActivity
        // and the button text stays the same.
        TextView follow = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_chasing_drama);
        assertEquals("追剧", follow.getText().toString());
        follow.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("追剧", follow.getText().toString());
    }
}
