/*
 * Single bodiless POST to memcenter/token.do that emits the QiNiuEntity token response.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.QiNiuEntity;

import retrofit2.http.POST;

import rx.Observable;

public interface QiniuService {

    @POST("memcenter/token.do")
    Observable<QiNiuEntity> getQiNiuToken();
}
