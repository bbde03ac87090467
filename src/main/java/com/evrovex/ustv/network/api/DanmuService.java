/*
 * Both calls emit the raw response body as a String and leave parsing to the subscriber; getDanmu
 * sends its map as URL query parameters, while addDanmu sends it as a form body.
 */
package com.evrovex.ustv.network.api;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface DanmuService {

    @GET("querypart.php")
    Observable<String> getDanmu(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("comment_add.php")
    Observable<String> addDanmu(@FieldMap Map<String, String> params);
}
