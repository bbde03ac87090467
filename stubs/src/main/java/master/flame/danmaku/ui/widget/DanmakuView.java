// Stand-in for the DanmakuFlameMaster library, which no registry serves: a plain view that keeps the danmakus and a
// clock, and draws the due ones as lines of text.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakuIterator;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    /** How long a danmaku stays on screen, in ms. */
    private static final long SHOW_MILLIS = 4000;

    private final Danmakus danmakus = new Danmakus();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private DanmakuContext config = DanmakuContext.create();
    private boolean prepared, paused, running;
    /** Danmaku time when the clock was last set, and the uptime it was set at. */
    private long baseTime, baseUptime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Every danmaku held: the parsed ones, then those added, in order. */
    public Danmakus getDanmakus() {
        return danmakus;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        parser.setConfig(config);
        for (IDanmakuIterator it = parser.getDanmakus().iterator(); it.hasNext(); ) {
            danmakus.items.add(it.next());
        }
        prepared = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    @Override
    public void start(long position) {
        setClock(position, true);
    }

    @Override
    public void pause() {
        if (running) {
            setClock(getCurrentTime(), false);
            paused = true;
        }
    }

    @Override
    public void resume() {
        setClock(getCurrentTime(), true);
    }

    @Override
    public void seekTo(Long ms) {
        setClock(ms, running);
    }

    @Override
    public void stop() {
        setClock(getCurrentTime(), false);
        prepared = false;
    }

    @Override
    public void release() {
        stop();
        danmakus.items.clear();
    }

    private void setClock(long time, boolean run) {
        baseTime = time;
        baseUptime = SystemClock.uptimeMillis();
        running = run;
        paused = false;
        invalidate();
    }

    /** The danmaku clock in ms: runs with SystemClock.uptimeMillis between start/resume and pause/stop. */
    @Override
    public long getCurrentTime() {
        return running ? baseTime + SystemClock.uptimeMillis() - baseUptime : baseTime;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        danmakus.items.add(item);
        invalidate();
    }

    /**
     * Ignored in this stub; in DanmakuFlameMaster this switch turns on caching each danmaku's
     * rendered text as a bitmap.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Accepted; the plain view reports no clicks. */
    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = getCurrentTime();
        float y = 0;
        // Each due danmaku, whatever its type, is drawn standing still at the left edge, one line
        // lower than the last in list order, where the library moves scrolling danmakus right to
        // left and pins fixed ones to the top or bottom.
        for (BaseDanmaku d : danmakus.items) {
            if (d.text == null || d.time > now || now >= d.time + SHOW_MILLIS || !config.isVisible(d)) {
                continue;
            }
            paint.setColor(0xff000000 | d.textColor);
            paint.setAlpha((int) (config.transparency * 255));
            paint.setTextSize(d.textSize * config.scaleTextSize);
            y += paint.getTextSize() + d.padding;
            if (y > getHeight()) {
                break;
            }
            canvas.drawText(d.text, 0, d.text.length(), d.padding, y, paint);
        }
        if (running) {
            postInvalidateDelayed(100);
        }
    }
}
