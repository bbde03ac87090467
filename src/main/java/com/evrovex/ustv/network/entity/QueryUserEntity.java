package com.evrovex.ustv.network.entity;

public class QueryUserEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * isCare : 0-未关注，1-关注
     * mem : {"userId":"1","userImg":"http://www.baidu.com","userName":"我是大神","careNum":"7536","isCare":0}
     */

    public String busCode;
    public String busMsg;
    public DataBean mem;

    public static class DataBean {
        /**
         * userId : 1
         * userImg : http://www.baidu.com
         * userName : 我是大神
         * careNum : 7536
         * isCare : 0
         */

        public String userId;
        public String userImg;
        public String userName;
        /**
         * careNum is an int; a quoted number like the sample "7536" still parses, but other text
         * does not.
         */
        public int careNum;
        public boolean isCare;
    }
}
