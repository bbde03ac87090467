package com.evrovex.ustv.utils;

import android.text.TextUtils;

import com.evrovex.ustv.network.RetrofitHelper;

import rx.schedulers.Schedulers;

public class LocationUtils {

    /**
     * Asks the location service for the city of this device's address and keeps it under "city"
     * (read for the QQ-group block list and shown in error reports). Runs off the main thread; a
     * failure keeps the stored city.
     */
    public static void location() {
        RetrofitHelper.getLocationApi()
                .getAddress()
                .subscribeOn(Schedulers.io())
                .subscribe(entity -> {
                    if (entity != null && !TextUtils.isEmpty(entity.city)) {
                        SPUtils.put(ConstantsValue.CITY, entity.city);
                    }
                }, Throwable::printStackTrace);
    }
}
