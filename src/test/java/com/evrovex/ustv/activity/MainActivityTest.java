/*
 * Checks MainActivity's four tabs and the two pop-ups it fetches on start, the daily tip and the
 * notice, against the test server's data. The tip arrives as an intent for HomeTipsDialogActivity,
 * which the tests then build themselves; tips builds the same activity from hand-made beans to
 * cover each click type and the close flag. The notice is a dialog picked out of Robolectric's
 * shown dialogs by its close view. tap and awaitStarted cope with clicks disabled after a tap and
 * with other activities MainActivity starts along the way.
 */
package com.evrovex.ustv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.fragment.DramaticCriticismFragment;
import com.evrovex.ustv.fragment.MyFragment;
import com.evrovex.ustv.fragment.RecommendFragment;
import com.evrovex.ustv.fragment.StarFragment;
import com.evrovex.ustv.network.entity.DaySignEntity;
import com.evrovex.ustv.network.entity.NoticeEntity;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.ConstantsValue;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.widget.dialog.HomeNoticeDialog;
import com.evrovex.ustv.widget.dialog.StartUpAdDialog;
import com.evrovex.ustv.widget.webview.WebViewActivity;
import com.evrovex.ustv.widget.webview.WebViewNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tabs; the daily tip (VideoService.daySign → HomeTipsDialogActivity); the notice
 * (getNotice → HomeNoticeDialog). Ads are off (the seed), so no start-up ad (see StartWithAdsTest).
 */
@RunWith(ServerTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsShowTheirPagesAndNoStartUpAdWhileAdsAreOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabs[j] and pages[j] share an index, and page j is looked up under the tag "tab" + j.
        int[] tabs = {R.id.main_tab_recommend, R.id.main_tab_criticism, R.id.main_tab_star, R.id.main_tab_my};
        Class<?>[] pages = {RecommendFragment.class, DramaticCriticismFragment.class, StarFragment.class, MyFragment.class};
        // Each pass clicks tab i and checks all four: each fragment exists, only tab i's is
        // visible, and only its label uses app_yellow.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            // Fragment transactions commit asynchronously, so the looper runs before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < tabs.length; j++) {
                Fragment page = main.getSupportFragmentManager().findFragmentByTag("tab" + j);
                assertTrue(pages[j].isInstance(page));
                assertEquals(i == j, page.isVisible());
                assertEquals(main.getResources().getColor(i == j ? R.color.app_yellow : R.color.item_title2_color),
                        ((TextView) main.findViewById(tabs[j])).getCurrentTextColor());
            }
        }
        // No start-up ad dialog may have been shown at any point.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof StartUpAdDialog);
        }
    }

    @Test
    public void dailyTipFromTheServerOpensItsDramaOnTap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity may start other activities first; awaitStarted skips them.
        Intent tip = awaitStarted(main, HomeTipsDialogActivity.class);
        DaySignEntity.DaySignBean sign = (DaySignEntity.DaySignBean) tip.getSerializableExtra("day_sign");
        assertEquals("v1", sign.vid);

        HomeTipsDialogActivity tips = Robolectric.buildActivity(HomeTipsDialogActivity.class, tip).setup().get();
        // The server's tip shows its close icon, unlike the forced-upgrade tip below.
        assertEquals(View.VISIBLE, tips.findViewById(R.id.mCloseIV).getVisibility());
        // Tapping the image opens VideoDetailActivity for the tip's vid and finishes the tip.
        tap(tips.findViewById(R.id.mImg));
        Intent detail = shadowOf(tips).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("v1", detail.getStringExtra("vid"));
        assertTrue(tips.isFinishing());
    }

    @Test
    public void dailyTipOpensPagesByClickTypeAndClosesUnlessAnUpgradeIsForced() {
        String url = ServerTestRunner.SERVER.baseUrl() + "img/day_sign.png";
        // Click type 3 opens WebViewActivity with the URL and keeps the tip open until its close
        // icon is tapped.
        HomeTipsDialogActivity h5 = tips(3, url, 1);
        tap(h5.findViewById(R.id.mImg));
        Intent page = shadowOf(h5).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("h5_url"));
        assertFalse(h5.isFinishing());
        tap(h5.findViewById(R.id.mCloseIV));
        assertTrue(h5.isFinishing());

        // Click type 4 hands the URL to an ACTION_VIEW intent instead of an app screen.
        HomeTipsDialogActivity browser = tips(4, url, 1);
        tap(browser.findViewById(R.id.mImg));
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // close 2 hides the close icon, and finish() is refused with a toast, so isFinishing stays
        // false.
        HomeTipsDialogActivity upgrade = tips(4, url, 2);
        assertEquals(View.GONE, upgrade.findViewById(R.id.mCloseIV).getVisibility());
        upgrade.finish();
        assertFalse(upgrade.isFinishing());
        assertEquals("您必须升级后才能继续使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeFromTheServerIsCountedAndOnlyItsCloseDismissesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notice comes from a server call, so the test polls for it.
        Await.until(() -> notice() != null);
        Dialog notice = notice();
        // Showing the notice once sets the IS_SHOW_HOME_NOTICE count to 1.
        assertEquals(1, SPUtils.getInt(ConstantsValue.IS_SHOW_HOME_NOTICE, 0));
        // Back does not dismiss the notice; only its close view does.
        notice.onBackPressed();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.notice_close).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void noticeTapActsByClickTypeAndHidesCloseWhenNotClosable() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoticeEntity.NoticeBean bean = new NoticeEntity.NoticeBean();
        bean.clickType = 3;
        bean.isClose = 0;
        bean.clickUrl = ServerTestRunner.SERVER.baseUrl() + "img/notice.png";
        // Reset so getLatestDialog returns the dialog the constructor shows and not MainActivity's
        // own notice.
        ShadowDialog.reset();
        new HomeNoticeDialog(main, bean);
        Dialog notice = ShadowDialog.getLatestDialog();
        // isClose 0 hides the close view.
        assertEquals(View.GONE, notice.findViewById(R.id.notice_close).getVisibility());
        // Tapping the background dismisses the notice and, for click type 3, starts
        // WebViewNewActivity with clickUrl; that start is awaited.
        notice.findViewById(R.id.notice_bg).performClick();
        assertFalse(notice.isShowing());
        Intent page = awaitStarted(main, WebViewNewActivity.class);
        assertEquals(bean.clickUrl, page.getStringExtra("h5_url"));
    }

    /** A tap, then the main looper runs: ButterKnife's click debouncing turns clicks on again from there. */
    private static void tap(View view) {
        // performClick returns true only when a click listener ran.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notice dialog among those shown (the one holding the notice's close icon). */
    private static Dialog notice() {
        // Returns the first shown dialog holding notice_close, or null while none is shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.notice_close) != null) {
                return d;
            }
        }
        return null;
    }

    private static HomeTipsDialogActivity tips(int clickType, String url, int close) {
        // Fills the fields the tip screen reads; img and clickUrl both take url.
        DaySignEntity.DaySignBean sign = new DaySignEntity.DaySignBean();
        sign.clickType = clickType;
        sign.clickUrl = url;
        sign.img = url;
        sign.close = close;
        Intent intent = new Intent().putExtra("day_sign", sign);
        return Robolectric.buildActivity(HomeTipsDialogActivity.class, intent).setup().get();
    }

    /** Waits until the activity has started one of cls; the other starts are dropped. */
    private static Intent awaitStarted(Activity from, Class<?> cls) {
        // Each poll drains every started activity intent and keeps those whose component is cls;
        // implicit intents with no component are skipped, and all non-matching intents are
        // consumed.
        List<Intent> found = new ArrayList<>();
        Await.until(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found.add(i);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }
}
