// Stand-in for the ijkplayer library, which no registry serves: the type of a native-library
// loader; the stand-in player is plain Java and loads nothing.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
