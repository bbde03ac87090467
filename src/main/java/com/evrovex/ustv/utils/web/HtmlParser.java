package com.evrovex.ustv.utils.web;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evrovex.ustv.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser extends AsyncTask<Void, Void, String> {

    private static final String TAG = "HtmlParser";
    public static String Js2JavaInterfaceName = "JsUseJava";
    public List<String> imgUrls = new ArrayList<String>();

    private String mHtml;
    private WebView webView;
    private Context mContext;

    public String mPath = "";

    public HtmlParser(WebView webView, String html, Context context) {
        this.webView = webView;
        mHtml = html;
        mContext = context;


        mPath = FileUtils.getWritePath() + "/files";


    }


    @Override
    protected String doInBackground(Void... params) {
        String htmlText = handleDocument(mHtml);
        return htmlText;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    // 对图片进行重置大小，宽度就是手机屏幕宽度，高度根据宽度比便自动缩放
    protected String handleDocument(String htmlText) {

        String regex = "<img\\s+src=\"([^\\\"]*)"; // 匹配图片的url
        Pattern pattern = Pattern.compile(regex); // 编译正则表达式，提高执行速度
        Matcher matcher = pattern.matcher(htmlText); // 开始进行匹配

        String imgStyle = " width=\"100%\" style=\"max-height: 4600px;\"";

        // The matcher scans the original string while replacements go into htmlText. A URL that
        // appears twice is added to imgUrls twice, but the first replace already rewrites both
        // tags, so the second is a no-op. The replace looks for exactly one space after img, so a
        // tag matched with other whitespace is recorded but left unchanged.
        while (matcher.find()) { // 查找符合要求的字符
            String group = matcher.group(1); // 获取匹配的url
            imgUrls.add(group); // 存进List集合里

            String file = FileUtils.getImageSavePath(group);
            String png = "webview_loading.png";
            String replace = String.format("<img src=\"%s\" src_link=\"%s\" ori_link=\"%s\" %s", png, file, group,imgStyle);
            String src = String.format("<img src=\"%s\"", group);
            htmlText = htmlText.replace(src, replace);
        }
        return htmlText;
    }

    @Override
    protected void onPostExecute(String result) {
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        HtmlHelper.ensurePlaceHolder();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(String.format("file://%s", mPath), result, "text/html", "utf-8", null);

        super.onPostExecute(result);
    }
}
