/*
 * Holds one notice block with click, close, show and popup settings; all fields but clickUrl and
 * showImg are ints.
 */
package com.evrovex.ustv.network.entity;

public class NoticeEntity {

    /**
     * busMsg : 操作成功
     * busCode : 2004
     * notice : {"clickType":1,"isClose":1,"clickUrl":"http://www.baidu.com","showType":1,"showImg":"https://www.baidu.com/ww.jpg","popupNum":5}
     */

    public String busMsg;
    public String busCode;
    public NoticeBean notice;

    public static class NoticeBean {
        /**
         * clickType : 1
         * isClose : 1
         * clickUrl : http://www.baidu.com
         * showType : 1
         * showImg : https://www.baidu.com/ww.jpg
         * popupNum : 5
         */

        public int clickType;
        /**
         * isClose is an int, not a boolean, so it is read as a number such as the sample's 1.
         */
        public int isClose;
        public String clickUrl;
        public int showType;
        public String showImg;
        public int popupNum;
    }
}
