package com.evrovex.ustv.utils;

import android.text.TextUtils;

import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ConfigEntity;

import rx.schedulers.Schedulers;

public class WholeConfigUtils {

    /**
     * Fetches the whole-app config off the main thread and keeps its switches, then loads the
     * parser script and plugin (a newer one is downloaded first when the config names it). The
     * script is loaded even when the request fails, so it is there after every start.
     */
    public static void init() {
        RetrofitHelper.getWholeConfigApi()
                .getWholeConfig()
                .subscribeOn(Schedulers.io())
                .subscribe(entity -> {
                    save(entity);
                    loadScripts();
                }, throwable -> {
                    throwable.printStackTrace();
                    loadScripts();
                });
    }

    private static void save(ConfigEntity entity) {
        // The entity's own sample gives "A3000" with "操作成功"; the server answers "0".
        if (entity == null || !("0".equals(entity.busCode) || "A3000".equals(entity.busCode))) {
            return;
        }
        SPUtils.put("is_play", entity.isPlay);
        SPUtils.put(ConstantsValue.IS_AD, entity.isAd);
        SPUtils.put(ConstantsValue.SWITCH_STATUS, 1);
        // Like the play switch of the detail page: the area only fills a city not known yet.
        if (TextUtils.isEmpty(SPUtils.getString(ConstantsValue.CITY, "")) && !TextUtils.isEmpty(entity.area)) {
            SPUtils.put(ConstantsValue.CITY, entity.area);
        }
        if (entity.js != null && NumberUtils.parseInt(entity.js.v) > SPUtils.getInt("js_version", 0)) {
            SPUtils.put("js_vernum", text(entity.js.v));
            SPUtils.put("md5", text(entity.js.m5));
            SPUtils.put("jsurl", text(entity.js.url));
        }
        if (entity.jdk != null) {
            SPUtils.put("dex_vernum", text(entity.jdk.v));
            SPUtils.put("dex_url", text(entity.jdk.url));
            SPUtils.put("dex_md5", text(entity.jdk.m5));
        }
    }

    private static void loadScripts() {
        JsScriptUtils.getJsScript();
        JsScriptUtils.getDex();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
