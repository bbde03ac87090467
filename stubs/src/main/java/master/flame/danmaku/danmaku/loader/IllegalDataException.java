// Stand-in for the DanmakuFlameMaster library, which no registry serves: data a loader cannot read.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
