// Stand-in for the ijkplayer library (a native player), which no registry serves: plain Java, it
// loads no .so and decodes nothing. prepareAsync opens the address it is given (http/https with
// the headers, a file path or file:// URI) and reports prepared, or an error when that fails; the
// duration is the sum of an M3U8 playlist's #EXTINF entries (a master playlist's first variant),
// else 10 s. The position runs on SystemClock.uptimeMillis() times the speed while playing, and
// onCompletion fires once it reaches the duration. All callbacks come on the main looper.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final long MEDIA_FILE_DURATION = 10000;
    /**
     * Every source reports this fixed 640 by 360 size, through getVideoWidth, getVideoHeight and
     * onVideoSizeChanged, unlike ijkplayer, which reports the decoded stream's own size.
     */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;
    // What onError reports when the address cannot be opened: unknown error, I/O.
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mPath;
    private Map<String, String> mHeaders;
    // Bumped by reset/release so that a prepare still running reports nothing.
    private int mGeneration;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mCompleted;
    private long mDuration;
    // The position was mBasePosition at uptime mBaseTime (while playing it runs on from there).
    private long mBasePosition;
    private long mBaseTime;
    private float mSpeed = 1f;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    /**
     * This listener and the next are stored but never called, so no MEDIA_INFO_BUFFERING_START/END
     * or buffering percent ever arrives, unlike ijkplayer, which reports buffering through them.
     */
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    private final Runnable mCompletionCheck = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            long left = mDuration - getCurrentPosition();
            if (left > 0) {
                mHandler.postDelayed(this, Math.max(1, (long) Math.ceil(left / mSpeed)));
                return;
            }
            mBasePosition = mDuration;
            mPlaying = false;
            mCompleted = true;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public static void loadLibrariesOnce(IjkLibLoader loader) {
    }

    /**
     * Does nothing in this stub; in ijkplayer this is a native call that starts profiling of the
     * named library.
     */
    public static void native_profileBegin(String libName) {
    }

    @Override
    public void setDataSource(String path) {
        mPath = path;
        mHeaders = null;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        mPath = uri.toString();
        mHeaders = headers;
    }

    @Override
    public void prepareAsync() {
        final int generation = mGeneration;
        final String path = mPath;
        final Map<String, String> headers = mHeaders;
        new Thread(() -> {
            long duration;
            try {
                duration = readDuration(path, headers);
            } catch (Exception e) {
                duration = -1;
            }
            final long result = duration;
            mHandler.post(() -> onOpened(generation, result));
        }, "IjkMediaPlayer-prepare").start();
    }

    private void onOpened(int generation, long duration) {
        if (generation != mGeneration) {
            return;
        }
        if (duration < 0) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            }
            return;
        }
        mDuration = duration;
        mPrepared = true;
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    /** Opens the address; the playlist's length for an M3U8, else the fixed media length. */
    private static long readDuration(String path, Map<String, String> headers) throws IOException {
        URI uri = toUri(path);
        while (true) {
            String playlist = readPlaylist(uri, headers);
            if (playlist == null) {
                return MEDIA_FILE_DURATION;
            }
            String variant = null;
            double seconds = 0;
            boolean streamInf = false;
            for (String line : playlist.split("\n")) {
                line = line.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    streamInf = true;
                } else if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
                } else if (streamInf && !line.isEmpty() && !line.startsWith("#")) {
                    variant = line;
                    break;
                }
            }
            if (variant == null) {
                return Math.round(seconds * 1000);
            }
            uri = uri.resolve(variant);
        }
    }

    private static URI toUri(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        if (path.startsWith("/")) {
            return new File(path).toURI();
        }
        return URI.create(path);
    }

    /** The whole text when the address holds an M3U8 playlist, null for any other media. */
    private static String readPlaylist(URI uri, Map<String, String> headers) throws IOException {
        InputStream in;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = conn.getResponseCode();
            if (status >= 400) {
                conn.disconnect();
                throw new IOException("HTTP " + status + " for " + uri);
            }
            in = conn.getInputStream();
        } else if ("file".equals(scheme)) {
            in = new FileInputStream(new File(uri));
        } else {
            throw new IOException("cannot open " + uri);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            char[] head = new char[7];
            int n = 0;
            int r;
            while (n < head.length && (r = reader.read(head, n, head.length - n)) > 0) {
                n += r;
            }
            if (!new String(head, 0, n).equals("#EXTM3U")) {
                return null;
            }
            StringBuilder text = new StringBuilder("#EXTM3U");
            while ((r = reader.read(head)) > 0) {
                text.append(head, 0, r);
            }
            return text.toString();
        }
    }

    @Override
    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mCompleted) {
            // Started again after the end: from the beginning.
            mBasePosition = 0;
            mCompleted = false;
        }
        mBaseTime = SystemClock.uptimeMillis();
        mPlaying = true;
        scheduleCompletionCheck();
    }

    @Override
    public void pause() {
        mBasePosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletionCheck);
    }

    @Override
    public void stop() {
        pause();
        mPrepared = false;
    }

    @Override
    public void reset() {
        stop();
        mGeneration++;
        mPath = null;
        mHeaders = null;
        mDuration = 0;
        mBasePosition = 0;
        mCompleted = false;
    }

    @Override
    public void release() {
        reset();
        mHandler.removeCallbacksAndMessages(null);
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void seekTo(long ms) {
        if (!mPrepared) {
            return;
        }
        mBasePosition = Math.max(0, Math.min(ms, mDuration));
        mCompleted = false;
        mBaseTime = SystemClock.uptimeMillis();
        scheduleCompletionCheck();
        mHandler.post(() -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) {
            return mBasePosition;
        }
        long elapsed = (long) ((SystemClock.uptimeMillis() - mBaseTime) * mSpeed);
        return Math.min(mDuration, mBasePosition + elapsed);
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    public void setSpeed(float speed) {
        mBasePosition = getCurrentPosition();
        mBaseTime = SystemClock.uptimeMillis();
        mSpeed = speed;
        scheduleCompletionCheck();
    }

    public float getSpeed(float defaultSpeed) {
        return mSpeed;
    }

    private void scheduleCompletionCheck() {
        mHandler.removeCallbacks(mCompletionCheck);
        if (mPlaying) {
            mHandler.post(mCompletionCheck);
        }
    }

    @Override
    public int getVideoWidth() {
        return mPrepared ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPrepared ? VIDEO_HEIGHT : 0;
    }

    /**
     * No video is drawn: the holder here and the surface below are ignored, unlike ijkplayer,
     * which renders frames onto them.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    /**
     * Ignored in this stub; ijkplayer uses it to keep the screen on through the surface holder
     * during playback.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * This and setVolume are ignored; nothing is decoded, so no audio plays, where ijkplayer
     * applies them to its audio output.
     */
    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }
}
