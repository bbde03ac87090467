/*
 * Logs a new user in on the test server, favourites two articles through the server API, then
 * checks MyArticleListActivity shows them newest first and opens the tapped one.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.post;
import static com.evrovex.ustv.TestServer.registerAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * My article list (MyArticleListActivity), the articles I keep, newest first; a tap opens the article.
 */
@RunWith(ServerTestRunner.class)
public class MyArticleListActivityTest {

    @Test
    public void listsMyArticlesAndOpensOne() throws Exception {
        String uid = registerAndLogIn();
        // Favouriting a2 before a3 means a3 is row 0 and a2 is row 1 in a newest-first list.
        post("community/art_fav.do", uid, "aid=a2&sts=1");
        post("community/art_fav.do", uid, "aid=a3&sts=1");

        MyArticleListActivity activity = Robolectric.buildActivity(MyArticleListActivity.class).setup().get();
        assertEquals("我的文章", ((TextView) activity.findViewById(R.id.mTitleTV)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Rows are bound only after the server answers, so the test polls for both.
        Await.until(() -> list.getChildCount() == 2);
        assertEquals("律政剧入坑指南", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("科幻剧为什么越来越好看", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // Row 1's ll_item opens ArticleDetailActivity with that row's aid, a2.
        list.getChildAt(1).findViewById(R.id.ll_item).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a2", article.getStringExtra("aid"));
    }
}
