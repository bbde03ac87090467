/*
 * Playback-side list and video switch calls: classicalTag is a parameterless GET, and every other
 * method is a form-encoded POST built from the caller's String map.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.ClassicalEntity;
import com.evrovex.ustv.network.entity.ClassicalTagEntity;
import com.evrovex.ustv.network.entity.HotBroadcastEntity;
import com.evrovex.ustv.network.entity.SegPlayListEntity;
import com.evrovex.ustv.network.entity.VideoAlbumListEntity;
import com.evrovex.ustv.network.entity.VideoSwitchEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface WatchService {

    @FormUrlEncoded
    @POST("watch/video_switch.do")
    Observable<VideoSwitchEntity> getVideoSwitch(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("watch/hot_list.do")
    Observable<HotBroadcastEntity> hotBroadcast(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("watch/classic_list.do")
    Observable<ClassicalEntity> classical(@FieldMap Map<String, String> params);

    /**
     * The catalogue tags need no input, so this is a plain GET with no query.
     */
    @GET("watch/classic_catalogue.do")
    Observable<ClassicalTagEntity> classicalTag();

    /**
     * getVideoSegList emits the segment play list, while getVideoAlbumList below emits the album
     * list whose type VideoService also uses for downloads.
     */
    @FormUrlEncoded
    @POST("watch/play_list.do")
    Observable<SegPlayListEntity> getVideoSegList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("watch/seg_list.do")
    Observable<VideoAlbumListEntity> getVideoAlbumList(@FieldMap Map<String, String> params);
}
