/*
 * Wraps a Tencent smtt WebView with a thin progress bar drawn over its top edge. A WebViewClient
 * loads http(s) links in place and sends other schemes to an ACTION_VIEW intent. It also drives
 * the bar's start and finish states. A WebChromeClient feeds page progress into the bar and
 * reports the page title to an optional listener. Callers reach the view through getWebView or
 * tryGoBack. The web view is destroyed when the layout leaves the window.
 */
package com.evrovex.ustv.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrovex.ustv.utils.FileUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class WebLayout extends RelativeLayout {
    private WebProgressBar mProgressBar;
    private WebView mWebView;
    private OnReceivedTitleListener mOnReceivedTitleListener;
    private View mNoNetWorkLayout;
    /**
     * Kept to start activities for links that are not http.
     */
    private Context mContext;

    public WebLayout(Context context) {
        super(context);
        init(context);
    }

    public WebLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    void init(Context context) {
        this.mContext = context;
        mProgressBar = new WebProgressBar(context);
        // The web view is added first and the bar second, so the bar sits above it at the
        // top-left. The bar is the full width and 4 pixels high.
        addView(initWebView(context), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mProgressBar, LayoutParams.MATCH_PARENT, 4);//进度条的宽度和高度可自己修改
    }

    @SuppressLint("JavascriptInterface")
    WebView initWebView(Context context) {
        mWebView = new WebView(context);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport plus overview mode makes pages start zoomed out to fit the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        //添加缓存
        mWebView.getSettings().setAppCacheEnabled(true);
        // The app cache lives in a "web/" folder under the external cache path, created if it does
        // not exist yet.
        File cacheFile = new File(FileUtils.getExternalCachePath()
                + "web/");
        if (!cacheFile.exists())
            cacheFile.mkdirs();
        mWebView.getSettings().setAppCachePath(cacheFile.getAbsolutePath());
        // Both clients are field initializers, which run before the constructor body calls init,
        // so they are already non-null here.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);

        return mWebView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The web view must not be used after detaching, since it is destroyed here.
        mWebView.destroy();
    }

    WebViewClient mWebViewClient = new WebViewClient() {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL starting with "http" (so https too) stays in this view. Other schemes go to
            // an activity that can browse them. Clearing component and selector leaves resolution
            // to intent matching. A failure such as no matching activity is only printed.
            // Returning true means the view never loads the URL by itself.
            if (url.startsWith("http")) {
                view.loadUrl(url);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.onStart();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.onComplete();
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            // Focus is taken back after a zoom so the page keeps receiving input.
            mWebView.requestFocus();
            mWebView.requestFocusFromTouch();
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            if (mNoNetWorkLayout != null)
                mNoNetWorkLayout.setVisibility(VISIBLE);
            try {
                // Stopping is wrapped because any exception here is ignored, and going back then
                // runs anyway.
                mWebView.stopLoading();
            } catch (Exception e) {
            }

            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    };

    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // Progress is raised to at least 5 so the bar is visible at once. Values below 100 map
            // to a fraction: 37 becomes 0.37. At 100 nothing is set here, and the finish animation
            // from onComplete takes over. Above 50 the title is reported on every progress update,
            // so the listener may fire several times per page.
            if (progress < 5) {
                progress = 5;
            }
            if (progress < 100) {
                mProgressBar.setProgress(progress / 100.0f);
            }
            if (progress > 50) {
                if (mOnReceivedTitleListener != null) {
                    mOnReceivedTitleListener.onReceivedTitle(webView.getTitle());
                }
            }
        }
    };

    public boolean tryGoBack() {
        boolean result;
        // The assignment inside the condition stores canGoBack, so the caller learns whether a
        // back step happened.
        if (result = mWebView.canGoBack()) {
            mWebView.goBack();
        }

        return result;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public WebLayout setProgressBarColor(int color) {
        mProgressBar.setColor(color);
        return this;
    }

    public void setOnReceivedTitleListener(OnReceivedTitleListener l) {
        this.mOnReceivedTitleListener = l;
    }

    public interface OnReceivedTitleListener {
        void onReceivedTitle(String title);
    }

}
