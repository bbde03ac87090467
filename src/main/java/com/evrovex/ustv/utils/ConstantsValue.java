/*
 * Central store of shared key strings, base URLs, default values and numeric codes, with no
 * behaviour of its own. Every member is public static final, and each is initialised from literals
 * or from other constants. That makes them compile-time constants, which javac copies into each
 * class that reads them. A changed value therefore takes effect only once those reading classes
 * are recompiled.
 */
package com.evrovex.ustv.utils;

/**
 * @description 全局变量
 */
public class ConstantsValue {
    //公用key
    public static final String REWARD_VIDEO_IS_SHOW_DIALOG = "reward_video_is_show_dialog";//是否显示激励视频浮层开关key
    /**
     * Most key values repeat the constant name in lower case, so searching for either finds its
     * uses. BLOCK_SDCARD_PATH and UMENG_NOTICE_KEY are exceptions, whose values differ from their
     * names.
     */
    public static final String TTAD_LOAD_ERROR_MESSAGE = "ttad_load_error_message";//激励视频加载失败错误信息
    public static final String REWARD_VIDEO_CLICK_COUNT = "reward_video_click_count";//激励视频每天点击次数
    public static final String THIS_VIDEO_HAS_WATCH_REWARD_AD = "this_video_has_watch_reward_ad";//展示的视频中是否看过了激励视频
    public static final String ONE_DAY_WATCH_REWARD_AD_COUNT = "one_day_watch_reward_ad_count";//一天中看的多个激励视频的个数
    public static final String REWARD_AD_INTERVAL = "reward_ad_interval";//激励视频展示间隔
    public static final String REWARD_AD_HIS_TIME = "reward_ad_his_time";//激励视频历史展示时间
    public static final String VIDEO_PLAY_PREVIOUS_POST_SKIP_KEY = "video_play_previous_post_skip_key";//视频播放跳转Key
    public static final String QQ = "qq";// QQ ID
    public static final String IS_AD = "is_ad";// 是否是广告
    public static final String PLAY_SEG = "play_seg";
    public static final String SEARCH_RECORD = "search_record";
    /**
     * WHOLE_CONFIG_URL, BASE_URL, QI_NIU_BASE_URL, USER_BASE_URL, VIDEO_BASE_URL and
     * WATCH_BASE_URL hold the same string but are declared separately. Pointing one service
     * elsewhere means editing only that constant, and the rest keep the old value.
     */
    public static final String WHOLE_CONFIG_URL = "http://203.0.113.10/";
    
    public static final int PLAY_RECORD_MAX_COUNT = 50; // 缓存的播放历史的最大条数

    //连网
    public static final String BUGLY_KEY = "YOUR_BUGLY_APP_ID";
    public static final String CITY = "city";// 默认用户的城市
    public static final String BASE_URL = "http://203.0.113.10/";
    public static final String QI_NIU_BASE_URL = "http://203.0.113.10/"; // 上传图片的地址
    //连网
    public static final String BLOCK_CITY = "block_city";
    public static final String BLOCK_SDCARD_PATH = "sdcard_path_block_list";
    public static final String USER_BASE_URL = "http://203.0.113.10/";
    public static final String SWITCH_STATUS = "switch_status";
    public static final String VIDEO_BASE_URL = "http://203.0.113.10/";
    public static final String USER_INFO_LINE_DATA = "user_info_line_data";
    public static final String WATCH_BASE_URL = "http://203.0.113.10/";
    //好评弹框
    public static final String FAVOURABLE_COMMENT_PARAM_MIN = "favourable_comment_param_min";
    public static final String FAVOURABLE_COMMENT_PARAM_MAX = "favourable_comment_param_max";
    public static final String FAVOURABLE_COMMENT_VERSION = "favourable_comment_version";
    //弹幕地址
    public static final String DANMU_BASE_URL = "http://danmu.sample-drama.example/danmu/";
    // APP_SHARE_KEY
    public static final String APP_SHARE_KEY = "app_share_key";
    public static final String HOME_POP_BG = "home_pop_bg";
    //默认播放地址前缀 "defini://"
    public static final String VIDEO_DEFINI_HEADER = "defini://";
    //default
    public static final String VIDEO_DEFINI_DEFAULT_URL = VIDEO_DEFINI_HEADER +
            "http://" + "203.0.113.20" + "/error#" + "普通";
    public static final String HTML_CONTENT_INVALID = "http://203.0.113.20/error";
    //默认UA
    public static final String LETVHTML_USER_AGENT_DEFAULT = "Dalvik/1.6.0 (Linux; U; Android 4.4.2; GT-I9500 MIUI/4.11.28)";
    //淘宝地址库UA的key
    public static final String TAO_BAO_ADDRESS_USER_AGENT = "tao_bao_address_user_agent";
    //数据库版本
    public static final int DATA_BASE_VERSION = 3;

    public static final String PLAY_TIME = "play_time";
    public static final String STATIS_TIME = "statis_time";
    public static final String STATIS_TIME_LENGTH = "statis_time_length";
    public static final String NO_GDT_SPLASH_AD = "no_gdt_splash_ad";
    //referer
    public static final String LEKU_REFERER = "http://pic.sample-tv.example";

    /**
     * 视频下载 广播action
     */
    public static final String DOWNLOAD_BROADCAST = "com.evrovex.ustv.RECEIVER";
    /**
     * Both broadcast action strings begin with the app package name, keeping them apart from other
     * apps' actions.
     */
    public static final String ACTION_DELETE_VIDEO = "com.evrovex.ustv.deletevideo.action";

    /**
     * 视频下载 通知栏ID
     */
    public static final int NOTIFICATION_ID_VIDEO_DOWNLOAD = 200;

    /**
     * 视频下载 下载服务ID
     */
    public static final int SERVICE_ID_VIDEO_DOWNLOAD = 1000;

    /**
     * These are three distinct int states, 0, 1 and 2. DEFAULT is zero, so an int field that was
     * never assigned already reads as DEFAULT.
     */
    public static final int DEFAULT = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;

    /**
     * 判断是否发送过首页显示过的公告
     */
    public static final String IS_SHOW_HOME_NOTICE = "is_show_home_notice";
    public static final String HOME_NOTICE_LAST_SHOW_TIME = "home_notice_last_show_time";
    public static final String UMENG_NOTICE_KEY = "home_notice_key";
    public static final String VIDEO_SKIP_VIEW_WIDTH_HEIGHT = "video_skip_view_width_height";
    public static final String VIDEO_PLAY_STATISTICS_INTERVAL = "video_play_statistics_interval";

    public static final String TAOBAO_LOCATION_IP = "http://hjq.sample-drama.example/";
}
