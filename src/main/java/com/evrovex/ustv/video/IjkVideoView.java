/*
 * Wraps one IjkMediaPlayer at a time in a SurfaceView. setVideoPathWithHeader releases any earlier
 * player, builds a new one wired to this view's internal listeners and prepares it asynchronously.
 * Those listeners update mCurrentState and the video size before forwarding to the listeners set
 * from outside. start, pause and seekTo act at once only in a playback state; otherwise they
 * record mTargetState or mSeekWhenPrepared, which the prepared callback applies. The surface
 * callbacks attach and detach the display as the surface comes and goes, and onMeasure sizes the
 * view from the video size, the layout mode and the pinch scale.
 */
package com.evrovex.ustv.video;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video surface: owns one IjkMediaPlayer per opened address, tracks its state, starts from a
 * given position once prepared, and sizes itself to the video by the layout mode of
 * {@link MediaController} (VIDEO_LAYOUT_*) times a pinch scale. All times are milliseconds.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {

    // Values of getCurrentState(), read by MediaController and VideoPlayerActivity.
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private IjkMediaPlayer mPlayer;
    /**
     * Set only while the surface exists; null before it is created and after it is destroyed.
     */
    private SurfaceHolder mSurfaceHolder;
    private int mCurrentState = STATE_IDLE;
    // What start()/pause() asked for, applied once the player is prepared.
    private int mTargetState = STATE_IDLE;
    /**
     * Position to seek to once prepared. A value of 0 or less means start from the beginning.
     */
    private int mSeekWhenPrepared;

    /**
     * 0 until the player reports a size. While either is 0, onMeasure fills the whole space it is
     * given.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoLayout = MediaController.VIDEO_LAYOUT_SCALE;
    /**
     * Pinch factor, kept within 0.5..2, that multiplies the measured size.
     */
    private float mScale = 1f;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Surface creation and destruction reach surfaceCreated and surfaceDestroyed through this
        // callback.
        getHolder().addCallback(this);
        setFocusable(true);
    }

    public void setVideoPath(String path) {
        // No headers, start from the beginning.
        setVideoPathWithHeader(path, "", 0, null, null, null);
    }

    /**
     * Opens url (request headers applied when given) and starts from seekMs once prepared.
     * formats and players carry the parser's per-format player options; the player here takes
     * none, so they are not used.
     */
    public void setVideoPathWithHeader(String url, String referer, int seekMs, Map<String, String> header,
                                       Map<String, String> formats, Map<String, String> players) {
        // Keeps one player at a time; release also sets the state back to idle. mTargetState is
        // kept, so after an earlier start() the new address plays as soon as it is prepared.
        release();
        mSeekWhenPrepared = seekMs;
        // Reset so layout falls back to the full box until the new video reports its size.
        mVideoWidth = 0;
        mVideoHeight = 0;
        mPlayer = new IjkMediaPlayer();
        // The internal listeners are set before prepareAsync, so no callback can arrive before
        // they are in place.
        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mPlayer.setOnCompletionListener(mCompletionListener);
        mPlayer.setOnErrorListener(mErrorListener);
        mPlayer.setOnInfoListener(mInfoListener);
        mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        try {
            if (header != null && !header.isEmpty()) {
                // Only the Context/Uri overload takes request headers.
                mPlayer.setDataSource(getContext(), Uri.parse(url), header);
            } else {
                mPlayer.setDataSource(url);
            }
            // Without a surface yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mPlayer.setDisplay(mSurfaceHolder);
            }
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.prepareAsync();
            // Set only after prepareAsync returns, so an exception anywhere above leads to the
            // error state instead.
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            // Reported like a player error (what 1 = unknown), after this call has returned.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // mPlayer stays set, but STATE_ERROR keeps isInPlaybackState false. The captured
            // player is the one reported, even if another address has been opened before the
            // posted call runs.
            final IjkMediaPlayer failed = mPlayer;
            post(() -> {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(failed, 1, 0);
                }
            });
        }
        // The video size was reset above, so layout goes back to the full box.
        requestLayout();
    }

    public void start() {
        // Before preparation this only records the wish, and the prepared callback calls start
        // again. Example: setVideoPath followed at once by start leaves the state PREPARING and
        // sets mTargetState to PLAYING; playback then begins in onPrepared.
        if (isInPlaybackState()) {
            mPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Does nothing to the player unless it is actually playing, but the target still becomes
        // paused, so a later prepare does not autostart.
        if (isInPlaybackState() && mPlayer.isPlaying()) {
            mPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public void seekTo(int ms) {
        if (isInPlaybackState()) {
            // A seek done now clears the pending one, so onPrepared does not repeat it.
            mPlayer.seekTo(ms);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = ms;
        }
    }

    /** Remembers ms as the position to start from when the player is prepared. */
    public void setCurrentTime(int ms) {
        // Used only at the next prepare. Called while preparing, it replaces the seekMs given to
        // setVideoPathWithHeader; the next setVideoPathWithHeader overwrites it again.
        mSeekWhenPrepared = ms;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // 0 outside a playback state. The player's long value is narrowed to int.
        return isInPlaybackState() ? (int) mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) mPlayer.getDuration() : 0;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public IjkMediaPlayer getIMediaPlayer() {
        return mPlayer;
    }

    public void setVolume(float left, float right) {
        if (mPlayer != null) {
            // Not remembered: a player created later by setVideoPathWithHeader does not get this
            // volume.
            mPlayer.setVolume(left, right);
        }
    }

    public void stopPlayback() {
        release();
        // Unlike a bare release, this also drops a pending start, so a later prepare does not play
        // by itself.
        mTargetState = STATE_IDLE;
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            // Cleared so every later call sees no player until the next open.
            mPlayer = null;
        }
        mCurrentState = STATE_IDLE;
    }

    private boolean isInPlaybackState() {
        // Playback states are prepared, playing, paused and completed.
        return mPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    /** One of MediaController.VIDEO_LAYOUT_*; also drops the pinch scale. */
    public void setVideoLayout(int mode) {
        mVideoLayout = mode;
        // A new layout mode starts again from the unscaled size.
        mScale = 1f;
        requestLayout();
    }

    /** Multiplies the pinch scale by factor (kept within 0.5..2) and returns the new scale. */
    public float scale(float factor) {
        // Example: scale 1.5 with factor 1.6 gives 2.4, which is clamped to 2.
        mScale = Math.max(0.5f, Math.min(2f, mScale * factor));
        requestLayout();
        return mScale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) gives the spec's size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED. A 0 skips the video-based sizing below.
        int maxW = getDefaultSize(0, widthMeasureSpec);
        int maxH = getDefaultSize(0, heightMeasureSpec);
        int width = maxW;
        int height = maxH;
        if (mVideoWidth > 0 && mVideoHeight > 0 && maxW > 0 && maxH > 0) {
            // Compares aspect ratios by cross-multiplying in long, which avoids division and int
            // overflow. Example: video 640x480 in a 1920x1080 box gives 691200 > 921600, false, so
            // the video is narrower than the box.
            boolean wider = (long) mVideoWidth * maxH > (long) maxW * mVideoHeight;
            // Origin keeps the native size only when it fits; otherwise it falls through to the
            // fitting branch like scale.
            if (mVideoLayout == MediaController.VIDEO_LAYOUT_ORIGIN && mVideoWidth <= maxW && mVideoHeight <= maxH) {
                width = mVideoWidth;
                height = mVideoHeight;
            } else if (mVideoLayout != MediaController.VIDEO_LAYOUT_STRETCH) {
                // Scale (and origin when too big) fits inside the box; zoom covers it and is cropped.
                if (wider == (mVideoLayout == MediaController.VIDEO_LAYOUT_ZOOM)) {
                    // Height is kept at the box and width follows the ratio. Example: 640x480 in
                    // 1920x1080 under scale gives 1080*640/480 = 1440, so the view is 1440x1080.
                    width = maxH * mVideoWidth / mVideoHeight;
                } else {
                    // Width is kept at the box and height follows the ratio. Example: 640x480 in
                    // 1920x1080 under zoom gives 1920*480/640 = 1440, so the view is 1920x1440 and
                    // gets cropped.
                    height = maxW * mVideoHeight / mVideoWidth;
                }
            }
        }
        // The pinch scale multiplies whatever size was chosen, so at 2 the view can be twice its
        // box.
        setMeasuredDimension((int) (width * mScale), (int) (height * mScale));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mPlayer != null) {
            // Needed when the player was opened before the surface existed.
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mPlayer != null) {
            // The player is left without a display; its playing state is not changed here.
            mPlayer.setDisplay(null);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set before the outside listener runs, so that listener already sees a playable state
            // and real position and duration.
            mCurrentState = STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            requestLayout();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // Seeks before starting; this seekTo runs in a playback state, so it also clears the
            // pending value.
            if (mSeekWhenPrepared > 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // The resolution can change mid-stream, so layout is redone each time.
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            // The target also becomes completed, so an earlier PLAYING target is not carried into
            // a later prepare.
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Without an outside listener the error counts as unhandled and false is returned.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Passes info events through; false when no listener is set.
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private final IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };
}
