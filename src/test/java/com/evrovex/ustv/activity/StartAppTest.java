package com.evrovex.ustv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.fragment.HotBroadcastFragment;
import com.evrovex.ustv.fragment.RecommendFragment;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command (README "Start"): the program from its launcher activity. UstvApplication, then
 * WelcomeActivity, GuideActivity on a first run, MainActivity with the Recommend tab's hot list from the server;
 * a PNG of each screen goes to screens/ in the build folder (target/screens/welcome.png, guide.png, main.png).
 */
@RunWith(ServerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void firstRunGoesFromTheLauncherThroughTheGuideToTheHotList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(welcome instanceof WelcomeActivity);
        assertEquals("1.0.0", ((TextView) welcome.findViewById(R.id.version)).getText().toString());
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(welcome).getLastRequestedPermission().requestedPermissions));
        shadowOf(welcome).getNextStartedActivity(); // the permission request itself

        // Ads are off in the seed: home after the 2 s delay, the guide since no version was stored yet.
        Intent toGuide = afterTheDelay(welcome);
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        screenshot(welcome, "welcome");

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        assertNull(openButton(guide));
        ((ViewPager) guide.findViewById(R.id.mViewPager)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(guide, "guide");
        openButton(guide).performClick();
        assertEquals(SystemUtils.getVersionCode(), SPUtils.getInt("version_code", 0));
        Intent toMain = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Fragment recommend = main.getSupportFragmentManager().findFragmentByTag("tab0");
        assertTrue(recommend instanceof RecommendFragment && recommend.isVisible());
        Await.until(() -> hotList(recommend) != null && hotList(recommend).getChildCount() >= 8);
        // The server's hottest drama comes first.
        assertEquals("迷雾之城",
                ((TextView) hotList(recommend).getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        screenshot(main, "main");
    }

    @Test
    public void laterRunGoesStraightHomeAfterTheDelay() {
        SPUtils.put("version_code", SystemUtils.getVersionCode());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(welcome).getNextStartedActivity(); // the permission request
        assertEquals(MainActivity.class.getName(), afterTheDelay(welcome).getComponent().getClassName());
    }

    /** Nothing opens before the welcome page's 2 s are (nearly) up; then the next page, and the welcome page closes. */
    private static Intent afterTheDelay(Activity welcome) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The guide page's open button where one is shown. */
    private static View openButton(GuideActivity guide) {
        ViewGroup pager = guide.findViewById(R.id.mViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View open = pager.getChildAt(i).findViewById(R.id.tv_open);
            if (open.getVisibility() == View.VISIBLE && open.getGlobalVisibleRect(new Rect())) {
                return open;
            }
        }
        return null;
    }

    private static RecyclerView hotList(Fragment recommend) {
        for (Fragment f : recommend.getChildFragmentManager().getFragments()) {
            if (f instanceof HotBroadcastFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.mRecyclerView);
            }
        }
        return null;
    }

    /** Draws the activity's window into screens/NAME.png in the build folder (the parent of test-classes). */
    private static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide cross-fades a loaded image in from the first draw on: draw, let the fade run, draw again.
        root.draw(new Canvas(bmp));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        root.draw(new Canvas(bmp));
        // test-classes/com/evrovex/ustv/activity/StartAppTest.class
        Path self = Paths.get(StartAppTest.class.getResource("StartAppTest.class").toURI());
        Path out = self.getParent().resolve("../../../../../screens/" + name + ".png").normalize();
        Files.createDirectories(out.getParent());
        try (OutputStream fos = Files.newOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
    }
}
