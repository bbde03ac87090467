package com.evrovex.ustv.network.entity;

public class SegDescEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * content : 今日的世界没有梦想，只有彼此伤害的人性
     */

    public String busCode;
    public String busMsg;
    /**
     * content is plain text; null when the key is missing.
     */
    public String content;
}
