/*
 * Ad size, ad content, ad statistics and notice calls. The first four put ss and appcode in the
 * URL query even when they are POSTs, while type, the statistics map and the remaining single
 * values go in the form body.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.AdSizeEntity;
import com.evrovex.ustv.network.entity.CommonResponse;
import com.evrovex.ustv.network.entity.LekuAdEntity;
import com.evrovex.ustv.network.entity.NoticeEntity;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface LekuAdService {

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null ss or appCode is
     * dropped from the URL rather than sent empty.
     */
    @GET("ad/ad_size.do")
    Observable<AdSizeEntity> getAdSize(@Query("ss") String ss, @Query("appcode") String appCode);

    /**
     * type is an int, so Retrofit writes its decimal string form, for example 3 becomes type=3 in
     * the body.
     */
    @FormUrlEncoded
    @POST("ad/ad_info.do")
    Observable<LekuAdEntity> getLekuAd(@Field("type") int type, @Query("ss") String ss, @Query("appcode") String appCode);

    @FormUrlEncoded
    @POST("ad/ad_default.do")
    Observable<LekuAdEntity> getLekuDefaultAd(@Field("type") int type, @Query("ss") String ss, @Query("appcode") String appCode);

    @FormUrlEncoded
    @POST("ad/ad_behave.do")
    Observable<CommonResponse> adActionStatistics(@FieldMap Map<String, String> params, @Query("ss") String ss, @Query("appcode") String appCode);

    @FormUrlEncoded
    @POST("memcenter/notice.do")
    Observable<NoticeEntity> getNotice(@Field("ss") String ss);

    /**
     * H5广告点击统计
     */
    @FormUrlEncoded
    @POST("ysdq-web/h5_click.do")
    Observable<CommonResponse> h5Click(@Field("h5_id") String adId);

}
