/*
 * Tests the star tab of the home screen against the test server. Each test builds MainActivity,
 * selects the tab through star, and waits for the RecyclerView to hold a header row plus three
 * dramas before reading rows through text, which takes them from bound view holders. One test
 * opens a drama and checks the detail intent; the other triggers a load of the next page with the
 * server down and checks that the rows already shown stay on screen.
 */
package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.TestServer.withServerDown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen's star tab shows the week's star over the star's dramas (score when rated, else the update
 * tip); a tap opens one with type 3.
 */
@RunWith(ServerTestRunner.class)
public class StarFragmentTest {

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound holder, so callers
     * read only rows already waited for.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The 大牌 tab, picked by the user; returns the fragment. */
    private static StarFragment star(MainActivity main) {
        // Selects the tab by clicking its button, as a user would, then waits until the fragment
        // tagged "tab2" is visible.
        main.findViewById(R.id.main_tab_star).performClick();
        StarFragment star = (StarFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
        Await.until(() -> star.isVisible());
        return star;
    }

    @Test
    public void weeklyStarShowsTheStarsDramasAndOneOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StarFragment star = star(main);
        RecyclerView list = star.getView().findViewById(R.id.mRecyclerView);
        // The header row, then three dramas.
        Await.until(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("本周明星: 马克·霍尔",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals("深海救援", text(list, 1, R.id.tv_name));
        assertEquals("更新至4集", text(list, 1, R.id.tv_update_msg));
        // The first drama has no rating, so its score view is empty while its update tip is shown;
        // the third drama is rated and shows its score.
        assertEquals("", text(list, 1, R.id.tv_score));
        assertEquals("厨房战争", text(list, 2, R.id.tv_name));
        assertEquals("迷雾之城", text(list, 3, R.id.tv_name));
        assertEquals("8.6分", text(list, 3, R.id.tv_score));

        // Drains every intent started so far, so the next one read can only come from the row tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the daily tip opened by the home screen
        }
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v4", next.getStringExtra("vid"));
        assertEquals("深海救援", next.getStringExtra("title"));
        // Dramas opened from this tab carry type 3 to the detail screen.
        assertEquals(3, next.getIntExtra("type", -1));
    }

    @Test
    public void aFailedLoadMoreKeepsTheListShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StarFragment star = star(main);
        RecyclerView list = star.getView().findViewById(R.id.mRecyclerView);
        Await.until(() -> list.getAdapter().getItemCount() == 4);
        withServerDown(() -> {
            // Calls the list's private load-more listener through reflection to request the next
            // page while the server is down, then waits for the network error toast.
            ReflectionHelpers.<OnLoadMoreListener>getField(list, "mLoadMoreListener").onLoadMore();
            Await.until(() -> main.getString(R.string.net_useless).equals(ShadowToast.getTextOfLatestToast()));
        });
        // The failure leaves the empty layout hidden and the four rows in place.
        assertEquals(View.GONE, star.getView().findViewById(R.id.mEmptyLayout).getVisibility());
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
