// Stand-in for the DanmakuFlameMaster library, which no registry serves: the screen danmakus are drawn on.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    float getDensity();
}
