/*
 * Holds a comment list; each entry has cid, reid, retp, rePic, reTitle, reAuthor, content, a long
 * addTime and an isSelect flag.
 */
package com.evrovex.ustv.network.entity;

import java.util.List;

public class UserCommentEntity {


    /**
     * busCode : 2004
     * busMsg : 操作成功
     * commList : [{"cid":"db6025029adf58c","reid":"0269620b5652e0b","retp":"1","rePic":"http://static.youku.com/function/iku/jsfile/js/SHcore_1_9_3.js","reTitle":"测试大神","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","addTime":1443521135000},{"cid":"db6025029adf58c","reid":"0269620b5652e0b","retp":"1","rePic":"http://static.youku.com/function/iku/jsfile/js/SHcore_1_9_3.js","reTitle":"测试大神","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","addTime":1443521135000},{"cid":"db6025029adf58c","reid":"0269620b5652e0b","retp":"1","rePic":"http://static.youku.com/function/iku/jsfile/js/SHcore_1_9_3.js","reTitle":"测试大神","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","addTime":1443521135000},{"cid":"db6025029adf58c","reid":"0269620b5652e0b","retp":"1","rePic":"http://static.youku.com/function/iku/jsfile/js/SHcore_1_9_3.js","reTitle":"测试大神","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","addTime":1443521135000},{"cid":"db6025029adf58c","reid":"0269620b5652e0b","retp":"1","rePic":"http://static.youku.com/function/iku/jsfile/js/SHcore_1_9_3.js","reTitle":"测试大神","content":"编剧排的导剧排的主演排的都是渣不要问他为什么我知道的","addTime":1443521135000}]
     */

    public String busCode;
    public String busMsg;
    public List<DataBean> commList;

    public static class DataBean {
        /**
         * cid : db6025029adf58c
         * reid : 0269620b5652e0b
         * retp : 1
         * rePic : http://static.youku.com/function/iku/jsfile/js/SHcore_1_9_3.js
         * reTitle : 测试大神
         * content : 编剧排的导剧排的主演排的都是渣不要问他为什么我知道的
         * addTime : 1443521135000
         */

        public String cid;
        public String reid;
        /**
         * A String, "1" in the sample, so compare it with equals rather than as a number.
         */
        public String retp;
        public String rePic;
        public String reTitle;
        /**
         * reAuthor has no key in the sample, so it stays null unless set.
         */
        public String reAuthor;
        public String content;
        /**
         * long: the sample's 1443521135000 is beyond the int maximum 2147483647.
         */
        public long addTime;
        /**
         * Not in the sample either; as a primitive boolean it starts false and can be flipped in
         * place on each entry.
         */
        public boolean isSelect;
    }
}
