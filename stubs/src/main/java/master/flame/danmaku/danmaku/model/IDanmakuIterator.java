// Stand-in for the DanmakuFlameMaster library, which no registry serves: iterates an IDanmakus.
package master.flame.danmaku.danmaku.model;

public interface IDanmakuIterator {
    boolean hasNext();

    BaseDanmaku next();
}
