// Stand-in for the DanmakuFlameMaster library, which no registry serves: display settings and the factory of danmakus.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    /** Factor on every danmaku's text size. */
    public float scaleTextSize = 1f;
    /** Opacity, 0 to 1. */
    public float transparency = 1f;
    private boolean r2lVisible = true, ftVisible = true, fbVisible = true;
    private final List<Integer> colorWhiteList = new ArrayList<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    // Layout settings the plain view does not use; accepted for the callers' chains.
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLines) {
        return this;
    }

    public DanmakuContext setMaximumVisibleSizeInScreen(int maxSize) {
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setDanmakuTransparency(float alpha) {
        transparency = alpha;
        return this;
    }

    public boolean getR2LDanmakuVisibility() {
        return r2lVisible;
    }

    public DanmakuContext setR2LDanmakuVisibility(boolean visible) {
        r2lVisible = visible;
        return this;
    }

    public boolean getFTDanmakuVisibility() {
        return ftVisible;
    }

    public DanmakuContext setFTDanmakuVisibility(boolean visible) {
        ftVisible = visible;
        return this;
    }

    public boolean getFBDanmakuVisibility() {
        return fbVisible;
    }

    public DanmakuContext setFBDanmakuVisibility(boolean visible) {
        fbVisible = visible;
        return this;
    }

    public List<Integer> getColorValueWhiteList() {
        return colorWhiteList;
    }

    /** Colours shown; the empty list shows every colour. */
    public DanmakuContext setColorValueWhiteList(Integer... colors) {
        colorWhiteList.clear();
        colorWhiteList.addAll(Arrays.asList(colors));
        return this;
    }

    /** Whether these settings let d show. */
    public boolean isVisible(BaseDanmaku d) {
        int type = d.getType();
        return (type != BaseDanmaku.TYPE_SCROLL_RL || r2lVisible) && (type != BaseDanmaku.TYPE_FIX_TOP || ftVisible)
                && (type != BaseDanmaku.TYPE_FIX_BOTTOM || fbVisible)
                && (colorWhiteList.isEmpty() || colorWhiteList.contains(d.textColor));
    }

    public static class DanmakuFactory {
        /** A new danmaku of the given type (BaseDanmaku.TYPE_*), or null for a type this stand-in lacks. */
        public BaseDanmaku createDanmaku(int type) {
            if (type != BaseDanmaku.TYPE_SCROLL_RL && type != BaseDanmaku.TYPE_FIX_TOP && type != BaseDanmaku.TYPE_FIX_BOTTOM) {
                return null;
            }
            return new BaseDanmaku() {
                @Override
                public int getType() {
                    return type;
                }
            };
        }
    }
}
