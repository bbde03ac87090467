// Stand-in for the coolerfall Android-HttpDownloadManager library, which no registry serves: one file to fetch.
package com.coolerfall.download;

import java.util.Map;

/**
 * Unset fields keep their defaults here: no retries, progress at most every 100 ms, a callback
 * that ignores every event, and no headers.
 */
public class DownloadRequest {
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 1 << 1;

    String url;
    String destinationFilePath;
    DownloadCallback callback = new DownloadCallback();
    int retryTime;
    long progressInterval = 100;
    Map<String, String> headers;

    public static class Builder {
        private final DownloadRequest r = new DownloadRequest();

        public Builder url(String url) {
            r.url = url;
            return this;
        }

        public Builder destinationFilePath(String path) {
            r.destinationFilePath = path;
            return this;
        }

        public Builder downloadCallback(DownloadCallback callback) {
            r.callback = callback;
            return this;
        }

        public Builder retryTime(int retryTime) {
            r.retryTime = retryTime;
            return this;
        }

        /** Accepted, not checked: the stand-in downloads on any network. */
        public Builder allowedNetworkTypes(int types) {
            return this;
        }

        public Builder progressInterval(long millis) {
            r.progressInterval = millis;
            return this;
        }

        public Builder header(Map<String, String> headers) {
            r.headers = headers;
            return this;
        }

        public DownloadRequest build() {
            return r;
        }
    }
}
