/*
 * Video detail, episode, schedule, download, related video, error report, scoring and sign-in
 * calls. Every method except daySign is a form-encoded POST whose body is the caller's String map,
 * and daySign posts with no body at all.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.BriefIntroEntity;
import com.evrovex.ustv.network.entity.DaySignEntity;
import com.evrovex.ustv.network.entity.DiversityStoryEntity;
import com.evrovex.ustv.network.entity.EmptyEntity;
import com.evrovex.ustv.network.entity.HotBroadcastEntity;
import com.evrovex.ustv.network.entity.ScheduleEntity;
import com.evrovex.ustv.network.entity.SegDescEntity;
import com.evrovex.ustv.network.entity.SegDownListEntity;
import com.evrovex.ustv.network.entity.VideoAlbumListEntity;
import com.evrovex.ustv.network.entity.VideoInfoEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface VideoService {

    @FormUrlEncoded
    @POST("videos/video_detail.do")
    Observable<BriefIntroEntity> videoBriefIntro(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("videos/epis_list.do")
    Observable<DiversityStoryEntity> diversityStory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("videos/epis_det.do")
    Observable<SegDescEntity> getSegDesc(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("videos/sched_list.do")
    Observable<ScheduleEntity> schedule(@FieldMap Map<String, String> params);

    /**
     * getVideoAlbumDownList emits the same VideoAlbumListEntity as WatchService.getVideoAlbumList,
     * so both album lists share one parsing type; the per-segment download URLs come from
     * getVideoSegDownList.
     */
    @FormUrlEncoded
    @POST("videos/down_seg.do")
    Observable<VideoAlbumListEntity> getVideoAlbumDownList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("videos/down_url.do")
    Observable<SegDownListEntity> getVideoSegDownList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("videos/rela_v_list.do")
    Observable<HotBroadcastEntity> relevanceVideoList(@FieldMap Map<String, String> params);

    /**
     * This path sits under second/ rather than videos/, but it still resolves relative to the base
     * URL.
     */
    @FormUrlEncoded
    @POST("second/main.do")
    Observable<VideoInfoEntity> getVideoInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("videos/seg_error.do")
    Observable<HotBroadcastEntity> segError(@FieldMap Map<String, String> params);

    /**
     * Scoring returns EmptyEntity, so the score result is not echoed back.
     */
    @FormUrlEncoded
    @POST("videos/video_score.do")
    Observable<EmptyEntity> goScore(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("videos/seg_error_hand.do")
    Observable<EmptyEntity> segErrorHand(@FieldMap Map<String, String> params);

    @POST("videos/daySign.do")
    Observable<DaySignEntity> daySign();
}
