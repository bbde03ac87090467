/*
 * Actions the control bar asks its host to perform, such as changing segment, speed, definition or
 * source, or sending a comment.
 */
package com.evrovex.ustv.video;

import android.view.View;

/**
 * 控制条上回调接口
 */
public interface MediaControllerCallback {
    void playNextSeg();

    void setSpeed(View v);

    void sendDanmu(DanmuInfo info);

    void setDefinition(View view);

    void showAlbum();

    void showSwtichSource(View view);
}
