/*
 * Holds a theme list in two levels: each theme has a tid, title, img, an int clickNum, an intro
 * and its own video list, and each video has text fields, a String score, two ints and isPlay and
 * isFav flags.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class ThemeListEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * count : 5
     * themeList : [{"tid":"f558ba810d7042b","title":"我最期待的Netflix美剧","img":"http://image.uc.cn/s/wemedia/s/upload/2016/4/7/1331_1459998737428_2340.png","clickNum":117,"intro":"9月26日，《云中漫步》新一集上映，影片采用了前情回顾的方式展开，详细剧透了前几集的大事件，完美地从周六顺接到周末，为真正的剧迷大排版大结局迎来的猜测铺垫。","videoList":[{"title":"云中漫步","vid":"IV_214b5298d1f540","vpic":"http://i02.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi8438.jpg","desc":"编剧排的导剧排的主演排的都是渣不要问他为什么我值得被过早","tips":"科幻","score":"5.6","maskLevel":2,"vtype":1,"isPlay":true,"isFav":true}]}]
     */

    public String busCode;
    public String busMsg;
    /**
     * The sample's count key has no field here; the number of themes held is themeList.size().
     */
    public List<ThemeListBean> themeList;

    public static class ThemeListBean {
        /**
         * tid : f558ba810d7042b
         * title : 我最期待的Netflix美剧
         * img : http://image.uc.cn/s/wemedia/s/upload/2016/4/7/1331_1459998737428_2340.png
         * clickNum : 117
         * intro : 9月26日，《云中漫步》新一集上映，影片采用了前情回顾的方式展开，详细剧透了前几集的大事件，完美地从周六顺接到周末，为真正的剧迷大排版大结局迎来的猜测铺垫。
         * videoList : [{"title":"云中漫步","vid":"IV_214b5298d1f540","vpic":"http://i02.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi8438.jpg","desc":"编剧排的导剧排的主演排的都是渣不要问他为什么我值得被过早","tips":"科幻","score":"5.6","maskLevel":2,"vtype":1,"isPlay":true,"isFav":true}]
         */

        public String tid;
        public String title;
        public String img;
        /**
         * An int, so it holds at most 2147483647.
         */
        public int clickNum;
        public String intro;
        public List<VideoListBean> videoList;

        public static class VideoListBean {
            /**
             * title : 云中漫步
             * vid : IV_214b5298d1f540
             * vpic : http://i02.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi8438.jpg
             * desc : 编剧排的导剧排的主演排的都是渣不要问他为什么我值得被过早
             * tips : 科幻
             * score : 5.6
             * maskLevel : 2
             * vtype : 1
             * isPlay : true
             * isFav : true
             */

            public String title;
            public String vid;
            public String vpic;
            public String desc;
            public String tips;
            /**
             * A String such as "5.6", unlike the int maskLevel and vtype beside it.
             */
            public String score;
            public int maskLevel;
            public int vtype;
            /**
             * isPlay and isFav are primitive booleans, so an unset value reads as false.
             */
            public boolean isPlay;
            public boolean isFav;
        }
    }
}
