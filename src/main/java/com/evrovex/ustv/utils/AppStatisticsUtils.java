package com.evrovex.ustv.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrovex.ustv.network.RetrofitHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import rx.schedulers.Schedulers;

/**
 * Fire-and-forget statistics: ad exposures and clicks go to the app's ad server, play time to the
 * play-time sink. Failures are dropped; nothing is shown.
 */
public class AppStatisticsUtils {

    /**
     * An ad click. src is the ad network ("gdt", "tt", "leku", ...), pos the placement tag.
     */
    public static void adStatistics(String src, String ext1, String pos, String adId, String title,
                                    String ext2, String ext3, boolean isErrorClick) {
        Map<String, String> map = adMap(src, pos, adId, title, ext1, ext2, ext3);
        map.put("error_click", isErrorClick ? "1" : "0");
        send(map, "click");
    }

    /**
     * An ad shown on screen.
     */
    public static void adExposuredStatistics(String src, String ext1, String pos, String adId, String title,
                                             String ext2, String ext3) {
        send(adMap(src, pos, adId, title, ext1, ext2, ext3), "exposure");
    }

    /**
     * An own ("leku") ad's action, "exposure" or "click".
     */
    public static void adActionStatistics(String adId, String action) {
        Map<String, String> map = new HashMap<>();
        map.put("adid", text(adId));
        send(map, action);
    }

    /**
     * Seconds played of an episode since the last report.
     */
    public static void collectVideoPlayTime(Context context, String vid, String seg, String title, String videoType,
                                            String genre, int seconds) {
        FormBody body = new FormBody.Builder()
                .add("vid", text(vid))
                .add("seg", text(seg))
                .add("title", text(title))
                .add("type", text(videoType))
                .add("genre", text(genre))
                .add("time", String.valueOf(seconds))
                .build();
        try {
            Request request = new Request.Builder()
                    .url(RetrofitHelper.serverUrl(ApiConstants.VIDEO_PLAY_TIME_URL))
                    .post(body)
                    .build();
            OkHttpUtils.getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> adMap(String src, String pos, String adId, String title,
                                             String ext1, String ext2, String ext3) {
        Map<String, String> map = new HashMap<>();
        map.put("src", text(src));
        map.put("pos", text(pos));
        map.put("adid", text(adId));
        map.put("title", text(title));
        if (!TextUtils.isEmpty(ext1)) map.put("ext1", ext1);
        if (!TextUtils.isEmpty(ext2)) map.put("ext2", ext2);
        if (!TextUtils.isEmpty(ext3)) map.put("ext3", ext3);
        return map;
    }

    private static void send(Map<String, String> map, String action) {
        map.put("action", text(action));
        try {
            RetrofitHelper.getLekuAdService()
                    .adActionStatistics(map, RetrofitHelper.getAdSign(), "ysdq")
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                    }, throwable -> {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
