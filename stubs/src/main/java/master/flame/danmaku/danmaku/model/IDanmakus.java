// Stand-in for the DanmakuFlameMaster library, which no registry serves: a collection of danmakus.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    IDanmakuIterator iterator();
}
