/*
 * Connects a danmaku (scrolling comment) view to the comment server. Call initParams first,
 * because initDanmuView reads the size it stores; then call initDanmuView, and set the callback
 * before any comment data arrives. fetchCommentFromLeku requests one time segment at a time. The
 * first response builds mParser and prepares the view. Once the view reports prepared,
 * mDanmuViewPrepared is set and danmuReady fires. Later responses are parsed and added straight to
 * the running view. start, seekTo and local comment adding do nothing until that flag is set.
 * onDestroy and onBackPressed release the view and null it, after which the view-guarded methods
 * become no-ops.
 */
package com.evrovex.ustv.video;

import android.app.Activity;

import com.evrovex.ustv.network.RetrofitHelper;
import com.evrovex.ustv.utils.LogUtils;
import com.evrovex.ustv.utils.SPUtils;
import com.evrovex.ustv.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakuIterator;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DanmuHandler {

    private IDanmakuView mDanmakuView;
    /**
     * Replaced by a fresh context in initDanmuView, so settings applied to this first instance are
     * lost once that method runs.
     */
    public DanmakuContext mDanmakuContext = DanmakuContext.create();
    private BaseDanmakuParser mParser;

    private DanmuCallBack mCallBack;

    private Activity mActivity;

    /**
     * Set only from the view's prepared() callback, and never reset here, even after the view is
     * released.
     */
    public boolean mDanmuViewPrepared = false;
    public String mUrl = "";

    private String mLekuid;
    private int mAlbumId;
    public String lekuid;

    /**
     * A percentage: 100 gives a text scale of 1.0 and 80 gives 0.8.
     */
    private int mDanmuSize; // 弹幕大小百分比
    private int fetchCount = 0;
    private int mTime;
    /**
     * Segment numbers already requested. contains and add work on boxed Integers, so each segment
     * is fetched at most once for the life of this handler.
     */
    private List mPartList = new ArrayList<Integer>();

    public DanmuHandler(Activity activity, IDanmakuView view) {
        mActivity = activity;
        mDanmakuView = view;
    }

    //设置参数
    public void initParams(String lekuId, int albumId, int danmuSize) {
        mLekuid = lekuId;
        mAlbumId = albumId;
        mDanmuSize = danmuSize;
    }

    public void setDanmuCallback(DanmuCallBack callback) {
        mCallBack = callback;
    }


    //初始化弹幕view
    public void initDanmuView() {
        // Caps right-to-left scrolling comments at 8 rows; types with no entry are not capped by
        // this map.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8); // 滚动弹幕最大显示8行

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        // Built here, not reused, so the scale computed from mDanmuSize is present from the start.
        mDanmakuContext = DanmakuContext.create();
        // setScaleTextSize divides by 100.0f, so a mDanmuSize of 120 gives a 1.2 scale.
        mDanmakuContext.setDanmakuStyle(2, 3).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f).setScaleTextSize(mDanmuSize/100.0f)
                .setMaximumLines(maxLinesPair).setMaximumVisibleSizeInScreen(-1)
                .preventOverlapping(overlappingEnablePair);
        //屏蔽掉底部弹幕
        setFBDanmakuVisibility(false);
    }


    /**
     * 从服务器获取给定时间点所在分段的弹幕数据，每个分段只请求一次
     */
    public void fetchCommentFromLeku(int time) {
        Map<String, String> option =new HashMap<>();
        // Sent to the server as the raw stored text, while part and begin use the parsed value
        // with its 300 fallback.
        String step = (String) SPUtils.get("step", "");
        // With step "300" and time 650: part = 650/300+1 = 3 and begin = 600.
        int part = getPartFromTime(time);
        int begin = getBeginFromTime(time);
        if (!mPartList.contains(part)) {
            // Marked before the request is sent, so a failed request leaves the segment marked and
            // it is not fetched again.
            mPartList.add(part);

            option.put("lekuid", mLekuid);
            option.put("seg", "" + mAlbumId);
            option.put("part", "" + part);
            option.put("begin", "" + begin);
            option.put("step", step);
            // The request runs on the io scheduler and results come back on the main thread,
            // because parsing touches the view.
            RetrofitHelper.getDanmuService().getDanmu(option)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            danmu -> {
                                parseDanmuData(part, danmu);
                            },
                            throwable -> {
                                throwable.printStackTrace();
                                if (mDanmakuView != null) {
                                    // A failed fetch stops the whole view, not just this segment.
                                    mDanmakuView.stop();
                                }
                            }
                    );
        }
    }

    private void parseDanmuData(int part, String data) {
        try {
            // Trimmed before encoding, so surrounding whitespace does not reach the loader.
            data = data.trim();
            InputStream in = new ByteArrayInputStream(data.getBytes("UTF-8"));
            // A non-null mParser means the view has already been prepared. Later segments get a
            // throwaway parser that shares the context, and their items are added one at a time.
            if (mParser != null) {
                BaseDanmakuParser parser = createParser(in);
                parser.setConfig(mDanmakuContext);
                IDanmakus danmakus = parser.getDanmakus();
                IDanmakuIterator itr = danmakus.iterator();
                long old = System.currentTimeMillis();
                while (itr.hasNext()) {
                    BaseDanmaku item = itr.next();
                    mDanmakuView.addDanmaku(item);
                }
                LogUtils.e("add all time danmakus = " + (System.currentTimeMillis() - old));
            } else {
                // The first segment received becomes the parser that prepares the view, so its
                // comments form the initial set.
                mParser = createParser(in);

                mDanmakuView.setCallback(new DrawHandler.Callback() {
                    @Override
                    public void updateTimer(DanmakuTimer timer) {

                    }

                    @Override
                    public void drawingFinished() {
                        LogUtils.e("DanmuHandler   drawingFinished()");
                    }

                    @Override
                    public void danmakuShown(BaseDanmaku danmaku) {
                    }

                    @Override
                    public void prepared() {
                        LogUtils.e("DanmuHandler   prepared()");
                        if (mDanmakuView != null) {
                            mDanmuViewPrepared = true;
                            // mCallBack is called without a null check, so setDanmuCallback must
                            // run before the first segment is parsed.
                            mCallBack.danmuReady();
                        }
                    }
                });

                mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                    @Override
                    public void onDanmakuClick(IDanmakus danmakus) {
                    }

                    @Override
                    public void onDanmakuClick(BaseDanmaku danmaku) {
                    }
                });
                // Preparing is asynchronous; the prepared() callback above fires once it
                // completes.
                mDanmakuView.prepare(mParser, mDanmakuContext);

                mDanmakuView.enableDanmakuDrawingCache(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mDanmakuView != null) {
                mDanmakuView.stop();
            }
        }
    }

    /**
     * Returns a 1-based segment index. If the stored step parses to 0, 300 is used: with 300, a
     * time of 299 gives 1 and 300 gives 2.
     */
    private int getPartFromTime(int msec) {
        String step = (String) SPUtils.get("step", "");
        int intStep = Utils.parseInt(step);
        if (intStep == 0) {
            intStep = 300;
        }
        return msec /intStep + 1;
    }

    /**
     * Rounds the time down to a multiple of the step, for example 650 becomes 600 with a step of
     * 300.
     */
    private int getBeginFromTime(int msec) {
        String step = (String) SPUtils.get("step", "");
        int intStep = Utils.parseInt(step);
        if (intStep == 0) {
            intStep = 300;
        }

        return msec /intStep * intStep;
    }

    /**
     * 弹幕准备完成后，从指定位置开始播放弹幕
     */
    public void start(long postion) {
        // Calls made before the prepared callback are dropped, not queued.
        if (mDanmuViewPrepared) {
            if (mDanmakuView != null) {
                mDanmakuView.start(postion);
            }
        }
    }

    public void seekTo(long postion) {
        if (mDanmuViewPrepared) {
            if (mDanmakuView != null) {
                mDanmakuView.seekTo(postion);
            }
        }
    }


    /**
     * 创建弹幕解析器
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        BaseDanmakuParser parser;
        // A null stream yields a parser that returns an empty Danmakus. parseDanmuData always
        // passes a non-null stream.
        if (stream == null) {
            parser = new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        } else {
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
            try {
                // Bad data is only logged, and the parser is still built from whatever data source
                // the loader holds.
                loader.load(stream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            parser = new BiliDanmukuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            parser.load(dataSource);
        }
        return parser;
    }


    /**
     * 根据自己的喜好，设置自定义弹幕添加方式
     */
    public void addDanmaku(DanmuInfo danmuInfo) {
        // type is parsed as a decimal int; non-numeric text throws NumberFormatException out of
        // this method. An unknown type makes the factory return null, and then nothing is added.
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(Integer.parseInt(danmuInfo.type));
        if (danmaku != null && mDanmakuView != null && mDanmuViewPrepared) {
            danmaku.text = danmuInfo.content;
            danmaku.padding = 20;
            danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
            danmaku.isLive = true;
            // Stamped with the view's current time so the comment shows immediately, not at its
            // original position.
            danmaku.time = mDanmakuView.getCurrentTime();
            // Uses mParser's displayer, which is set before prepare, so it is non-null whenever
            // the prepared flag is true. A fontsize of 25 with density 2.0 gives 25×1.4 = 35.0;
            // any other size gives 18×1.4 = 25.2.
            danmaku.textSize = Integer.parseInt(danmuInfo.fontsize) == 25 ?
                    25.0f * (mParser.getDisplayer().getDensity() - 0.6f)
                    : 18.0f * (mParser.getDisplayer().getDensity() - 0.6f);  // 字体大小
            danmaku.textColor = Integer.parseInt(danmuInfo.fontcolor);
            // The border takes the text colour; addNoBorderDanmu differs only by using 0 here.
            danmaku.borderColor = Integer.parseInt(danmuInfo.fontcolor);
            mDanmakuView.addDanmaku(danmaku);
        }
    }

    public void addNoBorderDanmu(DanmuInfo danmuInfo) {
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(Integer.parseInt(danmuInfo.type));
        if (danmaku != null && mDanmakuView != null && mDanmuViewPrepared) {
            danmaku.text = danmuInfo.content;
            danmaku.padding = 20;
            danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
            danmaku.isLive = true;
            danmaku.time = mDanmakuView.getCurrentTime();
            danmaku.textSize = Integer.parseInt(danmuInfo.fontsize) == 25 ?
                    25.0f * (mParser.getDisplayer().getDensity() - 0.6f)
                    : 18.0f * (mParser.getDisplayer().getDensity() - 0.6f);  // 字体大小
            danmaku.textColor = Integer.parseInt(danmuInfo.fontcolor);
            // 0 here is the only difference from addDanmaku.
            danmaku.borderColor = 0;
            mDanmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * 在本地显示弹幕，并提交到服务器
     */
    private void sendSingleDanmu(DanmuInfo danmuInfo) {

        // The local display is skipped if the view is not prepared, but the server post below is
        // sent regardless.
        addDanmaku(danmuInfo);
        Map<String, String> option =new HashMap<>();
        option.put("name", danmuInfo.title);
        option.put("lekuid", danmuInfo.lekuid);
        option.put("seg", danmuInfo.seg);
        option.put("content", danmuInfo.content);
        option.put("livetime", danmuInfo.livetime);
        option.put("type", danmuInfo.type);
        option.put("fontsize", danmuInfo.fontsize);
        option.put("fontcolor", danmuInfo.fontcolor);
        option.put("unixtime", danmuInfo.unixtime);
        option.put("pool", danmuInfo.pool);
        option.put("userid", danmuInfo.userid);
        // Identifies the device by an MD5 device token, not by the user id sent above.
        option.put("ime", Utils.getMD5DeviceToken());

        // The server response is ignored and errors are only logged, so a failed post leaves the
        // local copy on screen.
        RetrofitHelper.getDanmuService().addDanmu(option)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        danmu -> {
                        },
                        throwable -> {
                            throwable.printStackTrace();
                        }
        );
    }

    /**
     * 发送弹幕
     */
    public void sendDanmu(DanmuInfo danmuInfo) {
        sendSingleDanmu(danmuInfo);
    }


    public void onCancel() {
    }

    public void onPause() {
        // Pausing or stopping an unprepared view is skipped.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    public void stop() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.stop();
        }
    }

    public void onResume() {
        // Resumes only a view that is actually paused.
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();
        }
    }

    public void onDestroy() {
        if (mDanmakuView != null) {
            // After release the field is nulled. Later guarded calls do nothing, and
            // getCurrentTime returns 0.
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    public void onBackPressed() {
        if (mDanmakuView != null) {
            // Same release as onDestroy; a second call finds the field null and does nothing.
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }


    public long getCurrentTime() {
        long time = 0;
        if (mDanmakuView != null) {
            time = mDanmakuView.getCurrentTime();
        }
        return time;
    }

    public IDanmakuView getDanmuView() {
        return mDanmakuView;
    }

    public DanmakuContext getmDanmakuContext() {
        return mDanmakuContext;
    }

    public void setScaleTextSize(float progress) {
        // Takes a percentage, so a progress of 150 gives a 1.5 scale.
        mDanmakuContext.setScaleTextSize(progress/100);
    }

    public void setDanmakuTransparency(float value) {
        // Takes a percentage, so 50 becomes 0.5.
        mDanmakuContext.setDanmakuTransparency(value/100);
    }

    public boolean getR2LDanmakuVisibility() {
        return mDanmakuContext.getR2LDanmakuVisibility();
    }

    public void setR2LDanmakuVisibility(boolean hide) {
        // The flag goes straight to the context's visibility setter despite its name, so it means
        // "visible", as in initDanmuView's false for bottom comments.
        mDanmakuContext.setR2LDanmakuVisibility(hide);
    }

    public boolean getFTDanmakuVisibility(){
        return mDanmakuContext.getFTDanmakuVisibility();
    }

    public void setFTDanmakuVisibility(boolean hide){
        mDanmakuContext.setFTDanmakuVisibility(hide);
    }

    public boolean getFBDanmakuVisibility(){
        return mDanmakuContext.getFBDanmakuVisibility();
    }

    public void setFBDanmakuVisibility(boolean hide){
        mDanmakuContext.setFBDanmakuVisibility(hide);
    }

    public void setDanmuVisibility(int visibility) {
        mDanmakuView.setVisibility(visibility);
    }

    public boolean getColorValueWhiteList() {
        // True when the colour whitelist is empty, which is the state
        // setSpecialDanmakuVisibility(true) leaves.
        return mDanmakuContext.getColorValueWhiteList().size() == 0;
    }

    public void setSpecialDanmakuVisibility(boolean hide) {
        if (hide) {
            // Called with no arguments, this leaves the whitelist empty; the false branch sets a
            // whitelist holding only -1.
            mDanmakuContext.setColorValueWhiteList();
        } else {
            mDanmakuContext.setColorValueWhiteList(-1);
        }
    }

    /**
     * Fired from the view's prepared callback once the first segment has been loaded into the
     * view.
     */
    public interface DanmuCallBack {
        void danmuReady();
    }
}
