/*
 * Holds a list of video entries, each with ids, titles, two picture strings, a long addTime, an
 * isSelect flag and an int vtype.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class ChasingDramaEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * videoList : [{"vid":"IV_214b5298d1f540","title":"大侦探皮卡丘","vpic":"","hpic":"","desc":"汤姆·霍兰德、冈小利首次合作","tips":"好莱坞大片","addTime":1443521135000,"isSelect":true,"vtype":1},{"vid":"IV_214b5298d1f540","title":"大侦探皮卡丘","vpic":"","hpic":"","desc":"汤姆·霍兰德、冈小利首次合作","tips":"好莱坞大片","addTime":1443521135000,"isSelect":true,"vtype":2}]
     */

    public String busCode;
    public String busMsg;
    public List<DataBean> videoList;

    public static class DataBean {
        /**
         * vid : IV_214b5298d1f540
         * title : 大侦探皮卡丘
         * vpic :
         * hpic :
         * desc : 汤姆·霍兰德、冈小利首次合作
         * tips : 好莱坞大片
         * addTime : 1443521135000
         * isSelect : true
         * vtype : 1
         */

        public String vid;
        public String title;
        public String vpic;
        public String hpic;
        public String desc;
        public String tips;
        /**
         * long, since the sample's 1443521135000 is beyond the int range.
         */
        public long addTime;
        /**
         * A public mutable field, so whoever holds the list can change it in place on any entry.
         */
        public boolean isSelect;
        public int vtype;
    }
}
