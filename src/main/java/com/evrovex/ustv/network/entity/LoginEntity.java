package com.evrovex.ustv.network.entity;

public class LoginEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * mem : {"userId":"1","userName":"小乐乐","userImg":"http://www.people.cn/","sex":"M","memDes":"生逢末世非人类"}
     */

    public String busCode;
    public String busMsg;
    /**
     * Null if the mem key is absent; check before reading user fields.
     */
    public DataBean mem;

    public static class DataBean {
        /**
         * userId : 1
         * userName : 小乐乐
         * userImg : http://www.people.cn/
         * sex : M
         * memDes : 生逢末世非人类
         */

        public String userId;
        public String userName;
        public String userImg;
        /**
         * sex is text (sample "M"), not a boolean or enum.
         */
        public String sex;
        public String memDes;
    }
}
