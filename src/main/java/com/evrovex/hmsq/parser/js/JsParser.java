package com.evrovex.hmsq.parser.js;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovex.hmsq.parser.util.M3U8PlaylistGetter;
import com.evrovex.ustv.utils.ConstantsValue;
import com.evrovex.ustv.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves a play source's address to the media it names. The server-delivered parser script
 * (JsScriptUtils.JAVA_CALL_JS_FUNCTION) needs a JS engine the app does not carry, so sources are
 * resolved directly: an M3U8 playlist is fetched with M3U8PlaylistGetter (a master playlist leads
 * to its first variant), a plain media file is taken as it is, and any other address (a web page)
 * is reported as an error, so callers move on to their next source or the web view.
 * <p>
 * Results reach the CallBack on the main thread: for playback startVideo or onError; for downloads
 * fillDownloadList (video) or fillOstDownloadList (audio) with a Bundle, or onDownloadError.
 */
public class JsParser {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_MUSIC = 1;

    private static final String DEFAULT_DEFINITION = "普通";
    private static final List<String> MEDIA_EXTENSIONS = Arrays.asList(
            "mp4", "flv", "f4v", "mkv", "mov", "avi", "webm", "3gp", "ts", "mp3", "m4a", "aac");
    private static final Pattern URI_ATTRIBUTE = Pattern.compile("URI=\"([^\"]*)\"");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CallBack mCallBack;

    public interface CallBack {
        void startMusic(MusicParserData data);

        void startVideo(Playinfo playinfo);

        void pauseVideo();

        void onDownloadError();

        void onError();

        /**
         * Audio download: the Bundle of fillDownloadList plus "lrc" (lyrics, "" when none).
         */
        void fillOstDownloadList(Bundle bundle);

        /**
         * Video download: "urls" (String[], one per segment), "seconds" (String[]), "sizes"
         * (long[], 0 where unknown), "m3u8" (boolean), "m3u8_size" (long), "m3u8_content" (the
         * playlist with each segment renamed to its index, for the downloaded files beside it) and
         * "headermap" (SerializableMap of the request headers).
         */
        void fillDownloadList(Bundle bundle);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void parseVideoIdContent(String url, boolean download) {
        parseVideoIdContent(url, download, null, TYPE_VIDEO);
    }

    /**
     * @param definition the wanted definition; a resolved source has only one, so it is not used
     */
    public void parseVideoIdContent(String url, boolean download, String definition, int type) {
        // The playlist getter needs a Looper thread, so resolving starts on the main thread.
        mHandler.post(() -> resolve(url, download, type));
    }

    private void resolve(String url, boolean download, int type) {
        String ext = extension(url);
        if (url == null || !url.startsWith("http")) {
            fail(download);
        } else if ("m3u8".equals(ext)) {
            new M3U8PlaylistGetter().get(url, new M3U8PlaylistGetter.Callback() {
                @Override
                public void onSuccess(String basePath, String content) {
                    if (download) {
                        deliver(m3u8Bundle(basePath, content), type);
                    } else {
                        play(basePath);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    fail(download);
                }
            }, ConstantsValue.LETVHTML_USER_AGENT_DEFAULT);
        } else if (MEDIA_EXTENSIONS.contains(ext)) {
            if (download) {
                new Thread(() -> {
                    long size = contentLength(url);
                    mHandler.post(() -> deliver(fileBundle(url, size), type));
                }).start();
            } else {
                play(url);
            }
        } else {
            fail(download);
        }
    }

    private void play(String mediaUrl) {
        Playinfo info = new Playinfo();
        info.urls.add(ConstantsValue.VIDEO_DEFINI_HEADER + mediaUrl + "#" + DEFAULT_DEFINITION);
        info.header = headers();
        if (mCallBack != null) {
            mCallBack.startVideo(info);
        }
    }

    private void fail(boolean download) {
        if (mCallBack == null) {
            return;
        }
        if (download) {
            mCallBack.onDownloadError();
        } else {
            mCallBack.onError();
        }
    }

    private void deliver(Bundle bundle, int type) {
        if (mCallBack == null) {
            return;
        }
        if (type == TYPE_MUSIC) {
            bundle.putString("lrc", "");
            mCallBack.fillOstDownloadList(bundle);
        } else {
            mCallBack.fillDownloadList(bundle);
        }
    }

    private Bundle fileBundle(String url, long size) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("urls", new String[]{url});
        bundle.putStringArray("seconds", new String[]{"0"});
        bundle.putLongArray("sizes", new long[]{size});
        bundle.putBoolean("m3u8", false);
        bundle.putSerializable("headermap", headerMap());
        return bundle;
    }

    /**
     * Segments are listed in playlist order; in the local copy of the playlist each segment line
     * becomes its index (the file name the download gives it) and other URIs become absolute.
     */
    private Bundle m3u8Bundle(String basePath, String content) {
        List<String> urls = new ArrayList<>();
        List<String> seconds = new ArrayList<>();
        StringBuilder local = new StringBuilder();
        String duration = "0";
        for (String line : content.split("\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                duration = line.substring(8, comma < 0 ? line.length() : comma).trim();
                local.append(line);
            } else if (line.startsWith("#")) {
                Matcher matcher = URI_ATTRIBUTE.matcher(line);
                StringBuffer sb = new StringBuffer();
                while (matcher.find()) {
                    String uri = M3U8PlaylistGetter.makeAbsoluteUrl(basePath, matcher.group(1));
                    matcher.appendReplacement(sb, Matcher.quoteReplacement("URI=\"" + uri + "\""));
                }
                matcher.appendTail(sb);
                local.append(sb);
            } else {
                local.append(urls.size());
                urls.add(M3U8PlaylistGetter.makeAbsoluteUrl(basePath, line));
                seconds.add(duration);
                duration = "0";
            }
            local.append('\n');
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray("urls", urls.toArray(new String[0]));
        bundle.putStringArray("seconds", seconds.toArray(new String[0]));
        bundle.putLongArray("sizes", new long[urls.size()]);
        bundle.putBoolean("m3u8", true);
        bundle.putLong("m3u8_size", 0L);
        bundle.putString("m3u8_content", local.toString());
        bundle.putSerializable("headermap", headerMap());
        return bundle;
    }

    /**
     * Size from a HEAD request, 0 when the server does not say.
     */
    private static long contentLength(String url) {
        Request.Builder builder = new Request.Builder().url(url).head();
        for (HashMap.Entry<String, String> entry : headers().entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        try (Response response = OkHttpUtils.getInstance().newCall(builder.build()).execute()) {
            String length = response.header("Content-Length");
            return response.isSuccessful() && !TextUtils.isEmpty(length) ? Long.parseLong(length.trim()) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static HashMap<String, String> headers() {
        HashMap<String, String> map = new HashMap<>();
        map.put("User-Agent", ConstantsValue.LETVHTML_USER_AGENT_DEFAULT);
        return map;
    }

    private static SerializableMap headerMap() {
        SerializableMap map = new SerializableMap();
        map.setMap(headers());
        return map;
    }

    /**
     * Lower-case extension of the address's last path part, without query or fragment.
     */
    private static String extension(String url) {
        if (url == null) {
            return "";
        }
        String path = url.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
