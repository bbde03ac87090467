package com.evrovex.hmsq.parser.js;

import android.os.Bundle;

/**
 * JsParser.CallBack with empty bodies, for callers that handle only a few of the results.
 */
public abstract class MyJsParserCallBack implements JsParser.CallBack {

    @Override
    public void startMusic(MusicParserData data) {
    }

    @Override
    public void startVideo(Playinfo playinfo) {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void onDownloadError() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void fillOstDownloadList(Bundle bundle) {
    }

    @Override
    public void fillDownloadList(Bundle bundle) {
    }
}
