package com.evrovex.ustv.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Play addresses come as "defini://&lt;url&gt;#&lt;definition label&gt;" (ConstantsValue.VIDEO_DEFINI_HEADER).
 */
public class VideoUtils {

    /**
     * "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String generatePlayerTime(long ms) {
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The playable address: the header and the "#label" are cut off.
     */
    public static String rebuildUrl(String url) {
        if (url == null || !url.startsWith(ConstantsValue.VIDEO_DEFINI_HEADER)) {
            return url;
        }
        String result = url.substring(ConstantsValue.VIDEO_DEFINI_HEADER.length());
        int index = result.lastIndexOf('#');
        return index >= 0 ? result.substring(0, index) : result;
    }

    /**
     * The definition labels of the addresses, in the same order ("" where an address has none).
     */
    public static List<String> parseDefinition(List<String> urls) {
        List<String> labels = new ArrayList<>();
        for (String url : urls) {
            int index = url == null ? -1 : url.lastIndexOf('#');
            labels.add(url != null && url.startsWith(ConstantsValue.VIDEO_DEFINI_HEADER) && index >= 0
                    ? url.substring(index + 1) : "");
        }
        return labels;
    }

    /**
     * The praise prompt on leaving a detail page is switched on per app version: the online config
     * value "favourable_comment_version" must name this version.
     */
    public static boolean isShowFavourableComment() {
        String version = Utils.getConfig(ConstantsValue.FAVOURABLE_COMMENT_VERSION);
        return !TextUtils.isEmpty(version) && version.equals(SystemUtils.getVersionName());
    }
}
