/*
 * Holds a play list: a kv block whose js entry holds url, m5 and v strings, and playList entries
 * with site, title, addr and two ints, playMode and skipTime.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class SegPlayListEntity {

    /**
     * playList : [{"site":"web","title":"web","addr":"http://www.baidu.com","playMode":1,"skipTime":0},{"site":"web","title":"web","addr":"http://www.baidu.com","playMode":1,"skipTime":0},{"site":"web","title":"web","addr":"http://www.baidu.com","playMode":1,"skipTime":0},{"site":"web","title":"web","addr":"http://www.baidu.com","playMode":1,"skipTime":0}]
     * busCode : 2004
     * busMsg : 操作成功
     * kv : {"js":{"url":"","m5":"14521","v":"1"}}
     */

    public String busCode;
    public String busMsg;
    public KVDataBean kv;
    /**
     * Null until assigned; the sample's four entries have identical values, so entries cannot be
     * told apart by content alone.
     */
    public List<PlayBean> playList;

    public static class KVDataBean {
        /**
         * js : {"url":"","m5":"14521","v":"1"}
         */

        public JSBean js;

        /**
         * All three fields are Strings; the sample quotes m5 as "14521" and v as "1", so they stay
         * text and need a parse before any numeric use.
         */
        public static class JSBean {
            /**
             * url :
             * m5 : 14521
             * v : 1
             */

            public String url;
            public String m5;
            public String v;
        }
    }

    public static class PlayBean {
        /**
         * site : web
         * title : web
         * addr : http://www.baidu.com
         * playMode : 1
         * skipTime : 0
         */

        public String site;
        public String title;
        public String addr;
        public int playMode;
        /**
         * An int, 0 in every sample entry.
         */
        public int skipTime;
    }
}
