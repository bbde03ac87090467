/*
 * Holds an article list; each entry has an aid, title, pic and a long addTime.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class MyArticleEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * artList : [{"aid":"cd64e33b841c038","title":"你不知道吧！最早上映的HBO版权剧竟然！","pic":"译名","addTime":1443521135000}]
     */

    public String busCode;
    public String busMsg;
    /**
     * Null until assigned.
     */
    public List<ArtListBean> artList;

    public static class ArtListBean {
        /**
         * aid : cd64e33b841c038
         * title : 你不知道吧！最早上映的HBO版权剧竟然！
         * pic : 译名
         * addTime : 1443521135000
         */

        public String aid;
        public String title;
        public String pic;
        /**
         * long, because 1443521135000 overflows an int.
         */
        public long addTime;
    }
}
