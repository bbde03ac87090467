/*
 * Plays one episode of an album full screen and handles ads, source fallback, resume position,
 * bullet comments and watch-time statistics. At start it shows either a rewarded video ad or a
 * pre-roll native ad with a five-second countdown, and either path ends in playVideo. playVideo
 * fetches the source list for the current segment, and onLoadSegListSuccess takes the first
 * source. A playMode 1 source goes through the JS parser, whose startVideo callback hands the
 * resolved URL to IjkVideoView; other modes open a web page. Player or parser errors step
 * mPlaySourceIndex through the list in dealWithError until it runs out. Positions are kept in
 * SPUtils under "play_time" + vid + seg, and a statistics timer reports watched seconds.
 */
package com.evrovex.ustv.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrovex.hmsq.parser.js.MyJsParserCallBack;
import com.evrovex.hmsq.parser.js.Playinfo;
import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.ad.TTAdManagerHolder;
import com.evrovex.ustv.base.BaseVideoPlayerActivity;
import com.evrovex.ustv.bean.NativeAdEntity;
import com.evrovex.ustv.db.DBUtils;
import com.evrovex.ustv.db.table.PlayRecordTable;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.SegPlayListEntity;
import com.evrovex.ustv.network.entity.VideoAlbumListEntity;
import com.evrovex.ustv.rxjava.RxBus;
import com.evrovex.ustv.rxjava.event.PlaySegEvent;
import com.evrovex.ustv.utils.AppStatisticsUtils;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.JsScriptUtils;
import com.evrovex.ustv.utils.LogUtils;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.RewardAdManager;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.SystemUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.TouTiaoAdUtils;
import com.evrovex.ustv.utils.Utils;
import com.evrovex.ustv.utils.VideoUtils;
import com.evrovex.ustv.utils.glide.GlideUtils;
import com.evrovex.ustv.video.AdManager;
import com.evrovex.ustv.video.DanmuHandler;
import com.evrovex.ustv.video.DanmuInfo;
import com.evrovex.ustv.video.IjkVideoView;
import com.evrovex.ustv.video.MediaController;
import com.evrovex.ustv.video.widget.VodAlbumListMenu;
import com.evrovex.ustv.video.widget.VodSourceMenu;
import com.evrovex.ustv.video.widget.VodSwitchSourceMenu;
import com.evrovex.ustv.widget.CenterLayout;
import com.evrovex.ustv.widget.dialog.DialogHint;
import com.evrovex.ustv.widget.webview.HWebViewActivity;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.ui.widget.DanmakuView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Also acts as the click listener for the error image; onClick handles the error image and the
 * play button.
 */
public class VideoPlayerActivity extends BaseVideoPlayerActivity implements View.OnClickListener {
    /**
     * Segment now playing; showAlbum and playNextSeg replace it before calling playVideo, and its
     * seg and eid values build the SharedPreferences keys for resume position and reward-ad state.
     */
    private VideoAlbumListEntity.SegBean mSegBean;

    private VideoAlbumListEntity mAlbumBean;

    /**
     * Candidate sources for the current segment, refilled by onLoadSegListSuccess;
     * mPlaySourceIndex points into this list.
     */
    private List<SegPlayListEntity.PlayBean> mSegPlayList = new ArrayList<>();

    /**
     * Index into mAlbumBean.segList; playNextSeg advances it and setCurrPlaySegIndex recomputes it
     * by matching seg values.
     */
    protected int mCurPlaySegIndex = 0;

    private BatteryReceiver mBatteryReceiver;

    @Override
    protected void initView() {
        // Both extras are required; if either is missing the method returns before any view is
        // bound or any receiver is registered.
        mSegBean = (VideoAlbumListEntity.SegBean) getIntent().getSerializableExtra("seg_bean");
        mAlbumBean = (VideoAlbumListEntity) getIntent().getSerializableExtra("album_bean");

        if (mAlbumBean == null || mSegBean == null) {
            return;
        }

        mGenre = getIntent().getStringExtra("genre");
        mVideoTitle = getIntent().getStringExtra("video_title");
        // The "vtag" extra is the first condition for the rewarded ad in showAd.
        mIsShowRewardAd = getIntent().getBooleanExtra("vtag", false);

        mVideoView = (IjkVideoView) findViewById(R.id.mVideoView);
        mMediaController = (MediaController) findViewById(R.id.mMediaController);
        mVideoCover = (ImageView) findViewById(R.id.video_image);
        mBtnPlay = (ImageView) findViewById(R.id.btn_play);
        mErrorLayout = (LinearLayout) findViewById(R.id.video_error_layout);
        mErrorText = (TextView) findViewById(R.id.video_error_text);
        mErrorImage = (ImageView) findViewById(R.id.video_error_image);
        mBlackFront = findViewById(R.id.black_front);
        mDanmakuView = (DanmakuView) findViewById(R.id.danmaku);
        mActivityVideo = (CenterLayout) findViewById(R.id.activity_video);
        mStatusBar = findViewById(R.id.video_status_bar);
        // The placeholder takes the system status bar height; setFullScreen hides it and
        // setVerticalScreen shows it again.
        mStatusBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.
                getStatusHeight()));

        // The controller gets the number of segments in the album.
        mMediaController.setSegNum(mAlbumBean.segList.size());

        mBtnPlay.setVisibility(View.GONE);

        mErrorImage.setOnClickListener(this);

        mContainer = (ViewGroup) findViewById(R.id.container);
        mSkipBg = (RelativeLayout) findViewById(R.id.rl_skip);
        mSkipTV = findViewById(R.id.v_skip);
        mTextCountDown = (TextView) findViewById(R.id.text_count_down);

        // Must run after mSkipTV and mTextCountDown are bound, because it sets their listeners and
        // size.
        setSkipAdTextPadding();

        mBatteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level reaches the receiver
        // as soon as it is registered; onDestroy unregisters it.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // mNetworkReceiver compares each new network type with mOldNetType to catch a drop from
        // Wi-Fi.
        registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // The navigation bar follows the controller's visibility: hidden with the controls, shown
        // with them.
        mMediaController.setFullControllerListener(new MediaController.FullControllerListener() {
            @Override
            public void onHide() {
                hideNaviBar();
            }

            @Override
            public void onShow() {
                showNaviBar();
            }
        });

        initSpeedList();

        // The controller's mode value goes straight to setVideoLayout.
        mMediaController.setVideoMode(new MediaController.VideoMode() {
            @Override
            public void toggleVideoMode(int mode) {
                if (mVideoView != null) {
                    mVideoView.setVideoLayout(mode);
                }
            }
        });

        //请求权限
        TTAdManagerHolder.getInstance().requestPermissionIfNecessary(this);
    }

    /**
     * Pauses playback and asks the user what to do after Wi-Fi is lost. The first action opens
     * Wi-Fi settings, wrapped in try in case no activity handles that intent. The second sets
     * mAllowMobilePlay, which stops later prompts, and restarts the segment.
     */
    private void showNetChangeTip() {
        if (mVideoView != null) {
            mVideoView.pause();
        }

        new DialogHint(this, getString(R.string.mobile_play_tip), () -> {
          try {
              Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
              startActivity(intent);
          } catch (Exception e) {
              e.printStackTrace();
          }
        }, () -> {
            mAllowMobilePlay = true;
            playVideo();
        });
    }

    /**
     * The labels and icon lists are parallel, so index i means the same speed in both;
     * setPlaySpeed turns a label into a factor by dropping the X, e.g. "1.25X" becomes 1.25f.
     * Index 0 (1.0X) is the default.
     */
    private void initSpeedList() {
        mSpeedList.add("1.0X");
        mSpeedList.add("1.25X");
        mSpeedList.add("1.5X");
        mSpeedList.add("2.0X");
        mSpeedIndex = mDefaultSpeedIndex;

        mSpeedResourceList.add(R.mipmap.speed_1_0);
        mSpeedResourceList.add(R.mipmap.speed_1_25);
        mSpeedResourceList.add(R.mipmap.speed_1_5);
        mSpeedResourceList.add(R.mipmap.speed_2_0);
    }

    VodSwitchSourceMenu mVodSwitchSourceMenu;

    /**
     * Brings the navigation bar back but keeps the layout stable and full screen; the flags
     * require KitKat or later, and any failure is only logged.
     */
    public void showNaviBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sticky immersive mode hides both bars; a swipe shows them for a moment and they hide again
     * without a callback here.
     */
    public void hideNaviBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses which view skips the pre-roll ad. If the remote flag is false, the countdown text
     * itself is clickable and the separate skip view is hidden. Otherwise the separate view is
     * shown, sized from remote config, and takes the click.
     */
    private void setSkipAdTextPadding() {
        boolean isSkipPostAd = Utils.isVideoPlayPreviousPostSkip();

        if (!isSkipPostAd) {
            mTextCountDown.setOnClickListener(mSkipClickListener);
            mSkipTV.setVisibility(View.GONE);
        } else {
           mSkipTV.setVisibility(View.VISIBLE);
            setSkipViewWidthHeight();
            mSkipTV.setOnClickListener(mSkipClickListener);
        }
    }

    /**
     * Removing pending message 0 stops the countdown, so getCount cannot reach zero later and call
     * playVideo a second time.
     */
    View.OnClickListener mSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSkipBg.setVisibility(View.GONE);
            mContainer.setVisibility(View.GONE);
            mHandler.removeMessages(0);
            playVideo();
        }
    };

    /**
     * Decrements the countdown and, when it reaches zero, hides the ad and starts playback. From
     * 5, ticks show 4, 3, 2, 1 and then 0; on the fifth tick playVideo runs. The tick scheduled
     * after that sees count 0 and stops the chain.
     */
    private int getCount() {
        count--;
        if (count == 0) {
            try {
                mSkipBg.setVisibility(View.GONE);
                mContainer.setVisibility(View.GONE);
                playVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Seconds left on the pre-roll countdown; showAdView resets it to 5.
     */
    private int count = 5;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && count > 0) {
                mTextCountDown.setText(getCount() + "  跳过");
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * The remote parameter is "width,height" in dp, e.g. "60,30" becomes dip2px(60) by dip2px(30).
     * An empty value keeps the layout size, and a malformed one throws inside the try, which also
     * keeps the layout size.
     */
    private void setSkipViewWidthHeight() {
        try {
            String sizeStr = OnlineConfigAgent.getInstance().getConfigParams(UstvApplication.
                    instance, "video_skip_view_width_height");
            if (!TextUtils.isEmpty(sizeStr)) {
                String[] split = sizeStr.split(",");
                int width = Integer.parseInt(split[0]);
                int height = Integer.parseInt(split[1]);
                ViewGroup.LayoutParams lp = mSkipTV.getLayoutParams();
                lp.width = DensityUtil.dip2px(width);
                lp.height = DensityUtil.dip2px(height);
                mSkipTV.setLayoutParams(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initDatas() {
        // The parser callback must be installed before showAd, which may start playback at once.
        // setFullScreen sets mIsFullScreen before openDanmu reads it to choose the comment text
        // scale.
        initJsScript();

        setFullScreen();

        showAd();

        mStatisticsTimeInterval = Utils.getStatisticsInterval();
    }

    private void showAd() {
        // Clears the daily reward-ad counter when the stored date is not today. The rewarded ad
        // runs when the intent flag is set and fewer than 5 were completed today, and either this
        // episode has no completed reward ad or 20 minutes (1,200,000 ms) have passed since the
        // last one. Example: count 4, last completion 25 minutes ago gives the rewarded ad; count
        // 5 always gives the native ad.
        String hisFormatTime = (String) SPUtils.get("reward_ad_his_time", "");
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        String todayFormatTime = formatter.format(new Date());

        if (!TextUtils.equals(todayFormatTime, hisFormatTime)) {
            SPUtils.remove("one_day_watch_reward_ad_count");
        }

        boolean isWatchRewardAd = (boolean) SPUtils.get("this_video_has_watch_reward_ad" + mSegBean.eid, false);
        int count = (int) SPUtils.get("one_day_watch_reward_ad_count", 0);
        long hisTimestamp = (long) SPUtils.get("reward_ad_interval" + mSegBean.eid, 0L);
        long curTimestamp = System.currentTimeMillis();
        if ((mIsShowRewardAd && !isWatchRewardAd && count < 5) || (mIsShowRewardAd && count < 5
                && ((curTimestamp - hisTimestamp) >= 20 * 60 * 1000))) {
            showRewardVideoAd();
        } else {
            // With no native ad available, playback starts at once and no countdown runs.
            AdManager.getAdItem(AdManager.AD_POSITION_VIDEO_QIANTIE, new AdManager.AdCallBack() {
                @Override
                public void onSuccess(NativeAdEntity nativeAdEntity) {
                    showAdView(nativeAdEntity);
                }

                @Override
                public void onNoAd() {
                    mSkipBg.setVisibility(View.GONE);
                    playVideo();
                }
            });
        }

    }

    private ArrayList<String> mSpeedList = new ArrayList<>();

    private ArrayList<Integer> mSpeedResourceList = new ArrayList<>();

    private int mDefaultSpeedIndex = 0;

    /**
     * Index of the selected speed in mSpeedList and mSpeedResourceList.
     */
    private int mSpeedIndex;

    /**
     * True until the user first leaves the default speed; it makes sure the bullet-comment
     * visibility is saved only once per trip away from 1.0X.
     */
    private boolean mIsFirst = true;

    /**
     * Bullet-comment visibility saved when leaving the default speed, restored on return.
     */
    private boolean mIsDanmuShow;

    private boolean mIsShowDanmu = true;

    /**
     * Puts the ad into mContainer by one of two paths, then starts the five-second countdown. An
     * express view is first detached from any old parent, since a View can have only one parent
     * and addView would otherwise throw.
     */
    private void showAdView(NativeAdEntity nativeAdEntity) {
        if (TextUtils.equals(nativeAdEntity.getAdType(), "gdt")) {
            NativeExpressADView nativeExpressADView = nativeAdEntity.getExpressAdView(AdManager.AD_POSITION_VIDEO_QIANTIE);
            if (nativeExpressADView == null) {
                return;
            }
            if (nativeExpressADView.getParent() != null) {
                ViewGroup parent = (ViewGroup) nativeExpressADView.getParent();
                parent.removeAllViews();
            }

            if (mContainer.getChildCount() > 0) {
                mContainer.removeAllViews();
            }
            mContainer.addView(nativeExpressADView);
            nativeExpressADView.render();
        } else {
            // Other ad types show a full-size center-cropped image loaded through GlideUtils, and
            // initEvent then registers the container for that ad.
            String imgUrl = nativeAdEntity.getImageUrl();
            ImageView adImage;

            adImage = new ImageView(this);

            adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            adImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            GlideUtils.showImage_H(imgUrl, adImage);

            mContainer.addView(adImage);
            nativeAdEntity.initEvent(this, mContainer, null, AdManager.AD_POSITION_VIDEO_QIANTIE, false, false, null);
        }

        mSkipBg.setVisibility(View.VISIBLE);
        mContainer.setVisibility(View.VISIBLE);
        count = 5;
        // Pending ticks are removed first so a repeated call cannot run two countdown chains at
        // once.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 1000);
        mTextCountDown.setText("5" + "  跳过");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_player;
    }

    private void initJsScript() {
        // The parser reports back through this callback: onError starts source fallback, and
        // startVideo gets the resolved play info.
        mJsParser.setCallBack(new MyJsParserCallBack() {

            @Override
            public void onError() {
                dealWithError();
            }

            @Override
            public void startVideo(Playinfo playinfo) {
                if (playinfo == null || CommonUtils.isEmptyCollection(playinfo.urls)) {
                    return;
                }

                mPlayInfo = playinfo;
                // The last URL is the starting definition; with three URLs the index is 2.
                mPlayDefinitionIndex = mPlayInfo.urls.size() - 1;
                mVideoUrl = mPlayInfo.urls.get(mPlayDefinitionIndex);
                mVideoUrl = VideoUtils.rebuildUrl(mVideoUrl);

                if (mVideoView != null && mSegBean != null) {
                    // 从上次播放位置起播
                    int seekTime = SPUtils.getInt("play_time" + mVid + mSegBean.seg, 0);
                    if (seekTime != 0) {
                        mSeekTime = seekTime;
                        ToastUtil.showToast("上次播放至" + VideoUtils.generatePlayerTime(mSeekTime));
                    }

                    mVideoView.setVideoPathWithHeader(mVideoUrl, "", mSeekTime, playinfo.header, playinfo
                            .formats, playinfo.players);
                    // Records the last segment played for this vid and broadcasts the change
                    // through RxBus.
                    SPUtils.put("play_seg" + mVid, mSegBean.seg);
                    RxBus.getInstance().post(new PlaySegEvent(mSegBean));
                }
                // Labels for the definition menu are built from the same URL list, so label index
                // and URL index match.
                mDefinitionFontList = VideoUtils.parseDefinition(mPlayInfo.urls);

            }
        });
    }

    /**
     * Moves to the next source after a failure. A non-native source opens in a web page, and a
     * native one keeps the current position and is parsed. With 3 sources, failures go 0 to 1, 1
     * to 2, and 2 to 3, which is past the end and calls showError.
     */
    private void dealWithError() {
        mPlaySourceIndex++;
        if (mPlaySourceIndex < mSegPlayList.size()) {
            if (mSegPlayList.get(mPlaySourceIndex).playMode != 1) {
                HWebViewActivity.launch(this, mSegPlayList.get(mPlaySourceIndex).addr);
            } else {
                mSeekTime = mVideoView.getCurrentPosition();
                playNextSource(mPlaySourceIndex);
            }
        } else {
            showError();
        }
    }

    /**
     * Playback and bullet comments are paused only when both exist. The source index goes back to
     * 0 so a retry starts from the first source, and the failure is reported only when the network
     * is up.
     */
    private void showError() {
        if (mVideoView != null && mDanmuHandler != null) {
            mVideoView.pause();
            mDanmuHandler.onPause();
        }

        mPlaySourceIndex = 0;
        mErrorLayout.setVisibility(View.VISIBLE);
        boolean networkAvailable = CommonUtils.isNetworkAvailable();

        if (!networkAvailable) {
            mErrorText.setText("网络不可用，请检查网络连接");
        } else {
            mErrorText.setText("获取地址失败，请重试");
            segError();
        }
    }

    /**
     * Reports the failing vid and episode to the server; both subscriber callbacks are empty, so
     * the result and any failure are ignored.
     */
    private void segError() {
        if (mSegBean == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("vid", mVid);
        map.put("eid", mSegBean.eid);
        map.put("title", mSegBean.title);
        RetrofitHelper.getVideoApi().segError(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                        }, throwable -> {
                        }
                );
    }

    /**
     * A playMode 2 source opens in a web page and closes the player; any other mode is parsed
     * here. An index past the end does nothing.
     */
    private void playNextSource(int playSourceIndex) {
        if (playSourceIndex < mSegPlayList.size()) {
            if (mSegPlayList.get(playSourceIndex).playMode == 2) {
                HWebViewActivity.launch(this, mSegPlayList.get(playSourceIndex).addr);
                finish();
            } else {
                String url = mSegPlayList.get(playSourceIndex).addr;
                parseVideo(url);
            }
        }
    }

    /**
     * Picking the current definition only logs; any other choice reloads the stream and updates
     * the controller label.
     */
    @Override
    public void setDefinition(View view) {
        VodSourceMenu vodSourceMenu = new VodSourceMenu(this, new VodSourceMenu.Callback() {
            @Override
            public void onIndex( final int index) {
                if (mPlayDefinitionIndex == index) {
                    LogUtils.e("相同的清晰度");
                } else {
                    changeDefinition(index);
                    mMediaController.setDefinition(mDefinitionFontList.get(mPlayDefinitionIndex));
                }
            }
        });
        vodSourceMenu.show(mVideoView, view, mDefinitionFontList, mPlayDefinitionIndex);
    }

    /**
     * Saves the position, pauses and shows the buffer. After 300 ms it reloads the stream from
     * mPlayInfo.urls at the chosen index, starting at the saved position. mPlayInfo must already
     * be set by startVideo.
     */
    private void changeDefinition(final int index) {
        savePlayTime();
        mPlayDefinitionIndex = index;
        if (mVideoView != null) {
            mSeekTime = mVideoView.getCurrentPosition();
            mVideoView.pause();
            mMediaController.showBuffer();

            UstvApplication.instance.postDelay(new Runnable() {

                @Override
                public void run() {
                    String url = mPlayInfo.urls.get(index);
                    url = VideoUtils.rebuildUrl(url);
                    mVideoUrl = url;
                    mVideoView.setVideoPathWithHeader(mVideoUrl, "", mSeekTime, mPlayInfo.header, mPlayInfo
                            .formats, mPlayInfo.players);
                }
            }, 300);
        }
    }

    /**
     * Shows the episode list; the old segment's position is saved before mSegBean is replaced, so
     * it is stored under the old segment's key.
     */
    @Override
    public void showAlbum() {
        VodAlbumListMenu vodAlbumListMenu = new VodAlbumListMenu(this, mAlbumBean.segList, mSegBean,
                1);
        vodAlbumListMenu.addCallBack(new VodAlbumListMenu.CallBack() {
            @Override
            public void chooseAlbum(int index) {
                savePlayTime();
                mSegBean = mAlbumBean.segList.get(index);
                mCurPlaySegIndex = index;

                mMediaController.setTitle(mAlbumBean.segList.get(index).title);

                playVideo();
            }
        });
        vodAlbumListMenu.show(mActivityVideo);
    }

    /**
     * Switching to a playMode 1 source saves the position and parses it in place; any other mode
     * opens a web page. The menu is shown only when the video view exists and the source list is
     * not empty.
     */
    @Override
    public void showSwtichSource(View view) {
        mVodSwitchSourceMenu = new VodSwitchSourceMenu(this, new VodSwitchSourceMenu.Callback() {
            @Override
            public void switchSource(final int index) {
                mPlaySourceIndex = index;
                if (mSegPlayList.get(index).playMode == 1) {
                    savePlayTime();
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        mVideoView.pause();
                    }
                    parseVideo(mSegPlayList.get(index).addr);
                } else {
                    HWebViewActivity.launch(VideoPlayerActivity.this, mSegPlayList.get(index).addr);
                }
            }
        }, mSegPlayList, mPlaySourceIndex);

        if (mVideoView != null && !CommonUtils.isEmptyCollection(mSegPlayList)) {
            mVodSwitchSourceMenu.show(mActivityVideo, mPlaySourceIndex);
        }
    }

    /**
     * Advances to the next episode; at the last one the index still goes up but nothing plays, and
     * the next playVideo resets it through setCurrPlaySegIndex.
     */
    @Override
    public void playNextSeg() {
        mCurPlaySegIndex++;
        if (mCurPlaySegIndex < mAlbumBean.segList.size()) {
            savePlayTime();
            mSegBean = mAlbumBean.segList.get(mCurPlaySegIndex);
            playVideo();
        }
    }

    /**
     * Tags the comment with the vid and segment id, the bullet-comment clock time and the
     * wall-clock time, both in whole seconds, and the user id before sending it; the player volume
     * is then set back to full.
     */
    @Override
    public void sendDanmu(DanmuInfo danmuInfo) {
        if (mDanmuHandler != null) {
            String danmuid = mVid + mSegBean.seg;
            danmuInfo.lekuid = danmuid;
            danmuInfo.title = mSegBean.title;
            danmuInfo.seg = mSegBean.seg;
            danmuInfo.livetime = String.valueOf(mDanmuHandler.getCurrentTime() / 1000);
            danmuInfo.unixtime = String.valueOf(System.currentTimeMillis() / 1000);
            danmuInfo.userid = SPUtils.getUserId();

            if (mDanmuHandler != null) {
                mDanmuHandler.sendDanmu(danmuInfo);
                resetVolume();
            }
        }
    }

    @Override
    public void setSpeed(View view) {
        showSpeedListUI(view);
    }

    /**
     * Leaving the default speed saves the bullet-comment visibility once and hides comments, and
     * returning to 1.0X restores that visibility and clears mIsFirst. Example: 1.0 to 1.5 to 2.0
     * saves the state only at the first switch. The button icon follows the chosen index.
     */
    private void showSpeedListUI(View view) {
        if(mVideoView != null && view != null) {
            VodSourceMenu speedMenu = new VodSourceMenu(this, new VodSourceMenu.Callback() {
                public void onIndex(int index) {
                    try {
                        if (mSpeedIndex != index) {
                            mSpeedIndex = index;
                            if(mDefaultSpeedIndex == index) {
                                if (mIsDanmuShow) {
                                    mMediaController.openDanmuView();
                                } else {
                                    mMediaController.closeDanmuView();
                                }
                                setPlaySpeed();
                                mIsFirst = true;
                            }else {
                                if(mIsFirst) {
                                    mIsDanmuShow = mMediaController.isDanmuShown();
                                    mIsFirst = false;
                                }
                                mMediaController.closeDanmuView();
                                setPlaySpeed();
                            }
                            ((ImageView)view).setImageResource(mSpeedResourceList.get(index));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            speedMenu.show(mVideoView, view, mSpeedList, mSpeedIndex);
        }
    }

    /**
     * Converts the selected label to a float, passes it to the underlying IjkMediaPlayer and
     * toasts the new factor; when the player is not created yet, nothing changes.
     */
    private void setPlaySpeed() {
        try{
            if (null != mVideoView) {
                String speed = mSpeedList.get(mSpeedIndex).replace("X", "");
                float speedFactor = Float.parseFloat(speed);
                IjkMediaPlayer iMediaPlayer = mVideoView.getIMediaPlayer();
                if (iMediaPlayer != null) {
                    iMediaPlayer.setSpeed(speedFactor);
                    if (speedFactor == 1.0f) {
                        if (!mMediaController.isDanmuShown()) {
                        }
                    } else {
                        if (mMediaController.isDanmuShown()) {
                            mMediaController.closeDanmuView();
                        }
                    }
                    ToastUtil.showToast("当前播放倍速为 " + speedFactor + " 倍");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void resetVolume() {
        if (mVideoView != null) {
            mVideoView.setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // 播放结束,直接播放下一段
        playNextSeg();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        LogUtils.e("onError");
        dealWithError();
        return false;
    }

    /**
     * Buffering start pauses playback and shows the buffer indicator. Buffering end resumes both
     * video and bullet comments and switches the button to pause.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                if (mVideoView.isPlaying()) {
                    mMediaController.showBuffer();
                    mVideoView.pause();
                    mMediaController.setPlayBtn(R.mipmap.video_play);
                }
                break;
            }
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                mMediaController.hideBuffer();
                mVideoView.start();
                if (mDanmuHandler != null) {
                    mDanmuHandler.onResume();
                }
                mMediaController.setPlayBtn(R.mipmap.video_pause);
                break;
            }
        }
        return true;
    }

    /**
     * Statistics period in milliseconds; initDatas replaces this default with
     * Utils.getStatisticsInterval.
     */
    protected int mStatisticsTimeInterval = 60 * 1000;

    /**
     * Static, so one timer is shared by all instances; startStatisticsTimer cancels the old one
     * before making a new one.
     */
    protected static Timer UPDATE_PROGRESS_TIMER;

    protected StatisticsTimerTask mStatisticsTimerTask;

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (mVideoView == null || mMediaController == null) {
            return;
        }

        mMediaController.hideBuffer();
        mVideoView.start();
        mBlackFront.setVisibility(View.GONE);

        startStatisticsTimer();

        UstvApplication.instance.postDelay(new Runnable() {

            @Override
            public void run() {
                if (!mVideoView.isPlaying()) {
                    mVideoView.start();
                }
            }
        }, 1000);
    }

    /**
     * A period of zero or less turns reporting off. Otherwise the first report comes one period
     * after the start and then every period on the Timer thread, not the UI thread.
     */
    private void startStatisticsTimer() {
        if (mStatisticsTimeInterval > 0) {
            cancelStatisticsTimer();

            mStatisticsTimerTask = new StatisticsTimerTask();
            UPDATE_PROGRESS_TIMER = new Timer();
            UPDATE_PROGRESS_TIMER.schedule(mStatisticsTimerTask, mStatisticsTimeInterval, mStatisticsTimeInterval);
        }
    }

    /**
     * Reports one full period in seconds, e.g. 60000 ms becomes 60.
     */
    public class StatisticsTimerTask extends TimerTask {

        @Override
        public void run() {
            postStatisticsData(mStatisticsTimeInterval / 1000);
        }
    }

    private String SP_STATISTICS_VIDEO_TIME = "statistics_video_time";

    /**
     * Counts time only while playing or just completed, and only for a positive interval. The
     * last-report time in seconds is always stored, and postStatisticsWhenCompletion measures from
     * it.
     */
    private void postStatisticsData(int timeInterval) {
        try {
            LogUtils.e("StatisticsTimerTask " + mVideoView.getCurrentState() + "   ---  " + timeInterval);

            if ((mVideoView.getCurrentState() == IjkVideoView.STATE_PLAYING || mVideoView.
                    getCurrentState() == IjkVideoView.STATE_PLAYBACK_COMPLETED) && timeInterval > 0) {
                AppStatisticsUtils.collectVideoPlayTime(this, mVid, mSegBean.seg, mVideoTitle, Utils.getVideoType(2),
                        mGenre, timeInterval);
            }

            SPUtils.put(SP_STATISTICS_VIDEO_TIME, System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the timer and its task are cancelled, so no report from the old schedule runs after a
     * restart or pause.
     */
    private void cancelStatisticsTimer() {
        if (UPDATE_PROGRESS_TIMER != null) {
            UPDATE_PROGRESS_TIMER.cancel();
        }
        if (mStatisticsTimerTask != null) {
            mStatisticsTimerTask.cancel();
        }
    }

    /**
     * Moves the bullet comments to the new player position and stores it as the resume point.
     */
    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        if (mDanmuHandler != null) {
            mDanmuHandler.seekTo(iMediaPlayer.getCurrentPosition());
        }
        savePlayTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_error_image:
                if (!CommonUtils.isNetworkAvailable()) {
                    ToastUtil.showToast(getString(R.string.net_useless));
                } else {
                    playVideo();
                }
                break;
            case R.id.btn_play:
                playVideo();
                break;
            default:
                break;
        }
    }

    /**
     * On mobile data without permission, it prompts and returns. Otherwise it flushes the previous
     * segment's watch time and stops playback. It then rebuilds bullet comments, resyncs the
     * episode index and fetches sources. reinitDanmu must follow the mSegBean update because the
     * comment id is built from it.
     */
    private void playVideo() {
        String netType = SystemUtils.getWifiPara();

        if ("mobile".equals(netType) && !mAllowMobilePlay) {
            showMobilePlayTip();
            return;
        }
        postStatisticsWhenCompletion();
        mBtnPlay.setVisibility(View.GONE);
        mVideoView.stopPlayback();

        if (mSegBean == null || mMediaController == null) {
            return;
        }

        mErrorLayout.setVisibility(View.GONE);
        mMediaController.setTitle(mSegBean.title);
        mVideoCover.setVisibility(View.GONE);
        reinitDanmu();
        setCurrPlaySegIndex();
        getVideoSegList();
    }

    /**
     * Declining mobile playback closes the player; accepting sets the flag and tries again.
     */
    private void showMobilePlayTip() {
        new DialogHint(this, getString(R.string.mobile_play_tip), () -> finish(),
                () -> {
                    mAllowMobilePlay = true;
                    playVideo();
                });
    }

    /**
     * Linear scan over the album. With duplicate seg values the last match wins, and with no match
     * the index stays as it was.
     */
    private void setCurrPlaySegIndex() {
        for (int i = 0; i < mAlbumBean.segList.size(); i++) {
            if (TextUtils.equals(mSegBean.seg, mAlbumBean.segList.get(i).seg)) {
                mCurPlaySegIndex = i;
            }
        }
    }

    /**
     * busCode "0" means success: the sources are loaded and the parser script is checked for an
     * update. Any other code toasts the server message, and a request failure shows the error
     * layout.
     */
    private void getVideoSegList() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", mVid);
        map.put("eid", mSegBean.eid);
        RetrofitHelper.getWatchApi().getVideoSegList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(segPlayListEntity -> {
                                    if ("0".equals(segPlayListEntity.busCode)) {
                                        onLoadSegListSuccess(segPlayListEntity.playList);
                                        updateJS(segPlayListEntity.kv);
                                    } else {
                                        ToastUtil.showToast(segPlayListEntity.busMsg);
                                    }
                                }, throwable -> {
                                    ToastUtil.showToast(getString(R.string.get_res_info_fail));
                                    mErrorLayout.setVisibility(View.VISIBLE);
                                    throwable.printStackTrace();
                                }
                        );
    }

    /**
     * A server script version above the locally stored "js_version" saves the new version,
     * checksum and URL, then fetches the script and dex; an equal or lower version changes
     * nothing.
     */
    private void updateJS(SegPlayListEntity.KVDataBean kv) {
        if (kv != null && kv.js != null) {
            int localVersionInt = UstvApplication.instance.getSharedPreferences("ustv", Context.MODE_PRIVATE).getInt("js_version", 0);
            int versionInt = NumberUtils.parseInt(kv.js.v);

            if (versionInt > localVersionInt) {
                SPUtils.put("js_vernum", kv.js.v);
                SPUtils.put("md5", kv.js.m5);
                SPUtils.put("jsurl", kv.js.url);
                JsScriptUtils.getJsScript();
                JsScriptUtils.getDex();
            }
        }
    }

    /**
     * An empty list does nothing. Otherwise the first source is used, starting at its skipTime in
     * seconds turned to milliseconds, e.g. 90 becomes 90000.
     */
    private void onLoadSegListSuccess(List<SegPlayListEntity.PlayBean> playList) {
        if (!CommonUtils.isEmptyCollection(playList)) {
            // 默认切换第一个源
            mPlaySourceIndex = 0;
            mSeekTime = playList.get(mPlaySourceIndex).skipTime * 1000;
            mSegPlayList.clear();
            mSegPlayList.addAll(playList);
            if (playList.get(mPlaySourceIndex).playMode != 1) {
                HWebViewActivity.launch(this, playList.get(mPlaySourceIndex).addr);
            } else {
                parseVideo(playList.get(mPlaySourceIndex).addr);
            }
        }
    }

    /**
     * Hides any error, pauses the current stream and shows the buffer while the page is parsed;
     * the outcome comes back through startVideo or onError.
     */
    private void parseVideo(String url) {
        mErrorLayout.setVisibility(View.GONE);
        if (mVideoView != null && mDanmuHandler != null) {
            mVideoView.pause();
            mDanmuHandler.onPause();
        }
        mMediaController.showBuffer();
        mVideoHtml = url;
        mJsParser.parseVideoIdContent(url, false);
    }

    /**
     * Tears down the old bullet-comment handler before making one for the new segment.
     */
    private void reinitDanmu() {
        if (mDanmuHandler != null) {
            mDanmuHandler.stop();
            mDanmuHandler.onDestroy();
            openDanmu();
        } else {
            openDanmu();
        }
    }

    /**
     * Comment id is vid plus segment, and text scale is 100 in full screen and 80 otherwise. When
     * ready, comments start at the video's current position, or at mSeekTime if the view is gone,
     * and the scale is applied again one second later.
     */
    private void openDanmu() {
        mDanmuHandler = new DanmuHandler(this, mDanmakuView);
        String danmuid = mVid + mSegBean.seg;
        mDanmuHandler.initParams(danmuid, NumberUtils.parseInt(mSegBean.seg), mIsFullScreen ? 100 : 80);
        mDanmuHandler.initDanmuView();
        mMediaController.setDanmuHander(mDanmuHandler);
        mDanmuHandler.setDanmuCallback(new DanmuHandler.DanmuCallBack() {

            @Override
            public void danmuReady() {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setDanmuSize(mIsFullScreen ? 100 : 80);
                    }
                }, 1000);

                if (mDanmuHandler != null && mVideoView != null) {
                    mDanmuHandler.start(mVideoView.getCurrentPosition());
                } else if (mDanmuHandler != null) {
                    mDanmuHandler.start(mSeekTime);
                }
            }
        });
    }

    /**
     * Adds a borderless blank placeholder comment before changing the text scale.
     */
    private void setDanmuSize(int size) {
        try {
            DanmuInfo danmuInfo = new DanmuInfo("", "", "", " ", "", "1", "25", String.valueOf(-1), "", "0", "");
            mDanmuHandler.addNoBorderDanmu(danmuInfo);
            mDanmuHandler.setScaleTextSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the resume position and the play record, flushes watch time and pauses, so leaving
     * the screen keeps the progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlayTime();
        savePlayRecord();
        postStatisticsWhenCompletion();
        pausePlay();
    }

    /**
     * Uses the seconds since the last report as the final interval. If that exceeds one period, as
     * with a missing timestamp that reads 0, it is capped: a known video shorter than a period
     * counts its own duration, otherwise half a period. Example with 60000 ms: 300 s elapsed and a
     * 45000 ms video give 45, while a longer video gives 30.
     */
    private void postStatisticsWhenCompletion() {
        cancelStatisticsTimer();

        long lastPostTime = (long) SPUtils.get(SP_STATISTICS_VIDEO_TIME, 0L);

        int timeInterval = (int) (System.currentTimeMillis() / 1000 - lastPostTime);
        if (timeInterval > mStatisticsTimeInterval / 1000) {
            if (mVideoView.getDuration() < mStatisticsTimeInterval && mVideoView.getDuration() != 0) {
                timeInterval = mVideoView.getDuration() / 1000;
            } else {
                timeInterval = mStatisticsTimeInterval / 1000 / 2;
            }
        }

        postStatisticsData(timeInterval);
    }

    private void pausePlay() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
        if (mDanmuHandler != null) {
            mDanmuHandler.onPause();
        }
    }

    /**
     * Position 0 means playback has not started, so mSeekTime is saved instead to keep the earlier
     * resume point from being overwritten with 0.
     */
    private void savePlayTime() {
        if (mVideoView != null && mSegBean != null) {
            int current = mVideoView.getCurrentPosition();
            if (current == 0) {
                current = mSeekTime;
            }
            SPUtils.put("play_time" + mVid + mSegBean.seg, current);
            mVideoView.setCurrentTime(current);
        }
    }

    /**
     * Creates or updates the database history entry for this user, video and segment with its
     * position and the current time.
     */
    private void savePlayRecord() {
        int currentPosition = mVideoView.getCurrentPosition();
        if (currentPosition == 0) {
            currentPosition = mSeekTime;
        }
        PlayRecordTable playRecordTable = new PlayRecordTable(SPUtils.getUserId(),
                mVid,
                mSegBean.title,
                mSegBean.seg,
                mSegBean.hpic,
                currentPosition,
                System.currentTimeMillis());
        DBUtils.createOrUpdatePlayRecord(playRecordTable);
    }

    /**
     * Resumes video and bullet comments, reloads the saved position into mSeekTime, and restarts
     * the statistics timer that onPause cancelled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.start();
        }
        getLastPosition();
        if (mDanmuHandler != null) {
            mDanmuHandler.onResume();
        }
        startStatisticsTimer();
    }

    private void getLastPosition() {
        if (mSegBean != null) {
            mSeekTime = (int) SPUtils.get("play_time" + mVid + mSegBean.seg, 0);
        }
    }

    /**
     * After the activity was stopped, the stream is reloaded from the saved position, but only
     * once a URL has been resolved.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mVideoView != null && mPlayInfo != null && !TextUtils.isEmpty(mVideoUrl) && mSegBean != null) {
            mSeekTime = (int) SPUtils.get("play_time" + mVid + mSegBean.seg, 0);
            mVideoView.stopPlayback();
            mVideoView.setVideoPathWithHeader(mVideoUrl, "", mSeekTime, mPlayInfo.header, mPlayInfo
                    .formats, mPlayInfo.players);
            mMediaController.showBuffer();
        }
    }

    @Override
    public void onBackArrowClick() {
        finish();
    }

    @Override
    public void onFullScreenBtnClick() {

        finish();
    }

    /**
     * Returns to portrait: clears full-screen and no-limits flags on Lollipop and later, sets the
     * player height to mVideoHeight and shows the status bar placeholder.
     */
    private void setVerticalScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mVideoHeight);
        mActivityVideo.setLayoutParams(params);
        mIsFullScreen = false;
        mMediaController.setIsFullScreen(mIsFullScreen);
        mStatusBar.setVisibility(View.VISIBLE);
    }

    /**
     * Forces sensor landscape, sets the player height to mScreenWidth and hides the status bar
     * placeholder.
     */
    private void setFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mScreenWidth);
        mActivityVideo.setLayoutParams(params);
        mIsFullScreen = true;
        mMediaController.setIsFullScreen(mIsFullScreen);
        mStatusBar.setVisibility(View.GONE);
    }

    /**
     * Pending countdown ticks are removed so the countdown cannot start playback after destroy,
     * and both receivers registered in initView are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
        }
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }

    /**
     * Percent is level * 100 / scale, capped at 100, e.g. 45 of 50 gives "90%"; a scale of zero or
     * less leaves 0%.
     */
    private class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int percent = 0;
            String batteryLevel;
            try {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                if (scale > 0) {
                    percent = level * 100 / scale;
                }
                if (percent > 100) {
                    percent = 100;
                }
                batteryLevel = String.valueOf(percent) + "%";

                if (mMediaController != null) {
                    mMediaController.setBatteryLevel(batteryLevel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prompts only when the type changes from Wi-Fi to something else during playback and mobile
     * play is not yet allowed. Since mOldNetType starts null, the first broadcast only records the
     * type.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String curNetType = SystemUtils.getWifiPara();
            if ("wifi".equals(mOldNetType) && !"wifi".equals(curNetType)) {
                if (mVideoView.isPlaying()) {
                    if (!mAllowMobilePlay) {
                        showNetChangeTip();
                    }
                }
            }

            mOldNetType = curNetType;
        }
    };

    private String mOldNetType;

    private String mVideoTitle;

    private String mGenre;

    private boolean mIsShowRewardAd;

    private RelativeLayout mSkipBg;

    private ViewGroup mContainer;

    private View mSkipTV;
    private TextView mTextCountDown;

    private boolean mAllowMobilePlay = false;

    private boolean mHasShowDownloadActive = false;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Plays once the ad is dismissed. Completion marks this episode, stamps the time used for the
     * 20-minute rule and adds one to today's count. It also stores today's date so showAd does not
     * reset the count.
     */
    private void showRewardVideoAd() {
        mSkipBg.setVisibility(View.GONE);

        RewardAdManager rewardAdManager = new RewardAdManager();
        rewardAdManager.loadRewardAd(this, TouTiaoAdUtils.getRewardVideoAdId(), new RewardAdManager.RewardAdCallBack() {

            @Override
            public void onAdDismiss() {
                playVideo();

            }

            @Override
            public void onAdComplete() {
                SPUtils.put("this_video_has_watch_reward_ad" + mSegBean.eid, true);
                SPUtils.put("reward_ad_interval" + mSegBean.eid, System.currentTimeMillis());
                SPUtils.put("one_day_watch_reward_ad_count", (int) SPUtils.get("one_day_watch_reward_ad_count", 0) + 1);

                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                String todayFormatTime = formatter.format(new Date());
                SPUtils.put("reward_ad_his_time", todayFormatTime);
            }
        });
    }
}
