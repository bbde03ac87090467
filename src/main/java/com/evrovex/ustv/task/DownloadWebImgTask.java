/*
 * Runs in the background over the given image URLs, saving each one under the local path FileUtils
 * gives for it. Each URL whose file already exists or was just saved is passed to publishProgress.
 * On the main thread, onProgressUpdate then runs a script in the WebView that points every img
 * whose ori_link matches at its src_link.
 */
package com.evrovex.ustv.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evrovex.ustv.utils.FileUtils;
import com.evrovex.ustv.utils.OkHttpUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an article's images to the files HtmlParser named for them (src_link, relative to the
 * page base) and then swaps each placeholder for its file. Null entries, failed downloads and a
 * WebView that is gone are skipped.
 */
public class DownloadWebImgTask extends AsyncTask<String, String, Void> {

    /**
     * Weak so that a pending task does not keep a closed page's WebView alive.
     */
    private final WeakReference<WebView> mWebView;

    public DownloadWebImgTask(WebView webView) {
        mWebView = new WeakReference<>(webView);
    }

    @Override
    protected Void doInBackground(String... urls) {
        for (String url : urls) {
            // After cancel, the loop keeps going but skips every remaining URL, so no new
            // downloads start.
            if (TextUtils.isEmpty(url) || isCancelled()) {
                continue;
            }
            File file = new File(FileUtils.trans2Local(FileUtils.getImageSavePath(url)));
            // An existing file counts as done and is not fetched again; a failed download
            // publishes nothing and leaves its placeholder.
            if (file.exists() || download(url, file)) {
                publishProgress(url);
            }
        }
        return null;
    }

    private boolean download(String url, File file) {
        // Bytes go to a .tmp sibling first, so the real file appears only once complete and an
        // interrupted write is never mistaken for a saved image.
        File tmp = new File(file.getPath() + ".tmp");
        try (Response response = OkHttpUtils.getInstance().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            // The result of the rename decides success, so the page is told to switch only after
            // the file is in place.
            return tmp.renameTo(file);
        } catch (Exception e) {
            // Any failure, from the network or the disk, removes the partial temp file and counts
            // as not downloaded.
            tmp.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        WebView webView = mWebView.get();
        if (webView == null) {
            return;
        }
        // JSONObject.quote turns the URL into a quoted, escaped JavaScript string literal, so
        // quotes or backslashes in it cannot break the comparison.
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\");"
                + "for(var i=0;i<objs.length;i++){"
                + "if(objs[i].getAttribute(\"ori_link\")==" + JSONObject.quote(values[0]) + "){"
                + "objs[i].src=objs[i].getAttribute(\"src_link\");}}"
                + "})()");
    }
}
