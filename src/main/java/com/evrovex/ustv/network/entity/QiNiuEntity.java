package com.evrovex.ustv.network.entity;

/**
 * busCode can start with a letter ("A0000"), so it stays a String.
 */
public class QiNiuEntity {

    /**
     * busCode : A0000
     * busMsg : 操作成功
     * token : sjs7SDIDksdkkksfkspekiiekkeoiej
     */

    public String busCode;
    public String busMsg;
    public String token;
}
