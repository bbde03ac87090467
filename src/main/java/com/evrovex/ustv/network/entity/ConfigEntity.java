package com.evrovex.ustv.network.entity;

/**
 * busCode can carry a letter, e.g. "A3000", so it must stay a String.
 */
public class ConfigEntity {

    /**
     * busCode : A3000
     * busMsg : 操作成功
     * area : 1
     * isAd : true
     * isPlay : true
     * jdk : {"url":"","m5":"","v":""}
     * js : {"url":"","m5":"","v":""}
     * h5 : {"pic":"","url":"","title":"","close":1}
     */

    public String busCode;
    public String busMsg;
    public String area;
    public boolean isAd;
    public boolean isPlay;
    public JdkBean jdk;
    /**
     * JdkBean and JsBean share the url, m5, v shape but are separate, non-interchangeable types.
     */
    public JsBean js;
    public H5Bean h5;

    public static class JdkBean {
        /**
         * url :
         * m5 :
         * v :
         */

        public String url;
        public String m5;
        public String v;
    }

    public static class JsBean {
        /**
         * url :
         * m5 :
         * v :
         */

        public String url;
        public String m5;
        public String v;
    }

    public static class H5Bean {
        /**
         * pic :
         * url :
         * title :
         * close : 1
         */

        public String pic;
        public String url;
        public String title;
        /**
         * close is an int (sample 1); a JSON boolean here fails parsing.
         */
        public int close;
    }
}
