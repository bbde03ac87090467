package com.evrovex.ustv.activity;

import static com.evrovex.ustv.server.ServerTestRunner.SERVER;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.network.entity.LoginEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.UserUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * J40: my article list (MyArticleListActivity), the articles I keep, newest first; a tap opens the article (J33).
 */
@RunWith(ServerTestRunner.class)
public class MyArticleListActivityTest {

    @Test
    public void listsMyArticlesAndOpensOne() throws Exception {
        String uid = login();
        post("community/art_fav.do", uid, "aid=a2&sts=1");
        post("community/art_fav.do", uid, "aid=a3&sts=1");

        MyArticleListActivity activity = Robolectric.buildActivity(MyArticleListActivity.class).setup().get();
        assertEquals("我的文章", ((TextView) activity.findViewById(R.id.mTitleTV)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        Await.until(() -> list.getChildCount() == 2);
        assertEquals("律政剧入坑指南", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("科幻剧为什么越来越好看", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        list.getChildAt(1).findViewById(R.id.ll_item).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a2", article.getStringExtra("aid"));
    }

    /** Registers a new user (SMS code from the server's log) and stores it as the app does after login. */
    private static String login() throws Exception {
        String mobile = "172" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        post("memcenter/valid_msg.do", "", "tp=c&mobile=" + mobile);
        JSONObject mem = new JSONObject(post("memcenter/mobile_register.do", "",
                "psw=x&mobile=" + mobile + "&valid=" + SERVER.lastCode(mobile))).getJSONObject("mem");
        LoginEntity.DataBean user = new LoginEntity.DataBean();
        user.userId = mem.getString("userId");
        user.userName = mem.getString("userName");
        UserUtils.saveUser(user);
        return user.userId;
    }

    /** A form POST to the server as user uid; returns the answer's data. */
    private static String post(String path, String uid, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Uid", uid);
        c.getOutputStream().write(form.getBytes(UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8)).getString("data");
        }
    }
}
