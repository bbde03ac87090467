package com.evrovex.ustv.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable; KVDataBean and DataBean are Serializable too, as the kv and list items must be for the entity to
 * serialize.
 */
public class HotBroadcastEntity implements Serializable {


    /**
     * busCode : 2004
     * busMsg : 操作成功
     * videoList : [{"vid":"IV_214b5298d1f540","title":"测试视频","vpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","score":"9.2","desc":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","tips":"直播","vtype":1,"tag":1},{"vid":"IV_214b5298d1f540","title":"测试视频","vpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","score":"9.2","desc":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","tips":"直播","vtype":1,"tag":1},{"vid":"IV_214b5298d1f540","title":"测试视频","vpic":"http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg","score":"9.2","desc":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","tips":"直播","vtype":1,"tag":1}]
     * kv : {"js":{"url":"http://ps.downcc.com/s1/adPic/2017/08/23/1195\nyou/125533_1.jpg","m5":"14521","v":"1"},"tab":{"1":"","2":""},"isPlay":true,"isAd":true}
     */

    public String busCode;
    public String busMsg;
    public KVDataBean kv;
    public List<DataBean> videoList;

    /**
     * Only isPlay and isAd are mapped; the js and tab objects in the sample are ignored.
     */
    public static class KVDataBean implements Serializable {
        /**
         * js : {"url":"http://ps.downcc.com/s1/adPic/2017/08/23/1195
         you/125533_1.jpg","m5":"14521","v":"1"}
         * tab : {"1":"","2":""}
         * isPlay : true
         * isAd : true
         */

        public boolean isPlay;
        public boolean isAd;
    }

    public static class DataBean implements Serializable {
        /**
         * vid : IV_214b5298d1f540
         * title : 测试视频
         * vpic : http://i01.pictrn.sina.com.cn/auto/1/2014/0509/jiosdfi3845.jpg
         * score : 9.2
         * desc : 编剧排的导剧排的主演排的都是渣不要问他为什么我知道的
         * tips : 直播
         * vtype : 1
         * tag : 1
         */

        public String vid;
        public String title;
        public String vpic;
        public String score;
        public String desc;
        /**
         * tips and desc are free text; score is text like "9.2" and needs parsing for numeric use.
         */
        public String tips;
        public int vtype;
        /**
         * vtype and tag default to 0 when missing.
         */
        public int tag;
    }
}
