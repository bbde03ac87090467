/*
 * Retrofit interface for article, weekly star, favourite and theme requests. Every method except
 * getThemeVideo is a form-encoded POST whose body comes from the caller's String map. The
 * favourite and approve actions emit EmptyEntity, so they report only success or failure. Only the
 * two theme calls use rooted paths.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.ArticleDetailEntity;
import com.evrovex.ustv.network.entity.ArticleListEntity;
import com.evrovex.ustv.network.entity.ChasingDramaEntity;
import com.evrovex.ustv.network.entity.EmptyEntity;
import com.evrovex.ustv.network.entity.MyArticleEntity;
import com.evrovex.ustv.network.entity.StarEntity;
import com.evrovex.ustv.network.entity.ThemeListEntity;
import com.evrovex.ustv.network.entity.VideoThemeEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface HomeService {

    @FormUrlEncoded
    @POST("videos/weekstar_list.do")
    Observable<StarEntity> star(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/art_det.do")
    Observable<ArticleDetailEntity> articleDetail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/art_list.do")
    Observable<ArticleListEntity> dramaticCriticism(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/my_art_list.do")
    Observable<MyArticleEntity> careArticleList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("videos/fav_video.do")
    Observable<EmptyEntity> videoCollect(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("videos/fav_list.do")
    Observable<ChasingDramaEntity> chasingDramaList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/art_fav.do")
    Observable<EmptyEntity> articleCollect(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("community/art_praise.do")
    Observable<EmptyEntity> articleApprove(@FieldMap Map<String, String> params);

    /**
     * The leading slash makes Retrofit resolve this path against the host root and drop any path
     * segment in the base URL, unlike the relative paths above; it takes no input, so it is a
     * plain GET.
     */
    @GET("/videos/theme.do")
    Observable<VideoThemeEntity> getThemeVideo();

    /**
     * This path is also rooted at the host by its leading slash, and it takes a form body while
     * getThemeVideo takes none.
     */
    @FormUrlEncoded
    @POST("/videos/theme_list.do")
    Observable<ThemeListEntity> getVideoThemeList(@FieldMap Map<String, String> params);
}
