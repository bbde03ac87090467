// Stand-in for the coolerfall Android-HttpDownloadManager library, which no registry serves: the HTTP client a DownloadManager uses.
package com.coolerfall.download;

import java.util.Map;

import okhttp3.Call;

public interface Downloader {
    /** A GET of url carrying headers, not yet run. */
    Call newCall(String url, Map<String, String> headers);
}
