/*
 * Holds an article list: two status strings and article entries, each with text fields, an int
 * comment count and a long addTime.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class ArticleListEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * artList : [{"aid":"cd64e33b841c038","author":"译名","authImg":"译名","title":"你不知道吧！最早上映的HBO版权剧竟然！","pic":"译名","commNum":7,"addTime":1443521135000,"showType":"1"},{"aid":"cd64e33b841c038","author":"译名","authImg":"译名","title":"你不知道吧！最早上映的HBO版权剧竟然！","pic":"译名","commNum":7,"addTime":1443521135000,"showType":"0"},{"aid":"cd64e33b841c038","author":"译名","authImg":"译名","title":"你不知道吧！最早上映的HBO版权剧竟然！","pic":"译名","commNum":7,"addTime":1443521135000,"showType":"2"}]
     */

    public String busCode;
    public String busMsg;
    /**
     * Null until assigned, so code iterating it needs a null check.
     */
    public List<ArtListBean> artList;

    public static class ArtListBean {
        /**
         * aid : cd64e33b841c038
         * author : 译名
         * authImg : 译名
         * title : 你不知道吧！最早上映的HBO版权剧竟然！
         * pic : 译名
         * commNum : 7
         * addTime : 1443521135000
         * showType : 1
         */

        public String aid;
        public String author;
        public String authImg;
        public String title;
        public String pic;
        public int commNum;
        /**
         * long, because values such as the sample's 1443521135000 exceed the int maximum of
         * 2147483647 and would overflow.
         */
        public long addTime;
        public String showType;
    }
}
