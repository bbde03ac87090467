/*
 * Holds a search result: status strings and result entries, each with a title, two picture strings
 * and a vid.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class SearchEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * times : 5
     * videoList : [{"title":"编剧排的导剧排的主演排的都是渣不要问他为什么我","vpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","hpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","vid":"vid"},{"title":"编剧排的导剧排的主演排的都是渣不要问他为什么我","vpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","hpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","vid":"vid"},{"title":"编剧排的导剧排的主演排的都是渣不要问他为什么我","vpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","hpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","vid":"vid"}]
     */

    public String busCode;
    public String busMsg;
    /**
     * The sample's times value has no field here, so only the list and status strings are held.
     */
    public List<VideoListBean> videoList;

    /**
     * Every field is a String and is null until set.
     */
    public static class VideoListBean {
        /**
         * title : 编剧排的导剧排的主演排的都是渣不要问他为什么我
         * vpic : http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg
         * hpic : http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg
         * vid : vid
         */

        public String title;
        public String vpic;
        public String hpic;
        public String vid;
    }
}
