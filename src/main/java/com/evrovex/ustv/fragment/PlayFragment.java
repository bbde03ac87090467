/*
 * Shows a video's episode list, related videos and an ad card on the play page, and sends the user
 * to playback, a web page, download or sharing. initData starts the album request; its callbacks
 * fill the episode grid and then load related videos. The stored last-watched episode (key
 * "play_seg" plus the video id) marks the selected episode and the watched hint. PlaySegEvent
 * updates from RxBus keep the selection in step with playback. Downloads fetch their own episode
 * list once, cache it in mDownList, and reuse it on later taps.
 */
package com.evrovex.ustv.fragment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovex.ustv.R;
import com.evrovex.ustv.activity.DownloadPopActivity;
import com.evrovex.ustv.activity.RelevanceActivity;
import com.evrovex.ustv.activity.VideoDetailActivity;
import com.evrovex.ustv.activity.VideoPlayerActivity;
import com.evrovex.ustv.adapter.AlbumListAdapter;
import com.evrovex.ustv.adapter.LRecyclerView.RelevanceAdapter;
import com.evrovex.ustv.base.BaseFragment;
import com.evrovex.ustv.bean.AlbumInfo;
import com.evrovex.ustv.bean.NativeAdEntity;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.HotBroadcastEntity;
import com.evrovex.ustv.network.entity.VideoAlbumListEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.PlaySegEvent;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.EncodeToImage;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.Utils;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.video.AdManager;
import com.evrovex.ustv.widget.EmptyLayout;
import com.evrovex.ustv.widget.GridViewOnScrollView;
import com.evrovex.ustv.widget.dialog.DialogShower;
import com.evrovex.ustv.widget.dialog.EpisodeErrorDialog;
import com.evrovex.ustv.widget.webview.WebViewActivity;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlayFragment extends BaseFragment implements View.OnClickListener {
    private static final String ID_KEY = "id_key";
    private static final String GENRE_KEY = "genre";
    private static final String TITLE_KEY = "title_key";
    private TextView mEpisodeHintTV;
    private TextView mHaveWatchedTV;
    private ImageView mDownloadIV;
    private LinearLayout mEpisodeErrorLL;
    private LinearLayout mRelatedVideoLL;
    private ImageView mShareIV;
    private LinearLayout mMoreLayoutLL;
    private GridViewOnScrollView mGridView;
    private GridViewOnScrollView mGridView2;
    private EmptyLayout mEmptyLayout;
    private String mVid;
    private String mGenre;
    private String mVideoTitle;
    /**
     * Largest number of episode tiles shown before the list collapses behind a "more" tile.
     */
    private int mDefaultShowCount = 10;
    /**
     * Last album response. Its playMode picks native playback (0) or a web page (1) when a tile is
     * tapped, and its segList holds the full episode list.
     */
    private VideoAlbumListEntity mAlbumBean;
    private AlbumListAdapter mAlbumAdapter;
    /**
     * Episode currently shown as selected; refreshSelectUI keeps it as the only one flagged
     * isSelect.
     */
    private VideoAlbumListEntity.SegBean mCurrPlaySegBean;
    /**
     * Episodes the grid shows: either the first mDefaultShowCount ending in a "more" tile, or the
     * full segList once expanded.
     */
    private List<VideoAlbumListEntity.SegBean> mAlbumList = new ArrayList<>();
    /**
     * Episode list from the download endpoint, filled once and reused so later download taps skip
     * the request.
     */
    private List<VideoAlbumListEntity.SegBean> mDownList = new ArrayList<>();
    private List<HotBroadcastEntity.DataBean> mRelatedList = new ArrayList<>();
    public static final int RELATED_VIDEO_COUNT = 3;
    private ImageView mUserInfoLine;
    private ViewGroup container;
    private ImageView mAdImage;
    private TextView mAdTitle;
    private ImageView mAdLogo;
    private TextView mAdDec;
    /**
     * Not assigned or read anywhere in this class.
     */
    NativeExpressADView videoAdItem;

    public PlayFragment() {
    }

    /**
     * Packs the video id, title and genre into arguments; initView reads them back by the same
     * literal keys.
     */
    public static Fragment newInstance(String vid, String title, String genre) {
        Bundle bundle = new Bundle();
        bundle.putString(ID_KEY, vid);
        bundle.putString(TITLE_KEY, title);
        bundle.putString(GENRE_KEY, genre);
        PlayFragment fragment = new PlayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play;
    }

    @Override
    protected void initData() {
        mEmptyLayout.setErrorType(EmptyLayout.LOADING);
        requestAlbumList();
        initRxBus();
        showAd();
    }
    private void showAd() {
        // The callback either fills the ad card or hides it when no ad is available.
        AdManager.getAdItem(AdManager.AD_POSITION_VIDEO_DETAIL, new AdManager.AdCallBack() {
            @Override
            public void onSuccess(NativeAdEntity adEntity) {
                showNativeAd(adEntity);
            }

            @Override
            public void onNoAd() {
               // container is only set in initView, so the null check skips hiding if that has not
               // run yet.
               if (container != null)
                container.setVisibility(View.GONE);
            }
        });
    }
    private void showNativeAd(NativeAdEntity adEntity) {
        if (container == null)
            return;
        container.setVisibility(View.VISIBLE);
        // For "gdt" ads a ready-made express view is placed in the card; other ads fill the card's
        // own image, title, logo and description views.
        if (TextUtils.equals(adEntity.getAdType(), "gdt")) {
            NativeExpressADView nativeExpressADView = adEntity.getExpressAdView(AdManager.AD_POSITION_VIDEO_DETAIL);
            if (nativeExpressADView != null) {
                // A view can have only one parent, so it is detached from any earlier holder
                // before being added here.
                if (nativeExpressADView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) nativeExpressADView.getParent();
                    parent.removeAllViews();
                }
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(nativeExpressADView);
                nativeExpressADView.render();
            }
        } else {
            GlideUtils.showImage_H(adEntity.getImageUrl(), mAdImage);
            mAdTitle.setText(adEntity.getTitle());
            adEntity.setAdLogo(mAdLogo);
            mAdDec.setText(adEntity.getDesc());
            // Binds impression and click handling for the filled card to this activity and ad
            // position.
            adEntity.initEvent(mActivity, container, null, AdManager.AD_POSITION_VIDEO_DETAIL, false, false, null);
        }
    }

    private void initRxBus() {
        // The subscription goes into mListSub with the network calls. Results are observed on the
        // main thread because the handler changes views.
        mListSub.add(RxBus.getInstance().toObserverable(PlaySegEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onPlaySeg(event)));
    }

    final void onPlaySeg(PlaySegEvent event) {
        // The watched hint is refreshed from storage even when the event carries no episode.
        setHaveWatchedAlbum();
        if (event.mSegBean != null) {
            // Only the visible list is searched, so if the played episode is hidden behind the
            // "more" tile, the selection does not move.
            for (VideoAlbumListEntity.SegBean segBean : mAlbumList) {
                if (TextUtils.equals(segBean.eid, event.mSegBean.eid)) {
                    refreshSelectUI(segBean);
                    return;
                }
            }
        }
    }

    private void requestRelevanceVideo() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", mVid);
        mListSub.add(RetrofitHelper.getVideoApi().relevanceVideoList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // busCode "0" marks success; other codes and network errors leave the related
                    // section as it is, and errors only show the no-network toast.
                    if (TextUtils.equals("0", entity.busCode)) {
                        initRelevance(entity.videoList);
                    }
                }, throwable -> {
                    ToastUtil.showNotNetworkToast();
                }));
    }

    private void initRelevance(List<HotBroadcastEntity.DataBean> list) {
        // With no related videos the section keeps its initial layout and no click handlers are
        // set.
        if (CommonUtils.isEmptyCollection(list)) {
            return;
        }
        // The "more" row and its click target, which opens RelevanceActivity with the full list,
        // appear only with more than RELATED_VIDEO_COUNT (3) results; the grid gets all of them.
        if (list.size() > RELATED_VIDEO_COUNT) {
            mRelatedVideoLL.setOnClickListener(this);
            mMoreLayoutLL.setVisibility(View.VISIBLE);
        }
        mRelatedList.clear();
        mRelatedList.addAll(list);
        RelevanceAdapter adapter = new RelevanceAdapter(getActivity());
        mGridView2.setAdapter(adapter);
        adapter.replaceAll(mRelatedList);
        mGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map directly to mRelatedList because the adapter was filled from that
                // same list.
                HotBroadcastEntity.DataBean info = mRelatedList.get(position);
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                intent.putExtra("vid", info.vid);
                getActivity().startActivity(intent);
            }
        });
    }

    private void requestAlbumList() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", mVid);
        mListSub.add(RetrofitHelper.getWatchApi().getVideoAlbumList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Related videos are requested after the album request on both paths, so the
                    // section loads even when the album fails.
                    requestRelevanceVideo();
                    // Any answer from the server hides the loading layout; only a thrown error
                    // switches it to the retry state.
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    if (TextUtils.equals("0", entity.busCode)) {
                        onAlbumListLoadSuccess(entity);
                    } else {
                        ToastUtil.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    requestRelevanceVideo();
                    throwable.printStackTrace();
                    mEmptyLayout.setErrorType(EmptyLayout.LOAD_ERROR);
                    ToastUtil.showNotNetworkToast();
                }));
    }

    private void onAlbumListLoadSuccess(VideoAlbumListEntity data) {
        mAlbumBean = data;
        // An empty episode list hides the episode-error entry and leaves the grid and download
        // button as they are.
        if (CommonUtils.isEmptyCollection(data.segList)) {
            mEpisodeErrorLL.setVisibility(View.GONE);
            return;
        } else {
            mEpisodeErrorLL.setVisibility(View.VISIBLE);
        }
        setSegTitle(data.segList);
        // In web mode (playMode 1) the download button is hidden.
        if (mAlbumBean.playMode == 1) {
            mDownloadIV.setVisibility(View.GONE);
        }
        for (int i = 0; i < data.segList.size(); i++) {
            VideoAlbumListEntity.SegBean segBean = data.segList.get(i);
            // Collapses long lists. With 15 episodes, indices 0..8 are added, index 9 is flagged
            // isMore and added, then the loop stops, giving 10 tiles. With exactly 10 episodes,
            // index 9 is the last one, so it is added normally and no "more" tile appears.
            if ((i == mDefaultShowCount - 1) && ((i + 1) != data.segList.size())) {
                segBean.isMore = true;
                mAlbumList.add(segBean);
                break;
            } else {
                mAlbumList.add(segBean);
            }
        }
        mAlbumAdapter.replaceAll(mAlbumList);
        // Runs after the grid is filled so the hint reflects the stored progress.
        setHaveWatchedAlbum();
    }

    private void setSegTitle(List<VideoAlbumListEntity.SegBean> segList) {
        // "0" is both the default and the value meaning no episode has been watched.
        String seg = SPUtils.getString("play_seg" + mVid, "0");
        for (VideoAlbumListEntity.SegBean bean : segList) {
            // Every episode title is rebuilt from the video title and its number, for example a
            // title plus " 第3集" for seg "3".
            bean.title = mVideoTitle + " 第" + bean.seg + "集";
            // Only a stored, non-"0" episode number marks a bean as selected; the matched bean
            // becomes mCurrPlaySegBean so later taps can clear its flag.
            if (!TextUtils.isEmpty(seg) && !TextUtils.equals("0", seg)) {
                if (seg.equals(bean.seg)) {
                    bean.isSelect = true;
                    mCurrPlaySegBean = bean;
                }
            }
        }
    }

    @Override
    protected void initView(View rootView) {
        // These literal keys match the ID_KEY, TITLE_KEY and GENRE_KEY constants that newInstance
        // writes.
        mVid = getArguments().getString("id_key");
        mVideoTitle = getArguments().getString("title_key");
        mGenre = getArguments().getString("genre");
        mEpisodeHintTV = rootView.findViewById(R.id.mEpisodeHintTV);
        mDownloadIV = rootView.findViewById(R.id.mDownloadIV);
        mGridView = rootView.findViewById(R.id.mGridView);
        mHaveWatchedTV = rootView.findViewById(R.id.mHaveWatchedTV);
        mEpisodeErrorLL = rootView.findViewById(R.id.mEpisodeErrorLL);
        mRelatedVideoLL = rootView.findViewById(R.id.mRelatedVideoLL);
        mGridView2 = rootView.findViewById(R.id.mGridView2);
        mMoreLayoutLL = rootView.findViewById(R.id.mMoreLayoutLL);
        mShareIV = rootView.findViewById(R.id.mShareIV);
        mShareIV.setOnClickListener(this);
        mDownloadIV.setOnClickListener(this);
        mEpisodeErrorLL.setOnClickListener(this);
        mUserInfoLine = rootView.findViewById(R.id.user_info_line);
        // 广告位
        container = rootView.findViewById(R.id.mAdCard);
        mAdImage = rootView.findViewById(R.id.ad_pic);
        mAdTitle = rootView.findViewById(R.id.ad_title);
        mAdDec = rootView.findViewById(R.id.ad_dec);
        mAdLogo = rootView.findViewById(R.id.ad_tip);
        mEmptyLayout = rootView.findViewById(R.id.mEmptyLayout);
        // Tapping the error or empty layout re-runs the full load.
        mEmptyLayout.setOnClickListener(v -> initData());
        initAlbumAdapter();
        initUserInfoLine();
    }

    private void initUserInfoLine() {
        String def = "";
        String lineInfo = (String) SPUtils.get("user_info_line_data", def);
        int parse = Utils.parseInt(lineInfo);
        try {
            // If EncodeToImage.encode throws, the line view is hidden instead.
            Bitmap encode = EncodeToImage.encode(parse, mActivity);
            mUserInfoLine.setImageBitmap(encode);
        } catch (Exception e) {
            mUserInfoLine.setVisibility(View.GONE);
        }
    }

    private void initAlbumAdapter() {
        mAlbumAdapter = new AlbumListAdapter(getActivity());
        mGridView.setAdapter(mAlbumAdapter);
        mAlbumAdapter.setOnItemClickListener(new AlbumListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoAlbumListEntity.SegBean segBean) {
                // The "more" tile clears its own flag and expands the grid to every episode
                // instead of playing.
                if (segBean.isMore) {
                    segBean.isMore = false;
                    refreshAlbumList();
                } else {
                    // Selection is updated before navigating, so mCurrPlaySegBean is the tapped
                    // episode when it goes into the intent.
                    refreshSelectUI(segBean);
                    // Any playMode other than 0 or 1 changes the selection without navigating.
                    if (mAlbumBean.playMode == 0) {
                        jumpToVideoPlayerActivity();
                    } else if (mAlbumBean.playMode == 1) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("h5_url", mAlbumBean.redirctUrl);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void jumpToVideoPlayerActivity() {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putExtra("vid", mVid);
        intent.putExtra("genre", mGenre);
        intent.putExtra("seg_bean", mCurrPlaySegBean);
        intent.putExtra("album_bean", mAlbumBean);
        intent.putExtra("video_title", mVideoTitle);
        // vtag is only sent when an episode is selected; the player then gets true when that
        // episode's vtag is 1.
        if (mCurrPlaySegBean != null) {
            intent.putExtra("vtag", mCurrPlaySegBean.vtag == 1);
        }
        startActivity(intent);
    }

    private void refreshSelectUI(VideoAlbumListEntity.SegBean segBean) {
        // Clears the old flag first so at most one episode is shown as selected.
        if (mCurrPlaySegBean != null) {
            mCurrPlaySegBean.isSelect = false;
        }
        segBean.isSelect = true;
        mCurrPlaySegBean = segBean;
        // The bean objects themselves change, so a data-set notification is enough to redraw the
        // grid.
        mAlbumAdapter.notifyDataSetChanged();
    }

    private void setHaveWatchedAlbum() {
        try {
            // Reads the same stored progress as setSegTitle; with nothing stored or "0", the hint
            // keeps its current text.
            String seg = SPUtils.getString("play_seg" + mVid, "0");
            if (!TextUtils.isEmpty(seg) && !TextUtils.equals("0", seg)) {
                mHaveWatchedTV.setText("已经观看至第" + seg + "集");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAlbumList() {
        // Replaces the collapsed list with every episode from the last album response.
        mAlbumList.clear();
        mAlbumList.addAll(mAlbumBean.segList);
        // Looks up the selected episode by seg number, in case the selection was made on a bean
        // that is not in this list.
        if (mCurrPlaySegBean != null) {
            for (VideoAlbumListEntity.SegBean segBean : mAlbumList) {
                if (TextUtils.equals(segBean.seg, mCurrPlaySegBean.seg)) {
                    segBean.isSelect = true;
                    break;
                }
            }
        }
        mAlbumAdapter.replaceAll(mAlbumList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mDownloadIV:
                checkNeedCacheData();
                break;
            case R.id.mShareIV:
                try {
                    // Share text comes from the online config key "app_share_key", with a string
                    // resource used when that is empty. It is copied to the clipboard and a toast
                    // is shown.
                    String shareText = OnlineConfigAgent.getInstance().getConfigParams(mActivity, "app_share_key");
                    ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (TextUtils.isEmpty(shareText)) {
                        shareText = mActivity.getResources().getString(R.string.app_share_text);
                    }
                    if (clipboardManager != null) {
                        clipboardManager.setText(shareText);
                        Toast.makeText(mActivity, R.string.copy_tip, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.mEpisodeErrorLL:
                showEpisodeErrorDialog();
                break;
            case R.id.mRelatedVideoLL:
                Intent intent = new Intent(getActivity(), RelevanceActivity.class);
                intent.putExtra("related_list", (Serializable) mRelatedList);
                startActivity(intent);
                break;
        }
    }

    private void showEpisodeErrorDialog() {
        // Opens the episode error dialog only after the album has loaded with at least one
        // episode.
        if (mAlbumBean == null || CommonUtils.isEmptyCollection(mAlbumBean.segList)) {
            return;
        }
        new EpisodeErrorDialog(getActivity(), mVid, mAlbumBean, mVideoTitle);
    }

    private void checkNeedCacheData() {
        // The download list is fetched from the network only while the cache is empty.
        if (CommonUtils.isEmptyCollection(mDownList)) {
            requestDownList();
        } else {
            intentDownActivity();
        }
    }

    private void requestDownList() {
        // The pending dialog is dismissed on both success and error paths.
        AlertDialog dialog = DialogShower.showPending(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("vid", mVid);
        mListSub.add(RetrofitHelper.getVideoApi().getVideoAlbumDownList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    dialog.dismiss();
                    if (TextUtils.equals("0", entity.busCode)) {
                        // A successful but empty list leaves the cache empty and does not open the
                        // download screen, so the next tap requests it again.
                        if (!CommonUtils.isEmptyCollection(entity.segList)) {
                            mDownList.clear();
                            mDownList.addAll(entity.segList);
                            intentDownActivity();
                        }
                    } else {
                        ToastUtil.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    dialog.dismiss();
                    ToastUtil.showNotNetworkToast();
                }));
    }

    private void intentDownActivity() {
        // Only reached with mDownList non-empty, from the cache check or a non-empty response, so
        // the get(0) fallback below always has an element.
        Intent intent = new Intent(getActivity(), DownloadPopActivity.class);
        intent.putExtra("ordertype", 0);
        intent.putExtra("title", mVideoTitle);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mAlbumDataList", getDownloadList());
        intent.putExtras(bundle);
        intent.putExtra("vid", mVid);       //视频id 点播有值
        intent.putExtra("type", 2); //类型 点播为2
        // Episode count is passed as a string, for example "24" for 24 downloadable episodes.
        intent.putExtra("totalNum", "" + (mDownList.size()));
        // The first poster of the album list, or of the download list when no album loaded, is used
        // for the whole download.
        intent.putExtra("picture", (mAlbumList.isEmpty() ? mDownList : mAlbumList).get(0).hpic);
        // Stores the genre under the video id when the download screen opens.
        SPUtils.put("play_statistics" + mVid, mGenre);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    private ArrayList<AlbumInfo> getDownloadList() {
        ArrayList<AlbumInfo> downloadList = new ArrayList<>();
        for (VideoAlbumListEntity.SegBean bean : mDownList) {
            // Titles here have no space before 第, unlike setSegTitle, and are written back onto
            // the cached beans.
            String title = mVideoTitle + "第" + bean.seg + "集";
            bean.title = title;
            // Each episode becomes an AlbumInfo carrying its title, seg number, eid and poster.
            downloadList.add(new AlbumInfo(title, "", "", "1", bean.seg, false, -1, true, 0L, "", "", bean.eid, bean.hpic));
        }
        return downloadList;
    }
}
