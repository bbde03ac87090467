/*
 * Shows one article, chosen by the "aid" intent extra, with its comments, and lets the user
 * favorite it, like it, comment on it or reply to a comment. The flow is initData, then
 * requestArticleDetail, then addHeadView, which rebuilds a list header holding a WebView, then
 * initWebView; the first comment page is requested only from the WebView's onPageFinished, and
 * later pages are requested when the list's last item becomes visible. Paging state (mPageNum,
 * mNoMore) and the reply target mSelectBean are shared by the text listeners, the list callbacks
 * and the send path. A LoginSuccessEvent on RxBus repeats the whole detail load so the
 * user-specific flags are refreshed.
 */
package com.evrovex.ustv.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evrovex.ustv.R;
import com.evrovex.ustv.adapter.ArticleDetailAdapter;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.inface.MyTextWatcher;
import com.evrovex.ustv.login.LoginActivity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.ArticleDetailEntity;
import com.evrovex.ustv.network.entity.CommentListEntity;
import com.evrovex.ustv.network.entity.SendCommentEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.CollectionEvent;
import com.evrovex.ustv.rxjava.event.CommentEvent;
import com.evrovex.ustv.rxjava.event.LoginSuccessEvent;
import com.evrovex.ustv.task.DownloadWebImgTask;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.ListViewUtils;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.UserUtils;
import com.evrovex.ustv.utils.web.HtmlFormat;
import com.evrovex.ustv.utils.web.HtmlParser;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.dialog.DialogShower;
import com.evrovex.ustv.widget.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleDetailActivity extends BaseActivity {
    /**
     * Cap on typed comment length; when replying, the cap is raised by the reply prefix length so
     * the prefix does not use up the user's allowance.
     */
    private static final int COMMENT_LENGTH = 50000;//评论的最大长度

    @BindView(R.id.mTitleTV)
    TextView mTitleTV;
    @BindView(R.id.mTitleRightIV)
    ImageView mTitleRightIV;
    @BindView(R.id.mListView)
    ListView mListView;
    @BindView(R.id.mCommentET)
    EditText mCommentET;
    @BindView(R.id.mSendTV)
    TextView mSendTV;
    @BindView(R.id.mEmptyLayout)
    EmptyLayout mEmptyLayout;

    /**
     * Article id, sent as "aid" to the detail, collect and approve calls and as "code" to the
     * comment list and send calls.
     */
    private String mAid;

    /**
     * Page currently requested; it is advanced before a request and moved back by one when that
     * request fails, so a retry asks for the same page.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    /**
     * Set once a page returns fewer than mPageSize items; it is cleared only when addHeadView
     * rebuilds the header on a reload.
     */
    private boolean mNoMore;

    private View mHeadView;

    private ArticleDetailAdapter mAdapter;
    private List<CommentListEntity.DataBean> mListData = new ArrayList<>();
    private RelativeLayout mLoadMoreRL;
    private Subscription mSubLoginSuccess;
    /**
     * Comment being replied to; while non-null the EditText starts with getReplyText() and sending
     * goes to replyRequest instead of commentRequest.
     */
    private CommentListEntity.DataBean mSelectBean;
    /**
     * Kept as a field so onPageFinished can read the image URLs it collected from the article
     * HTML.
     */
    private HtmlParser mHtmlParser;//webView解析

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void initData() {
        mAid = getIntent().getStringExtra("aid");
        // Listeners and the login subscription are set up before the first request so a fast
        // response or login event finds them ready.
        initComment();
        initRxBus();
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestArticleDetail();
    }


    private void initRxBus() {
        // The subscription is kept so onDestroy can unsubscribe it; events are delivered on the
        // main thread because the handler touches views.
        mSubLoginSuccess = RxBus.getInstance().toObserverable(LoginSuccessEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginSuccessEvent -> onLoginEvent(loginSuccessEvent));
    }

    /**
     * Reloads the article after login so isFav and isPraise come back for the logged-in user;
     * addHeadView then resets paging and rebuilds the header.
     */
    final void onLoginEvent(LoginSuccessEvent loginSuccessEvent) {
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestArticleDetail();
    }


    private void initComment() {
        mCommentET.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with a prefix of 11 characters the limit becomes 50011, and the send
                // button turns grey when the text is exactly those 11 prefix characters.
                int maxLength = COMMENT_LENGTH;
                int prefixLength = 0;
                if (mSelectBean != null) {
                    maxLength = maxLength + getReplyText().length();
                    prefixLength = getReplyText().length();
                }

                String comment = mCommentET.getText().toString();
                if (comment.length() == prefixLength) {
                    mSendTV.setTextColor(getResources().getColor(R.color.item_des_color));
                } else {
                    mSendTV.setTextColor(getResources().getColor(R.color.app_yellow));
                    // The setText call fires onTextChanged again, but the length then equals
                    // maxLength, so truncation does not repeat.
                    if (comment.length() > maxLength) {
                        mCommentET.setText(comment.substring(0, maxLength));
                        mCommentET.setSelection(mCommentET.getText().length());
                    }
                }
            }
        });

        mCommentET.setOnKeyListener((v, keyCode, event) -> {
            // With the cursor end inside or at the end of the reply prefix, or with only the
            // prefix left, reply mode is dropped and the whole field is cleared, including any
            // text typed after the prefix; otherwise false lets the normal delete proceed.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && mSelectBean != null) {
                String replyText = getReplyText();
                // 如果选择范围结束大于回复前缀
                if (mCommentET.getSelectionEnd() > replyText.length()) {
                    // 但若此时只剩回复前缀则置空mSelectBean并清空
                    if (mCommentET.getText().toString().length() != replyText.length()) {
                        return false;
                    }

                }

                mSelectBean = null;
                setReplyUI();
            }
            return false;
        });

        // A tap that puts the cursor inside the prefix moves it to just after the prefix so typing
        // cannot split it; on any exception reply mode is dropped and the field emptied.
        mCommentET.setOnClickListener(view -> {
            try {
                if (mSelectBean != null) {
                    int selectionStart = mCommentET.getSelectionStart();
                    if (selectionStart < getReplyText().length()) {
                        mCommentET.setSelection(getReplyText().length());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSelectBean = null;
                mCommentET.setText("");
            }
        });

        // Tapping the empty or error layout opens login when no user id is stored, otherwise
        // retries the detail request.
        mEmptyLayout.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(SPUtils.getUserId())) {
                    startActivity(new Intent(ArticleDetailActivity.this, LoginActivity.class));
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.LOADING);
                    requestArticleDetail();
                }
            }
        });
    }

    /**
     * Called from addHeadView each time the header is rebuilt, so the header, a new load-more
     * footer and the adapter are attached anew; the old header and footer are removed first in
     * addHeadView.
     */
    private void initListView() {
        mAdapter = new ArticleDetailAdapter(this);
        mListView.addHeaderView(mHeadView);

        mLoadMoreRL = ListViewUtils.addPullLoadMoreLayout(mListView);

        mListView.setAdapter(mAdapter);
        initListViewItemClickListener();//item点击事件
        ListViewUtils.setOnLastItemVisibleListener(mListView, new ListViewUtils.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: with 10 comments shown, page 1 becomes 2 and the footer is shown; with
                // none shown, page 1 is requested again without the footer.
                if (!mNoMore) {
                    if (mListData.size() == 0) {//数据为零时就显示第一页
                        mPageNum = 1;
                        mLoadMoreRL.setVisibility(View.GONE);
                    } else {
                        mPageNum += 1;
                        mLoadMoreRL.setVisibility(View.VISIBLE);
                    }

                    requestData();
                }
            }
        });
    }

    private void initListViewItemClickListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the article header, so comment rows are shifted by one; tapping
                // the comment already selected changes nothing.
                if (position != 0) {
                    CommentListEntity.DataBean bean = (CommentListEntity.DataBean) mAdapter.getItem(position - 1);
                    if (mSelectBean != bean) {
                        mSelectBean = bean;
                        setReplyUI();

                        mCommentET.requestFocus();
                        CommonUtils.showKeyboard(mCommentET);
                    }
                }
            }
        });
    }

    /**
     * Rewrites the whole field: null clears it, otherwise it becomes the new prefix with the
     * cursor at its end, discarding any text typed for an earlier target.
     */
    private void setReplyUI() {
        if (mSelectBean == null) {
            mCommentET.setText("");
        } else {
            String reply = getReplyText();
            mCommentET.setText(reply);
            mCommentET.setSelection(reply.length());
        }
    }

    private String getReplyText() {
        // Prefix is the reply string, a space, the commenter's name and ": "; it is empty when no
        // comment is selected.
        return mSelectBean != null ? getString(R.string.reply) + " " + mSelectBean.memName + ": " : "";
    }

    /**
     * 获取评论数据
     */
    private void requestData() {
        // Comment list query: the article id as "code", type "art", the current page and the page
        // size.
        Map<String, String> map = new HashMap<>();
        map.put("code", mAid);
        map.put("type", "art");
        map.put("page", mPageNum + "");
        map.put("count", mPageSize + "");
        mListSub.add(RetrofitHelper.getCommentApi().getCommentList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                            // The footer spinner is hidden whatever the server answers.
                            mLoadMoreRL.setVisibility(View.GONE);
                            if (TextUtils.equals("0", entity.busCode)) {
                                loadSuccess(entity.commList);
                            } else {
                                // A rejected page is rolled back so the next last-item event
                                // requests it again; page 1 is never rolled back below 1.
                                if (mPageNum > 1) {
                                    mPageNum--;
                                }
                                ToastUtil.showToast(entity.busMsg);
                            }
                        },
                        throwable -> {
                            if (mPageNum > 1) {
                                mPageNum--;
                            }
                            mLoadMoreRL.setVisibility(View.GONE);
                            ToastUtil.showNotNetworkToast();
                        }));
    }

    /**
     * 评论数据加载完成
     *
     * @param data 数据源
     */
    private void loadSuccess(List<CommentListEntity.DataBean> data) {
        // Page 1 replaces the list, later pages append to it; null data leaves both the list and
        // mNoMore untouched. Example: a page of 7 items is under 10, so mNoMore stops further
        // requests.
        if (data != null) {
            if (mPageNum == 1) {
                mListData.clear();
            }
            mListData.addAll(data);
            mAdapter.replaceAll(mListData);

            if (data.size() < mPageSize) {//无更多数据
                mNoMore = true;
            }
        }
    }

    /**
     * 获取文章详情
     */
    private void requestArticleDetail() {
        // Loads the article; success builds the header, which in turn triggers the comment load.
        Map<String, String> map = new HashMap<>();
        map.put("aid", mAid);
        mListSub.add(RetrofitHelper.getHomeApi().articleDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                            // The loading layout is hidden for any server reply, even a non-zero
                            // busCode; only a network failure shows LOAD_ERROR, which the click
                            // listener in initComment retries.
                            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                            if (TextUtils.equals("0", entity.busCode) && entity.artDetail != null) {
                                addHeadView(entity.artDetail);
                                mTitleRightIV.setVisibility(View.VISIBLE);
                                setCollectionEvent(entity.artDetail);
                            } else {
                                ToastUtil.showToast(entity.busMsg);
                            }
                        },
                        throwable -> {
                            mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                            ToastUtil.showNotNetworkToast();
                        }));
    }

    /**
     * The click handler holds this DataBean, so each toggle flips isFav on the same object the
     * icon was drawn from.
     */
    private void setCollectionEvent(ArticleDetailEntity.DataBean data) {
        setCollectionUI(data.isFav);
        mTitleRightIV.setOnClickListener(view -> {
            if (UserUtils.isLoginAndIntent(this)) {
                if (CommonUtils.isNetworkAvailable()) {
                    collectionRequest(data);
                } else {
                    ToastUtil.showToast(getString(R.string.net_useless));
                }
            }
        });
    }

    /**
     * The flag is flipped and the icon updated before the request is sent; "sts" carries the new
     * state, 1 for favorite and 0 for not.
     */
    private void collectionRequest(ArticleDetailEntity.DataBean data) {
        data.isFav = !data.isFav;
        setCollectionUI(data.isFav);

        Map<String, String> map = new HashMap<>();
        map.put("aid", mAid);
        map.put("sts", data.isFav ? "1" : "0");

        AlertDialog dialog = DialogShower.showPending(this);

        RetrofitHelper.getHomeApi().articleCollect(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                            dialog.dismiss();

                            // The reply's busCode is not checked: any reply keeps the new state
                            // and broadcasts a CollectionEvent on RxBus.
                            if (data.isFav) {
                                ToastUtil.showToast(getString(R.string.collect_success));
                            } else {
                                ToastUtil.showToast(getString(R.string.cancel_collect));
                            }

                            RxBus.getInstance().post(new CollectionEvent(2));
                        },
                        throwable -> {
                            // A network failure flips the flag back and redraws the icon, undoing
                            // the early update.
                            data.isFav = !data.isFav;
                            setCollectionUI(data.isFav);

                            dialog.dismiss();
                            ToastUtil.showNotNetworkToast();
                        });
    }

    private void setCollectionUI(boolean isCollection) {
        if (isCollection) {
            mTitleRightIV.setImageResource(R.mipmap.collected_yellow);
        } else {
            mTitleRightIV.setImageResource(R.mipmap.collect_yellow);
        }
    }

    /**
     * Builds the article header from the detail data and then sets up the comment list beneath it.
     */
    private void addHeadView(ArticleDetailEntity.DataBean data) {
        if (mHeadView != null) {
            // A reload (after login) replaces the header and footer and fetches the comments from page 1 again.
            mListView.removeHeaderView(mHeadView);
            mListView.removeFooterView((View) mLoadMoreRL.getParent());
            mPageNum = 1;
            mNoMore = false;
        }
        // Inflated without a parent because the ListView adds it as a header view.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.head_article_detail, null, false);
        WebView webView = (WebView) mHeadView.findViewById(R.id.webView);
        TextView tvRead = (TextView) mHeadView.findViewById(R.id.tv_read_num);
        LinearLayout llApprove = (LinearLayout) mHeadView.findViewById(R.id.ll_approve);
        ImageView ivApprove = (ImageView) mHeadView.findViewById(R.id.iv_approve);
        TextView tvApproveNum = (TextView) mHeadView.findViewById(R.id.tv_approve_num);
        TextView mArticleTitle = (TextView) mHeadView.findViewById(R.id.mArticleTitle);

        mTitleTV.setText("正文");
        mArticleTitle.setText(data.title);
        // Read count is formatted by NumberUtils and followed by the localized read label.
        tvRead.setText(NumberUtils.formatNumber(data.readNum)+getString(R.string.read));
        if (data.isPraise) {
            ivApprove.setImageResource(R.mipmap.approved);
        } else {
            ivApprove.setImageResource(R.mipmap.approve);
        }
        tvApproveNum.setText(NumberUtils.formatNumber(data.praiseNum));

        // The WebView content is set first; the comment list set up next is loaded with comments
        // once the page finishes.
        initWebView(webView, data.content);//初始化文本
        initApproveEvent(llApprove, ivApprove, tvApproveNum, data);

        initListView();//初始化评论数据
    }

    /**
     * Like toggle, using the same early-update pattern as collectionRequest: flip isPraise and the
     * count, send "sts", and on network failure flip back; the reply's busCode is not checked.
     */
    private void initApproveEvent(LinearLayout llApprove, ImageView ivApprove, TextView tvApproveNum, ArticleDetailEntity.DataBean data) {
        llApprove.setOnClickListener(view -> {
            if (UserUtils.isLoginAndIntent(this)) {
                if (CommonUtils.isNetworkAvailable()) {
                    data.isPraise = !data.isPraise;
                    supposeSuccess(ivApprove, tvApproveNum, data);

                    Map<String, String> map = new HashMap<>();
                    map.put("aid", mAid);
                    map.put("sts", data.isPraise ? "1" : "0");

                    AlertDialog dialog = DialogShower.showPending(this);

                    RetrofitHelper.getHomeApi().articleApprove(map)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                        dialog.dismiss();

                                        if (data.isPraise) {
                                            ToastUtil.showToast(getString(R.string.approve_success));
                                        } else {
                                            ToastUtil.showToast(getString(R.string.cancel_approve));
                                        }

                                    },
                                    throwable -> {
                                        data.isPraise = !data.isPraise;
                                        supposeSuccess(ivApprove, tvApproveNum, data);

                                        dialog.dismiss();
                                        ToastUtil.showNotNetworkToast();
                                    });

                } else {
                    ToastUtil.showToast(getString(R.string.net_useless));
                }
            }
        });
    }

    /**
     * Changes praiseNum in place before showing it. Example: praiseNum 5, a like makes it 6; if
     * the request then fails, the second call brings it back to 5.
     */
    private void supposeSuccess(ImageView ivApprove, TextView tvApproveNum, ArticleDetailEntity.DataBean data) {
        if (data.isPraise) {
            ivApprove.setImageResource(R.mipmap.approved);
            tvApproveNum.setText(NumberUtils.formatNumber(++data.praiseNum));
        } else {
            ivApprove.setImageResource(R.mipmap.approve);
            tvApproveNum.setText(NumberUtils.formatNumber(--data.praiseNum));
        }
    }

    /**
     * 初始化 WebView
     *
     * @param webView 显示文章内容的WebView
     * @param content base64转码后的数据
     */
    private void initWebView(WebView webView, String content) {
        // Text is read as UTF-8, laid out in one column and scaled to fit; JavaScript must be on
        // for the image scripts and the bridge below.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // addImageClickListener's script calls android.openImage(ori_link): the image opens in the web page screen.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void openImage(String url) {
                startActivity(new Intent(ArticleDetailActivity.this, WebViewActivity.class).putExtra("h5_url", url));
            }
        }, "android");
        //base64解码
        String html = new String(Base64.decode(content, Base64.DEFAULT));
        //格式化html内容
        html = HtmlFormat.getNewContent(html);
        //显示内容
        mHtmlParser = new HtmlParser(webView, html, this);
        // The (Void) null cast passes a single null argument to the task's varargs execute.
        mHtmlParser.execute((Void) null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // With no parser the list stays empty, so only the extra array slot below is
                // passed on.
                List<String> picList = new ArrayList<>();
                if (mHtmlParser != null) {
                    picList = mHtmlParser.getImgUrls();
                }

                // Images are resized before the download task and click handlers run against the
                // loaded page.
                imgReset(webView);
                // The array is one element longer than the list; toArray fills the first entries
                // and sets the slot right after the last one to null.
                String[] urlStrArray = new String[picList.size() + 1];
                picList.toArray(urlStrArray);
                new DownloadWebImgTask(webView).execute(urlStrArray);

                // The click handlers can only be attached once the img elements exist, so this
                // waits for onPageFinished.
                addImageClickListener(webView);

                // The first comment request is made here, so comments load only after the article
                // content has finished loading.
                requestData();
            }
        });
    }


    /**
     * Runs script in the loaded page that caps each img at the page width and keeps its aspect
     * ratio with auto height.
     */
    private void imgReset(WebView webView) {
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];       " +
                "img.style.maxWidth = \"100%\"; img.style.height = \"auto\";  " +
                "}" +
                "})()");
    }

    /**
     * 初始化图片点击
     *
     * @param webView WebView
     */
    public void addImageClickListener(WebView webView) {
        // Gives each img an onclick that passes its ori_link attribute to the "android" bridge
        // registered in initWebView.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()  " +
                "    {          android.openImage(this.getAttribute(\"ori_link\"));      }  }" +
                "})()");
    }


    /**
     * ButterKnife wires both views to this handler: send posts a comment or reply, back closes the
     * screen.
     */
    @OnClick({R.id.mSendTV, R.id.mBackIV})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mSendTV:
                sendComment();
                break;
            case R.id.mBackIV:
                finish();
                break;
        }
    }

    /**
     * 发送评论/回复
     */
    private void sendComment() {
        // Sends only when UserUtils.isLoginAndIntent returns true; the reply target decides
        // between a reply and a new comment.
        if (UserUtils.isLoginAndIntent(this)) {
            if (mSelectBean == null) {
                commentRequest();
            } else {
                replyRequest();
            }
        }
    }

    /**
     * 回复请求
     */
    private void replyRequest() {
        // Text after the prefix, not trimmed; an empty remainder sends nothing and shows no
        // message.
        String comment = getComment();
        if (comment.length() == 0) {
            return;
        }

        AlertDialog dialog = DialogShower.showPending(this);

        Map<String, String> map = new HashMap<>();
        map.put("content", comment);
        // The reply is tied to the selected comment's cid rather than to the article id.
        map.put("cid", mSelectBean.cid);
        RetrofitHelper.getCommentApi().commentReply(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                            dialog.dismiss();

                            if (TextUtils.equals("0", entity.busCode)) {
                                // The reply count is raised locally instead of reloading the list;
                                // mSelectBean is read here before being cleared.
                                mSelectBean.replyNum = mSelectBean.replyNum + 1;
                                mAdapter.notifyDataSetChanged();
                                mSelectBean = null;
                                ToastUtil.showToast(getString(R.string.reply_success));
                                mCommentET.setText("");
                                mCommentET.clearFocus();
                                CommonUtils.hideKeyboard(this);
                            } else {
                                ToastUtil.showToast(entity.busMsg);
                            }
                        },
                        throwable -> {
                            dialog.dismiss();
                            ToastUtil.showNotNetworkToast();
                        });
    }

    /**
     * Removes the reply prefix by length. Example: prefix of 11 characters and text "Repl" of 4
     * characters makes substring throw, so reply mode is dropped, the field cleared and ""
     * returned.
     */
    private String getComment() {
        String s = "";
        try {
            String comment = mCommentET.getText().toString();
            s = comment.substring(getReplyText().length(), comment.length());
        } catch (Exception e) {
            e.printStackTrace();
            mSelectBean = null;
            setReplyUI();
        }
        return s;
    }

    /**
     * 评论请求
     */
    private void commentRequest() {
        // Trimmed, so input of only whitespace sends nothing.
        String comment = mCommentET.getText().toString().trim();
        if (comment.length() == 0) {
            return;
        }

        AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> map = new HashMap<>();
        map.put("code", mAid);
        map.put("type", "art");
        map.put("content", comment);
        RetrofitHelper.getCommentApi().sendComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                            dialog.dismiss();
                            if (TextUtils.equals("0", entity.busCode)) {
                                // The new comment is inserted locally rather than by reloading the
                                // list, then a CommentEvent is broadcast on RxBus.
                                addCommentData(entity, comment);
                                ToastUtil.showToast(getString(R.string.comment_success));
                                mCommentET.setText("");
                                mCommentET.clearFocus();
                                CommonUtils.hideKeyboard(this);

                                RxBus.getInstance().post(new CommentEvent());
                            } else {
                                ToastUtil.showToast(entity.busMsg);
                            }
                        },
                        throwable -> {
                            dialog.dismiss();
                            ToastUtil.showNotNetworkToast();
                        });
    }

    /**
     * Builds a list row from the server's cid and addTime plus the user's id, image and name
     * stored in SPUtils, with zero likes and replies; index 0 puts it at the top of the list.
     */
    private void addCommentData(SendCommentEntity entity, String comment) {
        CommentListEntity.DataBean bean = new CommentListEntity.DataBean();
        bean.cid = entity.cid;
        bean.memCode = SPUtils.getUserId();
        bean.memImg = (String) SPUtils.get("user_img", "");
        bean.memName = (String) SPUtils.get("user_name", "");
        bean.isPraise = false;
        bean.praiseNum = 0;
        bean.replyNum = 0;
        bean.addTime = entity.addTime;
        bean.content = comment;
        mListData.add(0, bean);
        mAdapter.replaceAll(mListData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops login events from reaching this activity after it is destroyed.
        if (mSubLoginSuccess != null && !mSubLoginSuccess.isUnsubscribed()) {
            mSubLoginSuccess.unsubscribe();
        }
    }
}
