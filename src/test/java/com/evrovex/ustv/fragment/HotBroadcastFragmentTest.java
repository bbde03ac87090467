/*
 * Builds MainActivity, waits for RecommendFragment ("tab0") to hold three child pages and works
 * the first one, the hot grid. It checks the grid's cells, the flag stored from the answer's kv, a
 * pull to refresh that replaces the rows instead of adding to them, and the intent a tapped cell
 * starts. A second test runs the same screen under a German default locale and still expects the
 * score with a dot. A third parses a small JSON answer with Gson and writes it through
 * ObjectOutputStream.
 */
package com.evrovex.ustv.fragment;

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
import com.evrovex.ustv.network.entity.HotBroadcastEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/** The Hot tab (first tab of Recommend, on the home screen) shows the hot dramas; a tap opens one with type 0. */
@RunWith(ServerTestRunner.class)
public class HotBroadcastFragmentTest {

    /**
     * Reads the text of a view inside the item at an adapter position;
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, and the
     * test then fails.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsHotDramasAndOpensTheTappedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecommendFragment recommend = (RecommendFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // Until all three child pages exist, index 0 is not yet known to be the hot page.
        Await.until(() -> recommend.getChildFragmentManager().getFragments().size() == 3);
        HotBroadcastFragment hot = (HotBroadcastFragment) recommend.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = hot.getView().findViewById(R.id.mRecyclerView);
        // The wait ends when the adapter holds all eight dramas returned by the server.
        Await.until(() -> list.getAdapter().getItemCount() == 8);
        // The empty placeholder is hidden once rows are present.
        assertEquals(View.GONE, hot.getView().findViewById(R.id.mEmptyLayout).getVisibility());
        assertEquals("迷雾之城", text(list, 0, R.id.tv_name));
        assertEquals("8.6分", text(list, 0, R.id.tv_grade));
        assertEquals("更新至4集", text(list, 0, R.id.tv_update_msg));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_update)
                .getVisibility());
        assertEquals("星际边境", text(list, 1, R.id.tv_name));
        // The list's kv switches playing on for the detail screen.
        assertEquals(1, SPUtils.getInt("switch_status", 0));

        // Pull to refresh loads page 1 again in place of the rows shown.
        boolean[] reloaded = {false};
        // onChanged marks a whole-set change, which a refresh is expected to cause; the
        // one-element array lets the anonymous class set a flag the lambda below reads.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        ((LRecyclerView) list).refresh();
        Await.until(() -> reloaded[0]);
        // Still eight after the refresh, so page 1 replaced the rows instead of being appended.
        assertEquals(8, list.getAdapter().getItemCount());

        // Clears earlier intents so the next one read is the tap's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the daily tip opened by the home screen
        }
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v2", next.getStringExtra("vid"));
        assertEquals("星际边境", next.getStringExtra("title"));
        // The default of -1 makes a missing type extra fail instead of matching 0.
        assertEquals(0, next.getIntExtra("type", -1));
    }

    @Test
    public void aCommaDecimalLocaleShowsTheScore() {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as the decimal separator, so a score formatted with the
        // default locale would not read 8.6.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecommendFragment recommend = (RecommendFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
            Await.until(() -> recommend.getChildFragmentManager().getFragments().size() == 3);
            RecyclerView list = recommend.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.mRecyclerView);
            Await.until(() -> list.getAdapter().getItemCount() == 8);
            assertEquals("8.6分", text(list, 0, R.id.tv_grade));
        } finally {
            // Restored in finally so later tests run under the original locale even if an
            // assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aParsedAnswerWithItsKvSerializes() throws Exception {
        HotBroadcastEntity entity = new Gson().fromJson(
                "{\"busCode\":\"0\",\"kv\":{\"isPlay\":true},\"videoList\":[{\"vid\":\"v1\"}]}", HotBroadcastEntity.class);
        // Gson fills the nested kv object; writeObject throws NotSerializableException if the
        // entity or any object it reaches cannot be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(entity);
    }
}
