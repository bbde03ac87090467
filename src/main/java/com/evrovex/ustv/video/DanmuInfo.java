/*
 * Holds one danmaku comment, with every attribute kept as a String. sendSingleDanmu copies each
 * field into the upload form. addDanmaku and addNoBorderDanmu parse type, fontsize and fontcolor
 * as decimal integers, so those fields must hold numeric text.
 */
package com.evrovex.ustv.video;

/**
 * 弹幕信息实体类
 */
public class DanmuInfo {

    public String lekuid;
    public String title;
    public String seg;
    public String content;
    public String livetime;
    public String type;
    public String fontsize;
    public String fontcolor;
    public String unixtime;
    public String pool;
    public String userid;

    /**
     * time is stored as livetime, size as fontsize, color as fontcolor and unix as unixtime.
     */
    public DanmuInfo(String lekuId, String title, String seg, String content, String time, String type,
                     String size, String color, String unix, String pool, String userId) {
        this.lekuid = lekuId;
        this.title = title;
        this.seg = seg;
        this.content = content;
        this.livetime = time;
        this.type = type;
        this.fontsize = size;
        this.fontcolor = color;
        this.unixtime = unix;
        this.pool = pool;
        this.userid = userId;
    }
}
