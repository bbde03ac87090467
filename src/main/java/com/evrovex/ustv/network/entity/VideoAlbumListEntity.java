/*
 * Holds an album result: status strings, redirctUrl, an int playMode and segment entries with seg,
 * title, eid, hpic, isMore, isSelect and an int vtag. The entity and SegBean are both
 * Serializable.
 */
package com.evrovex.ustv.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so field changes alter the computed value and earlier
 * serialized copies fail to read.
 */
public class VideoAlbumListEntity implements Serializable{

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * redirctUrl :
     * playMode : 1
     * segList : [{"seg":"预告片","title":"预告片","eid":"IV_214b5298d1f540","hpic":"http://i02.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi8438.jpg","isMore":true,"isSelect":true,"vtag":1},{"seg":"预告片","title":"预告片","eid":"IV_214b5298d1f540","hpic":"http://i02.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi8438.jpg","isMore":true,"isSelect":true,"vtag":1},{"seg":"预告片","title":"预告片","eid":"IV_214b5298d1f540","hpic":"http://i02.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi8438.jpg","isMore":true,"isSelect":true,"vtag":1},{"seg":"预告片","title":"预告片","eid":"IV_214b5298d1f540","hpic":"http://i02.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi8438.jpg","isMore":true,"isSelect":true,"vtag":1}]
     */

    public String busCode;
    public String busMsg;
    public String redirctUrl;
    public int playMode;
    /**
     * Serializing the entity includes this list, which needs a Serializable list object such as
     * ArrayList.
     */
    public List<SegBean> segList;

    public static class SegBean implements Serializable{
        /**
         * seg : 预告片
         * title : 预告片
         * eid : IV_214b5298d1f540
         * hpic : http://i02.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi8438.jpg
         * isMore : true
         * isSelect : true
         * vtag : 1
         */

        public String seg;
        public String title;
        public String eid;
        public String hpic;
        public boolean isMore;
        public boolean isSelect;
        public int vtag;
    }
}
