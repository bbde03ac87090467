/*
 * One parameterless GET that emits an ImeEntity from the IMEI record endpoint.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.ImeEntity;

import retrofit2.http.GET;

import rx.Observable;

public interface ImeService {

    @GET("memcenter/imei_record.do")
    Observable<ImeEntity> getImeInfo();
}
