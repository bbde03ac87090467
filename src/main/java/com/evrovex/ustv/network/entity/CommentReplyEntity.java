/*
 * Holds a reply result: status strings, a reply id and a long addTime.
 */
package com.evrovex.ustv.network.entity;

public class CommentReplyEntity {

    /**
     * busCode : 2004
     * busMsg : 操作成功
     * rid : 11122
     * addTime : 1443521135000
     */

    public String busCode;
    public String busMsg;
    public String rid;
    public long addTime;
}
