// Stand-in for the coolerfall Android-HttpDownloadManager library, which no registry serves: a Downloader over OkHttp.
package com.coolerfall.download;

import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds a GET on the given client; null header keys or values become the text null.
 */
public class OkHttpDownloader implements Downloader {
    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }

    @Override
    public Call newCall(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) headers).entrySet()) {
                builder.header(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        return client.newCall(builder.build());
    }
}
