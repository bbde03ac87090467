/*
 * Holds a video list: status strings and entries with ids, text, a String score and two int
 * fields, vtype and tag.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class ClassicalEntity {
    /**
     * busCode : 2004
     * busMsg : 操作成功
     * videoList : [{"vid":"IV_214b5298d1f540","title":"1驭龙少女","vpic":"","score":"9.2","desc":"暗影同盟团刺杀，真实身份之谜","tips":"科幻片","vtype":1,"tag":1},
     * {"vid":"IV_214b5298d1f540","title":"2驭龙少女","vpic":"","score":"9.2","desc":"暗影同盟团刺杀，真实身份之谜","tips":"科幻片","vtype":3,"tag":3},{"vid":"IV_214b5298d1f540","title":"3驭龙少女","vpic":"","score":"9.2","desc":"暗影同盟团刺杀，真实身份之谜","tips":"科幻片","vtype":4,"tag":4},{"vid":"IV_214b5298d1f540","title":"4驭龙少女","vpic":"","score":"9.2","desc":"暗影同盟团刺杀，真实身份之谜","tips":"科幻片","vtype":5,"tag":5}]
     */

    public String busCode;
    public String busMsg;
    /**
     * Null until assigned.
     */
    public List<DataBean> videoList;

    public static class DataBean {
        /**
         * vid : IV_214b5298d1f540
         * title : 1驭龙少女
         * vpic :
         * score : 9.2
         * desc : 暗影同盟团刺杀，真实身份之谜
         * tips : 科幻片
         * vtype : 1
         * tag : 1
         */

        public String vid;
        public String title;
        public String vpic;
        /**
         * A String such as "9.2", not a number.
         */
        public String score;
        public String desc;
        public String tips;
        /**
         * vtype and tag are separate fields even though the sample gives them equal values in each
         * entry, so neither can be derived from the other.
         */
        public int vtype;
        public int tag;
    }
}
