/*
 * Hands out Retrofit service proxies, building each one on first request and caching it under its
 * service name and base URL. Each base URL goes through serverUrl, so setting the ustv.server
 * system property sends every service to one host while keeping each constant's path. Every
 * service shares one OkHttpClient, built lazily from OkHttpUtils' client, whose interceptor stamps
 * X-Uid on each request, and one converter factory for reply bodies.
 */
package com.evrovex.ustv.network;

import android.text.TextUtils;

import com.evrovex.ustv.network.api.CommentService;
import com.evrovex.ustv.network.api.DanmuService;
import com.evrovex.ustv.network.api.HomeService;
import com.evrovex.ustv.network.api.LekuAdService;
import com.evrovex.ustv.network.api.LocationService;
import com.evrovex.ustv.network.api.QiniuService;
import com.evrovex.ustv.network.api.SearchService;
import com.evrovex.ustv.network.api.TaobaoLocationService;
import com.evrovex.ustv.network.api.UserService;
import com.evrovex.ustv.network.api.VideoService;
import com.evrovex.ustv.network.api.WatchService;
import com.evrovex.ustv.network.api.WholeConfigService;
import com.evrovex.ustv.network.converter.EncryptConverterFactory;
import com.evrovex.ustv.utils.ApiConstants;
import com.evrovex.ustv.utils.ConstantsValue;
import com.evrovex.ustv.utils.OkHttpUtils;
import com.evrovex.ustv.utils.PhoneStatusUtils;
import com.evrovex.ustv.utils.SPUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds and caches the Retrofit services. Every request carries the logged-in user id in the
 * X-Uid header (empty when logged out).
 */
public class RetrofitHelper {

    /** System property that points every server address at one host, e.g. http://127.0.0.1:8080/ */
    public static final String SERVER_PROPERTY = "ustv.server";

    /**
     * Built once on first use; later services reuse it and so share its interceptor.
     */
    private static OkHttpClient sClient;
    /** Keyed by service and base URL, so a changed ustv.server setting gets new instances. */
    private static final Map<String, Object> sServices = new HashMap<>();

    /**
     * The constant unchanged, or, when the ustv.server property is set, that address with the
     * constant's path kept (http://a.example/danmu/ gives &lt;setting&gt;danmu/).
     */
    public static String serverUrl(String constantUrl) {
        // Read on every call, so a property set at run time takes effect for the next service
        // asked for.
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return constantUrl;
        }
        // Adds the separator so that joining with a path that has lost its leading slash keeps the
        // two parts apart.
        if (!server.endsWith("/")) {
            server = server + "/";
        }
        // Only the path of the constant is kept; its scheme, host and port are replaced by the
        // setting.
        String path = URI.create(constantUrl).getRawPath();
        if (path == null) {
            path = "";
        }
        // With a setting S and a constant path of /danmu/, this leaves danmu/, and the result is
        // S/danmu/.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return server + path;
    }

    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            // The interceptor calls SPUtils.getUserId per request, so a login or logout affects
            // the next call without rebuilding the client.
            sClient = OkHttpUtils.getInstance().newBuilder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("X-Uid", SPUtils.getUserId())
                            .build()))
                    .build();
        }
        return sClient;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T create(Class<T> service, String constantUrl) {
        String baseUrl = serverUrl(constantUrl);
        // The base URL is part of the key, so services that share a URL, such as video and search,
        // still get separate entries, and a changed setting builds fresh proxies.
        String key = service.getName() + " " + baseUrl;
        Object api = sServices.get(key);
        // Synchronized along with the HashMap access, so two threads asking at once do not build
        // two proxies for one key.
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getClient())
                    .addConverterFactory(EncryptConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(service);
            sServices.put(key, api);
        }
        return (T) api;
    }

    public static HomeService getHomeApi() {
        return create(HomeService.class, ConstantsValue.BASE_URL);
    }

    public static CommentService getCommentApi() {
        return create(CommentService.class, ConstantsValue.BASE_URL);
    }

    public static UserService getUserApi() {
        return create(UserService.class, ConstantsValue.USER_BASE_URL);
    }

    public static VideoService getVideoApi() {
        return create(VideoService.class, ConstantsValue.VIDEO_BASE_URL);
    }

    public static WatchService getWatchApi() {
        return create(WatchService.class, ConstantsValue.WATCH_BASE_URL);
    }

    public static SearchService getSearchApi() {
        // Search uses the video server's base URL but its own interface.
        return create(SearchService.class, ConstantsValue.VIDEO_BASE_URL);
    }

    public static QiniuService getQiniuApi() {
        return create(QiniuService.class, ConstantsValue.QI_NIU_BASE_URL);
    }

    /** Its methods return the raw body text. */
    public static DanmuService getDanmuService() {
        return create(DanmuService.class, ConstantsValue.DANMU_BASE_URL);
    }

    public static LekuAdService getLekuAdService() {
        return create(LekuAdService.class, ApiConstants.AD_BASE_URL);
    }

    public static WholeConfigService getWholeConfigApi() {
        return create(WholeConfigService.class, ConstantsValue.WHOLE_CONFIG_URL);
    }

    public static LocationService getLocationApi() {
        // Uses the same base URL as getTaobaoLocationApi; the two differ only in interface.
        return create(LocationService.class, ConstantsValue.TAOBAO_LOCATION_IP);
    }

    public static TaobaoLocationService getTaobaoLocationApi() {
        return create(TaobaoLocationService.class, ConstantsValue.TAOBAO_LOCATION_IP);
    }

    /**
     * The "ss" value of the ad calls: the device status flags (SIM, root, proxy, emulator).
     */
    public static String getAdSign() {
        // Passes straight through to PhoneStatusUtils; nothing is cached, so each call reads the
        // current device status.
        return PhoneStatusUtils.getPhoneStatusParam();
    }
}
