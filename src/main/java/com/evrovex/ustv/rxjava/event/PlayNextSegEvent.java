/*
 * Wraps one SegBean reference in the public segBean field, stored without validation or copying.
 */
package com.evrovex.ustv.rxjava.event;

import com.evrovex.ustv.network.entity.VideoAlbumListEntity;

public class PlayNextSegEvent {

    public VideoAlbumListEntity.SegBean segBean;

    public PlayNextSegEvent(VideoAlbumListEntity.SegBean segBean) {
        this.segBean = segBean;
    }
}
