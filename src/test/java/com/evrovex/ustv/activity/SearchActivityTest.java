/*
 * Tests SearchActivity against the test server. The screen shows a scroll view of hot words and
 * history chips, which a results list replaces. text waits for a list row to be bound before
 * reading it, and chip builds a history cell from the grid's adapter. History lives in SPUtils
 * under search_record as words joined by commas, oldest first, and the grid shows it newest first.
 */
package com.evrovex.ustv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Search from the Recommend header: hot words, history (SP search_record, newest last, max 10, cleared after a
 * confirm), results, and a result opens the drama's detail with type 4.
 */
@RunWith(ServerTestRunner.class)
public class SearchActivityTest {

    private SearchActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Waits for the row to have a view holder, since binding can follow an asynchronous load, then
     * reads one TextView.
     */
    private static String text(RecyclerView list, int position, int id) {
        Await.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a fresh view at the position instead of reading the grid's children,
     * which may not be laid out.
     */
    private static String chip(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_search_record))
                .getText().toString();
    }

    @Test
    public void hotWordFindsTheDramaAndItsRowOpensTheDetail() {
        SearchActivity activity = start();
        RecyclerView hot = activity.findViewById(R.id.mSearchRecyclerView);
        View scroll = activity.findViewById(R.id.mScrollView);
        // The hot words (after the "热门搜索" header) are what the screen shows, not an empty-state cover.
        Await.until(() -> hot.getAdapter() != null && hot.getAdapter().getItemCount() == 7);
        assertEquals("迷雾之城", text(hot, 1, R.id.tv_title));
        assertEquals("1", text(hot, 1, R.id.tv_number));
        // Siblings of the scroll view draw in child order, so the last visible one is on top; it
        // must be the scroll view itself.
        ViewGroup frame = (ViewGroup) scroll.getParent();
        View top = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                top = frame.getChildAt(i);
            }
        }
        assertEquals(scroll, top);

        // Tapping a hot word searches it: the results show, the words hide, the search button
        // switches to cancel, and the word is recorded.
        hot.findViewHolderForAdapterPosition(1).itemView.performClick();
        RecyclerView results = activity.findViewById(R.id.mDataRecyclerView);
        Await.until(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, scroll.getVisibility());
        assertEquals("迷雾之城", text(results, 0, R.id.tv_title));
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("取消", ((TextView) activity.findViewById(R.id.mSearchTV)).getText().toString());
        assertEquals("迷雾之城", SPUtils.getString("search_record", ""));

        // A result opens the detail with its vid, its title and type 4.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v1", next.getStringExtra("vid"));
        assertEquals("迷雾之城", next.getStringExtra("title"));
        assertEquals(4, next.getIntExtra("type", -1));

        // Cancel goes back to the words.
        activity.findViewById(R.id.mSearchTV).performClick();
        // Cancel shows the words again and empties the box.
        assertEquals(View.VISIBLE, scroll.getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.mSearchET)).getText().toString());
    }

    @Test
    public void historyKeepsTenNewestLastAndClearsAfterConfirm() {
        // Ten stored words, k0 to k9, each followed by a comma, fill history to its limit.
        StringBuilder stored = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            stored.append("k").append(i).append(',');
        }
        SPUtils.put("search_record", stored.toString());
        SearchActivity activity = start();
        GridView grid = activity.findViewById(R.id.mGridViewSearchRecord);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mSearchRecordLL).getVisibility());
        assertEquals(10, grid.getAdapter().getCount());
        // The grid shows the newest word first, so k9 is chip 0.
        assertEquals("k9", chip(grid, 0));

        // Typed with spaces, sent by the keyboard's search key: an alias finds the drama.
        EditText input = activity.findViewById(R.id.mSearchET);
        // Robolectric keeps the focused view apart from the view tree.
        shadowOf(activity).setCurrentFocus(input);
        // The surrounding spaces are trimmed, and the keyboard's search action starts a search as
        // the button does.
        input.setText(" 雾城 ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.mDataRecyclerView);
        Await.until(() -> results.getVisibility() == View.VISIBLE);
        assertEquals("迷雾之城", text(results, 0, R.id.tv_title));
        // The eleventh word drops the oldest, k0, and is appended at the end, so history stays at
        // ten with 雾城 as chip 0.
        assertEquals("k1,k2,k3,k4,k5,k6,k7,k8,k9,雾城,", SPUtils.getString("search_record", ""));
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("雾城", chip(grid, 0));

        // A history chip searches again and moves to the newest end.
        assertEquals("k6", chip(grid, 4));
        // After 雾城 the chips read 雾城, k9, k8, k7, k6, so chip 4 is k6. Searching it moves it from
        // the middle of the stored list to the end.
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.tv_search_record).performClick();
        Await.until(() -> SPUtils.getString("search_record", "").endsWith(",k6,"));
        assertEquals("k6", chip(grid, 0));

        // Clearing asks first. Confirming leaves search_record present but empty (the "x" default
        // would show if the key were gone), hides the history block and closes the dialog.
        activity.findViewById(R.id.mClearTV).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定清空搜索记录吗？", ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertEquals("", SPUtils.getString("search_record", "x"));
        assertEquals(View.GONE, activity.findViewById(R.id.mSearchRecordLL).getVisibility());
        assertFalse(confirm.isShowing());
    }

    /** A blank keyword is neither sent nor recorded; a keyword that finds nothing keeps the words and says so. */
    @Test
    public void blankKeywordIsIgnoredAndNoMatchIsSaid() {
        SearchActivity activity = start();
        EditText input = activity.findViewById(R.id.mSearchET);
        // A box holding only spaces: after idling no dialog has appeared and nothing is recorded.
        input.setText("   ");
        activity.findViewById(R.id.mSearchTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", SPUtils.getString("search_record", ""));

        // A keyword with no match gives the not-found toast and leaves the words and the search
        // button as they were. It is still recorded at the start of the empty history.
        input.setText("没有这部剧");
        activity.findViewById(R.id.mSearchTV).performClick();
        Await.until(() -> "没有搜到相关内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mScrollView).getVisibility());
        assertEquals("搜索", ((TextView) activity.findViewById(R.id.mSearchTV)).getText().toString());
        assertTrue(SPUtils.getString("search_record", "").startsWith("没有这部剧"));
    }
}
