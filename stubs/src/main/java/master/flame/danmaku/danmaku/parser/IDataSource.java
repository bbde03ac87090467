// Stand-in for the DanmakuFlameMaster library, which no registry serves: the data a parser reads.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
