/*
 * Single bodiless POST to watch/kv.do that emits a ConfigEntity.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.ConfigEntity;

import retrofit2.http.POST;

import rx.Observable;

public interface WholeConfigService {

    @POST("watch/kv.do")
    Observable<ConfigEntity> getWholeConfig();
}
