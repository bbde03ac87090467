/*
 * Single bodiless POST to the area lookup path that emits a LocationEntity.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.LocationEntity;

import retrofit2.http.POST;

import rx.Observable;

public interface LocationService {

    @POST("hjq/ip/getarea")
    Observable<LocationEntity> getAddress();
}
