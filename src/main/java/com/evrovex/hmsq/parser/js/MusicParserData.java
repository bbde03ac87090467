package com.evrovex.hmsq.parser.js;

/**
 * A resolved audio source for playback. The music player that would read it is not part of the
 * app; the download path gets audio through CallBack.fillOstDownloadList instead.
 */
public class MusicParserData {
}
