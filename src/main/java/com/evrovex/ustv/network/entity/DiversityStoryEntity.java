/*
 * Holds a segment list; each entry has an eid, an int seg, title, desc and an isShow flag.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class DiversityStoryEntity {


    /**
     * busCode : 2004
     * busMsg : 操作成功
     * segList : [{"eid":"IV_214b5298d1f540","seg":1,"title":"第一季","desc":"罗阿九鲲娘/张颂文王阡/陈晓小桃/林家热孙七叶子/张博豪薛小刀","isShow":true},{"eid":"IV_214b5298d1f540","seg":1,"title":"第一季","desc":"罗阿九鲲娘/张颂文王阡/陈晓小桃/林家热孙七叶子/张博豪薛小刀","isShow":true}]
     */

    public String busCode;
    public String busMsg;
    public List<DataBean> segList;

    public static class DataBean {
        /**
         * eid : IV_214b5298d1f540
         * seg : 1
         * title : 第一季
         * desc : 罗阿九鲲娘/张颂文王阡/陈晓小桃/林家热孙七叶子/张博豪薛小刀
         * isShow : true
         */

        public String eid;
        /**
         * seg is an int here, while VideoAlbumListEntity.SegBean keeps seg as a String, so values
         * do not pass between the two without conversion.
         */
        public int seg;
        public String title;
        public String desc;
        public boolean isShow;
    }
}
