/*
 * Base for video screens that wires an IjkVideoView and its MediaController to this activity. The
 * activity receives every player callback and the controller's full-screen and back-arrow clicks.
 * initData fixes the start-up order: read the "vid" extra, make the status bar transparent, let
 * the subclass build its views, attach the player, then let the subclass load data. The other
 * protected fields hold playback, play-source, danmaku and error-view state for subclasses to fill
 * and read.
 */
package com.evrovex.ustv.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.hmsq.parser.js.JsParser;
import com.evrovex.hmsq.parser.js.Playinfo;
import com.evrovex.ustv.R;
import com.evrovex.ustv.utils.SystemUtils;
import com.evrovex.ustv.video.DanmuHandler;
import com.evrovex.ustv.video.IjkVideoView;
import com.evrovex.ustv.video.MediaController;
import com.evrovex.ustv.video.MediaControllerCallback;
import com.evrovex.ustv.widget.CenterLayout;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public abstract class BaseVideoPlayerActivity extends BaseActivity implements IMediaPlayer.OnInfoListener
        , IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener
        , MediaControllerCallback, MediaController.OnFullScreenBtnClickListener
        , MediaController.OnBackArrowClickListener {

    protected String mVid = "";

    protected IjkVideoView mVideoView;

    protected MediaController mMediaController;

    protected View mBlackFront;

    protected CenterLayout mActivityVideo;

    protected View mStatusBar;

    protected ImageView mBtnPlay;

    protected DanmakuView mDanmakuView;

    protected ImageView mVideoCover;

    protected LinearLayout mErrorLayout;
    protected ImageView mErrorImage;
    protected TextView mErrorText;

    protected JsParser mJsParser = new JsParser();
    protected Playinfo mPlayInfo;
    protected int mPlaySourceIndex;
    protected int mPlayDefinitionIndex = 0;
    protected String mVideoUrl = "";
    protected String mVideoHtml = "";

    protected int mVideoHeight;
    protected int mScreenWidth;

    protected DanmuHandler mDanmuHandler;

    protected int mSeekTime = 0;

    protected boolean mIsFullScreen;

    protected List<String> mDefinitionFontList = new ArrayList<>();

    @Override
    protected void initData() {
        // getStringExtra returns null when no "vid" extra is present, and that null replaces the
        // empty-string default.
        mVid = getIntent().getStringExtra("vid");

        SystemUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        // initView must assign mVideoView and mMediaController before initPlayer runs, or the
        // player setup is skipped.
        initView();
        initPlayer();
        initDatas();
    }

    protected void initPlayer() {
        // If either view is still null, the whole block is skipped silently: no listeners are set,
        // no size values are computed and the controller is not linked.
        if(mVideoView != null && mMediaController != null) {
            // The native player libraries are loaded once per process, before any player listeners
            // are registered.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            mVideoView.setOnInfoListener(this);
            mVideoView.setOnBufferingUpdateListener(this);
            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnErrorListener(this);
            mVideoView.setOnSeekCompleteListener(this);

            // 0.5625 is 9/16, so this gives a 16:9 video height from the screen width; e.g. a
            // width of 1080 gives 607.5, which the cast cuts to 607.
            mVideoHeight = (int) (SystemUtils.getScreenWidth() * 0.5625);
            mScreenWidth = SystemUtils.getScreenWidth();

            mMediaController.setVideoView(mVideoView);
            mMediaController.setCallback(this);
            mMediaController.setContext(this);
            mMediaController.setOnFullScreenBtnClickListener(this);
            mMediaController.setOnBackArrowClickListener(this);
        }
    }

    protected abstract void initView();
    
    protected abstract void initDatas();

}
