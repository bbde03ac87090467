/*
 * Fetches ad data from a remote ad service through RetrofitHelper, running each request on an IO
 * thread and handling the reply on the Android main thread. One call caches the per-position ad
 * size list as JSON in SPUtils under "adSizeList". The other two load the ads for a slot index and
 * hand one randomly chosen entry to an OnLekuAdListener. Each call returns at once and reports its
 * outcome later, so callers must not expect a result when it returns.
 */
package com.evrovex.ustv.ad;

import android.util.Log;

import com.google.gson.Gson;
import com.evrovex.ustv.bean.NativeAdEntity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.AdSizeEntity;
import com.evrovex.ustv.network.entity.LekuAdEntity;
import com.evrovex.ustv.utils.CollectionUtils;
import com.evrovex.ustv.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AdApi {

    /**
     * Stores nothing unless busCode is "0". Errors are only printed, so any size list cached
     * earlier stays in place.
     */
    public static void initAdSize() {
        RetrofitHelper.getLekuAdService()
                .getAdSize(RetrofitHelper.getAdSign(), "ysdq")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adSizeEntity -> {
                    if ("0".equals(adSizeEntity.busCode)) {
                        // Rebuilds each entry with only its adsize name/size pairs and its
                        // position, so the cached JSON holds just these fields. For example, two
                        // positions with three sizes each give a JSON array of two objects, each
                        // with a three-item adsize list.
                        List<AdSizeEntity.SizeListBean> list = new ArrayList<>();
                        for (int i = 0; i < adSizeEntity.sizeList.size(); i++) {
                            List<AdSizeEntity.SizeListBean.AdsizeBean> adsizeBeans = new ArrayList<>();
                            for (int k = 0; k < adSizeEntity.sizeList.get(i).adsize.size(); k++) {
                                adsizeBeans.add(new AdSizeEntity.SizeListBean.AdsizeBean(
                                                adSizeEntity.sizeList.get(i).adsize.get(k).name,
                                                adSizeEntity.sizeList.get(i).adsize.get(k).size
                                        ));
                            }
                            list.add(new AdSizeEntity.SizeListBean(adsizeBeans, adSizeEntity.sizeList.get(i).position));
                        }
                        Gson gson = new Gson();
                        String afterJson = gson.toJson(list);
                        Log.d("adJson", "saved json is " + afterJson);
                        SPUtils.put("adSizeList", afterJson);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Callback for the ad loaders below. One of its methods runs for each reply or error, on the
     * main thread.
     */
    public interface OnLekuAdListener {
        void onSuccess(NativeAdEntity adEntity);

        void onNoAd();
    }

    /**
     * A null reply, an empty detail list and a request error all end in onNoAd, so the listener
     * cannot tell them apart.
     */
    public static void getLekuAd(int index, OnLekuAdListener lekuAdListener) {
        RetrofitHelper.getLekuAdService()
                .getLekuAd(index, RetrofitHelper.getAdSign(), "ysdq")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lekuAdEntity -> {
                    if (lekuAdEntity != null && CollectionUtils.isNotEmpty(lekuAdEntity.detail)) {
                        // nextInt(size) yields 0 to size-1, so with three ads any of indexes 0, 1
                        // and 2 may be shown. The list is known to be non-empty here, which keeps
                        // nextInt from throwing.
                        int i = new Random().nextInt(lekuAdEntity.detail.size());
                        if (lekuAdListener != null) {
                            lekuAdListener.onSuccess(new NativeAdEntity(NativeAdEntity.NATIVE_AD_LEKU, null, lekuAdEntity.detail.get(i), null));
                        }
                    } else {
                        if (lekuAdListener != null) {
                            lekuAdListener.onNoAd();
                        }
                    }
                }, throwable -> {
                    if (lekuAdListener != null) {
                        lekuAdListener.onNoAd();
                    }
                });
    }

    /**
     * Same flow as getLekuAd, but it calls the service's default-ad request for the index.
     */
    public static void getDefaultLekuAd(int index, OnLekuAdListener lekuAdListener) {
        RetrofitHelper.getLekuAdService()
                .getLekuDefaultAd(index, RetrofitHelper.getAdSign(), "ysdq")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lekuAdEntity -> {
                    if (lekuAdEntity != null && CollectionUtils.isNotEmpty(lekuAdEntity.detail)) {
                        int i = new Random().nextInt(lekuAdEntity.detail.size());
                        if (lekuAdListener != null) {
                            lekuAdListener.onSuccess(new NativeAdEntity(NativeAdEntity.NATIVE_AD_LEKU, null, lekuAdEntity.detail.get(i), null));
                        }
                    } else {
                        if (lekuAdListener != null) {
                            lekuAdListener.onNoAd();
                        }
                    }
                }, throwable -> {
                    if (lekuAdListener != null) {
                        lekuAdListener.onNoAd();
                    }
                });
    }

}
