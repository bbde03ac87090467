// Stand-in for the DanmakuFlameMaster library, which no registry serves: the alpha range.
package master.flame.danmaku.danmaku.model;

public class AlphaValue {
    public static final int MAX = 255;
}
