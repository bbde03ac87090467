/*
 * Holds endpoint strings for play-time reporting, app data collection, ads and behaviour
 * submission. APP_CODE is the only non-final member, so any code can reassign it at runtime.
 */
package com.evrovex.ustv.utils;

/**
 * @description API 地址
 */
public class ApiConstants {

    /**
     * 播放时间上报接口
     */
    public static final String VIDEO_PLAY_TIME_URL = "http://ubv.sample-tv.example/upv/pt";

    //app数据收集
    public static final String APP_BASE_URL = "http://ubv.sample-tv.example/ubv/col/app.do";

    public static String APP_CODE = "lkmjtv";

    public static final String AD_BASE_URL = "http://203.0.113.10/";
    public static final String USER_USE_INFO = "http://up.sample-drama.example/UserBehavior/Analysis/Submit";
}
