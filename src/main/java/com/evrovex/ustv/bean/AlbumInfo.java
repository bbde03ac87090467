/*
 * Serializable holder for one episode entry, with public fields for its name, links, eid, cover,
 * play mode, download state, skip time, share flag, site and live start and end times. The two
 * constructors fill different subsets of these fields. The longer one also sets site and
 * isPlaying. Neither sets liveBeginTime or liveEndTime, which stay null until assigned directly
 * through their public fields. Because it is Serializable, an instance can be written and read
 * with standard Java serialization.
 */
package com.evrovex.ustv.bean;

import java.io.Serializable;

/**
 * 剧集列表实体类
 */

public class AlbumInfo implements Serializable {
    public String url_name;
    public String url;
    public String eid;
    public String cover;
    public String seg;
    public String playmode;
    public String origin_url;
    public boolean extractioncode;
    public int downloadStatus;
    public boolean downloadable;
    public long skiptime;
    public String tag;
    public String isshare;//是否是分享视频
    public String site;
    public boolean isPlaying;
    public String liveBeginTime;//直播开始的时间
    public String liveEndTime;//直播结束时间

    /**
     * Full constructor. Its argument order differs from the field order: origin_url comes third,
     * playmode fourth, eid fifth and cover seventh.
     */
    public AlbumInfo(String url_name, String url, String origin_url, String playmode, String eid, String seg, String cover,
            boolean extractioncode, int downloadStatus, boolean downloadable, long skiptime, String tag, String isshare, String site, boolean isPlaying) {
        this.url_name = url_name;
        this.url = url;
        this.origin_url = origin_url;
        this.playmode = playmode;
        this.seg = seg;
        this.extractioncode = extractioncode;
        this.downloadStatus = downloadStatus;
        this.downloadable = downloadable;
        this.skiptime = skiptime;
        this.tag = tag;
        this.isshare = isshare;
        this.site = site;
        this.isPlaying = isPlaying;
        this.cover = cover;
        this.eid = eid;
    }

    /**
     * Shorter constructor. It leaves site null and isPlaying false, and takes eid and cover as its
     * last two arguments, unlike the full constructor.
     */
    public AlbumInfo(String url_name, String url, String origin_url, String playmode, String seg,
            boolean extractioncode, int downloadStatus, boolean downloadable, long skiptime, String tag, String isshare, String eid, String cover) {
        this.url_name = url_name;
        this.url = url;
        this.origin_url = origin_url;
        this.playmode = playmode;
        this.seg = seg;
        this.extractioncode = extractioncode;
        this.downloadStatus = downloadStatus;
        this.downloadable = downloadable;
        this.skiptime = skiptime;
        this.tag = tag;
        this.isshare = isshare;
        this.eid = eid;
        this.cover = cover;
    }
}
