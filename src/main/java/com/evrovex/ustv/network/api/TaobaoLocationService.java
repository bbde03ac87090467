/*
 * Single bodiless POST to the getmyip path that emits a TaobaoLocationEntity.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.TaobaoLocationEntity;

import retrofit2.http.POST;

import rx.Observable;

public interface TaobaoLocationService {

    @POST("hjq/ip/getmyip")
    Observable<TaobaoLocationEntity> getAddress();
}
