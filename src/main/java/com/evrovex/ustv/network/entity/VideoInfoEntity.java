/*
 * Holds a video info result with reCode, reMsg and a data list; each entry has text fields, two
 * ints, datatype and ordertype, and an iscollection flag.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class VideoInfoEntity {

    /**
     * reCode : 0
     * reMsg : OK
     * data : [{"updatetip":"更新至古牌水浒传AX0_618版","datatype":0,"iscollection":true,"imagelist":"[]","introduction":"","score":"超赞","pic":"","actor":"","year":"2006","ordertype":-1,"name":"古牌水浒传","area":"","director":""}]
     */

    public String reCode;
    public String reMsg;
    public List<DataBean> data;

    public static class DataBean {
        /**
         * updatetip : 更新至古牌水浒传AX0_618版
         * datatype : 0
         * iscollection : true
         * imagelist : []
         * introduction :
         * score : 超赞
         * pic :
         * actor :
         * year : 2006
         * ordertype : -1
         * name : 古牌水浒传
         * area :
         * director :
         */

        public String updatetip;
        public int datatype;
        public boolean iscollection;
        /**
         * A String: the sample's value is the quoted text "[]", not a JSON array, so any list
         * inside needs its own parse.
         */
        public String imagelist;
        public String introduction;
        public String score;
        public String pic;
        public String actor;
        public String year;
        /**
         * Can be negative, -1 in the sample.
         */
        public int ordertype;
        public String name;
        public String area;
        public String director;
    }
}
