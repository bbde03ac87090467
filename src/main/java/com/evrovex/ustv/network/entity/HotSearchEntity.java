/*
 * Holds status strings and a plain list of search word strings.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class HotSearchEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * words : ["来去东京","中国有嘻哈","一年级","论剑","河友","陆永","快播","爱朋友","行动","应承","泽哈托夫","亚历山大·古罗夫","世界杯","希区柯克与特吕弗.","陈凯歌","甄子丹","电影","综艺","夏日花甲","喝彩"]
     */

    public String busCode;
    public String busMsg;
    /**
     * Null until assigned.
     */
    public List<String> words;
}
