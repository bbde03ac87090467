/*
 * Wraps one SegBean reference in the public mSegBean field, with no null check.
 */
package com.evrovex.ustv.rxjava.event;

import com.evrovex.ustv.network.entity.VideoAlbumListEntity;

public class PlaySegEvent {

    public VideoAlbumListEntity.SegBean mSegBean;

    public PlaySegEvent(VideoAlbumListEntity.SegBean segBean) {
        mSegBean = segBean;
    }

}
