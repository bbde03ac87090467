// Stand-in for the DanmakuFlameMaster library, which no registry serves: one danmaku (a comment shown over the video).
package master.flame.danmaku.danmaku.model;

public abstract class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    /** Moment of the video it belongs to, in ms. */
    public long time;
    public float textSize;
    public int textColor;
    public int borderColor;

    public abstract int getType();
}
