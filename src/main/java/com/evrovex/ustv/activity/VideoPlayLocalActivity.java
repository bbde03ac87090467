/*
 * initView reads the episode path and title from the intent, binds the player views by id, hides
 * the cover and play button and starts listening for battery changes. initDatas then locks the
 * screen to full-screen landscape, switches the controller to its local layout and starts loading
 * from the saved position. The player callbacks start playback once the video is prepared, pause
 * and resume around buffering, and close the screen on completion. mSeekTime is shared by
 * initDatas, savePlayTime and onCompletion; onDestroy unregisters the receiver and stops playback.
 */
package com.evrovex.ustv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovex.ustv.R;
import com.evrovex.ustv.base.BaseVideoPlayerActivity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.LocalVideoPlayRefreshEvent;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.VideoUtils;
import com.evrovex.ustv.video.DanmuInfo;
import com.evrovex.ustv.video.IjkVideoView;
import com.evrovex.ustv.video.MediaController;
import com.evrovex.ustv.video.widget.VodSourceMenu;
import com.evrovex.ustv.widget.CenterLayout;

import java.util.Arrays;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays a downloaded episode ("video_url", the playlist file in its folder) full screen in
 * landscape at the speed chosen from the speed button, without danmu, definitions or sources. The
 * position is kept in ms under "play_time" + "video_title", the key the cache lists read.
 */
public class VideoPlayLocalActivity extends BaseVideoPlayerActivity {

    /**
     * The labels double as rates: setSpeed strips the X and parses the rest, so "1.25X" gives
     * 1.25f. Index i must match SPEED_ICONS[i].
     */
    private static final String[] SPEEDS = {"1.0X", "1.25X", "1.5X", "2.0X"};
    private static final int[] SPEED_ICONS = {R.mipmap.speed_1_0, R.mipmap.speed_1_25, R.mipmap.speed_1_5,
            R.mipmap.speed_2_0};

    private String mVideoTitle;

    /**
     * Index into SPEEDS of the current rate; it starts at 0 ("1.0X") and is the menu's preselected
     * row.
     */
    private int mSpeedIndex;

    private BatteryReceiver mBatteryReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void initView() {
        mVideoUrl = getIntent().getStringExtra("video_url");
        mVideoTitle = getIntent().getStringExtra("video_title");

        mVideoView = (IjkVideoView) findViewById(R.id.mVideoView);
        mMediaController = (MediaController) findViewById(R.id.mMediaController);
        mVideoCover = (ImageView) findViewById(R.id.video_image);
        mBtnPlay = (ImageView) findViewById(R.id.btn_play);
        mBlackFront = findViewById(R.id.black_front);
        mActivityVideo = (CenterLayout) findViewById(R.id.activity_video);
        mStatusBar = findViewById(R.id.video_status_bar);

        mVideoCover.setVisibility(View.GONE);
        mBtnPlay.setVisibility(View.GONE);

        mBatteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level at
        // once instead of waiting for a change.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void initDatas() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mStatusBar.setVisibility(View.GONE);
        mActivityVideo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIsFullScreen = true;
        // setIsFullScreen shows the full-screen buttons; setLocalPlayUI then hides the online ones.
        mMediaController.setIsFullScreen(true);
        mMediaController.setLocalPlayUI();
        mMediaController.setTitle(mVideoTitle);

        // 从上次播放位置起播
        mSeekTime = SPUtils.getInt("play_time" + mVideoTitle, 0);
        // Zero means there is no saved position, including after a playback that reached the end,
        // so no toast is shown.
        if (mSeekTime != 0) {
            ToastUtil.showToast("上次播放至" + VideoUtils.generatePlayerTime(mSeekTime));
        }
        mMediaController.showBuffer();
        // mSeekTime is handed to the view along with the path.
        mVideoView.setVideoPathWithHeader(mVideoUrl, "", mSeekTime, null, null, null);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        mMediaController.hideBuffer();
        mVideoView.start();
        mBlackFront.setVisibility(View.GONE);
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Buffering start pauses only a playing video and shows the play icon; buffering end
        // resumes and shows the pause icon.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView.isPlaying()) {
                    mMediaController.showBuffer();
                    mVideoView.pause();
                    mMediaController.setPlayBtn(R.mipmap.video_play);
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                mMediaController.hideBuffer();
                mVideoView.start();
                mMediaController.setPlayBtn(R.mipmap.video_pause);
                break;
        }
        // Returning true marks every info event as handled.
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Watched to the end: the position kept on pause is 0, so the next play starts from the beginning.
        mVideoView.stopPlayback();
        mSeekTime = 0;
        finish();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // The toast is all that happens; the screen stays open and the position is still saved on
        // pause.
        mMediaController.hideBuffer();
        ToastUtil.showToast(getString(R.string.local_play_error));
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // savePlayTime runs on every pause, so leaving by back, by the full-screen button or by
        // completion stores a position each time.
        savePlayTime();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback whenever the screen comes back, whatever state the player was in when
        // it was paused.
        mVideoView.start();
    }

    /**
     * Keeps the position (ms) for the next start and for the cache lists, which the event repaints.
     */
    private void savePlayTime() {
        int current = mVideoView.getCurrentPosition();
        // A zero position, as when the player has not got going, keeps the last known one: opened
        // at 90000 ms and left before playing, the code stores 90000 again instead of 0.
        if (current == 0) {
            current = mSeekTime;
        }
        mSeekTime = current;
        SPUtils.put("play_time" + mVideoTitle, current);
        RxBus.getInstance().post(new LocalVideoPlayRefreshEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initView; otherwise the receiver would
        // outlive the activity.
        unregisterReceiver(mBatteryReceiver);
        mVideoView.stopPlayback();
    }

    @Override
    public void onFullScreenBtnClick() {
        // The screen is always full screen, so leaving full screen means leaving the player.
        finish();
    }

    @Override
    public void onBackArrowClick() {
        finish();
    }

    /** The online player's speed menu; local play has no danmu to close at other speeds. */
    @Override
    public void setSpeed(View v) {
        new VodSourceMenu(this, index -> {
            mSpeedIndex = index;
            // For index 2 this sets rate 1.5f and the 1.5 icon; v is cast to ImageView, so it must
            // be the speed button.
            mVideoView.getIMediaPlayer().setSpeed(Float.parseFloat(SPEEDS[index].replace("X", "")));
            ((ImageView) v).setImageResource(SPEED_ICONS[index]);
        }).show(mVideoView, v, Arrays.asList(SPEEDS), mSpeedIndex);
    }

    // The local UI has no next segment, danmu, definition, album or source choice.
    @Override
    public void playNextSeg() {
    }

    @Override
    public void sendDanmu(DanmuInfo info) {
    }

    @Override
    public void setDefinition(View view) {
    }

    @Override
    public void showAlbum() {
    }

    @Override
    public void showSwtichSource(View view) {
    }

    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // The level is scaled to a whole percent and capped at 100: level 37 of scale 100
            // shows "37%", 150 of 200 shows "75%", and a zero scale shows "0%".
            int percent = scale > 0 ? Math.min(level * 100 / scale, 100) : 0;
            mMediaController.setBatteryLevel(percent + "%");
        }
    }
}
