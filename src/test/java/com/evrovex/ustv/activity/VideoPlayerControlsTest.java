/*
 * Exercises the player's on-screen controls and its danmaku layer. Every test starts from the same
 * setup, the first episode of v1 playing on Wi-Fi, built with playerIntent from
 * VideoPlayerActivityTest and held in the player and video fields. Controls are driven as a user
 * would drive them: performClick, SeekBar listener callbacks, dispatched touch events, and item
 * clicks on the latest PopupWindow through pick. Results are read back from the IjkVideoView, the
 * views, Robolectric's toast and canvas shadows, and, for a sent danmu, from the test server over
 * HTTP.
 */
package com.evrovex.ustv.activity;

import static com.evrovex.ustv.TestServer.onNetwork;
import static com.evrovex.ustv.activity.VideoPlayerActivityTest.advance;
import static com.evrovex.ustv.activity.VideoPlayerActivityTest.playerIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovex.ustv.Await;
import com.evrovex.ustv.R;
import com.evrovex.ustv.server.ServerTestRunner;
import com.evrovex.ustv.video.IjkVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The player's controls (play/pause, seek bar, double tap, lock, zoom, definition, speed, episode and source
 * menus). Danmu of the playing time window from the server, sending one in a chosen colour, the empty one
 * refused, on/off and settings.
 */
@RunWith(ServerTestRunner.class)
public class VideoPlayerControlsTest {
    /**
     * Set fresh by playFirstEpisode before each test.
     */
    private VideoPlayerActivity player;
    private IjkVideoView video;

    @Before
    public void playFirstEpisode() {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        player = Robolectric.buildActivity(VideoPlayerActivity.class, playerIntent("v1", "迷雾之城", "剧情/悬疑", 0, false))
                .setup().get();
        video = player.findViewById(R.id.mVideoView);
        // Every test begins with playback running, so no control is tapped before the player has a
        // source.
        Await.until(video::isPlaying);
    }

    private void click(int id) {
        player.findViewById(id).performClick();
    }

    /** Taps item position of the menu that the last tap opened. */
    static List<String> pick(int position) {
        // Takes the most recent popup known to the application shadow, so pick must follow right
        // after the tap that opens the menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AdapterView<?> list = firstList(popup.getContentView());
        List<String> shown = new ArrayList<>();
        // Builds each row's view from the adapter to collect its text, giving the menu as shown
        // before the click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(text(list.getAdapter().getView(i, null, (ViewGroup) list)));
        }
        // performItemClick calls the list's item listener directly with the row view, and uses
        // position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
        return shown;
    }

    /**
     * Depth-first search of the view tree; returns the first AdapterView found, or null.
     */
    private static AdapterView<?> firstList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first non-empty text in depth-first order, or an empty string; a parent skips an
     * empty TextView and tries its later children.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = text(((ViewGroup) view).getChildAt(i));
            if (!found.isEmpty()) {
                return found;
            }
        }
        return "";
    }

    private void doubleTap() {
        // Two taps 150 ms apart, each released after 50 ms; the second pair has its own downTime
        // of t + 150, so they form two gestures close enough together to count as a double tap.
        View controller = player.findViewById(R.id.mMediaController);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        long[] at = {0, 50, 150, 200};
        for (int i = 0; i < 4; i++) {
            controller.dispatchTouchEvent(MotionEvent.obtain(t + (i < 2 ? 0 : 150), t + at[i], actions[i], 100, 100, 0));
        }
    }

    private List<String> danmu() {
        List<String> texts = new ArrayList<>();
        // Texts of every danmaku the view holds, whether or not it has been drawn yet.
        for (BaseDanmaku d : ((DanmakuView) player.findViewById(R.id.danmaku)).getDanmakus().items) {
            texts.add(String.valueOf(d.text));
        }
        return texts;
    }

    private static String serverDanmu(String lekuid) throws Exception {
        // Queries the server's danmu endpoint for lekuid from begin 0 with step 300 and reads the
        // body as UTF-8; try-with-resources closes the stream.
        try (InputStream in = new URL(ServerTestRunner.SERVER.baseUrl() + "danmu/querypart.php?lekuid=" + lekuid
                + "&begin=0&step=300").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void buttonsSeekBarDoubleTapLockAndZoomControlPlayback() {
        // play_pause toggles: the first tap pauses and the second resumes.
        click(R.id.play_pause);
        assertFalse(video.isPlaying());
        click(R.id.play_pause);
        assertTrue(video.isPlaying());

        SeekBar bar = player.findViewById(R.id.media_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop callbacks around setProgress mimic a drag; progress 50 is expected to
        // seek to 6000 ms, half of the 12000 ms episode, within 100 ms.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);
        assertEquals(6000, video.getCurrentPosition(), 100);

        // A double tap pauses; the second double tap, 400 ms of clock later, resumes.
        doubleTap();
        assertFalse(video.isPlaying());
        advance(400);
        doubleTap();
        assertTrue(video.isPlaying());

        // Locking disables the seek bar, and unlocking enables it again.
        click(R.id.screen_lock);
        assertFalse(bar.isEnabled());
        click(R.id.screen_lock);
        assertTrue(bar.isEnabled());

        // One tap on the screen-size button changes the zoom mode, which operation_info reports as
        // the video_original string.
        click(R.id.mediacontroller_screen_size);
        assertEquals(player.getString(R.string.video_original),
                ((TextView) player.findViewById(R.id.operation_info)).getText().toString());
    }

    @Test
    public void menusSwitchDefinitionSpeedEpisodeAndSource() {
        click(R.id.definition);
        // Only one definition is listed for this source.
        assertEquals(List.of("普通"), pick(0));

        click(R.id.video_speed);
        // Position 3 is the last speed; the player then reports 2.0, a toast confirms it, and the
        // danmaku view is gone.
        assertEquals(List.of("1.0X", "1.25X", "1.5X", "2.0X"), pick(3));
        assertEquals(2.0f, video.getIMediaPlayer().getSpeed(0f), 0f);
        assertEquals("当前播放倍速为 2.0 倍", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, player.findViewById(R.id.danmaku).getVisibility());

        // Position 2 of the episode menu is the third episode, so the title changes once it plays.
        click(R.id.change_album);
        pick(2);
        Await.until(video::isPlaying);
        assertEquals("迷雾之城 第3集", ((TextView) player.findViewById(R.id.tiny_title)).getText().toString());

        click(R.id.switch_source);
        pick(2); // below an empty header row
        Await.until(() -> video.isPlaying() && video.getDuration() == 10000); // the second source is an mp4
    }

    @Test
    public void unlockingInFullScreenFreesTheLandscapeSideThatLockingFixed() {
        // Rotation 90 puts the display in landscape; locking then fixes that side, and unlocking
        // returns to sensor landscape, which allows either landscape side.
        shadowOf(player.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        click(R.id.screen_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        click(R.id.screen_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void drawingAnEpisodeCellDoesNotChangeTheGridData() {
        click(R.id.change_album);
        // The first AdapterView in the popup is the episode grid that change_album opened.
        AdapterView<?> grid = firstList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // A one-element array lets the anonymous observer update the count.
        int[] changes = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Building a cell through getView must not notify observers, so the count stays at zero.
        grid.getAdapter().getView(0, null, (ViewGroup) grid);
        assertEquals(0, changes[0]);
    }

    @Test
    public void theSourceMenuShowsAgainAfterItHidItself() {
        click(R.id.switch_source);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // 3.1 s of clock lets the source menu hide itself, as the next assertion shows.
        advance(3100);
        assertFalse(menu.isShowing());
        // Shows the same menu again through the activity's mVodSwitchSourceMenu field, which must
        // open a popup that is showing.
        player.mVodSwitchSourceMenu.show(video, 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void danmuOfTheTimeWindowShowsAndOneSentShowsAtOnceAndReachesTheServer() throws Exception {
        // The danmu for the current window come from the server asynchronously, so the test waits
        // for the first one.
        Await.until(() -> danmu().contains("开播啦"));
        assertTrue(danmu().contains("这个氛围太棒了"));
        assertFalse(danmu().contains("第二段弹幕")); // at 320 s, in the next window

        // The colour is chosen first; opening the input then pauses playback.
        click(R.id.danmaku_color_orange);
        click(R.id.add_danmu);
        assertFalse(video.isPlaying());
        // A suffix from nanoTime keeps the text distinct across runs, so the server check cannot
        // match an older danmu.
        String words = "好看" + System.nanoTime() % 1000000;
        ((EditText) player.findViewById(R.id.danmu_edit)).setText(words);
        click(R.id.danmu_send);
        // Sending adds the danmu locally at once, drawn with colour 0xFFFFA500, and playback
        // resumes.
        assertTrue(danmu().contains(words));
        assertEquals(0xFFFFA500, drawn(words).getColor());
        assertTrue(video.isPlaying());
        // The upload is asynchronous, so the test polls the server's danmu for lekuid v11 until
        // the text appears between tags; checked exceptions are wrapped because the lambda cannot
        // throw them.
        Await.until(() -> {
            try {
                return serverDanmu("v11").contains(">" + words + "<");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void anEmptyDanmuIsRefused() {
        click(R.id.add_danmu);
        // The count is taken after the input opens, so only the send is measured.
        int before = danmu().size();
        click(R.id.danmu_send);
        // Empty text gives a toast, adds nothing, and leaves the input panel open.
        assertEquals("内容不可以为空哦亲~", ShadowToast.getTextOfLatestToast());
        assertEquals(before, danmu().size());
        assertEquals(View.VISIBLE, player.findViewById(R.id.danmu_edit_all).getVisibility());
    }

    @Test
    public void danmuSwitchesOffAndOnAndItsSizeAndOpacitySettingsApply() {
        DanmakuView view = player.findViewById(R.id.danmaku);
        // danmu_switch toggles the view between GONE and VISIBLE.
        click(R.id.danmu_switch);
        assertEquals(View.GONE, view.getVisibility());
        click(R.id.danmu_switch);
        assertEquals(View.VISIBLE, view.getVisibility());

        Await.until(() -> danmu().contains("开播啦"));
        advance(2000); // the first one (at 1.5 s) is on screen
        click(R.id.danmu_setting);
        assertEquals(View.VISIBLE, player.findViewById(R.id.danmu_setting_all).getVisibility());
        SeekBar size = player.findViewById(R.id.danmaku_size_seek);
        SeekBar opacity = player.findViewById(R.id.danmaku_alpha_seek);
        // danmu() walks the same items list in order, so the index in the text list is the index
        // into items.
        BaseDanmaku item = view.getDanmakus().items.get(danmu().indexOf("开播啦"));
        // Touched and let go where they open, the sliders keep full size and opacity.
        slide(size, size.getProgress());
        slide(opacity, opacity.getProgress());
        Paint shown = drawn("开播啦");
        assertEquals(item.textSize, shown.getTextSize(), 0.01f);
        assertEquals(255, shown.getAlpha());

        // Size progress 50 is expected to halve the text size, and opacity progress 51 to give
        // alpha 51 of 255.
        slide(size, 50);
        slide(opacity, 51); // 20 %
        shown = drawn("开播啦");
        assertEquals(item.textSize * 0.5f, shown.getTextSize(), 0.01f);
        assertEquals(51, shown.getAlpha());
    }

    private static void slide(SeekBar bar, int progress) {
        // Start callback, new progress, stop callback, as in a drag, so a listener that acts only
        // when tracking stops still applies the value.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        drag.onStopTrackingTouch(bar);
    }

    /** The paint the danmaku view draws text with now. */
    private Paint drawn(String text) {
        DanmakuView view = player.findViewById(R.id.danmaku);
        // Draws the view once into an offscreen bitmap of its size, which needs a laid-out view
        // because createBitmap rejects a zero width or height; ShadowCanvas records each drawText
        // with its paint, and the first match is returned.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            if (text.equals(drawn.getDrawnTextEvent(i).text)) {
                return drawn.getDrawnTextEvent(i).paint;
            }
        }
        throw new AssertionError(text + " not drawn");
    }
}
