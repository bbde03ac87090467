// Stand-in for the coolerfall Android-HttpDownloadManager library, which no registry serves: runs each request as a GET
// into its file on a small worker pool and reports to its callback on the main thread.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Every manager here shares one static pool of three daemon threads, so release only cancels
 * requests and never stops that pool.
 */
public class DownloadManager {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "download");
        t.setDaemon(true);
        return t;
    });

    private final Downloader downloader;
    /** Requests still running, by id. An id is the request's place in this manager's add order, from 0. */
    private final Map<Integer, Task> running = new HashMap<>();
    private int nextId;

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
    }

    public static class Builder {
        private Downloader downloader;

        /**
         * The context is ignored here, so nothing checks the network state before a download.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }

    public synchronized int add(DownloadRequest request) {
        Task task = new Task(nextId++, request);
        running.put(task.id, task);
        POOL.execute(task);
        return task.id;
    }

    public synchronized boolean isDownloading(int id) {
        return running.containsKey(id);
    }

    public synchronized boolean cancel(int id) {
        Task task = running.remove(id);
        if (task != null) {
            task.cancel();
        }
        return task != null;
    }

    public synchronized void cancelAll() {
        for (Task task : running.values()) {
            task.cancel();
        }
        running.clear();
    }

    public void release() {
        cancelAll();
    }

    private synchronized void finished(Task task) {
        running.remove(task.id);
    }

    private class Task implements Runnable {
        final int id;
        final DownloadRequest request;
        volatile boolean cancelled;
        volatile Call call;

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }

        void cancel() {
            cancelled = true;
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        /** Runs r on the main thread unless this task has been cancelled by then. */
        void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!cancelled) {
                    r.run();
                }
            });
        }

        @Override
        public void run() {
            DownloadCallback cb = request.callback;
            for (int attempt = 0; !cancelled; attempt++) {
                if (attempt > 0) {
                    post(() -> cb.onRetry(id));
                }
                // An IOException leaves status at -1, which onFailure then reports along with the
                // exception text as its message.
                int status = -1;
                String message;
                try {
                    status = fetch();
                    if (status == 0) {
                        finished(this);
                        post(() -> cb.onSuccess(id, request.destinationFilePath));
                        return;
                    }
                    message = "HTTP " + status;
                } catch (IOException e) {
                    message = String.valueOf(e);
                }
                // retryTime counts repeat attempts: with retryTime 2, a request is fetched at most
                // three times, each from the first byte, before onFailure.
                if (attempt >= request.retryTime) {
                    int code = status;
                    String msg = message;
                    finished(this);
                    post(() -> cb.onFailure(id, code, msg));
                    return;
                }
            }
        }

        /** One GET into a temporary file, renamed to the destination when complete. Returns 0 or the HTTP status. */
        private int fetch() throws IOException {
            call = downloader.newCall(request.url, request.headers);
            if (cancelled) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    return response.code();
                }
                ResponseBody body = response.body();
                long length = body.contentLength();
                DownloadCallback cb = request.callback;
                post(() -> cb.onStart(id, length));
                File dest = new File(request.destinationFilePath);
                File parent = dest.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                File tmp = new File(dest.getPath() + ".tmp");
                long written = 0;
                long last = System.currentTimeMillis();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (cancelled) {
                            throw new IOException("Canceled");
                        }
                        out.write(buf, 0, n);
                        written += n;
                        long now = System.currentTimeMillis();
                        if (now - last >= request.progressInterval) {
                            last = now;
                            long w = written;
                            post(() -> cb.onProgress(id, w, length));
                        }
                    }
                }
                dest.delete();
                if (cancelled || !tmp.renameTo(dest)) {
                    throw new IOException("Cannot write " + dest);
                }
                long total = written;
                // When the length is unknown (-1), this last progress call reports the bytes
                // written as the total.
                post(() -> cb.onProgress(id, total, length < 0 ? total : length));
                return 0;
            }
        }
    }
}
