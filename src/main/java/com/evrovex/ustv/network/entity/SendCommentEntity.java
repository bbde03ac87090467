package com.evrovex.ustv.network.entity;

public class SendCommentEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * cid : 1e887c991ec748d
     * addTime : 1443521135000
     */

    public String busCode;
    public String busMsg;
    public String cid;
    /**
     * long, because values like 1443521135000 overflow an int.
     */
    public long addTime;
}
