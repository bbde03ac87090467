/*
 * Seeds three play records, two for the stored user u1 and one for u2, then drives
 * PlayRecordActivity. It checks that only u1's rows appear, ordered by the records' last
 * constructor argument with the larger first. It also checks that a row opens VideoDetailActivity,
 * and that edit mode's select-all plus a confirmed delete removes u1's records while u2's remain.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.db.DBUtils;
import com.evrovex.ustv.db.table.PlayRecordTable;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The watch history (PlayRecordActivity) from the database, newest first; edit, select all and delete.
 */
@RunWith(ServerTestRunner.class)
public class PlayRecordActivityTest {

    @After
    public void tearDown() {
        // Runs ButterKnife's re-enable of taps even when a test stops early.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsHistoryNewestFirstAndDeletesSelection() {
        // The activity lists records for the id stored under user_id, so u2's record must not
        // appear.
        SPUtils.put("user_id", "u1");
        DBUtils.createOrUpdatePlayRecord(new PlayRecordTable("u1", "v1", "迷雾之城", "1", "", 65000, 1));
        DBUtils.createOrUpdatePlayRecord(new PlayRecordTable("u1", "v2", "星际边境", "2", "", 5000, 2));
        DBUtils.createOrUpdatePlayRecord(new PlayRecordTable("u2", "v3", "法庭风云", "1", "", 0, 3));

        PlayRecordActivity activity = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Rows load asynchronously; exactly two children means only u1's records were bound.
        Await.until(() -> list.getChildCount() == 2);
        assertEquals("星际边境", rowTitle(list, 0));
        assertEquals("迷雾之城", rowTitle(list, 1));

        list.getChildAt(1).findViewById(R.id.ll_item).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("v1", detail.getStringExtra("vid"));
        // A history row opens the detail with its video id and type 6.
        assertEquals(6, detail.getIntExtra("type", 0));

        TextView edit = activity.findViewById(R.id.mTitleRightTV);
        // Delete is tapped before edit mode to show it does nothing then. After the title's edit
        // button the bottom bar appears, and deleting with nothing selected gives the
        // please-select toast.
        click(activity.findViewById(R.id.mDeleteTV));
        click(edit);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mBottomLL).getVisibility());
        click(activity.findViewById(R.id.mDeleteTV));
        assertEquals("请先选择", ShadowToast.getTextOfLatestToast());

        // After select all, delete and confirm, the list hides, the empty layout shows, and u1's
        // rows leave the database while u2's stays. The edit button and bottom bar also hide,
        // since nothing is left to edit.
        click(activity.findViewById(R.id.mCheckAllTV));
        click(activity.findViewById(R.id.mDeleteTV));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Await.until(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mEmptyLayout).getVisibility());
        assertEquals(0, DBUtils.queryAllPlayRecord("u1").size());
        assertEquals(1, DBUtils.queryAllPlayRecord("u2").size());
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mBottomLL).getVisibility());
    }

    /**
     * Title text of the i-th child currently in the list.
     */
    private static String rowTitle(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }
}
