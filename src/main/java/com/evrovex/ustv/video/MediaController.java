/*
 * Puts a control overlay over an IjkVideoView and turns taps, drags and button clicks into
 * playback, volume, brightness and danmu actions. Touches go through onTouchEvent, which picks
 * seek, brightness or volume once a drag passes THRESHOLD, and then pass on to CommonGestures for
 * taps, double taps and pinch scaling. A static Timer reads the position every 500 ms and posts
 * setTextAndProgress to mHandler. That call also feeds the danmu handler the current second.
 * Control visibility runs on HIDE_BOTTOM_LAYOUT messages: showBottom schedules a hide, and
 * hidebottom fades the controls out and drops any pending hide. Several paths use mVideoView and
 * mDanmuHandler without a null check, so setVideoView and setDanmuHander come before touches and
 * clicks.
 */
package com.evrovex.ustv.video;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.utils.DateUtils;
import com.evrovex.ustv.utils.DensityUtil;
import com.evrovex.ustv.utils.ToastUtil;
import com.evrovex.ustv.utils.Utils;
import com.evrovex.ustv.utils.VideoUtils;
import com.evrovex.ustv.video.widget.BatteryView;
import com.evrovex.ustv.video.widget.EditTextPreIme;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.danmaku.model.AlphaValue;

import tv.cjump.jni.DeviceUtils;

/**
 * Adds a single inflated child to this FrameLayout and keeps every view and playback setting as
 * instance state. Its one progress Timer slot is static.
 */
public class MediaController extends FrameLayout implements OnClickListener {

    /**
     * Layout modes that toggleVideoMode steps through in the order ORIGIN, SCALE, STRETCH, ZOOM.
     * The current one is passed to VideoMode.toggleVideoMode and to Utils.getRatioImageId for the
     * icon.
     */
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    /**
     * Pixels the finger must move from the down point, on either axis, before onTouchEvent commits
     * the drag to one mode. For example, a 90 px horizontal move picks seek, and a 70 px move in
     * both directions picks nothing yet.
     */
    public static final int THRESHOLD = 80;

    /**
     * At most one of these three flags is set per touch sequence, because the choice is made only
     * while all are false. ACTION_DOWN clears all three.
     */
    protected boolean mChangeVolume;
    protected boolean mChangeBrightness;
    protected boolean mChangePosition;
    protected boolean mTouchingProgressBar;

    /**
     * Touch-down point. Every move delta is measured from here, not from the previous move, so
     * each effect scales with the total drag length.
     */
    protected float mDownX;
    protected float mDownY;
    /**
     * Stream volume read at the moment a volume drag is chosen.
     */
    protected int mGestureDownVolume;
    /**
     * Playback position in ms at the moment a seek drag is chosen.
     */
    protected int mDownPosition;
    protected int mSeekTimePosition;
    protected RatingBar mDialogVolumeProgressBar;

    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * Segment count. setIsFullScreen shows the next-segment and album buttons only when it is
     * above 1.
     */
    private int mSegNum;
    /**
     * Any value other than 2 makes showBuffer set up the switch-source tip text.
     */
    private int mVodMode;
    /**
     * Starts at ZOOM, so the first press of a ratio button, which enlarges with wrap-around, goes
     * to ORIGIN.
     */
    private int mVideoMode = VIDEO_LAYOUT_ZOOM;
    /**
     * Whether the video was playing when the danmu edit box opened. hideDanmuEditView reads it to
     * pick the play-button icon.
     */
    private boolean mVideoPlaying;

    private ImageButton mSwitchSource;

    /**
     * Receives segment, speed, album, definition, source and danmu-send requests. Every use checks
     * it for null first.
     */
    private MediaControllerCallback mCallback;

    /**
     * 弹幕类型: 滚动1; 顶部5; 底部4.
     */
    private int mDanmuType = DANMU_TYPE_SCROLL;
    /**
     * 弹幕大小: 18, 25.
     */
    private int mDanmuSize = 25;
    /**
     * 弹幕颜色.
     */
    private int mDanmuColor = Color.WHITE;

    // 如果是播放网络视频，则增加编辑输入框
    private TextView mAddDanmu;
    private LinearLayout mDanmuEditArea;
    private LinearLayout mDanmuSettingArea;
    private EditTextPreIme mDanmuEditText;

    // 弹幕设置按钮
    private ImageView mDanmuSetting;

    /**
     * Slide animations loaded once by initResources. They are started on the danmu edit and
     * setting panels before those panels change visibility.
     */
    private Animation mAnimSlideInBottom;
    private Animation mAnimSlideInTop;
    private Animation mAnimSlideInLeft;
    private Animation mAnimSlideInRight;
    private Animation mAnimSlideOutBottom;
    private Animation mAnimSlideOutTop;
    private Animation mAnimSlideOutLeft;
    private Animation mAnimSlideOutRight;

    private Button mDanmuEditSend;
    private ImageView mDanmuClose;

    /**
     * Clock text, set from System.currentTimeMillis when the layout is inflated and again on each
     * showBottom.
     */
    private TextView mTimeView;
    private BatteryView mBatteryView;

    /**
     * Inflated root of the overlay. Every child view is looked up inside it.
     */
    private RelativeLayout mRootView;

    /**
     * Widgets of the danmu setting panel, bound in initDanmuSettingView.
     */
    private RadioGroup mRadioGroupType;
    private RadioGroup mRadioGroupSize;
    private RadioGroup mRadioGroupColor;
    private CheckBox mDanmakuScrollInvisible;
    private CheckBox mDanmakuTopInvisible;
    private CheckBox mDanmakuBottomInvisible;
    private CheckBox mDanmakuColorInvisible;
    private SeekBar mDanmukuSizeSeerBar;
    private SeekBar mDanmukuAlphaSeerBar;

    /**
     * Static, so every controller instance shares one slot. startProgressTimer on one instance
     * cancels the timer that another instance started.
     */
    protected static Timer UPDATE_PROGRESS_TIMER;

    /**
     * Added to 20 dp to form the battery view's right margin in setLocalPlayUI.
     */
    private int mBarHeight;
    /**
     * Holds the controls that fade in and out. initView starts it as GONE.
     */
    private RelativeLayout mControllerView;
    private LayoutInflater mInflater;

    /**
     * Delegates to the three-argument constructor with no attributes and style 0.
     */
    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters. init needs mContext for the audio service and creates mInflater and the
     * gesture helper, initView needs mInflater, and initResources needs mContext for the
     * animations. The Activity cast throws ClassCastException for any other context.
     */
    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = (Activity) context;

        init(context);
        initView();
        initResources();
    }

    /**
     * 初始化动画资源.
     */
    private void initResources() {
        mAnimSlideOutBottom = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
        mAnimSlideOutTop = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top);
        mAnimSlideInBottom = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        mAnimSlideInTop = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);

        mAnimSlideInLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
        mAnimSlideOutLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);

        mAnimSlideInRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        mAnimSlideOutRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
    }

    /**
     * Activity that owns the window. It is used for brightness, orientation, system services and
     * strings, and setContext can replace it.
     */
    private Activity mContext;
    // 亮度
    private float mBrightness = 0.01f;
    /**
     * Stream volume captured at gesture start. Volume drags add to this base, not to the live
     * volume.
     */
    private int mVolume;
    /**
     * Dismissed on ACTION_UP when not null.
     */
    protected Dialog mVolumeDialog;
    /**
     * Maximum of the music stream, read once in init. It clamps setVolume and scales volume drags.
     */
    private int mMaxVolume;
    protected AudioManager mAudioManager;
    protected Dialog mProgressDialog;
    // 跳转的时间
    private int mForwardTime = 0;

    /**
     * Java runs field initializers before the constructor body, so mTouchListener and mHandler
     * already exist here when the gesture helper is wired. Polling starts right away, and each
     * tick checks mVideoView for null before using it.
     */
    private void init(Context context) {
        mMHandler = new MHandler(this);
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mInflater = LayoutInflater.from(context);
        // Runs before any video view is set. Until setVideoView is called, the timer task reads
        // state 0 and posts nothing.
        startProgressTimer();

        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Screen size in pixels, in the orientation current at construction time.
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        mGestures = new CommonGestures((Activity) context);
        mGestures.setTouchListener(mTouchListener, true);
    }

    /**
     * What-code of the auto-hide message. initView, showBottom and showDontAnim queue it, and
     * showDontHide and hidebottom remove pending copies.
     */
    private final int HIDE_BOTTOM_LAYOUT = 272;

    /**
     * The no-argument Handler binds to the looper of the constructing thread. handleMessage and
     * the runnables the timer posts therefore run on that thread, not on the Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_BOTTOM_LAYOUT:
                    hidebottom();
                    break;
                default:
                    break;
            }
        }
    };
    private View mBottomLayout;
    private View mTopView;

    private TextView mCurrentTime;
    private TextView mTotalTime;

    private SeekBar mSeekbar;

    private ImageView mZoomBtn;
    private ImageView mBtnPlay;
    private ImageView mPlayNext;
    /**
     * Package-private tip lines shown while buffering. mTipHandler toggles them.
     */
    TextView mPlayTip1;
    TextView mPlayTip2;

    /**
     * Both ratio buttons share mScreenToggleListener and always show the same icon. setVodMode and
     * setIsFullScreen decide which of them is visible.
     */
    private ImageView mScreenToggle;
    private ImageView mLScreenToggle;
    private ImageView mBack;
    private TextView mTitle;
    private View mBufferView;
    /**
     * Panel for brightness and volume levels. setGraphicOperationProgress shows it and
     * onGestureEnd hides it.
     */
    private View mOperationVolLum;

    private ImageView mVolLumBg;
    private TextView mBrightnessText;
    private RatingBar mVolumnBar;

    /**
     * Short-lived text such as a seek preview, a zoom percent or the lock state. setOperationInfo
     * shows it and MHandler hides it after the given delay.
     */
    private TextView mOperationInfo;

    // 是否显示弹幕布局
    private boolean mDanmuBtnShown = true;
    /**
     * Audio manager used for the gesture snapshot and for setVolume. mAudioManager is a second
     * reference obtained the same way.
     */
    private AudioManager mAM;
    private IjkVideoView mVideoView;

    private ImageView mVideoSpeed;

    private ImageView mScreenLock;
    /**
     * While true, moves only hide the controls, double taps do nothing, showBottom shows only the
     * lock and source buttons, and the seek bar is disabled.
     */
    private boolean mScreenLocked = false;

    private TextView mChangeAlbum;
    private TextView mDefinition;
    private ImageButton mDanmuSwitch;
    /**
     * Whether the controls are meant to be visible. It changes before the fade finishes;
     * hidebottom relies on this.
     */
    private boolean isShow = false;
    /**
     * 是否是全屏模式.
     */
    private boolean isFullScreen;
    /**
     * 弹幕数据处理.
     */
    private DanmuHandler mDanmuHandler;
    /**
     * 是否是播放本地视频.
     */
    private boolean mIsLocalPlay;

    /**
     * 视频显示模式切换的回调接口.
     */
    public interface VideoMode {
        /**
         * Receives the new layout mode, one of the VIDEO_LAYOUT_* values.
         */
        void toggleVideoMode(int mode);
    }

    public VideoMode mIVideoMode;
    private CommonGestures mGestures;

    /**
     * Callbacks from CommonGestures. onTouchEvent passes each event on to it after its own drag
     * handling, so tap and pinch detection run beside the drag logic.
     */
    private CommonGestures.TouchListener mTouchListener = new CommonGestures.TouchListener() {
        // Snapshots brightness and volume as the base values that drags in onTouchEvent then
        // offset. A window brightness of -1 means no override is set, so any value at or below 0
        // starts from 0.5.
        @Override
        public void onGestureBegin() {
            mBrightness = mContext.getWindow().getAttributes().screenBrightness;
            mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mBrightness <= 0.0f) {
                mBrightness = 0.5f;
            }
            // A positive value under 0.01, for example 0.005, is raised to 0.01, the same floor
            // that setBrightness keeps.
            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
            if (mVolume < 0) {
                mVolume = 0;
            }
        }

        // The seek target is applied only here, once per drag, so moves preview the seek without
        // seeking each time. A target of 0 seconds is handled like no seek.
        @Override
        public void onGestureEnd() {
            mOperationVolLum.setVisibility(View.GONE);
            // 手势结束时跳转到拖动的位置
            if (mForwardTime > 0) {
                // mForwardTime is in whole seconds and seekTo takes ms, so 115 becomes 115000.
                mVideoView.seekTo(mForwardTime * 1000);
                mForwardTime = 0;
            }
        }

        @Override
        public void onLeftSlide(float percent) {
        }

        @Override
        public void onRightSlide(float percent) {
        }

        @Override
        public void onForward(float percent) {
        }

        @Override
        public void onBackward(float percent) {
        }

        @Override
        public void onSingleTap() {
            if (mDanmuSettingArea.getVisibility() == View.VISIBLE) {
                closeDanmuSetting();
            } else if (isShow) {
                hidebottom();
            } else {
                showBottom();
            }
        }

        @Override
        public void onDoubleTap() {
            if (!mScreenLocked) {
                if (!isShow) {
                    showBottom();
                }
                doPauseResume();
            }
        }

        @Override
        public void onScale(float scaleFactor, int state) {
            switch (state) {
                case 1:
                    float currentRatio = mVideoView.scale(scaleFactor);
                    setOperationInfo((int) (currentRatio * 100) + "%", 500);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLongPress() {
        }
    };

    public void setVideoMode(VideoMode videoMode) {
        mIVideoMode = videoMode;
    }

    public void setCallback(MediaControllerCallback callback) {
        mCallback = callback;
    }

    /**
     * 当设置全屏时，将弹幕大小还原为100.
     *
     * @param isFullScreen true为全屏，false为半全屏
     */
    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        // Full screen shows the danmu, definition, source, speed and ratio controls and hides the
        // zoom button. The small view does the reverse and also closes the setting panel.
        if (isFullScreen) {
            mZoomBtn.setVisibility(GONE);
            mBtnPlay.setVisibility(VISIBLE);
            // With only one segment, the next and album buttons keep whatever visibility they had
            // before, which is GONE after a switch to the small view.
            if (mSegNum > 1) {
                mPlayNext.setVisibility(VISIBLE);
                mChangeAlbum.setVisibility(VISIBLE);
            }
            mAddDanmu.setVisibility(VISIBLE);
            mDanmuSwitch.setVisibility(VISIBLE);
            mDanmuSetting.setVisibility(VISIBLE);
            mScreenToggle.setVisibility(VISIBLE);
            mDefinition.setVisibility(VISIBLE);
            mSwitchSource.setVisibility(VISIBLE);
            mVideoSpeed.setVisibility(VISIBLE);
            // Danmu text scale is 100 in full screen and 80 in the small view. See setDanmuSize.
            setDanmuSize(100);
        } else {
            mZoomBtn.setVisibility(VISIBLE);
            mPlayNext.setVisibility(GONE);
            mAddDanmu.setVisibility(GONE);
            mChangeAlbum.setVisibility(GONE);
            mDefinition.setVisibility(GONE);
            mDanmuSwitch.setVisibility(GONE);
            mDanmuSetting.setVisibility(GONE);
            mSwitchSource.setVisibility(GONE);
            mDanmuSettingArea.setVisibility(GONE);
            mScreenToggle.setVisibility(GONE);
            mVideoSpeed.setVisibility(GONE);
            setDanmuSize(80);
        }
        // A new Handler on the calling thread resets the layout to SCALE after 200 ms. It does not
        // change mVideoMode or the ratio icons.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoView.setVideoLayout(VIDEO_LAYOUT_SCALE);
            }
        }, 200);
    }

    /**
     * onShow fires as the 300 ms fade-in starts. onHide fires only after the fade-out, and only if
     * the controls were not shown again meanwhile.
     */
    private FullControllerListener mFullControllerListener;

    public interface FullControllerListener {
        void onShow();
        void onHide();
    }

    public void setFullControllerListener(FullControllerListener listener) {
        mFullControllerListener = listener;
    }

    /**
     * In full screen the tip lines appear 5 s later through TIP_MESSAGE. Outside full screen they
     * are hidden. Removing a pending message first keeps only one queued.
     */
    public void showBuffer() {
        mBufferView.setVisibility(View.VISIBLE);

        if (mVodMode != 2) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.switch_source);
            // setCompoundDrawables draws nothing without bounds, so the icon is given a fixed 50
            // by 50 px box.
            drawable.setBounds(0, 0, 50, 50);
            mPlayTip1.setText("太卡了？无字幕？请点击屏幕右方 ");
            mPlayTip1.setCompoundDrawables(null, null, drawable, null);
            mPlayTip2.setText(" 再试试");
            if (isFullScreen) {
                mTipHandler.removeMessages(TIP_MESSAGE);
                mTipHandler.sendEmptyMessageDelayed(TIP_MESSAGE, 5 * 1000);
            } else {
                mPlayTip1.setVisibility(View.GONE);
                mPlayTip2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the spinner and both tips. A queued TIP_MESSAGE then finds the buffer view hidden and
     * does nothing.
     */
    public void hideBuffer() {
        mBufferView.setVisibility(View.GONE);
        mPlayTip1.setVisibility(View.GONE);
        mPlayTip2.setVisibility(View.GONE);
    }

    /**
     * Always enlarges and wraps around, so repeated taps cycle ORIGIN, SCALE, STRETCH, ZOOM.
     */
    private OnClickListener mScreenToggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleVideoMode(true, true);
        }
    };

    /**
     * Swaps the full-screen ratio button for the landscape one and hides the zoom button.
     */
    public void setVodMode(int vodMode) {
        this.mVodMode = vodMode;
        mZoomBtn.setVisibility(View.GONE);
        mLScreenToggle.setVisibility(View.VISIBLE);
        mScreenToggle.setVisibility(View.GONE);
    }

    /**
     * Binds the views of the brightness and volume panel and the operation text. It is called from
     * initView after mRootView exists.
     */
    private void findControllViews() {
        mOperationVolLum = mRootView.findViewById(R.id.operation_volume_brightness);
        mVolLumBg = (ImageView) mRootView.findViewById(R.id.operation_bg);
        mBrightnessText = (TextView) mRootView.findViewById(R.id.brightness);
        mVolumnBar = (RatingBar) mRootView.findViewById(R.id.volumn_bar);
        mOperationInfo = (TextView) mRootView.findViewById(R.id.operation_info);
    }

    /**
     * Always returns true so this view keeps receiving the whole gesture. Every event also reaches
     * mGestures at the end, except moves while locked, which return early.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float deltaX, deltaY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Also resets the mode flags, so each new touch chooses its mode again.
                mTouchingProgressBar = true;
                mDownX = x;
                mDownY = y;
                mChangeVolume = false;
                mChangeBrightness = false;
                mChangePosition = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // While locked, any move just hides the controls and skips the gesture helper.
                if (mScreenLocked) {
                    hidebottom();
                    return true;
                }
                deltaX = x - mDownX;
                deltaY = y - mDownY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);

                // The mode is chosen once, the first time either offset passes THRESHOLD, and
                // horizontal wins when both do. For example, dx=100 and dy=120 picks seek.
                if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                    // 这个时候滑动已经确定了，要么调进度，要么调音量，要么调亮度
                    if (absDeltaX > THRESHOLD || absDeltaY > THRESHOLD) {
                        // Stops polling so ticks do not overwrite the drag preview. ACTION_UP
                        // restarts it.
                        cancelProgressTimer();
                        if (absDeltaX >= THRESHOLD) {
                            // 错误状态下不响应进度拖动事件
                            if (getCurrentState() != IjkVideoView.STATE_ERROR) {
                                mChangePosition = true;

                                mDownPosition = getCurrentPositionWhenPlaying();
                            }
                        } else {
                            // The side is taken from the down point, not the current point: left
                            // half for brightness, right half for volume.
                            if (mDownX < getWidth() / 2) { // 亮度
                                mChangeBrightness = true;
                            } else { // 音量
                                mChangeVolume = true;
                                mGestureDownVolume = mAudioManager
                                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                        }
                    }
                }
                if (mChangePosition) {    // 可以改变播放进度
                    // Duration in ms, used both to clamp the target and to draw the preview.
                    int duration = getDuration();

                    // 计算播放进度，滑过整个宽度对应300秒
                    float per = deltaX / getWidth();
                    // On a 1000 px wide view, a 250 px drag gives per 0.25 and seek 75 s. The int
                    // cast truncates toward zero, so a tiny drag gives 0.
                    int seek = (int) (300 * per);
                    // Measured from the live position on each move, so during a held drag the
                    // target follows playback.
                    mForwardTime = mVideoView.getCurrentPosition() / 1000 + seek;

                    if (duration == 0) {
                        getDuration();
                    }
                    // Clamped to [0, duration in whole seconds]. For example, a 95400 ms duration
                    // caps the target at 95 s.
                    if (mForwardTime < 0) {
                        mForwardTime = 0;
                    }
                    if (mForwardTime >= duration / 1000) {
                        mForwardTime = duration / 1000;
                    }
                    // The seek bar and time text show the target now. The actual seek waits for
                    // onGestureEnd.
                    String time = generateTime(mForwardTime * 1000);
                    setTextAndProgress(mForwardTime * 1000, duration);
                    // A seek of 0 or less is labelled backward, and the number keeps its sign, for
                    // example "快退 -12s".
                    if (seek > 0) {
                        setOperationInfo("快进 " + seek + "s\n" + time + "/" + generateTime(duration), 500);
                    } else {
                        setOperationInfo("快退 " + seek + "s\n" + time + "/" + generateTime(duration), 500);
                    }
                }
                if (mChangeVolume) {
                    // Screen y grows downward, so the sign is flipped and dragging up raises the
                    // level.
                    deltaY = -deltaY;
                    // 根据移动的deltaY计算由初始音量值起算的变化后的音量
                    float per = deltaY / getHeight();
                    // Example: max 15, height 1000, 400 px up gives per 0.4, and 15*0.4 = 6 is
                    // added to the gesture-start volume. setVolume clamps the result to [0, max].
                    int volume = (int) (mMaxVolume * per) + mVolume;
                    setVolume(volume);
                }

                // Dragging 250 px up on a 1000 px view adds 0.25 to the start brightness.
                // setBrightness clamps to [0.01, 1], and the panel reads the clamped value back
                // from the window.
                if (mChangeBrightness) {
                    deltaY = -deltaY;
                    float per = deltaY / getHeight();
                    setBrightness(mBrightness + per);
                    setBrightnessScale(mContext.getWindow().getAttributes().screenBrightness);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Polling restarts on every up, plain taps included. ACTION_DOWN does not stop it,
                // so for taps this only restarts the 500 ms cycle.
                mTouchingProgressBar = false;
                dismissProgressDialog();
                dismissVolumeDialog();
                if (mChangePosition) {
                }

                startProgressTimer();
                break;
            default:
                break;
        }
        // The gesture helper sees DOWN, UP and unlocked moves, which it uses for taps, double taps
        // and pinches.
        mGestures.onTouchEvent(event);
        return true;
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void dismissVolumeDialog() {
        if (mVolumeDialog != null) {
            mVolumeDialog.dismiss();
        }
    }

    /**
     * Cancels the old timer first so only one polling thread uses the static slot. The first tick
     * runs at once, then every 500 ms on the Timer's own thread.
     */
    public void startProgressTimer() {
        cancelProgressTimer();
        UPDATE_PROGRESS_TIMER = new Timer();
        mProgressTimerTask = new ProgressTimerTask();
        UPDATE_PROGRESS_TIMER.schedule(mProgressTimerTask, 0, 500);
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, which is why startProgressTimer always
     * builds a new one.
     */
    public void cancelProgressTimer() {
        if (UPDATE_PROGRESS_TIMER != null) {
            UPDATE_PROGRESS_TIMER.cancel();
        }
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();
        }

    }

    protected ProgressTimerTask mProgressTimerTask;

    /**
     * Runs on the Timer thread. It reads state, position and duration there and posts only the
     * view update through mHandler.
     */
    public class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // With no video view the state stays 0, which is neither playing (3) nor paused (4),
            // so nothing is posted.
            int currentState = 0;
            if (mVideoView != null) {
                currentState = mVideoView.getCurrentState();
            }
            // 播放中(3)或暂停(4)时刷新进度
            if (currentState == IjkVideoView.STATE_PLAYING ||
                    currentState == IjkVideoView.STATE_PAUSED) {
                final int position = getCurrentPositionWhenPlaying();
                final int duration = getDuration();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setTextAndProgress(position, duration);
                    }
                });
            }
        }
    }

    public interface OnFullScreenBtnClickListener {
        public void onFullScreenBtnClick();
    }

    public interface OnBackArrowClickListener {
        public void onBackArrowClick();
    }

    private OnFullScreenBtnClickListener mOnFullScreenBtnClickListener;

    public void setOnFullScreenBtnClickListener(OnFullScreenBtnClickListener lis) {
        mOnFullScreenBtnClickListener = lis;
    }

    private OnBackArrowClickListener mOnBackArrowClickListener;

    public void setOnBackArrowClickListener(OnBackArrowClickListener lis) {
        mOnBackArrowClickListener = lis;
    }

    /**
     * Routes clicks by view id. Registered views without a case, such as the title, do nothing
     * here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.danmu_close:
                hideDanmuEditView();
                break;
            case R.id.danmu_send:
                sendDanmu();
                break;
            case R.id.switch_source:
                showSourceList();
                break;
            case R.id.tiny_back:
                if (mOnBackArrowClickListener != null) {
                    mOnBackArrowClickListener.onBackArrowClick();
                }
                break;
            case R.id.danmu_setting:
                openDanmuSetting();
                break;
            case R.id.play_next:
                if (mCallback != null) {
                    mCallback.playNextSeg();
                }
                break;
            case R.id.video_speed:
                if (mCallback != null) {
                    mCallback.setSpeed(v);
                }
                break;
            case R.id.danmu_switch:
                // Turning danmu on is refused with a toast while playback speed is above 1.0.
                // Turning it off always works.
                if (isDanmuShown()) {
                    closeDanmuView();
                } else {
                    if (mVideoView != null && mVideoView.getIMediaPlayer() != null
                            && mVideoView.getIMediaPlayer().getSpeed(0.0f) > 1.0f) {
                        ToastUtil.showToast(mContext.getResources().getString(R.string.speed_play_danmu_tip));
                        return;
                    }
                    openDanmuView();
                }
                break;
            case R.id.add_danmu:
                showDanmuEditView();
                break;
            case R.id.change_album:
                if (mCallback != null) {
                    mCallback.showAlbum();
                }
                break;
            case R.id.definition:
                if (mCallback != null) {
                    mCallback.setDefinition(v);
                }
                break;
            case R.id.play_pause:
                doPauseResume();
                break;
            case R.id.zoom_btn:
                if (mOnFullScreenBtnClickListener != null) {
                    mOnFullScreenBtnClickListener.onFullScreenBtnClick();
                }
                break;
            case R.id.screen_lock:
                screenLock();
                break;
            default:
                break;
        }
    }

    public int getDisplayRotation() {
        return mContext.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * The enabled flag is set from the old lock state before it flips: locking passes false and
     * disables the seek bar, and unlocking passes true.
     */
    private void screenLock() {
        mSeekbar.setEnabled(mScreenLocked);
        mScreenLocked = !mScreenLocked;
        if (mScreenLocked) {
            mScreenLock.setBackgroundResource(R.mipmap.mediacontroller_lock);
            setOperationInfo(mContext.getString(R.string.video_screen_locked), 1000);
            hidebottom();
            // A lock in full screen pins the orientation to the current landscape side (rotation
            // 90 or 270). Other rotations leave the request unchanged.
            if (isFullScreen) {
                if (getDisplayRotation() == Surface.ROTATION_90) {
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (getDisplayRotation() == Surface.ROTATION_270) {
                    mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        } else {
            mScreenLock.setBackgroundResource(R.mipmap.mediacontroller_unlock);
            setOperationInfo(mContext.getString(R.string.video_screen_unlocked), 1000);
            showBottom();
            if (isFullScreen) {
                // SCREEN_ORIENTATION_SENSOR_LANDSCAPE only exists from API 9, so older systems get
                // fixed landscape.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                    mContext
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    mContext
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }
    }

    /**
     * Starts true. openDanmuView and closeDanmuView keep it in step with the handler's visibility
     * and the switch icon.
     */
    public boolean isDanmuShown() {
        return mDanmuBtnShown;
    }

    /**
     * Uses mDanmuHandler directly, so setDanmuHander must have been called.
     */
    public void openDanmuView() {
        mDanmuHandler.setDanmuVisibility(View.VISIBLE);
        mDanmuBtnShown = true;
        mDanmuSwitch.setImageResource(R.mipmap.ic_danmu_open);
    }

    public void closeDanmuView() {
        mDanmuHandler.setDanmuVisibility(View.GONE);
        mDanmuBtnShown = false;
        mDanmuSwitch.setImageResource(R.mipmap.ic_danmu_close);
    }

    private void showSourceList() {
        if (mCallback != null) {
            mCallback.showSwtichSource(mSwitchSource);
        }
    }

    /**
     * Clearing the listener does not clear clickable, which initView set by registering this
     * class. Taps on the panel are therefore consumed there and do not reach the controller's
     * touch handling.
     */
    private void openDanmuSetting() {
        mDanmuSettingArea.startAnimation(mAnimSlideInRight);
        mDanmuSettingArea.setVisibility(VISIBLE);
        mDanmuSettingArea.setOnClickListener(null);
    }

    private void closeDanmuSetting() {
        mDanmuSettingArea.startAnimation(mAnimSlideOutRight);
        mDanmuSettingArea.setVisibility(GONE);
    }

    /**
     * Without a callback nothing happens, not even closing the box. Valid text is sent as a
     * DanmuInfo carrying the chosen type, size and color as decimal strings. The box then closes,
     * which restarts the video.
     */
    private void sendDanmu() {
        if (mCallback != null) {
            String words = mDanmuEditText.getText().toString();
            if (!MediaController.isWordsValid(words)) {
                return;
            }
            DanmuInfo danmuInfo = new DanmuInfo("", "", "", words, "",
                    String.valueOf(mDanmuType), String.valueOf(mDanmuSize),
                    String.valueOf(mDanmuColor), "", "0", "");
            mCallback.sendDanmu(danmuInfo);

            hideDanmuEditView();
            hidebottom();
        }
    }

    /**
     * Blank text or text longer than 20 chars shows a toast and returns false. Exactly 20 chars
     * passes, and length counts UTF-16 units.
     */
    public static boolean isWordsValid(String danmuWords) {
        boolean result = true;
        if (Utils.isBlank(danmuWords)) {
            result = false;
            ToastUtil.showToast("内容不可以为空哦亲~");
        } else {
            if (danmuWords.length() > 20) {
                result = false;
                ToastUtil.showToast("内容不可以超过20个字符哦亲~");
            }
        }
        return result;
    }

    /**
     * Records whether the video was playing, then pauses it and the danmu while the user types.
     */
    private void showDanmuEditView() {
        mVideoPlaying = mVideoView.isPlaying();
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        pauseDanmu();
        mDanmuEditArea.startAnimation(mAnimSlideInTop);
        mDanmuEditArea.setVisibility(VISIBLE);
        mDanmuEditArea.setOnClickListener(null);
        showSoftKeyboard();
    }

    private void pauseDanmu() {
        if (mDanmuHandler != null) {
            mDanmuHandler.onPause();
        }
    }

    /**
     * Restarts the video whether or not it was playing before editing. The pause icon is set only
     * when it was not. It runs from the close button, after a send, and from the edit box's key
     * callback.
     */
    private void hideDanmuEditView() {
        if (!mVideoPlaying) {
            mBtnPlay.setImageResource(R.mipmap.video_pause);
        }
        mVideoView.start();
        resumeDanmu();
        mDanmuEditArea.startAnimation(mAnimSlideOutTop);
        mDanmuEditArea.setVisibility(GONE);
        hideSoftKeyboard();
    }

    private void resumeDanmu() {
        if (mDanmuHandler != null) {
            mDanmuHandler.onResume();
        }
    }

    /**
     * Clears the previous text and sets the hint before asking for the keyboard with
     * SHOW_IMPLICIT.
     */
    private void showSoftKeyboard() {
        if (mDanmuEditText != null) {
            mDanmuEditText.requestFocus();
        }
        mDanmuEditText.setText("");
        mDanmuEditText.setHint("准备装填弹幕...");
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mDanmuEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard using the edit box's window token, then drops focus from the box.
     */
    private void hideSoftKeyboard() {
        if (mDanmuEditText != null) {
            mDanmuEditText.requestFocus();
        }
        if (null != mContext && null != mDanmuEditText) {
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mDanmuEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (mDanmuEditText != null) {
            mDanmuEditText.clearFocus();
        }
    }

    /**
     * Touches, pinches, danmu editing and full-screen switching use this view without a null
     * check.
     */
    public void setVideoView(IjkVideoView videoview) {
        mVideoView = videoview;
    }

    public void setContext(Activity activity) {
        mContext = activity;
    }

    /**
     * Looks up every child in the inflated layout and registers the click and seek listeners. It
     * also hides mControllerView and queues a hide after DEFAULT_TIME_OUT.
     */
    private void initView() {
        // Inflated with no parent, so the root's layout_ attributes are ignored. addView then
        // gives it the FrameLayout default of match_parent in both directions.
        mRootView = (RelativeLayout) mInflater.inflate(R.layout.tiny_mediacrontroller, null);

        mControllerView = (RelativeLayout) mRootView.findViewById(R.id.controller_layout);

        mTitle = (TextView) mRootView.findViewById(R.id.tiny_title);
        mBack = (ImageView) mRootView.findViewById(R.id.tiny_back);
        mTimeView = (TextView) mRootView.findViewById(R.id.tiny_time);
        mBatteryView = (BatteryView) mRootView.findViewById(R.id.tiny_battery);
        mTopView = mRootView.findViewById(R.id.tiny_top_bar);

        // 底部 layout
        mCurrentTime = (TextView) mRootView.findViewById(R.id.time_current);
        mTotalTime = (TextView) mRootView.findViewById(R.id.time_total);
        mSeekbar = (SeekBar) mRootView.findViewById(R.id.media_progress);
        mZoomBtn = (ImageView) mRootView.findViewById(R.id.zoom_btn);
        mBtnPlay = (ImageView) mRootView.findViewById(R.id.play_pause);
        mPlayNext = (ImageView) mRootView.findViewById(R.id.play_next);
        mPlayTip1 = (TextView) mRootView.findViewById(R.id.play_tip1);
        mPlayTip2 = (TextView) mRootView.findViewById(R.id.play_tip2);
        mScreenToggle = (ImageView) mRootView.findViewById(R.id.mediacontroller_screen_size);
        mLScreenToggle = (ImageView) mRootView.findViewById(R.id.l_mediacontroller_screen_size);
        mLScreenToggle.setOnClickListener(mScreenToggleListener);
        // Both ratio icons start from mVideoMode, which is ZOOM at this point.
        mLScreenToggle.setImageResource(Utils.getRatioImageId(mVideoMode));
        mScreenToggle.setOnClickListener(mScreenToggleListener);
        mScreenToggle.setImageResource(Utils.getRatioImageId(mVideoMode));
        mVideoSpeed = (ImageView) mRootView.findViewById(R.id.video_speed);

        mScreenLock = (ImageView) mRootView.findViewById(R.id.screen_lock);

        mAddDanmu = (TextView) mRootView.findViewById(R.id.add_danmu);
        mDanmuEditArea = (LinearLayout) mRootView.findViewById(R.id.danmu_edit_all);
        mDanmuSettingArea = (LinearLayout) mRootView.findViewById(R.id.danmu_setting_all);
        mDanmuEditText = (EditTextPreIme) mRootView.findViewById(R.id.danmu_edit);
        // When the edit box reports its key event, the edit view closes just as it does with the
        // close button.
        mDanmuEditText.addCallback(new EditTextPreIme.Callback() {
            @Override
            public void onKeyDown() {
                hideDanmuEditView();
            }
        });
        mDanmuEditSend = (Button) mRootView.findViewById(R.id.danmu_send);
        mDanmuClose = (ImageView) mRootView.findViewById(R.id.danmu_close);
        mDefinition = (TextView) mRootView.findViewById(R.id.definition);
        mChangeAlbum = (TextView) mRootView.findViewById(R.id.change_album);

        mDanmuSetting = (ImageView) mRootView.findViewById(R.id.danmu_setting);
        mDanmuSwitch = (ImageButton) mRootView.findViewById(R.id.danmu_switch);
        mSwitchSource = (ImageButton) mRootView.findViewById(R.id.switch_source);
        mBufferView = mRootView.findViewById(R.id.probar_layout);

        mBottomLayout = mRootView.findViewById(R.id.tiny_seekbar_container);

        // Progress is a percentage. setTextAndProgress and mSeekListener both convert with 100.
        mSeekbar.setMax(100);
        addView(mRootView);

        mTitle.setOnClickListener(this);
        mZoomBtn.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mPlayNext.setOnClickListener(this);
        mAddDanmu.setOnClickListener(this);
        mDefinition.setOnClickListener(this);
        mChangeAlbum.setOnClickListener(this);
        mDanmuClose.setOnClickListener(this);
        mDanmuEditSend.setOnClickListener(this);
        mDanmuSettingArea.setOnClickListener(this);
        mDanmuSetting.setOnClickListener(this);
        mDanmuSwitch.setOnClickListener(this);
        mSwitchSource.setOnClickListener(this);
        mDanmuSwitch.setOnClickListener(this);
        mVideoSpeed.setOnClickListener(this);
        mScreenLock.setOnClickListener(this);

        mSeekbar.setOnSeekBarChangeListener(mSeekListener);

        mTimeView.setText(DateUtils.ms2HM(System.currentTimeMillis()));

        // Queues the first auto-hide even though the controls start GONE, so a showBottom within 6
        // s sees a pending message to replace.
        Message message = Message.obtain();
        message.what = HIDE_BOTTOM_LAYOUT;
        mControllerView.setVisibility(View.GONE);
        mHandler.sendMessageDelayed(message, DEFAULT_TIME_OUT);

        findControllViews();

        initDanmuSettingView();

    }

    /**
     * Binds the danmu setting panel. Checkboxes and seek bars act on mDanmuHandler at once, while
     * the radio groups only change what sendDanmu sends.
     */
    private void initDanmuSettingView() {
        // 各种弹幕的显示和消失
        mDanmakuScrollInvisible = (CheckBox) mRootView.findViewById(
                R.id.danmaku_scroll_invisible);
        mDanmakuTopInvisible = (CheckBox) mRootView.findViewById(R.id.danmaku_top_invisible);
        mDanmakuBottomInvisible = (CheckBox) mRootView.findViewById(
                R.id.danmaku_bottom_invisible);
        mDanmakuColorInvisible = (CheckBox) mRootView.findViewById(R.id.danmaku_color_invisible);
        // 弹幕大小
        mDanmukuSizeSeerBar = (SeekBar) mRootView.findViewById(R.id.danmaku_size_seek);
        // 弹幕透明度
        mDanmukuAlphaSeerBar = (SeekBar) mRootView.findViewById(R.id.danmaku_alpha_seek);
        mDanmukuSizeSeerBar.setOnSeekBarChangeListener(mDanmukuSizeSeerBarListner);
        mDanmukuAlphaSeerBar.setOnSeekBarChangeListener(mDanmukuAlphaSeerBarListner);

        // Each box flips the handler's own current setting rather than reading isChecked. Nothing
        // happens before a handler is set.
        mDanmakuScrollInvisible.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDanmuHandler != null) {
                    if (mDanmuHandler.getR2LDanmakuVisibility()) {
                        mDanmuHandler.setR2LDanmakuVisibility(false);
                    } else {
                        mDanmuHandler.setR2LDanmakuVisibility(true);
                    }
                }
            }
        });
        mDanmakuTopInvisible.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDanmuHandler != null) {
                    if (mDanmuHandler.getFTDanmakuVisibility()) {
                        mDanmuHandler.setFTDanmakuVisibility(false);
                    } else {
                        mDanmuHandler.setFTDanmakuVisibility(true);
                    }
                }
            }
        });
        mDanmakuBottomInvisible.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDanmuHandler != null) {
                    if (mDanmuHandler.getFBDanmakuVisibility()) {
                        mDanmuHandler.setFBDanmakuVisibility(false);
                    } else {
                        mDanmuHandler.setFBDanmakuVisibility(true);
                    }
                }
            }
        });
        mDanmakuColorInvisible.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDanmuHandler != null) {
                    if (mDanmuHandler.getColorValueWhiteList()) {
                        mDanmuHandler.setSpecialDanmakuVisibility(false);
                    } else {
                        mDanmuHandler.setSpecialDanmakuVisibility(true);
                    }
                }
            }
        });

        // 分类切换
        mRadioGroupType = (RadioGroup) mRootView.findViewById(R.id.danmaku_type_group);
        mRadioGroupSize = (RadioGroup) mRootView.findViewById(R.id.danmaku_size_group);
        mRadioGroupColor = (RadioGroup) mRootView.findViewById(R.id.danmaku_color_group);
        // 设置单选组的监听
        mRadioGroupType.setOnCheckedChangeListener(mOnCheckedTypeChangeListener);
        mRadioGroupSize.setOnCheckedChangeListener(mOnCheckedSizeChangeListener);
        mRadioGroupColor.setOnCheckedChangeListener(mOnCheckedColorChangeListener);
    }

    /**
     * 切换视频显示模式.
     *
     * @param larger            切换时，视频比例变大或者变小
     * @param ratioSwitchRecyle 启用是否循环切换屏幕比例功能
     */
    private void toggleVideoMode(boolean larger, boolean ratioSwitchRecyle) {
        // With wrap-around enabled, enlarging from ZOOM (3) goes to ORIGIN (0) and shrinking from
        // ORIGIN goes to ZOOM. Without it the mode stays at the end.
        if (larger) { // 变大
            if (mVideoMode < VIDEO_LAYOUT_ZOOM) {
                mVideoMode++;
            } else if (ratioSwitchRecyle) {
                mVideoMode = VIDEO_LAYOUT_ORIGIN;
            }
        } else { // 变小
            if (mVideoMode > VIDEO_LAYOUT_ORIGIN) {
                mVideoMode--;
            } else if (ratioSwitchRecyle) {
                mVideoMode = VIDEO_LAYOUT_ZOOM;
            }
        }
        // 根据视频的layout方式来刷新界面
        switch (mVideoMode) {
            case VIDEO_LAYOUT_ORIGIN:
                setOperationInfo(mContext.getString(R.string.video_original), 500);
                mScreenToggle.setImageResource(R.mipmap.mediacontroller_sreen_size_100);
                mLScreenToggle.setImageResource(R.mipmap.mediacontroller_sreen_size_100);
                break;
            case VIDEO_LAYOUT_SCALE:
                setOperationInfo(mContext.getString(R.string.video_fit_screen), 500);
                mScreenToggle.setImageResource(R.mipmap.mediacontroller_screen_fit);
                mLScreenToggle.setImageResource(R.mipmap.mediacontroller_screen_fit);
                break;
            case VIDEO_LAYOUT_STRETCH:
                setOperationInfo(mContext.getString(R.string.video_stretch), 500);
                mScreenToggle.setImageResource(R.mipmap.mediacontroller_screen_size);
                mLScreenToggle.setImageResource(R.mipmap.mediacontroller_screen_size);
                break;
            case VIDEO_LAYOUT_ZOOM:
                setOperationInfo(mContext.getString(R.string.video_crop), 500);

                mScreenToggle.setImageResource(R.mipmap.mediacontroller_sreen_size_crop);
                mLScreenToggle.setImageResource(R.mipmap.mediacontroller_sreen_size_crop);
                break;
        }

        // 如果activity实现了VideoMode接口的方法，则调用
        if (null != mIVideoMode) {
            mIVideoMode.toggleVideoMode(mVideoMode);
        }

    }

    /**
     * Auto-hide delay in ms used by initView. showBottom uses its own 6000 and 2000.
     */
    private static final int DEFAULT_TIME_OUT = 6000;

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        // On release, polling restarts and the player seeks once to the bar's percentage of the
        // duration.
        @Override
        public void onStopTrackingTouch(SeekBar bar) {

            int duration = getDuration();
            // For example, a 200000 ms duration at progress 37 gives 200000*37/100 = 74000 ms.
            long newposition = (duration * bar.getProgress()) / 100L;

            startProgressTimer();
            if (mVideoView != null) {
                mVideoView.seekTo((int) newposition);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            cancelProgressTimer();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            // Changes made by setTextAndProgress come from code, not the user, and are ignored.
            if (!fromuser) {
                return;
            }

            getDuration();
            cancelProgressTimer();
        }
    };

    /**
     * What-codes: the first two go to mMHandler, TIP_MESSAGE goes to mTipHandler.
     */
    private static final int MSG_HIDE_OPERATION_INFO = 5;
    private static final int MSG_HIDE_OPERATION_VOLLUM = 6;
    private static final int TIP_MESSAGE = 9;

    private Handler mMHandler;

    /**
     * Holds the controller through a WeakReference, so queued hide messages do not keep it
     * reachable. If the reference is cleared, the message is dropped.
     */
    private static class MHandler extends Handler {
        private WeakReference<MediaController> controller;

        public MHandler(MediaController mc) {
            controller = new WeakReference<>(mc);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_OPERATION_INFO:
                    if (controller.get() != null) {
                        controller.get().mOperationInfo.setVisibility(GONE);
                    }
                    break;
                case MSG_HIDE_OPERATION_VOLLUM:
                    if (controller.get() != null) {
                        controller.get().mOperationVolLum.setVisibility(GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    Handler mTipHandler = new Handler() {
        // Each TIP_MESSAGE flips both tip lines, but only while the buffer view is shown. isShown
        // also needs every ancestor to be visible.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {

                case TIP_MESSAGE:
                    if (mBufferView != null && mPlayTip1 != null && mPlayTip1 != null &&
                            mBufferView.isShown()) {
                        if (!mPlayTip1.isShown()) {
                            mPlayTip1.setVisibility(View.VISIBLE);
                            mPlayTip2.setVisibility(View.VISIBLE);
                        } else {
                            mPlayTip1.setVisibility(View.GONE);
                            mPlayTip2.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 设置弹幕大小
    private SeekBar.OnSeekBarChangeListener mDanmukuSizeSeerBarListner = new SeekBar.OnSeekBarChangeListener() {

        // Applied once on release. The raw progress goes to setScaleTextSize, the same scale that
        // setIsFullScreen sets to 100 or 80.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mDanmuHandler != null) {
                mDanmuHandler.setScaleTextSize(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    // 设置弹幕透明度
    private SeekBar.OnSeekBarChangeListener mDanmukuAlphaSeerBarListner = new SeekBar.OnSeekBarChangeListener() {

        // Maps progress to 0..100 with AlphaValue.MAX as the full scale. Integer division rounds
        // down, and progress equal to MAX gives 100.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mDanmuHandler != null) {
                mDanmuHandler.setDanmakuTransparency(
                        seekBar.getProgress() * 100 / AlphaValue.MAX);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    private RadioGroup.OnCheckedChangeListener mOnCheckedTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // Sets the type sent with the next danmu; unknown ids fall back to scroll.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 弹幕的样式
            switch (checkedId) {
                // 滚动弹幕
                case R.id.danmaku_type_scroll:
                    mDanmuType = DANMU_TYPE_SCROLL;
                    break;
                // 顶部弹幕
                case R.id.danmaku_type_top:
                    mDanmuType = DANMU_TYPE_TOP;
                    break;
                // 底部弹幕
                case R.id.danmaku_type_bottom:
                    mDanmuType = DANMU_TYPE_BOTTOM;
                    break;
                default:
                    mDanmuType = DANMU_TYPE_SCROLL;
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mOnCheckedSizeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // The values match DANMU_SIZE_NORMAL and DANMU_SIZE_SMALL; unknown ids give normal.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 弹幕大小
            switch (checkedId) {
                case R.id.danmaku_size_normal:
                    mDanmuSize = 25;
                    break;
                case R.id.danmaku_size_small:
                    mDanmuSize = 18;
                    break;
                default:
                    mDanmuSize = 25;
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mOnCheckedColorChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // Stores the color as an int, which sendDanmu sends as its decimal string; unknown ids
        // give white.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 弹幕颜色
            switch (checkedId) {
                case R.id.danmaku_color_white:
                    mDanmuColor = DANMU_COLOR_WHITE;
                    break;
                case R.id.danmaku_color_red:
                    mDanmuColor = DANMU_COLOR_RED;
                    break;
                case R.id.danmaku_color_blue:
                    mDanmuColor = DANMU_COLOR_BLUE;
                    break;
                case R.id.danmaku_color_green:
                    mDanmuColor = DANMU_COLOR_GREEN;
                    break;
                case R.id.danmaku_color_yellow:
                    mDanmuColor = DANMU_COLOR_YELLOW;
                    break;
                case R.id.danmaku_color_orange:
                    mDanmuColor = DANMU_COLOR_ORANGE;
                    break;
                case R.id.danmaku_color_violet:
                    mDanmuColor = DANMU_COLOR_VIOLET;
                    break;
                case R.id.danmaku_color_cyan:
                    mDanmuColor = DANMU_COLOR_CYAN;
                    break;
                default:
                    mDanmuColor = DANMU_COLOR_WHITE;
                    break;
            }
        }
    };

    /**
     * Sent as decimal strings by sendDanmu. setDanmuSize always uses the scroll type and the
     * normal size.
     */
    public static final int DANMU_TYPE_SCROLL = 1;
    public static final int DANMU_TYPE_BOTTOM = 4;
    public static final int DANMU_TYPE_TOP = 5;

    public static final int DANMU_SIZE_SMALL = 18;
    public static final int DANMU_SIZE_NORMAL = 25;

    /**
     * Choices for the color radio group. White is also the default of mDanmuColor.
     */
    public static final int DANMU_COLOR_WHITE = Color.WHITE;
    public static final int DANMU_COLOR_RED = Color.RED;
    public static final int DANMU_COLOR_BLUE = Color.BLUE;
    public static final int DANMU_COLOR_GREEN = Color.GREEN;
    public static final int DANMU_COLOR_YELLOW = Color.YELLOW;
    public static final int DANMU_COLOR_ORANGE = 0xFFA500;
    public static final int DANMU_COLOR_VIOLET = 0XeE82eE;
    public static final int DANMU_COLOR_CYAN = Color.CYAN;

    /**
     * Also triggers danmu loading: the handler gets the current whole second on each timer tick
     * and on each seek-drag move.
     */
    private void setTextAndProgress(int curPosition, int duration) {

        if (mDanmuHandler != null) {
            mDanmuHandler.fetchCommentFromLeku(curPosition / 1000);
        }

        mCurrentTime.setText(VideoUtils.generatePlayerTime(curPosition));
        mTotalTime.setText(VideoUtils.generatePlayerTime(duration));

        // Integer percent. For example, 30000 of 120000 ms gives 3000000/120000 = 25. A duration
        // of 0 throws ArithmeticException, which is caught so the bar shows 0.
        int pos = 100 * curPosition;
        try {
            pos = pos / duration;
            mSeekbar.setProgress(pos);
        } catch (ArithmeticException e) {
            mSeekbar.setProgress(0);
        }
    }

    /**
     * Returns 0 when the player throws IllegalStateException.
     */
    public int getCurrentPositionWhenPlaying() {
        int position = 0;
        try {
            position = mVideoView.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * Returns 0 with no video view or when the player throws IllegalStateException. A 0 makes seek
     * drags clamp to 0 and the seek bar show 0.
     */
    public int getDuration() {
        int duration = 0;
        try {
            if (mVideoView != null) {
                duration = mVideoView.getDuration();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Reports STATE_ERROR when no view is set, which also blocks seek drags.
     */
    public int getCurrentState() {
        if (mVideoView != null) {
            return mVideoView.getCurrentState();
        }
        return IjkVideoView.STATE_ERROR;
    }

    /**
     * Each call removes the pending hide first, so the newest text stays for the full delay. Moves
     * every 50 ms keep it visible until 500 ms after the last one.
     */
    private void setOperationInfo(String info, long time) {
        mOperationInfo.setText(info);
        mOperationInfo.setVisibility(VISIBLE);
        mMHandler.removeMessages(MSG_HIDE_OPERATION_INFO);
        mMHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_INFO, time);
    }

    /**
     * 根据ms 生成播放时间，最长小时的格式 hh:mm:ss, 最短为mm:ss
     */
    private static String generateTime(long position) {
        // For example, 3725000 ms gives 3725 s: 5 s, 2 min and 1 h, shown as 01:02:05. 125000 ms
        // has no hours and gives 02:05.
        int totalSeconds = (int) (position / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                .toString() : String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Sets the brightness through the window attributes, so it affects only this activity's
     * window, not the system setting. The value is clamped to [0.01, 1].
     */
    private void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        } else if (lp.screenBrightness < 0.01f) {
            lp.screenBrightness = 0.01f;
        }
        mContext.getWindow().setAttributes(lp);
    }

    private void setBrightnessScale(float scale) {
        setGraphicOperationProgress(R.mipmap.video_brightness_bg, scale, "亮度");
    }

    /**
     * The rating is the 0..1 scale times 20, so brightness 0.5 gives 10.
     */
    private void setGraphicOperationProgress(int bgID, float scale, String text) {
        mBrightnessText.setText(text);
        mVolLumBg.setImageResource(bgID);
        mOperationVolLum.setVisibility(VISIBLE);
        mVolumnBar.setRating(scale * 20f);
    }

    /**
     * For example, 18 with a max of 15 becomes 15 and the bar shows 1.0*20 = 20. Flag 0 changes
     * the volume without the system volume UI.
     */
    private void setVolume(int volume) {
        if (volume > mMaxVolume) {
            volume = mMaxVolume;
        } else if (volume < 0) {
            volume = 0;
        }
        mAM.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        setVolumeScale((float) volume / (float) mMaxVolume);
    }

    private void setVolumeScale(float scale) {
        setGraphicOperationProgress(R.mipmap.video_volumn_bg, scale, "音量");
    }

    /**
     * Shows instantly with a 0 ms fade and cancels any pending auto-hide, so the controls stay
     * until hidebottom. It makes mRootView visible; mControllerView keeps its own visibility.
     */
    public void showDontHide() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mControllerView, "alpha", 0, 1);
        animator.setDuration(0);
        animator.start();
        isShow = true;
        mRootView.setVisibility(View.VISIBLE);

        if (mHandler.hasMessages(HIDE_BOTTOM_LAYOUT)) {
            mHandler.removeMessages(HIDE_BOTTOM_LAYOUT);
        }
    }

    /**
     * Same as showDontHide, but queues a hide after 3 s.
     */
    public void showDontAnim() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mControllerView, "alpha", 0, 1);
        animator.setDuration(0);
        animator.start();
        isShow = true;
        mRootView.setVisibility(View.VISIBLE);

        if (mHandler.hasMessages(HIDE_BOTTOM_LAYOUT)) {
            mHandler.removeMessages(HIDE_BOTTOM_LAYOUT);
        }

        Message message = Message.obtain();
        message.what = HIDE_BOTTOM_LAYOUT;
        mHandler.sendMessageDelayed(message, 3000);
    }

    public void showBottom() {
        // While locked, and not for local play, only the lock and source buttons appear, without
        // the fade. Otherwise the controls fade in over 300 ms.
        mScreenLock.setVisibility(VISIBLE);
        if (mScreenLocked && !mIsLocalPlay) {
            mSwitchSource.setVisibility(VISIBLE);
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mControllerView, "alpha", 0, 1);
            animator.setDuration(300);
            animator.start();
            isShow = true;
            if (isFullScreen && !mIsLocalPlay) {
                mSwitchSource.setVisibility(VISIBLE);
            }
            mControllerView.setVisibility(View.VISIBLE);

            if (mFullControllerListener != null) {
                mFullControllerListener.onShow();
            }
        }
        // Any pending hide is replaced: 2 s when locked, 6 s otherwise.
        Message message = Message.obtain();
        message.what = HIDE_BOTTOM_LAYOUT;

        mTimeView.setText(DateUtils.ms2HM(System.currentTimeMillis()));

        if (mHandler.hasMessages(HIDE_BOTTOM_LAYOUT)) {
            mHandler.removeMessages(HIDE_BOTTOM_LAYOUT);
        }
        // 锁屏的情况下，显示2s
        if (mScreenLocked) {
            mHandler.sendMessageDelayed(message, 2000);
        } else {
            mHandler.sendMessageDelayed(message, 6000);
        }

    }

    /**
     * isShow turns false at once, but the view is set to GONE only after the 300 ms fade. A tap
     * during the fade therefore shows the controls again, and they then stay shown.
     */
    public void hidebottom() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mControllerView, "alpha", 1, 0);
        animator.setDuration(300);
        animator.start();
        isShow = false;
        if (mHandler.hasMessages(HIDE_BOTTOM_LAYOUT)) {
            mHandler.removeMessages(HIDE_BOTTOM_LAYOUT);
        }
        // The lock and source buttons disappear at once, without waiting for the fade.
        mSwitchSource.setVisibility(GONE);
        mScreenLock.setVisibility(GONE);
        // The runnable checks isShow because a showBottom during the 300 ms fade sets it true
        // again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    return;
                }
                mControllerView.setVisibility(View.GONE);
                if (mFullControllerListener != null) {
                    mFullControllerListener.onHide();
                }
            }
        }, 300);
    }

    /**
     * Shows the play icon when pausing and the pause icon when starting, and pauses or resumes the
     * danmu along with the video. A pause in full screen also calls AdManager.showChaPingAd with
     * the activity.
     */
    private void doPauseResume() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mBtnPlay.setVisibility(View.VISIBLE);
                mBtnPlay.setImageResource(R.mipmap.video_play);
                mVideoView.pause();
                pauseDanmu();
                if (isFullScreen) {
                    AdManager.showChaPingAd(mContext);
                }
            } else {
                mBtnPlay.setVisibility(View.VISIBLE);
                mBtnPlay.setImageResource(R.mipmap.video_pause);
                mVideoView.start();
                resumeDanmu();
            }
        }
    }

    /**
     * Unlike doPauseResume, it leaves the danmu running and does not call AdManager.
     */
    public void pause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mBtnPlay.setVisibility(View.VISIBLE);
            mBtnPlay.setImageResource(R.mipmap.video_play);
            mVideoView.pause();
        }
    }

    public void setPlayBtn(int resid) {
        mBtnPlay.setImageResource(resid);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSegNum(int segNum) {
        mSegNum = segNum;
    }

    /**
     * Takes text like "85%": the percent sign is removed and the rest parsed. Text that is not a
     * number throws NumberFormatException.
     */
    public void setBatteryLevel(String level) {
        mBatteryView.setPower(Integer.valueOf(level.replace("%", "")));
    }

    public void setDanmuHander(DanmuHandler danmuHander) {
        mDanmuHandler = danmuHander;
    }

    public void setDefinition(String definition) {
        mDefinition.setText(definition);
    }

    /**
     * A four-argument overload, not View.setVisibility. It sets the four buttons and leaves this
     * view's own visibility alone.
     */
    public void setVisibility(int playbtn, int playnext, int changealbum,
                              int definition) {
        mBtnPlay.setVisibility(playbtn);
        mPlayNext.setVisibility(playnext);
        mChangeAlbum.setVisibility(changealbum);
        mDefinition.setVisibility(definition);
    }

    /*
     * 添加一条空白弹幕并设置弹幕缩放大小
     */
    private void setDanmuSize(int size) {
        // The added entry has a single space as its text. Any exception, including a null
        // mDanmuHandler, is caught and only printed.
        try {
            DanmuInfo danmuInfo = new DanmuInfo("", "", "", " ", "",
                    "1", "25", String.valueOf(DANMU_COLOR_WHITE),
                    "", "0", "");
            mDanmuHandler.addNoBorderDanmu(danmuInfo);
            mDanmuHandler.setScaleTextSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将UI设置为本地视频播放UI,即没有切换清晰度，切换源，弹幕，弹幕开关等.
     */
    public void setLocalPlayUI() {
        // mIsLocalPlay keeps showBottom from showing the source button afterwards.
        mIsLocalPlay = true;
        mAddDanmu.setVisibility(GONE);
        mDanmuSwitch.setVisibility(GONE);
        mDanmuSetting.setVisibility(GONE);
        mDefinition.setVisibility(GONE);
        mSwitchSource.setVisibility(GONE);
        mScreenToggle.setVisibility(GONE);
        // Moves the battery view left by mBarHeight plus 20 dp when DeviceUtils reports a
        // navigation bar. Any exception, such as layout params that are not LinearLayout params,
        // is swallowed.
        try {
            if (DeviceUtils.checkDeviceHasNavigationBar(mContext)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBatteryView.getLayoutParams();
                layoutParams.rightMargin = mBarHeight + DensityUtil.dip2px(20);
                mBatteryView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
        }
    }
}
