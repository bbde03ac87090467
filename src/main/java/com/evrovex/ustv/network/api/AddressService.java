/*
 * Declares one Retrofit POST with no arguments whose query string is fixed in the path, emitting a
 * BaiduAddressEntity.
 */
package com.evrovex.ustv.network.api;

import com.evrovex.ustv.network.entity.BaiduAddressEntity;

import retrofit2.http.POST;

import rx.Observable;

public interface AddressService {

    @POST("location/ip?ak=YOUR_BAIDU_AK&mcode=cn.quicktv.iphonepro")
    Observable<BaiduAddressEntity> getAddress();
}
