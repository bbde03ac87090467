/*
 * Opens MainActivity on a 1200dp-tall screen so that all grid items the tests read have bound view
 * holders. It takes RecommendFragment's third child fragment as the 经典 page. Filter titles are
 * addressed by row and index, and the grid's adapter position 0 is a header, so every item count
 * is the number of dramas plus one. The second test sets the private page size to 2 by reflection,
 * so a filtered result spans two pages and the load-more path runs.
 */
package com.evrovex.ustv.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 经典 tab of Recommend shows filter rows over the classics; a chosen title in each row narrows the grid
 * (the rows' choices add up) and stays on the pages loaded after, and a drama opens with type 2.
 */
@RunWith(ServerTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ClassicalFragmentTest {

    private static ClassicalFragment classical(MainActivity main) {
        RecommendFragment recommend = (RecommendFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // Waits until all three child fragments exist; index 2 is ClassicalFragment.
        Await.until(() -> recommend.getChildFragmentManager().getFragments().size() == 3);
        return (ClassicalFragment) recommend.getChildFragmentManager().getFragments().get(2);
    }

    /** The dramas' titles, after the header row. */
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the header. findViewHolderForAdapterPosition returns null for
        // positions that are not laid out, so every drama must be on screen.
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name))
                    .getText().toString());
        }
        return titles;
    }

    private static TextView title(ListView filters, int row, int index) {
        // index picks a child of the row's ll_classical_titles container; index 0 is the title
        // chosen by default.
        return (TextView) ((ViewGroup) filters.getChildAt(row).findViewById(R.id.ll_classical_titles)).getChildAt(index);
    }

    @Test
    public void filtersNarrowTheGridAndADramaOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClassicalFragment classical = classical(main);
        RecyclerView grid = classical.getView().findViewById(R.id.mRecyclerView);
        ListView filters = classical.getView().findViewById(R.id.category_header_list);
        // 9 means the header plus eight dramas; 3 is the 地区, 类型 and 年代 rows.
        Await.until(() -> grid.getAdapter().getItemCount() == 9 && filters.getChildCount() == 3);
        assertEquals("地区", ((TextView) filters.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("年代", ((TextView) filters.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2018", title(filters, 2, 2).getText().toString());
        int chosen = main.getResources().getColor(R.color.app_yellow);
        // Before any tap, the first title of each row carries the chosen colour.
        assertEquals(chosen, title(filters, 2, 0).getCurrentTextColor());
        assertEquals("8.6分", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_score)).getText().toString());

        title(filters, 2, 2).performClick();
        // 2018 leaves two dramas, so the count becomes 3 with the header.
        Await.until(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("迷雾之城", "深海救援"), titles(grid));
        assertEquals(chosen, title(filters, 2, 2).getCurrentTextColor());
        // The previous choice in the same row goes back to item_title2_color, so only one title
        // per row shows as chosen.
        assertEquals(main.getResources().getColor(R.color.item_title2_color), title(filters, 2, 0).getCurrentTextColor());

        // 类型 悬疑 on top of 2018.
        assertEquals("悬疑", title(filters, 1, 2).getText().toString());
        // 悬疑 in row 1 combines with 2018 in row 2, leaving one drama and a count of 2.
        title(filters, 1, 2).performClick();
        Await.until(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("迷雾之城"), titles(grid));

        // Drains the activities started so far, so the next one read is the one from the grid tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the daily tip opened by the home screen
        }
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v1", next.getStringExtra("vid"));
        assertEquals("迷雾之城", next.getStringExtra("title"));
        assertEquals(2, next.getIntExtra("type", -1));

    }

    @Test
    public void loadMoreKeepsTheChosenFilter() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClassicalFragment classical = classical(main);
        RecyclerView grid = classical.getView().findViewById(R.id.mRecyclerView);
        ListView filters = classical.getView().findViewById(R.id.category_header_list);
        Await.until(() -> grid.getAdapter().getItemCount() == 9 && filters.getChildCount() == 3);
        // The seed holds three British dramas, so pages of two make 英国 page.
        Field pageSize = ClassicalFragment.class.getDeclaredField("mPageSize");
        pageSize.setAccessible(true);
        // With mPageSize at 2, 英国 matches three dramas: the first page shows two (count 3 with the
        // header), and the load-more call adds the third (count 4).
        pageSize.setInt(classical, 2);

        assertEquals("英国", title(filters, 0, 2).getText().toString());
        title(filters, 0, 2).performClick();
        Await.until(() -> grid.getAdapter().getItemCount() == 3);
        // Calling onScrollStateChanged with IDLE directly triggers the grid's load-more without
        // scrolling it.
        grid.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Await.until(() -> grid.getAdapter().getItemCount() == 4);
        // The two first-page dramas are followed by the one from the second page, in order.
        assertEquals(Arrays.asList("逃离荒岛", "深海救援", "厨房战争"), titles(grid));
    }
}
