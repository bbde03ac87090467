package com.evrovex.ustv.network.entity;

import java.util.List;

public class ScheduleEntity {


    /**
     * busCode : 2004
     * busMsg : 操作成功
     * videoList : [{"title":"直播","vid":"IV_214b5298d1f540","hpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","tips":"每天 5:04","isFav":true,"ots":"westeros"}]
     */

    public String busCode;
    public String busMsg;
    /**
     * Null when videoList is absent.
     */
    public List<DataBean> videoList;

    public static class DataBean {
        /**
         * title : 直播
         * vid : IV_214b5298d1f540
         * hpic : http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg
         * tips : 每天 5:04
         * isFav : true
         * ots : westeros
         */

        public String title;
        public String vid;
        public String hpic;
        /**
         * tips is free display text with a time in it, not a structured time value.
         */
        public String tips;
        /**
         * false when the key is missing.
         */
        public boolean isFav;
        public String ots;
    }
}
