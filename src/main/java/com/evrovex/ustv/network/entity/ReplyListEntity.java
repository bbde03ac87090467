/*
 * Holds a reply list; each entry has rid, a member code, name and image, a matching pr-prefixed
 * id, code and name, the content and a long addTime.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class ReplyListEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * replyList : [{"rid":"1e887c991ec748d","memCode":"2312312","memName":"测试大神","memImg":"http://www.cntv.cn/index/cntv/01/images/zhibo.jpg","prid":"1e887c991ec748d","prMemCode":"312312","prMemName":"测试小神","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","addTime":1443521135000}]
     */

    public String busCode;
    public String busMsg;
    public List<DataBean> replyList;

    public static class DataBean {
        /**
         * rid : 1e887c991ec748d
         * memCode : 2312312
         * memName : 测试大神
         * memImg : http://www.cntv.cn/index/cntv/01/images/zhibo.jpg
         * prid : 1e887c991ec748d
         * prMemCode : 312312
         * prMemName : 测试小神
         * content : 编剧排的导剧排的主演排的都是渣不要问他为什么我知道的
         * addTime : 1443521135000
         */

        public String rid;
        /**
         * memCode and prMemCode are Strings, so compare them with equals, not ==.
         */
        public String memCode;
        public String memName;
        public String memImg;
        public String prid;
        public String prMemCode;
        public String prMemName;
        public String content;
        /**
         * long, since the sample's 1443521135000 is larger than the int maximum 2147483647.
         */
        public long addTime;
    }
}
