/*
 * Posts comments for a freshly registered user on the test server, then opens the third indicator
 * tab of the 我的 tab and checks the list, the tap target, and edit-mode selection and deletion. The
 * deletion is checked both on screen and through my_comm_list.do. It also logs out from
 * PersonalCenterActivity while edit mode is on, and checks that the page leaves edit mode and
 * offers login. The last test destroys MainActivity between the delete confirmation and the
 * server's answer, and expects no toast afterwards.
 */
package com.evrovex.ustv.fragment;

import static com.evrovex.ustv.TestServer.assertNoToastFor;
import static com.evrovex.ustv.TestServer.click;
import static com.evrovex.ustv.TestServer.post;
import static com.evrovex.ustv.TestServer.registerAndLogIn;
import static com.evrovex.ustv.TestServer.skipDailyTip;
import static com.evrovex.ustv.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.ArticleDetailActivity;
import com.evrovex.ustv.activity.MainActivity;
import com.evrovex.ustv.activity.PersonalCenterActivity;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 评论 page of the 我的 tab (CommentFragment): my comments, newest first; a tap opens what was commented
 * on; the edit icon, select all, unselect and delete (del_comm.do); logged out, also from edit mode, it offers login.
 */
@RunWith(ServerTestRunner.class)
public class CommentFragmentTest {

    @Test
    public void listsMyCommentsAndDeletesTheSelected() throws Exception {
        String uid = registerAndLogIn();
        // The first comment is on drama v2 (type tv), the second on article a4 (type art). Newest
        // first puts the article comment at position 0.
        post("community/add_comm.do", uid, "type=tv&code=v2&content=" + URLEncoder.encode("边境好看", "UTF-8"));
        post("community/add_comm.do", uid, "type=art&code=a4&content=" + URLEncoder.encode("更新真快", "UTF-8"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openPage(main);
        RecyclerView list = page.findViewById(R.id.mRecyclerView);
        Await.until(() -> list.getChildCount() == 2);
        assertEquals("更新真快", text(list.getChildAt(0), R.id.tv_content));
        // The row shows the title of the commented item, taken from the server's data for a4.
        assertEquals("本周更新速递", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("边境好看", text(list.getChildAt(1), R.id.tv_content));

        list.getChildAt(0).findViewById(R.id.ll_item).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        // An article comment opens ArticleDetailActivity with the article code as aid.
        assertEquals("a4", article.getStringExtra("aid"));

        // The edit toggle lives in MyFragment's header (tag tab3), not in the comment page.
        main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.mEditRL).performClick();
        Await.until(() -> page.findViewById(R.id.mBottomRL).getVisibility() == View.VISIBLE);
        TextView checkAll = page.findViewById(R.id.mCheckAllTV);
        checkAll.performClick();
        // Select all flips the label to 取消全选. The tap on row 0 below then unselects that row
        // instead of opening it, and the label goes back to 全选. So only 边境好看 stays selected and
        // gets deleted.
        assertEquals("取消全选", checkAll.getText().toString());
        list.getChildAt(0).findViewById(R.id.ll_item).performClick();
        Await.until(() -> "全选".equals(checkAll.getText().toString()));
        page.findViewById(R.id.mDeleteTV).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        // The 删除成功 toast appears only after the server answers; the list then drops to the
        // remaining comment.
        Await.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        Await.until(() -> list.getChildCount() == 1);
        assertEquals("更新真快", text(list.getChildAt(0), R.id.tv_content));
        // Reads the server's own list to confirm that the deletion reached del_comm.do and was not
        // only removed from the screen.
        JSONArray left = new JSONObject(post("community/my_comm_list.do", uid, "page=1&count=10")).getJSONArray("commList");
        assertEquals(1, left.length());
        assertEquals("更新真快", left.getJSONObject(0).getString("content"));

        // Logged out from the personal centre while editing: edit mode ends and the page offers login.
        assertEquals(View.VISIBLE, page.findViewById(R.id.mBottomRL).getVisibility());
        // A separate activity performs the logout; the comment page, still in edit mode, must
        // react to it.
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        click(centre.findViewById(R.id.mExitLoginTV));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Await.until(() -> page.findViewById(R.id.mBottomRL).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mEmptyLayout).getVisibility());
    }

    @Test
    public void loggedOutOffersLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = openPage(main).findViewById(R.id.mEmptyLayout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeleteAnsweredAfterLeavingIsDropped() throws Exception {
        post("community/add_comm.do", registerAndLogIn(), "type=tv&code=v2&content=" + URLEncoder.encode("边境好看", "UTF-8"));
        // The controller is kept so the activity's lifecycle can be ended while the delete request
        // is still pending.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View page = openPage(controller.get());
        Await.until(() -> ((RecyclerView) page.findViewById(R.id.mRecyclerView)).getChildCount() == 1);
        controller.get().getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.mEditRL).performClick();
        Await.until(() -> page.findViewById(R.id.mBottomRL).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.mCheckAllTV).performClick();
        page.findViewById(R.id.mDeleteTV).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The user leaves before the answer.
        controller.pause().stop().destroy();
        // Nothing may toast within 2000 ms, so the answer that arrives after destroy shows no
        // 删除成功.
        assertNoToastFor(2000);
    }

    /** Opens the 我的 tab, then its 评论 tab. */
    private static View openPage(MainActivity main) {
        // The daily tip is skipped before switching tabs.
        skipDailyTip(main);
        main.findViewById(R.id.main_tab_my).performClick();
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("tab3");
        Await.until(my::isVisible);
        LinearLayout tabs = ((ScrollIndicatorView) my.getView().findViewById(R.id.mScrollIndicatorView)).getTabLayout();
        // Child 2 of the indicator's tab layout is the 评论 tab.
        tabs.getChildAt(2).performClick();
        for (Fragment f : my.getChildFragmentManager().getFragments()) {
            if (f instanceof CommentFragment) {
                // Waits for the comment fragment to become visible before returning its view.
                Await.until(f::isVisible);
                return f.getView();
            }
        }
        throw new AssertionError("no CommentFragment");
    }
}
