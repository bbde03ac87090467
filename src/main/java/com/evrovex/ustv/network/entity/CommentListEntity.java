/*
 * Holds a comment list: each comment carries its ids, author fields, text, praise and reply
 * counts, a praise flag and a long addTime. The entity and its DataBean both implement
 * Serializable, so a whole result can be passed where a Serializable is required.
 */
package com.evrovex.ustv.network.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Without a declared serialVersionUID the JVM computes one from the class shape, so changing
 * fields breaks reading of instances serialized before the change.
 */
public class CommentListEntity implements Serializable {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * commList : [{"isPraise":true,"cid":"1e887c991ec748d","memCode":"12345","memName":"测试大神","memImg":"http://www.cntv.cn/index/cntv/01/images/zhibo.jpg","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","praiseNum":89,"replyNum":89,"addTime":1443521135000},{"isPraise":true,"cid":"1e887c991ec748d","memCode":"12345","memName":"测试大神","memImg":"http://www.cntv.cn/index/cntv/01/images/zhibo.jpg","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","praiseNum":89,"replyNum":89,"addTime":1443521135000},{"isPraise":true,"cid":"1e887c991ec748d","memCode":"12345","memName":"测试大神","memImg":"http://www.cntv.cn/index/cntv/01/images/zhibo.jpg","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","praiseNum":89,"replyNum":89,"addTime":1443521135000},{"isPraise":true,"cid":"1e887c991ec748d","memCode":"12345","memName":"测试大神","memImg":"http://www.cntv.cn/index/cntv/01/images/zhibo.jpg","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","praiseNum":89,"replyNum":89,"addTime":1443521135000},{"isPraise":true,"cid":"1e887c991ec748d","memCode":"12345","memName":"测试大神","memImg":"http://www.cntv.cn/index/cntv/01/images/zhibo.jpg","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","praiseNum":89,"replyNum":89,"addTime":1443521135000},{"isPraise":true,"cid":"1e887c991ec748d","memCode":"12345","memName":"测试大神","memImg":"http://www.cntv.cn/index/cntv/01/images/zhibo.jpg","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","praiseNum":89,"replyNum":89,"addTime":1443521135000},{"isPraise":true,"cid":"1e887c991ec748d","memCode":"12345","memName":"测试大神","memImg":"http://www.cntv.cn/index/cntv/01/images/zhibo.jpg","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","praiseNum":89,"replyNum":89,"addTime":1443521135000}]
     */

    public String busCode;
    public String busMsg;
    /**
     * Serializing the entity also serializes this list, which works only when the list object
     * itself is Serializable, as ArrayList is; otherwise writeObject throws
     * NotSerializableException.
     */
    public List<DataBean> commList;

    public static class DataBean implements Serializable {
        /**
         * isPraise : true
         * cid : 1e887c991ec748d
         * memCode : 12345
         * memName : 测试大神
         * memImg : http://www.cntv.cn/index/cntv/01/images/zhibo.jpg
         * content : 编剧排的导剧排的主演排的都是渣不要问他为什么我知道的
         * praiseNum : 89
         * replyNum : 89
         * addTime : 1443521135000
         */

        public boolean isPraise;
        public String cid;
        public String memCode;
        public String memName;
        public String memImg;
        public String content;
        public int praiseNum;
        public int replyNum;
        /**
         * long, since the sample's 1443521135000 is past the int maximum 2147483647.
         */
        public long addTime;
    }
}
