package com.evrovex.ustv.network.entity;

public class VideoSwitchEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * area : 1
     * isAd : true
     * isPlay : true
     */

    public String busCode;
    public String busMsg;
    /**
     * area is a String; a numeric value from the server still reads into it.
     */
    public String area;
    public boolean isAd;
    public boolean isPlay;
}
