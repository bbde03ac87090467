/*
 * Shows a web page whose URL and optional title come from intent extras. When no title is given,
 * the page's own title fills the header as it loads. The back key first steps back through the web
 * history, and the back icon closes the screen.
 */
package com.evrovex.ustv.widget.webview;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evrovex.ustv.R;
import com.evrovex.ustv.base.BaseActivity;
import com.tencent.smtt.sdk.WebView;

public class WebViewActivity extends BaseActivity {
    @BindView(R.id.mWebLayout)
    WebLayout mWebLayout;

    private String mTitle;
    private String mH5Url;
    private WebView mWebView;
    @BindView(R.id.mTitleTV)
    TextView mTitleTV;

    @Override
    protected void initData() {
        mTitle = getIntent().getStringExtra("h5_title");
        mH5Url = getIntent().getStringExtra("h5_url");

        // An empty or missing title falls back to the title reported by WebLayout.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTV.setText(mTitle);
        } else {
            mWebLayout.setOnReceivedTitleListener(new WebLayout.OnReceivedTitleListener() {
                @Override
                public void onReceivedTitle(String title) {
                    mTitleTV.setText(title);
                }
            });
        }
        mWebView = mWebLayout.getWebView();
        mWebView.loadUrl(mH5Url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }


    @OnClick(R.id.mBackIV)
    public void onViewClicked() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mWebView is only set in initData, so the null check lets the key pass through before
        // that. Once there is no history left, the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
