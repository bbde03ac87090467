/*
 * Holds a download list: a kv block with a nested js entry of three strings, and playList entries
 * that each hold one addr string.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class SegDownListEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * kv : {"js":{"url":"","m5":"14521","v":"1"}}
     * playList : [{"addr":"http://www.baidu.com"}]
     */

    public String busCode;
    public String busMsg;
    public KVDataBean kv;
    public List<DownBean> playList;

    /**
     * Same shape as SegPlayListEntity.KVDataBean but a separate type, so one cannot be assigned to
     * the other.
     */
    public static class KVDataBean {
        /**
         * js : {"url":"","m5":"14521","v":"1"}
         */
        public JSBean js;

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

    public static class DownBean {
        /**
         * addr : http://www.baidu.com
         */

        public String addr;
    }
}
