// Stand-in for the DanmakuFlameMaster library, which no registry serves: the danmaku view as its users see it.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    boolean isPrepared();

    boolean isPaused();

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void start(long position);

    void pause();

    void resume();

    void stop();

    void release();

    void seekTo(Long ms);

    void addDanmaku(BaseDanmaku item);

    void enableDanmakuDrawingCache(boolean enable);

    long getCurrentTime();

    void setCallback(DrawHandler.Callback callback);

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);

    void setVisibility(int visibility);

    interface OnDanmakuClickListener {
        void onDanmakuClick(BaseDanmaku latest);

        void onDanmakuClick(IDanmakus danmakus);
    }
}
