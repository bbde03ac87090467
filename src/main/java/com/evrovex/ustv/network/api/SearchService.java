/*
 * Two POST calls: search sends the caller's String map as a form body, while hotSearch sends no
 * body and emits the hot word list.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.HotSearchEntity;
import com.evrovex.ustv.network.entity.SearchEntity;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface SearchService {

    @FormUrlEncoded
    @POST("videos/search_list.do")
    Observable<SearchEntity> search(@FieldMap Map<String, String> params);

    @POST("videos/search_word.do")
    Observable<HotSearchEntity> hotSearch();
}
