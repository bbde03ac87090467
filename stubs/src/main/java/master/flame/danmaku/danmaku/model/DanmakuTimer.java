// Stand-in for the DanmakuFlameMaster library, which no registry serves: the timer type a DrawHandler.Callback receives (this stand-in never sends one).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
