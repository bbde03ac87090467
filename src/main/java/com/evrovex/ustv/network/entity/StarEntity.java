/*
 * Holds a result for one star name: status strings, the star string and video entries with ids,
 * text fields and two ints, vtype and tag.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class StarEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * star : 汤姆·霍兰德
     * videoList : [{"vid":"IV_214b5298d1f540","title":"测试视频","vpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","score":"","desc":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","tips":"","vtype":1,"tag":1},{"vid":"IV_214b5298d1f540","title":"测试视频","vpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","score":"","desc":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","tips":"","vtype":1,"tag":1},{"vid":"IV_214b5298d1f540","title":"测试视频","vpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","score":"","desc":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","tips":"","vtype":1,"tag":1}]
     */

    public String busCode;
    public String busMsg;
    public String star;
    public List<DataBean> videoList;

    /**
     * Same fields as ClassicalEntity.DataBean, yet a distinct type, so entries cannot be assigned
     * between the two.
     */
    public static class DataBean {
        /**
         * vid : IV_214b5298d1f540
         * title : 测试视频
         * vpic : http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg
         * score :
         * desc : 编剧排的导剧排的主演排的都是渣不要问他为什么我知道的
         * tips :
         * vtype : 1
         * tag : 1
         */

        public String vid;
        public String title;
        public String vpic;
        /**
         * score and tips are Strings that the sample leaves empty, so "" is a value to expect as
         * well as null.
         */
        public String score;
        public String desc;
        public String tips;
        public int vtype;
        public int tag;
    }
}
