/*
 * Shows a download picker for one show's episodes, in a grid where each cell is marked as not
 * downloaded, queued or downloaded. Setup reads the episode list and show details from the
 * launching intent, restores the default quality from shared preferences, marks each episode by
 * scanning the download folders on disk, and registers a broadcast receiver that keeps those marks
 * and the in-progress count in step with the download service. Tapping a cell, or the download-all
 * button, goes through network and permission checks, asks the server for the episode's stream
 * addresses and hands them to VideoDownloadService with the chosen quality. A handler loop redraws
 * the storage usage bar every two seconds until the activity is destroyed, and a curved-path
 * animation follows each single-episode tap.
 */
package com.evrovex.ustv.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.base.BaseActivity;
import com.evrovex.ustv.bean.AlbumInfo;
import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.network.entity.SegDownListEntity;
import com.evrovex.ustv.utils.CommonUtils;
import com.evrovex.ustv.utils.FileUtils;
import com.evrovex.ustv.utils.JsScriptUtils;
import com.evrovex.ustv.utils.NumberUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.SystemUtils;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.permissions.PermissionsUtils;
import com.evrovex.ustv.video.download.ChangeOriginItem;
import com.evrovex.ustv.video.download.DownloadItemIntent;
import com.evrovex.ustv.video.download.PrefsUtils;
import com.evrovex.ustv.video.download.Utils;
import com.evrovex.ustv.video.download.VideoDownloadService;
import com.evrovex.ustv.widget.dialog.DialogHint;
import com.evrovex.ustv.widget.dialog.DialogShower;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Popup activity that queues episode downloads; it is the click listener for the close, quality,
 * download-all and download-manager buttons.
 */
public class DownloadPopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as this activity so that lambdas and inner classes can build intents, start services
     * and register receivers with it.
     */
    private Activity mActivity;
    //待缓存列表
    private GridView mAlbumList;
    //剧集信息列表
    private AlbumInfoAdapter mAlbumInfoAdapter;
    //关闭按钮
    private LinearLayout mClose;
    //缓存全部剧集按钮
    private TextView mChooseAll;
    //下载管理入口
    private LinearLayout mDownloadManager;
    //正在下载的剧集数量
    private TextView mDownloadNum;
    //剧集列表数据
    ArrayList<AlbumInfo> mAlbumDataList = new ArrayList<>();
    //超清按钮
    private TextView mSuperDefinition;
    //高清按钮
    private TextView mHighDefinition;
    //标清按钮
    private TextView mStandardDefinition;
    //剧集名称
    private TextView mVideoName;
    //剧集的总名称
    private String mTotalTitle;
    //下载界面的布局
    private RelativeLayout mRootView;
    //存放偏好
    private SharedPreferences mSharedPreferences;
    //是否允许在非WiFi网络下缓存
    boolean mIsWiFiDown;

    //分页的page
    private int albumPage = 0;
    //剧集类型
    private int mVideotype;
    //剧集排列的顺序
    private int mOrdertype;
    //剧集的id
    private String mVid;
    //剧集总集数
    private String mTotalNum;
    //超清|高清|标清的标记显示数组
    final ArrayList<String> mDefinitionsArray = new ArrayList<>();
    //存放超清|高清|标清的数组
    private final String[] mDefinitions = new String[]{"标清", "高清", "超清"};
    //默认按照高清
    private String mDefDefinition = mDefinitions[1];
    //剧集封面的url
    private String mPicture;

    //获取贝塞尔曲线需要用到的相关参数
    private PathMeasure mPathMeasure;
    /**
     * Reused on every animation frame to receive the x and y of the current point on the path.
     */
    private float[] mCurrentPosition = new float[2];

    /**
     * Bar filled with the used share of storage, as a percent out of 100.
     */
    private ProgressBar mSpacePercent;
    /**
     * Text showing total and free storage.
     */
    private TextView mSpaceTitle;

    @Override
    protected void initData() {
        // Setup is all done in init, which runs from the base activity's data hook.
        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_pop;
    }

    /**
     * Reads the launch extras, wires up the views and restores state; the episode list, views,
     * receiver and quality setup are only done when the intent carries extras.
     */
    public void init() {
        mActivity = this;
        final Intent intent = getIntent();
        // Zero lists episodes in order; any other value makes download-all walk the list from the
        // end, and one numbers the cells counting down.
        mOrdertype = intent.getIntExtra("ordertype", 0);
        mTotalTitle = intent.getStringExtra("title");
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // This list is shared by the grid adapter, the receiver, the file scan and the
            // download-all loop, so it is later updated in place rather than replaced.
            mAlbumDataList = (ArrayList<AlbumInfo>) bundle.getSerializable("mAlbumDataList");
            mPicture = intent.getStringExtra("picture");
            mVid = intent.getStringExtra("vid");
            // Episode type, default 2; types 2, 3, 4 and 6 are matched episode by episode when
            // scanning the disk, other types by the whole title.
            mVideotype = intent.getIntExtra("type", 2);
            mTotalNum = intent.getStringExtra("totalNum");

            WindowManager windowManager = this.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Widens the popup window to the full display width.
            params.width = display.getWidth();
            this.getWindow().setAttributes(params);

            // Draws the storage bar once and starts its two-second refresh loop.
            showSDSpaceView();
            mAlbumList = (GridView) findViewById(R.id.album_list);
            mAlbumInfoAdapter = new AlbumInfoAdapter();
            mAlbumList.setAdapter(mAlbumInfoAdapter);
            mAlbumList.setOnItemClickListener(albumOnItemClickListener);

            mClose = (LinearLayout) findViewById(R.id.close);
            mClose.setOnClickListener(this);
            mChooseAll = (TextView) findViewById(R.id.choose_all);
            mChooseAll.setOnClickListener(this);
            mDownloadManager = (LinearLayout) findViewById(R.id.download_manager);
            mDownloadManager.setOnClickListener(this);

            mDownloadNum = (TextView) findViewById(R.id.download_num);
            mSuperDefinition = (TextView) findViewById(R.id.sd);
            mHighDefinition = (TextView) findViewById(R.id.hd);
            mStandardDefinition = (TextView) findViewById(R.id.standard_definition);

            mSuperDefinition.setOnClickListener(this);
            mHighDefinition.setOnClickListener(this);
            mStandardDefinition.setOnClickListener(this);
            mVideoName = (TextView) findViewById(R.id.choose_album);
            mVideoName.setText(mTotalTitle);
            mRootView = (RelativeLayout) findViewById(R.id.root_view);
            // Preferences are read in multi-process mode, so values written from the download
            // service's process can be seen here.
            mSharedPreferences = UstvApplication.instance.getSharedPreferences(
                    PrefsUtils.getDefaultPreferenceName(), Context.MODE_MULTI_PROCESS);
            //根据偏好中的下载格式选择默认清晰度
            String downloadDefinition = mSharedPreferences.getString("list_def_down", "mp4");
            // "flv" selects standard quality, "mp4" or a missing value selects high, and any other
            // stored value selects super; each click method sets both the label and the highlight.
            if (downloadDefinition.equals("flv")) {
                mDefDefinition = getResources().getString(R.string.standarddefinition);
                clickStandardDefinition();
            } else if (downloadDefinition.equals("mp4")) {
                mDefDefinition = getResources().getString(R.string.reslutions);
                clickHighDefinition();
            } else {
                mDefDefinition = getResources().getString(R.string.superdefinition);
                clickSuperDefinition();
            }

            // Fills the list of quality labels, in the order standard, high, super.
            for (int i = 0; i < mDefinitions.length; i++) {
                mDefinitionsArray.add(mDefinitions[i]);
            }
            mAlbumList = (GridView) findViewById(R.id.album_list);
            // The disk scan compares folder names against the title, so it only runs when a title
            // was passed in.
            if (mTotalTitle != null) {
                scanLocalFilesStatus();
            }
            // Registered last, so the adapter and count view used by onReceive already exist.
            registerReceiver();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a started activity, such as the download manager, runs a rescan because
        // downloads may have been removed or finished there.
        super.onActivityResult(requestCode, resultCode, data);
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and stops the storage refresh loop, so neither calls into views
        // after destroy.
        unregisterReceiver();
        refreshHandler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    /**
     * 点击下载的时候，生成下载特效
     *
     * @param view 点击的view
     */
    final void addDownloadAnim(View view) {
        // The cell's status icon is hidden while the ball flies and shown again when it lands.
        final View albumStatus = view.findViewById(R.id.album_status);
        final ImageView animView = new ImageView(this);
        animView.setBackgroundResource(R.mipmap.ic_downloading);
        // Sized 12dp by 12dp; the new view sits at the root layout's top-left corner, so its
        // translation equals the point on the path.
        animView.setLayoutParams(new ViewGroup.LayoutParams(dip2px(12), dip2px(12)));
        mRootView.addView(animView);
        //获取起点和终点，添加小球的坐标
        int[] mParentLocation = new int[2];
        // Both points are made relative to the root layout by subtracting its window position from
        // theirs.
        mRootView.getLocationInWindow(mParentLocation);
        int[] mStartLoc = new int[2];
        // 一个是得到起点的坐标，一个是得到终点的坐标
        view.getLocationInWindow(mStartLoc);
        int[] mEndLoc = new int[2];
        //目的地在下载数字所在的位置
        mDownloadNum.getLocationInWindow(mEndLoc);

        // Starts from the center of the tapped cell.
        float mStartX = mStartLoc[0] - mParentLocation[0] + view.getWidth() / 2;
        float mStartY = mStartLoc[1] - mParentLocation[1] + view.getHeight() / 2;
        // Ends at the top edge of the download count, one fifth of the way across it.
        float mEndX = mEndLoc[0] - mParentLocation[0] + mDownloadNum.getWidth() / 5;
        float mEndY = mEndLoc[1] - mParentLocation[1];
        //控制球的中间那个点
        float mControlY = mStartY - dip2px(200);
        //二次贝塞尔，控制点在起点上方
        final Path path = new Path();
        path.moveTo(mStartX, mStartY);
        // A quadratic curve whose control point is 200dp straight above the start, so the ball
        // rises before it falls toward the count.
        path.quadTo(mStartX, mControlY, mEndX, mEndY);
        // mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标。
        mPathMeasure = new PathMeasure(path, false);
        // The animated value is a distance along the path, from 0 to its full length, turned into
        // a point on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        // One second flight.
        valueAnimator.setDuration(1000L);
        // 先加速后减速的插值器
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 当插值计算进行时，获取中间的每个值，
                // 这里这个值是中间过程中的曲线长度（下面根据这个值来得出中间点的坐标值）
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                // mCurrentPosition此时就是中间距离点的坐标值
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // 动画图片的坐标设置为该中间点的坐标
                animView.setTranslationX(mCurrentPosition[0]);
                // For example, at half the path length this gives the midpoint of the arc, and the
                // ball is moved there.
                animView.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                albumStatus.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The ball is removed as soon as it lands so repeated taps don't leave views
                // behind.
                mRootView.removeView(animView);
                albumStatus.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }


    /**
     * 开始下载
     *
     * @param albumInfo 下载的剧集
     */
    final void startDownloadService(AlbumInfo albumInfo) {
        // The request runs in the background, so the preference writes below happen before the
        // server answers.
        requestDownloadUrl(albumInfo);
        if (!TextUtils.isEmpty(albumInfo.url_name)) {
            // Stores the episode number and show title under a key built from the episode name
            // with backslash, slash, colon, asterisk, question mark, quotes, angle brackets, pipe
            // and whitespace removed.
            SPUtils.put("play_statistics_seg" + albumInfo.url_name.replaceAll("[\\\\/:*?\"'<>|\\s]", ""), albumInfo.seg);
            SPUtils.put("play_statistics_title" + albumInfo.url_name.replaceAll("[\\\\/:*?\"'<>|\\s]", ""), mTotalTitle);
        }
    }

    /**
     * Fetches the stream addresses for one episode by its id, shows a waiting dialog until the
     * answer or an error comes back, and starts the download service on success.
     */
    private void requestDownloadUrl(AlbumInfo albumInfo) {
        AlertDialog dialog = DialogShower.showPending(this);
        Map<String, String> map = new HashMap<>();
        map.put("eid", albumInfo.eid);
        // Runs the request on the IO scheduler and delivers the result on the main thread, so the
        // dialog and toasts can be touched.
        RetrofitHelper.getVideoApi().getVideoSegDownList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(segDownListEntity -> {
                            dialog.dismiss();
                            // A code of "0" means success; any other code shows the server's
                            // message and starts nothing.
                            if ("0".equals(segDownListEntity.busCode)) {
                                updateJS(segDownListEntity.kv);
                                if (!CommonUtils.isEmptyCollection(segDownListEntity.playList)) {
                                    ArrayList<AlbumInfo> tmpOneAlbumDataList = new ArrayList<>();
                                    for (SegDownListEntity.DownBean info : segDownListEntity.playList) {
                                        // Only the first address fills the episode's own url; the
                                        // rest only go into the alternate source list.
                                        if (TextUtils.isEmpty(albumInfo.url)) {
                                            albumInfo.url = info.addr;
                                            albumInfo.origin_url = info.addr;
                                        }
                                        // Each address becomes a copy of the episode with that
                                        // address as both url and source url, forming the list of
                                        // alternate sources passed to the service.
                                        tmpOneAlbumDataList.add(new AlbumInfo(albumInfo.url_name,
                                                info.addr, info.addr, "1", albumInfo.eid,
                                                albumInfo.seg, albumInfo.cover, false, 0, true, 0L, "", "", "", false));
                                    }
                                    ChangeOriginItem changeOriginItem = new ChangeOriginItem(-1, albumInfo.url_name, tmpOneAlbumDataList);
                                    // Nothing is started when the play list comes back empty,
                                    // though the script version may still have been updated.
                                    intentService(albumInfo, changeOriginItem);
                                }
                            } else {
                                ToastUtil.showToast(segDownListEntity.busMsg);
                            }
                        },
                        throwable -> {
                            dialog.dismiss();
                            ToastUtil.showNotNetworkToast();
                            throwable.printStackTrace();
                        });
    }


    /**
     * Stores newer script details when the server's script version is above the "js_version" saved
     * in the "ustv" preferences, then calls both script loaders.
     */
    private void updateJS(SegDownListEntity.KVDataBean kv) {
        if (kv != null && kv.js != null) {
            int version = UstvApplication.instance.getSharedPreferences("ustv", MODE_PRIVATE).getInt("js_version", 0);
            // Example: local 3 and remote "4" stores and loads; remote "3" or lower does nothing.
            if (NumberUtils.parseInt(kv.js.v) > version) {
                SPUtils.put("js_vernum", kv.js.v);
                SPUtils.put("md5", kv.js.m5);
                SPUtils.put("jsurl", kv.js.url);
                JsScriptUtils.getJsScript();
                JsScriptUtils.getDex();
            }
        }
    }

    /**
     * Packs the episode, show and quality into a download command for VideoDownloadService.
     */
    private void intentService(AlbumInfo albumInfo, ChangeOriginItem changeOriginItem) {
        Intent intent = new Intent(mActivity, VideoDownloadService.class);
        // The first stream address, filled in by requestDownloadUrl, goes in as "html".
        intent.putExtra("html", albumInfo.url);
        intent.putExtra("type", mVideotype);
        intent.putExtra("totalNum", mTotalNum);
        intent.putExtra("title", albumInfo.url_name);
        intent.putExtra("showtitle", mTotalTitle);
        // The quality label chosen by the last quality click.
        intent.putExtra("definition", mDefDefinition);
        intent.putExtra("paid", false);
        intent.putExtra("cmd", VideoDownloadService.CMD_DOWNLOAD);
        intent.putExtra("picture", albumInfo.cover);
        intent.putExtra("isPause", false);
        intent.putExtra("lekuid", mVid);
        intent.putExtra("seg", albumInfo.seg);
        intent.putExtra("eid", albumInfo.eid);
        intent.putExtra("changeOriginItem", changeOriginItem);
        // Android 8.0 and later need startForegroundService to start a service from here.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mActivity.startForegroundService(intent);
        } else {
            mActivity.startService(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Each quality button only sets the label and highlight; the choice is read when a
        // download starts.
        switch (v.getId()) {
            case R.id.close://关闭
                this.finish();
                break;
            case R.id.sd://超清
                clickSuperDefinition();
                break;
            case R.id.hd://高清
                clickHighDefinition();
                break;
            case R.id.standard_definition://标清
                clickStandardDefinition();
                break;
            case R.id.choose_all://全部缓存
                checkNetwork();
                break;
            case R.id.download_manager://下载管理
                Intent intent = new Intent(mActivity, DownloadingActivity.class);
                intent.putExtra("type", 1);
                // Opened for a result, so that returning triggers a rescan through
                // onActivityResult.
                mActivity.startActivityForResult(intent, 1);
                break;
            default:
                break;
        }

    }

    /**
     * Gate for download-all: no network shows a toast; mobile data asks once, and a confirmed
     * dialog sets the flag that skips the question for the rest of this activity's life.
     */
    private void checkNetwork() {
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.showToast(getString(R.string.net_useless));
        } else if (!SystemUtils.isWiFi() && !mIsWiFiDown) {
            new DialogHint(this, getString(R.string.not_wifi_net), null, new DialogHint.ConfirmListener() {
                @Override
                public void confirm() {
                    mIsWiFiDown = true;
                    allCache();
                }
            }).show();
        } else {
            allCache();
        }
    }

    /**
     * Queues every episode that can be downloaded and has status 0, in list order or in reverse
     * when the order type is not zero.
     */
    private void allCache() {
        if (mOrdertype == 0) {
            for (int i = 0; i < mAlbumDataList.size(); i++) {
                if (mAlbumDataList.get(i).downloadable && mAlbumDataList.get(i).downloadStatus == 0) {
                    startDownloadService(mAlbumDataList.get(i));
                }
            }
        } else {
            for (int i = mAlbumDataList.size() - 1; i >= 0; i--) {
                if (mAlbumDataList.get(i).downloadable && mAlbumDataList.get(i).downloadStatus == 0) {
                    startDownloadService(mAlbumDataList.get(i));
                }
            }
        }
        // Shown after the loop even if no episode was queued.
        ToastUtil.showToast("<<" + mTotalTitle + ">>" + "的所有剧集已添加到下载队列~");
    }

    //检查sd卡的使用情况
    private void showSDSpaceView() {
        // Sets up the storage views and starts the refresh loop, which runs until onDestroy
        // removes it.
        mSpacePercent = (ProgressBar) findViewById(R.id.progress);
        mSpaceTitle = (TextView) findViewById(R.id.storage_data);
        mSpacePercent.setMax(100);
        setSpaceView();
        refreshHandler.postDelayed(refreshTask, refreshTime);
    }

    /**
     * Reads block counts for the download device and shows used space as a percent; a failing read
     * leaves the views unchanged.
     */
    private void setSpaceView() {
        try {
            StatFs sf = new StatFs(Utils.getCacheDevicePath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            String sdTitle = "总空间" + FileUtils.showFileSize(blockSize * blockCount) + "/ 剩余" + FileUtils.showFileSize(availCount * blockSize);
            // Example: 1000 blocks of 4096 bytes with 250 free gives (4096000 − 1024000) / 4096000
            // × 100 = 75.
            mSpacePercent.setProgress((int) ((blockSize * blockCount - availCount * blockSize) / (blockSize * blockCount * 1.0) * 100));
            mSpaceTitle.setText(sdTitle);
        } catch (Exception e) {
        }
    }

    /**
     * Delay in milliseconds between storage refreshes.
     */
    private int refreshTime = 2000;
    private Handler refreshHandler = new Handler();
    /**
     * Redraws the storage bar, then posts itself again, making a repeating loop on the main
     * thread.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            setSpaceView();

            // Without this repost the bar would refresh only once.
            refreshHandler.postDelayed(this, refreshTime);
        }
    };

    private DownloadReceiver mDownloadReceiver;

    /**
     * Listens for download status broadcasts from the service.
     */
    private void registerReceiver() {
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovex.ustv.RECEIVER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and later need the exported flag; not exported limits it to broadcasts
            // from this app.
            mActivity.registerReceiver(mDownloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mDownloadReceiver, intentFilter);
        }
    }

    public void unregisterReceiver() {
        // Guarded because init only registers when the intent has extras.
        if (mDownloadReceiver != null) {
            mActivity.unregisterReceiver(mDownloadReceiver);
        }
    }

    /**
     * 扫描本地的路径 标记所需要的下载子项状态
     */
    public void scanLocalFilesStatus() {
        // Clears every mark first, so an episode whose folder is gone goes back to not downloaded.
        for (AlbumInfo info : mAlbumDataList) {
            info.downloadStatus = 0;
        }

        // The extra download folder is scanned only when one is set; a folder seen later can raise
        // a mark the earlier scan set.
        if (!Utils.isBlank(Utils.USTV_SD_DOWNLOAD_EXT)) {
            markState(Utils.USTV_SD_DOWNLOAD);
            markState(Utils.USTV_SD_DOWNLOAD_EXT);
        } else {
            markState(Utils.USTV_SD_DOWNLOAD);
        }
    }

    /**
     * Marks episodes from one download folder: a matching subfolder with a "playlist" file inside
     * means downloaded (2), without one it means in progress (1).
     */
    private void markState(String path) {
        if (mTotalTitle == null) {
            // A null title becomes empty, which the contains check below matches against every
            // folder name.
            mTotalTitle = "";
        }
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only folders whose names contain the show title, with spaces and the characters
                // unsafe in file names removed, are compared further.
                if (f.getName().contains(mTotalTitle.replaceAll(" ", "").replaceAll("[\\\\/:*?\"'<>|\\s]", ""))) {
                    // The folder name is appended directly to the path, so the path must end with
                    // a separator.
                    if (new File(path + f.getName() + "/playlist").exists()) {
                        for (AlbumInfo album : mAlbumDataList) {
                            String matchalbumTitle = "";
                            // For these types each episode is compared by its own name; for others
                            // the whole show title is compared, so one match marks every episode.
                            if (mVideotype == 2 || mVideotype == 3 || mVideotype == 4 || mVideotype == 6) {
                                matchalbumTitle = album.url_name.replaceAll(" ", "").replaceAll("[\\\\/:*?\"'<>|\\s]", "");
                            } else {
                                matchalbumTitle = mTotalTitle.replaceAll(" ", "").replaceAll("[\\\\/:*?\"'<>|\\s]", "");
                            }
                            // The last three characters of the folder name are dropped before
                            // comparing; for example "ShowA12xyz" is compared as "ShowA12".
                            String matchLocalTitle = f.getName().substring(0, f.getName().length() - 3);
                            if (matchalbumTitle.equals(matchLocalTitle)) {
                                album.downloadStatus = 2;
                            }
                        }
                    } else {
                        for (AlbumInfo album : mAlbumDataList) {
                            String matchalbumTitle = "";
                            if (mVideotype == 2 || mVideotype == 3 || mVideotype == 4 || mVideotype == 6) {
                                // In-progress folders are matched on the show title plus episode
                                // number, unlike the episode name used for finished ones above.
                                matchalbumTitle = (mTotalTitle + album.seg).replaceAll(" ", "").replaceAll("[\\\\/:*?\"'<>|\\s]", "");
                            } else {
                                matchalbumTitle = mTotalTitle.replaceAll(" ", "").replaceAll("[\\\\/:*?\"'<>|\\s]", "");
                            }
                            String matchLocalTitle = f.getName().substring(0, f.getName().length() - 3);
                            if (matchalbumTitle.equals(matchLocalTitle)) {
                                album.downloadStatus = 1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载状态同步刷新
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilt from zero on every broadcast, so it counts only items matching episodes of
            // this show.
            int downloadingNum = 0;
            ArrayList<DownloadItemIntent> list = (ArrayList<DownloadItemIntent>) intent.getSerializableExtra("list");
            boolean allDone = intent.getBooleanExtra("allDone", false);
            // When the service reports all done, a disk rescan runs first and the broadcast list
            // is then laid over it.
            if (allDone) {
                scanLocalFilesStatus();
            }
            for (DownloadItemIntent itemIntent : list) {
                for (AlbumInfo album : mAlbumDataList) {
                    String matchalbumTitle = album.url_name.replaceAll(" ", "").replaceAll("[\\\\/:*?\"'<>|\\s]", "");
                    // The item title, with its last three characters dropped, is compared with the
                    // cleaned episode name, like the folder names in markState.
                    String matchIntentTitle = itemIntent.title.substring(0, itemIntent.title.length() - 3);
                    if (matchalbumTitle.equals(matchIntentTitle)) {
                        // Running, paused and waiting items count as in progress and get the
                        // downloading icon; done gets the downloaded icon; error or an unknown
                        // status resets to not downloaded.
                        switch (itemIntent.downloadStatus) {
                            case VideoDownloadService.STATUS_RUNNING:
                                downloadingNum++;
                                album.downloadStatus = 1;
                                break;
                            case VideoDownloadService.STATUS_PAUSE:
                                downloadingNum++;
                                album.downloadStatus = 1;
                                break;
                            case VideoDownloadService.STATUS_ERROR:
                                album.downloadStatus = 0;
                                break;
                            case VideoDownloadService.STATUS_WAIT:
                                downloadingNum++;
                                album.downloadStatus = 1;
                                break;
                            case VideoDownloadService.STATUS_DONE:
                                album.downloadStatus = 2;
                                break;
                            default:
                                album.downloadStatus = 0;
                                break;

                        }
                    }
                }
            }
            // Redraws the grid so the new marks show.
            mAlbumInfoAdapter.notifyDataSetChanged();
            mDownloadNum.setText(String.valueOf(downloadingNum));
        }
    }

    /**
     * Rescans the disk and redraws the grid.
     */
    private void refreshData() {
        scanLocalFilesStatus();
        mAlbumInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Selects super quality and highlights its button, greying the other two; the other two click
     * methods do the same for their own button.
     */
    private void clickSuperDefinition() {
        mDefDefinition = getResources().getString(R.string.superdefinition);
        mSuperDefinition.setTextColor(getResources().getColor(R.color.app_yellow));
        mStandardDefinition.setTextColor(getResources().getColor(R.color.item_title_color));
        mHighDefinition.setTextColor(getResources().getColor(R.color.item_title_color));
        mSuperDefinition.setBackgroundResource(R.drawable.round_download);
        mHighDefinition.setBackgroundResource(R.drawable.round_download_unselect);
        mStandardDefinition.setBackgroundResource(R.drawable.round_download_unselect);
    }


    private void clickHighDefinition() {
        mDefDefinition = getResources().getString(R.string.reslutions);
        mSuperDefinition.setTextColor(getResources().getColor(R.color.item_title_color));
        mStandardDefinition.setTextColor(getResources().getColor(R.color.item_title_color));
        mHighDefinition.setTextColor(getResources().getColor(R.color.app_yellow));
        mSuperDefinition.setBackgroundResource(R.drawable.round_download_unselect);
        mHighDefinition.setBackgroundResource(R.drawable.round_download);
        mStandardDefinition.setBackgroundResource(R.drawable.round_download_unselect);
    }

    private void clickStandardDefinition() {
        mDefDefinition = getResources().getString(R.string.standarddefinition);
        mSuperDefinition.setTextColor(getResources().getColor(R.color.item_title_color));
        mStandardDefinition.setTextColor(getResources().getColor(R.color.app_yellow));
        mHighDefinition.setTextColor(getResources().getColor(R.color.item_title_color));
        mSuperDefinition.setBackgroundResource(R.drawable.round_download_unselect);
        mHighDefinition.setBackgroundResource(R.drawable.round_download_unselect);
        mStandardDefinition.setBackgroundResource(R.drawable.round_download);
    }


    /**
     * Converts dp to pixels, rounding to nearest: at density 2.75, 12dp gives 12 × 2.75 + 0.5 =
     * 33.5, cut to 33.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Feeds the shared episode list to the grid, one cell per episode.
     */
    public class AlbumInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlbumDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlbumDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell only when no recycled view is given, and caches its child views in
            // the tag to skip lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(DownloadPopActivity.this).inflate(R.layout.download_album_item, null);
                holder = new ViewHolder();
                holder.albumName = (TextView) convertView.findViewById(R.id.album_info);
                holder.albumstatus = (ImageView) convertView.findViewById(R.id.album_status);
                holder.supportInfo = (ImageView) convertView.findViewById(R.id.support_info);
                holder.tag = (TextView) convertView.findViewById(R.id.tag_from);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An empty tag hides the label; any other value is shown as its text.
            if ("".equals(mAlbumDataList.get(position).tag)) {
                holder.tag.setVisibility(View.GONE);
            } else {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(mAlbumDataList.get(position).tag);
            }
            if (mOrdertype == 1) {
                // Counts down from the list size: with 30 episodes and page 0, position 0 shows 30
                // and position 29 shows 1.
                holder.albumName.setText("" + (mAlbumDataList.size() - albumPage * 10 - position));
            } else {
                holder.albumName.setText("" + mAlbumDataList.get(position).seg);
            }
            // 0 hides the icon, 1 shows the downloading icon, 2 the downloaded icon, and any other
            // value hides it.
            switch (mAlbumDataList.get(position).downloadStatus) {
                case 0:
                    holder.albumstatus.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.albumstatus.setVisibility(View.VISIBLE);
                    holder.albumstatus.setBackgroundResource(R.mipmap.ic_downloading);
                    break;
                case 2:
                    holder.albumstatus.setVisibility(View.VISIBLE);
                    holder.albumstatus.setBackgroundResource(R.mipmap.ic_downloaded);
                    break;
                default:
                    holder.albumstatus.setVisibility(View.GONE);
                    break;
            }
            // Every branch sets both the icon and background, so a recycled view never keeps
            // another cell's look.
            if (mAlbumDataList.get(position).downloadable) {
                holder.supportInfo.setVisibility(View.GONE);
                holder.albumName.setBackground(null);
            } else {
                holder.supportInfo.setVisibility(View.VISIBLE);
                holder.albumName.setBackgroundColor(Color.parseColor("#DDDDDD"));
                holder.supportInfo.setBackgroundResource(R.mipmap.unavailable);
            }
            return convertView;
        }

        private final class ViewHolder {
            TextView albumName;
            ImageView albumstatus;
            ImageView supportInfo;
            TextView tag;
        }
    }

    /**
     * Maps a selected position to a quality label by index into the standard, high, super array.
     */
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            mDefDefinition = mDefinitions[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Handles a tap on one episode after storage permission is granted: already queued, already
     * downloaded or not downloadable each show a toast; otherwise the network gate runs before the
     * animation and download start.
     */
    private AdapterView.OnItemClickListener albumOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            PermissionsUtils.checkPermissions(DownloadPopActivity.this, () -> {
                if (mAlbumDataList.get(position).downloadStatus == 1) {
                    ToastUtil.showToast("该视频已经在下载队列了呦~");
                } else if (mAlbumDataList.get(position).downloadStatus == 2) {
                    ToastUtil.showToast("该视频已经缓存好了哟~");
                } else if (!mAlbumDataList.get(position).downloadable) {
                    ToastUtil.showToast("该视频暂不支持下载呦~");
                } else {
                    // Without any network nothing is queued.
                    if (!CommonUtils.isNetworkAvailable()) {
                        ToastUtil.showToast(getString(R.string.net_useless));
                        return;
                    }

                    if (SystemUtils.isWiFi()) {
                        addDownloadAnim(view);
                        startDownloadService(mAlbumDataList.get(position));
                    } else {
                        // On mobile data, a confirmation earlier in this activity skips the
                        // dialog; otherwise confirming sets that flag and then downloads.
                        if (mIsWiFiDown) {
                            addDownloadAnim(view);
                            startDownloadService(mAlbumDataList.get(position));
                        } else {
                            new DialogHint(DownloadPopActivity.this, getString(R.string.not_wifi_net), null, new DialogHint.ConfirmListener() {
                                @Override
                                public void confirm() {
                                    mIsWiFiDown = true;
                                    addDownloadAnim(view);
                                    startDownloadService(mAlbumDataList.get(position));
                                }
                            }).show();
                        }
                    }
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE");

        }
    };

    @Override
    protected void onPause() {
        //消除进入退出动画
        overridePendingTransition(0, 0);
        super.onPause();
    }

}
